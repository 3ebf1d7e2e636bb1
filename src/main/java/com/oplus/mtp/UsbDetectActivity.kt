/*
 * Pass-through activity: on creation and on each new intent it tells the MTPManager singleton that
 * USB was detected, then finishes immediately.
 */
package com.oplus.mtp

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.log.Logger

class UsbDetectActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = resources.getColor(android.R.color.transparent)
        Logger.debug("UsbDetectActivity", "onCreate")
        MTPManager.getInstance().onUsbDetected()
        finish()
    }

    /**
     * Covers launches delivered to an existing instance, so those also reach onUsbDetected.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        MTPManager.getInstance().onUsbDetected()
        finish()
    }

    companion object
}
