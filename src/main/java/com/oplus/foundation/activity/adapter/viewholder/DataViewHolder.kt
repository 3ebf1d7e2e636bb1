/*
 * Base holder for progress-list rows; it keeps the row's data binding, which subclasses narrow to
 * their own binding type, plus an integer position that starts at 0.
 */
package com.oplus.foundation.activity.adapter.viewholder

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * 功能描述: 进度列表的ViewHolder基类
 *
 */
open class DataViewHolder(dataBinding: ViewDataBinding) : RecyclerView.ViewHolder(dataBinding.root) {
    open val binding: ViewDataBinding =
        dataBinding

    var itemPosition = 0

    init {
        // viewHolder开启圆角区域裁剪
        itemView.clipToOutline = true
    }
}
