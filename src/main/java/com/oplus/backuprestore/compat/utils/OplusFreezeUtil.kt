/*
 * Asks the vendor freeze manager to keep the app running in the background, or to stop doing so,
 * under the tag backup_restore_running. One Connection is created on first need and reused for
 * later calls, and its callbacks only log the outcome.
 */
package com.oplus.backuprestore.compat.utils

import android.content.Context
import app.log.Logger
import com.oplus.app.IOplusProtectConnection
import com.oplus.app.OplusHansFreezeManager

object OplusFreezeUtil {

    private var connection: IOplusProtectConnection? = null


    @JvmStatic
    fun ensureConnection() {
        if (connection == null) {
            connection = Connection()
        }
    }

    class Connection : IOplusProtectConnection.Stub() {
        override fun onSuccess() {
            Logger.i("OplusFreezeUtil", "onSuccess")
        }

        override fun onError(errorCode: Int) {
            Logger.e("OplusFreezeUtil", "onError:" + errorCode)
        }

        override fun onTimeout() {
            Logger.i("OplusFreezeUtil", "onTimeout")
        }
    }

    @JvmStatic
    fun setKeepAlive(context: Context, isKeepAlive: Boolean) {
        Logger.i("OplusFreezeUtil", "setKeepAlive " + isKeepAlive)
        // Any Throwable, including one from a missing vendor class, is logged and swallowed, so
        // callers get no sign of failure.
        try {
            ensureConnection()
            OplusHansFreezeManager.getInstance().keepBackgroundRunning(
                context, "backup_restore_running", isKeepAlive, connection
            )
        } catch (e: Throwable) {
            Logger.e("OplusFreezeUtil", "keepBackgroundRunning error " + e.message)
        }
    }

    /** The same request under the name the phone-clone filter uses. */
    @JvmStatic
    fun setFreezeEnabled(context: Context, enabled: Boolean) = setKeepAlive(context, enabled)
}
