package com.oplus.foundation.activity.adapter.bean

import android.content.Context

interface IGroupItem: IItem {
    /**
     * Groups are checkable with no children and not selected unless an implementation overrides
     * these.
     */
    fun isGroupCheckable(): Boolean = true
    fun getChildCount(): Int = 0
    fun isGroupChecked(): Boolean
    fun isGroupSelected(): Boolean = false
    fun getChildItems(): List<IItem>
    fun isExpandable(): Boolean
    fun setExpandable(expandable: Boolean)
    fun getGroupTitle(context: Context): String
}
