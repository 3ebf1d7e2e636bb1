/*
 * Holds a divider item binding for the base DataViewHolder; the typed copy stays in a private
 * field and binding is not overridden.
 */
package com.oplus.melsaren.activity.newphone.adapter.viewholder

import com.oplus.backuprestore.databinding.ItemMelsaRenReportDividerBinding
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder

class GroupDividerViewHolder(dataBinding: ItemMelsaRenReportDividerBinding) : DataViewHolder(dataBinding) {
    private val itemBinding: ItemMelsaRenReportDividerBinding = dataBinding
}
