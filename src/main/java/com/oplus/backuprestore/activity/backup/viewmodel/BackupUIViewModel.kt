/*
 * Backup variant of the shared view model. Its only addition is the plugin processor, taken from
 * BackupPluginRegistry with the global context and 0 on first call and reused afterwards.
 */
package com.oplus.backuprestore.activity.backup.viewmodel

import androidx.lifecycle.SavedStateHandle
import backup.plugin.BackupPluginRegistry
import com.oplus.foundation.BackupRestoreApplication
import plugin.process.AbsPluginProcessor

class BackupUIViewModel(savedStateHandle: SavedStateHandle) :
    BRSharedViewModel(savedStateHandle) {

    private val backupPluginProcess by lazy {
        BackupPluginRegistry.getInstance(
            BackupRestoreApplication.getGlobalContext(),
            0
        )
    }

    override fun getPluginProcess(): AbsPluginProcessor {
        return backupPluginProcess
    }

}
