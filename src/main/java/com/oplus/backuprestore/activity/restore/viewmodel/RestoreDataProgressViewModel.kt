/*
 * Holds the restore progress UI filter and forwards the continue-restore choice to it. The filter
 * is registered through UiFilterManager.cacheFilter under 2, together with a new
 * RestoreDataProgressHandler. The handler is read back from the filter instead of being kept here.
 */
package com.oplus.backuprestore.activity.restore.viewmodel

import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.viewmodel.AbstractProgressViewModel
import app.filter.UiFilterManager
import app.log.Logger
import app.backup.ui.RestoreUiFilter

class RestoreDataProgressViewModel : AbstractProgressViewModel() {
    /**
     * If cacheFilter hands back an object of another type, this cast throws ClassCastException.
     */
    private val restoreProgressHelper =
        UiFilterManager.cacheFilter(
            2,
            RestoreUiFilter(
                BackupRestoreApplication.getGlobalContext(),
                RestoreDataProgressHandler(),
            )
        ) as RestoreUiFilter

    override val taskRunner: RestoreUiFilter
        get() = restoreProgressHelper

    /**
     * This throws ClassCastException if the filter holds a handler of another type.
     */
    override val handler: RestoreDataProgressHandler
        get() = taskRunner.getHandler() as RestoreDataProgressHandler
    fun setIsContinueRestore(checked: Boolean) {
        Logger.d("RestoreDataProgressViewModel", "setIsContinueRestore $checked")
        taskRunner.setContinueRestore(checked)
    }
}
