/*
 * Contract for group rows that hold child items, with default checkability, selection and child
 * count that implementers may override.
 */
package com.oplus.foundation.activity.adapter.bean

import android.content.Context

interface IGroupItem: IItem {
    val isGroupCheckable: Boolean get() = true
    val childCount: Int get() = 0
    val isGroupChecked: Boolean
    val isGroupSelected: Boolean get() = false
    val childItems: List<IItem>
    fun isExpandable(): Boolean
    fun setExpanded(expanded: Boolean)
    fun getGroupTitle(context: Context): String
}
