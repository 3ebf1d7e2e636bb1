/*
 * Dialog callback that takes the dialog and does nothing with it.
 */
package com.oplus.backuprestore.activity

import android.content.DialogInterface

object NoOpDialogAction : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        //no_op
    }
}
