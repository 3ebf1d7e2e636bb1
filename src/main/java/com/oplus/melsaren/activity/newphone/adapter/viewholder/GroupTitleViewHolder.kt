/*
 * Hands the group-title item binding to DataViewHolder and stores the same instance privately, so
 * the overridden binding property exposes it with its concrete generated type.
 */
package com.oplus.melsaren.activity.newphone.adapter.viewholder

import com.oplus.backuprestore.databinding.ItemMelsaRenReportGroupTitleBinding
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder

/**
 * 用于显示分组标题的ViewHolder
 */
class GroupTitleViewHolder(dataBinding: ItemMelsaRenReportGroupTitleBinding) : DataViewHolder(dataBinding) {
    private val itemBinding: ItemMelsaRenReportGroupTitleBinding = dataBinding

    override val binding: ItemMelsaRenReportGroupTitleBinding
        get() = itemBinding
}
