/*
 * Drives tethering through the platform ConnectivityManager. startTethering adapts the caller's
 * callback into the platform callback and reports any thrown exception as a failure. The
 * three-argument form passes a null handler. stopTethering swallows exceptions and only logs them.
 * The manager is fetched when the instance is constructed, so the application context must already
 * be available at that point.
 */
package com.oplus.backuprestore.compat.net

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import app.log.Logger
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

@TargetApi((Build.VERSION_CODES.O))
open class ConnectivityManagerCompatVO: IConnectivityManagerCompat {
    /**
     * Looked up once in the constructor and reused by every start and stop call.
     */
    private val connectivityManager: ConnectivityManager =
        SdkCompatO2OSApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager

    companion object {
        private const val TAG = "ConnectivityManagerCompatVO"
    }

    open fun startTethering(type: Int, showProvisioningUi: Boolean,
                            callback: ConnectivityManagerCompat.TetheringCallback?, handler: Handler?) {
        // With a null callback, the platform call receives no callback, and a failure is only
        // logged.
        val tetheringCallback = if (callback == null) null else StartTetheringCallback(callback)
        try {
            connectivityManager.startTethering(type, showProvisioningUi, tetheringCallback, handler)
        } catch (e: Exception) {
            Logger.w(TAG, "startTethering, exception: $e")
            // Any exception from the platform call is turned into onTetheringFailed, so the caller
            // gets a failure signal instead of an exception.
            callback?.onTetheringFailed()
        }
    }

    override fun startTethering(
        type: Int,
        showProvisioningUi: Boolean,
        callback: ConnectivityManagerCompat.TetheringCallback?
    ) {
        // A null handler is passed, leaving callback threading to the platform default.
        startTethering(type, showProvisioningUi, callback, null)
    }

    override fun stopTethering(type: Int) {
        try {
            connectivityManager.stopTethering(type)
        } catch (e: Exception) {
            // Failures are logged only, and the caller gets no indication that tethering was not
            // stopped.
            Logger.w(TAG, "stopTethering, exception: $e")
        }
    }

    /**
     * Adapts the platform tethering callback to the compat interface by relaying both outcomes
     * unchanged.
     */
    internal class StartTetheringCallback(private val callback: ConnectivityManagerCompat.TetheringCallback)
        : ConnectivityManager.OnStartTetheringCallback() {

        override fun onTetheringFailed() {
            callback.onTetheringFailed()
        }

        override fun onTetheringStarted() {
            callback.onTetheringStarted()
        }
    }
}
