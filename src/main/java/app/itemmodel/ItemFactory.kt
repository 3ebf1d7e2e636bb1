/*
 * Contract for building progress groups and their child items. newGroupItem fills a group through
 * a factory that may return null per child id, and newItem defaults to a plain DataItem.
 */
package app.itemmodel

import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem

interface ItemFactory {
    fun newItem(id: String): IItem = DataItem(id)

    fun newGroupItem(
        groupId: String,
        containerState: Boolean = true,
        childFactory: (String) -> IItem?
    ): IProgressGroupItem

    /**
     * parentGroup and siblingFactory are optional, and siblingFactory receives the child id
     * together with its group.
     */
    fun newChildItem(
        itemId: String,
        parentGroup: IGroupItem? = null,
        siblingFactory: ((String, IGroupItem) -> IItem?)? = null
    ): IItem
}
