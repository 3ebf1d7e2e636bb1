package com.oplus.backuprestore.activity.backup.viewmodel

import app.itemmodel.ItemFactory
import backup.plugin.BackupPluginRegistry
import backup.plugin.BackupRestorePlugin
import com.oplus.foundation.BackupRestoreApplication

/**
 * Progress handler for the backup run, reporting a single step and sharing the registry's backup
 * plugin processor.
 */
class BackupDataProgressHandler : BRProgressHandler() {
    override fun getStepCount(): Int {
        return 1
    }

    /**
     * Resolved on first use, so the registry is not touched until progress is actually requested.
     */
    private val backupPluginProcess by lazy {
        BackupPluginRegistry.getInstance(
            BackupRestoreApplication.getGlobalContext(),
            0
        )
    }

    override fun getPluginProcess(): BackupRestorePlugin {
        return backupPluginProcess
    }

    private val mItemFactory by lazy {
        BackupDataProgressItemFactory()
    }

    override fun getItemFactory(): ItemFactory {
        return mItemFactory
    }

}
