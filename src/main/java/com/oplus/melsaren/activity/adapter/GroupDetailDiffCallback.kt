/*
 * Tells an AsyncListDiffer how to match and compare detail list items, so that matched rows are
 * rebound in place rather than removed and inserted. Items of different view types never match.
 * Items of type 2 match on title, and items of any other type match whenever their types are
 * equal. When matched items differ in content, the new item itself becomes the change payload,
 * which sends the adapter to its payload bind.
 */
package com.oplus.melsaren.activity.adapter

import androidx.recyclerview.widget.DiffUtil
import com.oplus.foundation.activity.adapter.bean.IDetailGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem

class GroupDetailDiffCallback : DiffUtil.ItemCallback<IItem>() {
    override fun areItemsTheSame(oldItem: IItem, newItem: IItem): Boolean {
        if (oldItem.viewType != newItem.viewType) {
            return false
        } else if (oldItem.viewType == 2) {
            return oldItem.title == newItem.title
        }
        return true
    }

    override fun areContentsTheSame(oldItem: IItem, newItem: IItem): Boolean {
        val areContentsTheSame: Boolean
        if (oldItem.viewType != newItem.viewType) {
            areContentsTheSame = false
        } else if (oldItem.viewType == 2) {
            // view type 2 is a plain item, every other type is a group item
            areContentsTheSame =
                oldItem.id == newItem.id
                        && oldItem.totalCount == newItem.totalCount
                        && oldItem.title == newItem.title
                        && oldItem.isSupportChecked == newItem.isSupportChecked
                        && oldItem.isChecked == newItem.isChecked
                        && oldItem.isNoData == newItem.isNoData
        } else {
            // Every type other than 2 is cast to IDetailGroupItem, so any item of such a type that
            // is not a group item makes this throw. Id and title are not compared here, so
            // renaming a header alone counts as no change.
            val newItemEx = newItem as IDetailGroupItem
            val oldItemEx = oldItem as IDetailGroupItem
            areContentsTheSame =
                oldItemEx.childCount == newItemEx.childCount
                        && oldItemEx.isExpandable() == newItemEx.isExpandable()
                        && oldItemEx.totalCount == newItemEx.totalCount
                        && oldItemEx.itemCount == newItemEx.itemCount
                        && oldItemEx.getCheckedTotalDataSize() == newItemEx.getCheckedTotalDataSize()
        }
        return areContentsTheSame
    }

    /**
     * DiffUtil asks for a payload only after areItemsTheSame returned true, which requires equal
     * view types, so in that flow the new item is always returned.
     */
    override fun getChangePayload(oldItem: IItem, newItem: IItem): Any? {
        return if (oldItem.viewType != newItem.viewType) {
            null
        } else {
            newItem
        }
    }
}
