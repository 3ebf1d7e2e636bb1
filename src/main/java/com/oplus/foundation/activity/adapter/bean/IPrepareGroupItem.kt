package com.oplus.foundation.activity.adapter.bean

/**
 * Group row for the preparing phase, whose count, progress, completion flag and size can be
 * written back.
 */
interface IPrepareGroupItem: IGroupItem {
    fun getTotalSize(): Long
    fun getItemCount(): Int
    fun getPrepareProgress(): Int
    fun isPrepareComplete(): Boolean
    fun isPrepareFailed(): Boolean

    fun setCheckedCount(count: Int)
    fun setPrepareProgress(progress: Int)
    fun setPrepareComplete(complete: Boolean)
    fun setTotalSize(size: Long)
}
