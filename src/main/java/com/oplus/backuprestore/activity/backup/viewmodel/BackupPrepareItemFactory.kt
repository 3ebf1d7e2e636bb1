/*
 * Creates the group rows for the backup selection list. The group item comes from the caller's
 * childFactory for the group id, or from newItem when that returns null. It is wrapped as a
 * BackupPrepareItem, and custom app data is allowed only when the handler's isSimpleMode is false.
 */
package com.oplus.backuprestore.activity.backup.viewmodel

import app.itemmodel.PrepareItemFactory
import com.oplus.backuprestore.activity.adapter.bean.BackupPrepareItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.adapter.bean.PrepareGroupItem

class BackupPrepareItemFactory(private val handler: BackupPrepareDataHandler) : PrepareItemFactory {

    override fun newPrepareGroupItem(
        groupId: String,
        defaultState: Boolean,
        childFactory: (String) -> IItem?
    ): IPrepareGroupItem {
        // The group counts its children one by one (supportExpand) when defaultState is set.
        val groupItem = PrepareGroupItem(
            item = childFactory.invoke(groupId) ?: newItem(groupId),
            supportExpand = defaultState,
            supportCustomAppData = !handler.isSimpleMode()
        )
        return BackupPrepareItem(groupItem)
    }
}
