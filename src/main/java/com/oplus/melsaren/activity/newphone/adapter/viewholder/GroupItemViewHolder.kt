/*
 * Wraps a parent-item report binding in a DataViewHolder, handing it to the base class and
 * exposing the same instance with its concrete type through binding.
 */
package com.oplus.melsaren.activity.newphone.adapter.viewholder

import com.oplus.backuprestore.databinding.ItemParentMelsaRenReportBinding
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder

class GroupItemViewHolder(dataBinding: ItemParentMelsaRenReportBinding) : DataViewHolder(dataBinding) {
    private val itemBinding: ItemParentMelsaRenReportBinding = dataBinding

    override val binding: ItemParentMelsaRenReportBinding
        get() = itemBinding
}
