/*
 * Placeholder holder that inflates the child row layout and keeps its binding in a separate field.
 */
package com.oplus.foundation.activity.adapter.viewholder

import com.oplus.backuprestore.databinding.ItemProgressListChildLayoutBinding

/**
 * 功能描述: 占位ViewHolder
 *
 */
class DummyHolder(dataBinding: ItemProgressListChildLayoutBinding) :
    DataViewHolder(dataBinding) {
    val binding3: ItemProgressListChildLayoutBinding = dataBinding
}
