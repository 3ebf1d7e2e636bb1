package com.oplus.foundation.activity.adapter.bean

/**
 * Group row that exposes size and item and checked counts.
 */
interface IDetailGroupItem: IGroupItem {
    fun getTotalSize(): Long
    fun getItemCount(): Int
    fun getCheckedCount(): Int
}
