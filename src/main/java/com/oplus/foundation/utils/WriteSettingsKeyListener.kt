/*
 * Back-key handler for the write-settings dialog: a back key down finishes the alert's activity
 * and is consumed, and any other key is left unhandled.
 */
package com.oplus.foundation.utils

import android.content.DialogInterface
import android.view.KeyEvent

class WriteSettingsKeyListener (private val alert: RuntimePermissionAlert) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            alert.activity.finish()
            return true
        }
        return false
    }
}
