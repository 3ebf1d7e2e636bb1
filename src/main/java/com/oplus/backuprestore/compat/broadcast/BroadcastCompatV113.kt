/*
 * Sends restore-progress broadcasts. Each method builds an intent with a fixed action and passes
 * it to BroadcastSender.sendBroadcastCompat, together with the permission from OSCompatBase. The
 * restore-end intent also carries both bundles as extras, and onPreRestore does nothing in this
 * variant.
 */
package com.oplus.backuprestore.compat.broadcast

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.log.BroadcastSender
import app.log.Logger
import com.oplus.backuprestore.compat.OSCompatBase
import com.oplus.backuprestore.compat.OSCompatH2O2Application

class BroadcastCompatV113 : IBroadcastCompat {
    /**
     * The context is read once, when the object is built, so the application context must already
     * be available at construction.
     */
    private val context: Context = OSCompatH2O2Application.getAppContext()

    override fun sendRestoreEndBroadcast(bundle: Bundle, extraInfoBundle: Bundle) {
        Logger.d("BroadcastCompatV113", "sendRestoreEndBroadcast, bundle:$bundle , extraInfoBundle:$extraInfoBundle")
        val intent = Intent("oplus.intent.action.change.over.restore.end")
        // The extra keys are oldPhoneVersion and extra_info; receivers of this action must read
        // the same names.
        intent.putExtra("oldPhoneVersion", bundle)
        intent.putExtra("extra_info", extraInfoBundle)
        BroadcastSender.sendBroadcastCompat(context, intent, OSCompatBase.getInstance().getSafePermission(), true)
    }

    override fun sendRestoreAppStartBroadcast() {
        BroadcastSender.sendBroadcastCompat(context, Intent("com.oplus.backuprestore.restore_app_start"), OSCompatBase.getInstance().getSafePermission(), true)
    }

    override fun sendRestoreAppEndBroadcast() {
        BroadcastSender.sendBroadcastCompat(context, Intent("com.oplus.backuprestore.restore_app_end"), OSCompatBase.getInstance().getSafePermission(), true)
    }

    override fun onPreRestore() {
    }

    override fun sendProcessorStartBroadcast() {
        BroadcastSender.sendBroadcastCompat(context, Intent("oplusos.intent.action.changeover.PROCESSOR_START"), OSCompatBase.getInstance().getSafePermission(), true)
    }

    companion object
}
