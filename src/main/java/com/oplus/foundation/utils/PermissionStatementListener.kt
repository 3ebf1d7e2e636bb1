/*
 * Handles the permission statement sheet's buttons: agreeing clears a per-type show flag,
 * dismisses the sheet and passes the activity to the callback in a weak reference, while exiting
 * only dismisses the sheet.
 */
package com.oplus.foundation.utils

import androidx.activity.ComponentActivity
import com.coui.appcompat.panel.COUIBottomSheetDialog
import com.oplus.backuprestore.common.utils.SharedPrefManager
import com.oplus.melsaren.widget.FullPageStatement
import java.lang.ref.WeakReference

internal class PermissionStatementListener<T : ComponentActivity>(
    private val type: Int,
    private val dialog: COUIBottomSheetDialog,
    private val callback: (WeakReference<T>) -> Unit,
    private val activity: T
) : FullPageStatement.ButtonListener {
    override fun onBottomButtonClick() {
        // Only type 101 clears the old-phone flag; any other value clears the new-phone flag.
        if (type == 101) {
            SharedPrefManager.getLocalConfigSP().setShowOldPhonePermStatement(false)
        } else {
            SharedPrefManager.getLocalConfigSP().setShowNewPhonePermStatement(false)
        }
        dialog.dismiss()
        callback.invoke(WeakReference(activity))
    }

    override fun onExitButtonClick() {
        dialog.dismiss()
    }
}
