/*
 * Passes the summary item binding to DataViewHolder and keeps a typed reference, so the overridden
 * binding property returns the same instance with its concrete generated type.
 */
package com.oplus.melsaren.activity.newphone.adapter.viewholder

import com.oplus.backuprestore.databinding.ItemMelsaRenReportSummaryBinding
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder

/**
 * 用于克隆报告总结栏位的ViewHolder
 */
class GroupSummaryViewHolder(dataBinding: ItemMelsaRenReportSummaryBinding) : DataViewHolder(dataBinding) {
    private val itemBinding: ItemMelsaRenReportSummaryBinding = dataBinding

    override val binding: ItemMelsaRenReportSummaryBinding
        get() = itemBinding
}
