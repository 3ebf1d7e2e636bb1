/*
 * Holds a success-group tip binding for the base DataViewHolder; the typed copy stays in a private
 * field and binding is not overridden.
 */
package com.oplus.melsaren.activity.newphone.adapter.viewholder

import com.oplus.backuprestore.databinding.ItemMelsaRenSuccessGroupTipBinding
import com.oplus.foundation.activity.adapter.viewholder.DataViewHolder

class SuccessGroupTipViewHolder(dataBinding: ItemMelsaRenSuccessGroupTipBinding) : DataViewHolder(dataBinding) {
    private val itemBinding: ItemMelsaRenSuccessGroupTipBinding = dataBinding
}
