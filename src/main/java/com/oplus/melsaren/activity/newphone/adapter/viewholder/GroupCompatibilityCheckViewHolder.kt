/*
 * Wraps a compatibility-scan report item binding in a DataViewHolder, passing it to the base class
 * and returning the same instance typed from the overridden binding property.
 */
package com.oplus.melsaren.activity.newphone.adapter.viewholder

import com.oplus.backuprestore.databinding.ItemMelsaRenReportCompatibilityScanBinding
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder

class GroupCompatibilityCheckViewHolder(dataBinding: ItemMelsaRenReportCompatibilityScanBinding) : DataViewHolder(dataBinding) {
    private val itemBinding: ItemMelsaRenReportCompatibilityScanBinding = dataBinding

    override val binding: ItemMelsaRenReportCompatibilityScanBinding
        get() = itemBinding
}
