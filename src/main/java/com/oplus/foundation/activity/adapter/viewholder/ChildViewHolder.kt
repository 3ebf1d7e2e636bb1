/*
 * View holder for a child row of the progress list; setContentAlpha fades the row as a whole by
 * giving one alpha to its state image, animation, check box, title and subtitle.
 */
package com.oplus.foundation.activity.adapter.viewholder

import com.oplus.backuprestore.databinding.ItemProgressListChildLayoutBinding

/**
 * 功能描述: 模块的子项
 *
 */
class ChildViewHolder(dataBinding: ItemProgressListChildLayoutBinding) :
    DataViewHolder(dataBinding) {

    override val binding: ItemProgressListChildLayoutBinding = dataBinding

    fun setContentAlpha(alpha: Float) {
        binding.run {
            stateImage.alpha = alpha
            subtitleText.alpha = alpha
            stateAnimation.alpha = alpha
            checkBox.alpha = alpha
            titleText.alpha = alpha
        }
    }

}
