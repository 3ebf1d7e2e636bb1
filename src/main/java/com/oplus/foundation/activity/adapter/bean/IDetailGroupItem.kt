package com.oplus.foundation.activity.adapter.bean

/**
 * Group row that exposes size and item and checked counts.
 */
interface IDetailGroupItem: IGroupItem {
    val itemCount: Int
    val checkedCount: Int
    fun getCheckedTotalDataSize(): Long

    /** 0: nothing checked, 1: partly checked, 2: all checked; the group's check box shows it. */
    fun getChildCheckState(): Int
    override val childCount: Int get() = getChildCheckState()
}
