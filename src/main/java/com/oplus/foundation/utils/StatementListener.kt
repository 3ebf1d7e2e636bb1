/*
 * Handles the privacy statement sheet's buttons: agreeing clears the matching show flag, dismisses
 * the sheet and passes the activity to the callback in a weak reference; exiting dismisses the
 * sheet and finishes the activity.
 */
package com.oplus.foundation.utils

import androidx.activity.ComponentActivity
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.oplus.backuprestore.common.utils.SharedPrefManager
import com.oplus.melsaren.widget.FullPageStatement
import java.lang.ref.WeakReference

internal class StatementListener<T : ComponentActivity>(
    private val type: Int,
    private val dialog: COUIBottomSheetDialog,
    private val callback: (WeakReference<T>) -> Unit,
    private val activity: T
) : FullPageStatement.ButtonListener {
    override fun onBottomButtonClick() {
        // Only type 1 clears the first flag; every other type clears the backup-restore flag.
        if (type == 1) {
            SharedPrefManager.getLocalConfigSP().setShowMelsaRenPrivacyStatement(false)
        } else {
            SharedPrefManager.getLocalConfigSP().setShowBackupRestorePrivacyStatement(false)
        }
        dialog.dismiss()
        callback.invoke(WeakReference(activity))
    }

    override fun onExitButtonClick() {
        dialog.dismiss()
        activity.finish()
    }
}
