/*
 * Ties the progress screen to a BackupUiFilter holding a new BackupDataProgressHandler, registered
 * with UiFilterManager under key 1.
 */
package com.oplus.backuprestore.activity.backup.viewmodel

import app.backup.ui.BackupUiFilter
import app.filter.UiFilterManager
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.viewmodel.AbstractProgressViewModel

class BackupDataProgressViewModel : AbstractProgressViewModel() {

    private val progressProcess: BackupUiFilter =
        UiFilterManager.cacheFilter(
            1,
            BackupUiFilter(
                BackupRestoreApplication.getGlobalContext(),
                BackupDataProgressHandler()
            )
        )

    /**
     * The handler is read back from the filter's processor; the cast throws ClassCastException if
     * that processor is not a BackupDataProgressHandler.
     */
    override val handler: BackupDataProgressHandler
        get() = taskRunner.getProcessor() as BackupDataProgressHandler

    override val taskRunner: BackupUiFilter
        get() = progressProcess
}
