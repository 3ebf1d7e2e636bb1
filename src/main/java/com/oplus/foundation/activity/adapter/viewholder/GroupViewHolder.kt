/*
 * View holder for a group row of the progress list; setContentAlpha dims or restores the whole row
 * by setting one alpha on its icon, texts, rotate view, check box, loading animation and mask
 * view.
 */
package com.oplus.foundation.activity.adapter.viewholder

import com.oplus.backuprestore.databinding.ItemProgressListGroupLayoutBinding

/**
 * 功能描述: 模块ViewHolder
 *
 */
class GroupViewHolder(dataBinding: ItemProgressListGroupLayoutBinding) :
    DataViewHolder(dataBinding) {

    override val binding: ItemProgressListGroupLayoutBinding = dataBinding

    fun setContentAlpha(alpha: Float) {
        binding.run {
            groupIcon.alpha = alpha
            titleText.alpha = alpha
            summaryText.alpha = alpha
            rotateView.alpha = alpha
            checkBox.alpha = alpha
            statusText.alpha = alpha
            loadingAnimation.alpha = alpha
            maskView.alpha = alpha
        }
    }
}
