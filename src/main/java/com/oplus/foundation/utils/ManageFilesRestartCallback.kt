/*
 * Refreshes DebugFlags from the application context; started on a new thread once all-files access
 * is confirmed.
 */
package com.oplus.foundation.utils

import app.clone.filter.DebugFlags
import com.oplus.foundation.BackupRestoreApplication

internal object ManageFilesRestartCallback : () -> Unit {
    override fun invoke() {
        val appContext = BackupRestoreApplication.getAppContext()
        DebugFlags.update(appContext)
    }
}
