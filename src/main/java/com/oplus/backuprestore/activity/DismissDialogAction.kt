/*
 * Dialog click action that only dismisses the dialog it receives.
 */
package com.oplus.backuprestore.activity

import android.content.DialogInterface

object DismissDialogAction : Function2<DialogInterface, Int, Unit> {
    override fun invoke(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
