/*
 * Builds the list items shown while a backup is in progress. Groups wrap a ProgressGroupItem in
 * BackupProgressGroupItem, and children come from an optional sibling factory or default to a
 * plain BackupProgressDataItem.
 */
package com.oplus.backuprestore.activity.backup.viewmodel

import app.itemmodel.ItemFactory
import com.oplus.backuprestore.activity.base.bean.BackupProgressDataItem
import com.oplus.backuprestore.activity.base.bean.BackupProgressGroupItem
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.adapter.bean.ProgressGroupItem

class BackupDataProgressItemFactory : ItemFactory {

    override fun newGroupItem(
        groupId: String,
        containerState: Boolean,
        childFactory: (String) -> IItem?
    ): IProgressGroupItem {
        // The caller's childFactory result for the group id is used first, and newItem is the
        // fallback when it returns null; containerState becomes supportExpand.
        val group = ProgressGroupItem(
            item = childFactory.invoke(groupId) ?: newItem(groupId),
            supportExpand = containerState
        )
        return BackupProgressGroupItem(group)
    }

    override fun newChildItem(
        itemId: String,
        parentGroup: IGroupItem?,
        siblingFactory: ((String, IGroupItem) -> IItem?)?
    ): IItem {
        // siblingFactory runs only when parentGroup is non-null; a null group, a null factory or a
        // null result all fall through to the default data item below.
        val item = parentGroup?.let { siblingFactory?.invoke(itemId, it) }
        return item ?: BackupProgressDataItem(DataItem(itemId))
    }
}
