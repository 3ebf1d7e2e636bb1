/*
 * Contract for building prepare-stage groups from a group id, a default state and a per-child
 * factory that may return null.
 */
package app.itemmodel

import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem

interface PrepareItemFactory {
    fun newItem(id: String): IItem = DataItem(id)

    fun newPrepareGroupItem(
        groupId: String,
        defaultState: Boolean,
        childFactory: (String) -> IItem?
    ): IPrepareGroupItem
}
