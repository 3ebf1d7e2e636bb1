/*
 * Supplies the backup-side pieces that the shared progress handler asks for: filter type 1, a
 * plugin processor from BackupPluginRegistry (called with 0), and a progress item factory. The
 * processor and factory are each built lazily on first access and reused afterwards.
 */
package com.oplus.backuprestore.activity.backup.viewmodel

import app.itemmodel.ItemFactory
import backup.plugin.BackupPluginRegistry
import backup.plugin.BackupRestorePlugin
import com.oplus.foundation.BackupRestoreApplication

class BackupDataProgressHandler : BRProgressHandler() {
    /** The UI filter type of a backup run (restore is 2). */
    override val filterType: Int
        get() = 1

    private val backupPluginProcess by lazy {
        BackupPluginRegistry.getInstance(
            BackupRestoreApplication.getGlobalContext(),
            0
        )
    }

    override val pluginProcess: BackupRestorePlugin
        get() = backupPluginProcess

    private val mItemFactory by lazy {
        BackupDataProgressItemFactory()
    }

    override val itemFactory: ItemFactory
        get() = mItemFactory

}
