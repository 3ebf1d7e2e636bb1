/*
 * Wraps one item as a function that ignores its string argument and returns that item.
 */
package com.oplus.foundation.activity.viewmodel

import com.oplus.foundation.activity.adapter.bean.IItem

class GroupDisplayItemByTypes9(private val dataItem: IItem) : Function1<String, IItem> {

    override fun invoke(it: String): IItem {
        return dataItem
    }
}
