/*
 * Wraps a child-item report binding in a DataViewHolder and re-exposes it through the overridden
 * binding property with its concrete generated type.
 */
package com.oplus.melsaren.activity.newphone.adapter.viewholder

import com.oplus.backuprestore.databinding.ItemChildMelsaRenReportBinding
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder

class ChildItemViewHolder(dataBinding: ItemChildMelsaRenReportBinding) : DataViewHolder(dataBinding) {
    private val itemBinding: ItemChildMelsaRenReportBinding = dataBinding

    override val binding: ItemChildMelsaRenReportBinding
        get() = itemBinding
}
