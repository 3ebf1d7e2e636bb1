/*
 * Android O version that uses the public TelephonyManager isDataEnabled property instead of
 * reflection.
 */
package com.oplus.backuprestore.compat.telephony

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import app.log.Logger

/**
 * SDK版本：Android O
 */
@SuppressLint("MissingPermission")
@TargetApi(Build.VERSION_CODES.O)
open class TelephonyManagerCompatVO : TelephonyManagerCompatVL() {
    override fun isDataEnabled2(): Boolean {
        return telephonyManager.isDataEnabled
    }

    override fun setDataEnabled2(enable: Boolean) {
        try {
            // Any exception is logged and swallowed, so the caller gets no signal of failure.
            // Reading isDataEnabled2 afterwards shows the actual state.
            telephonyManager.isDataEnabled = enable
        } catch (ignored: Exception) {
            Logger.e("TelephonyManagerCompatVO", "setDataEnabled exception: $ignored")
        }
    }
}
