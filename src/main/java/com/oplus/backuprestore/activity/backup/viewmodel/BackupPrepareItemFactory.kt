package com.oplus.backuprestore.activity.backup.viewmodel

import app.itemmodel.PrepareItemFactory
import com.oplus.backuprestore.activity.adapter.bean.BackupPrepareItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.adapter.bean.PrepareGroupItem

/**
 * Builds prepare groups that take their simple-mode flag from the handler when each group is
 * created.
 */
class BackupPrepareItemFactory(private val handler: BackupPrepareDataHandler) : PrepareItemFactory {

    override fun newPrepareGroupItem(
        id: String,
        expanded: Boolean,
        creator: ((String) -> IItem)
    ): IPrepareGroupItem {
        // The flag is read at creation, so later changes to the handler do not reach existing
        // groups.
        val groupItem = PrepareGroupItem(
            item = creator.invoke(id),
            isExpanded = expanded,
            isSimpleMode = handler.isSimpleMode()
        )
        return BackupPrepareItem(groupItem)
    }
}
