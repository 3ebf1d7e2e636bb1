/*
 * Shared restore ViewModel that gives BRSharedViewModel its plugin processor. The processor comes
 * from BackupPluginRegistry with the application context.
 */
package com.oplus.backuprestore.activity.restore.viewmodel

import androidx.lifecycle.SavedStateHandle
import com.oplus.backuprestore.activity.backup.viewmodel.BRSharedViewModel
import com.oplus.foundation.BackupRestoreApplication
import backup.plugin.BackupPluginRegistry
import plugin.process.AbsPluginProcessor

class RestoreUIViewModel(
    state: SavedStateHandle,
) : BRSharedViewModel(state) {

    /**
     * Resolved on the first getPluginProcess call and reused after that.
     */
    private val pluginProcess by lazy {
        BackupPluginRegistry.getInstance(BackupRestoreApplication.getGlobalContext(), 1)
    }

    override fun getPluginProcess(): AbsPluginProcessor {
        return pluginProcess
    }
}
