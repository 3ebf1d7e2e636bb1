/*
 * Switches NFC on or off by reflectively obtaining the NfcAdapter for the application context. It
 * then calls the adapter's enable or disable method and reports the Boolean that method returns.
 */
package com.oplus.backuprestore.compat.nfc

import android.content.Context
import android.nfc.NfcAdapter
import android.os.Build
import androidx.annotation.RequiresApi
import app.log.Logger
import app.log.ReflectUtils2 as ReflectUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

open class NfcAdapterCompatVL: INfcAdapterCompat {
    companion object {
        private const val TAG = "NfcAdapterCompatVL"
    }

    /**
     * Callers must run on API 26 or later, as the annotation requires.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun setNfcEnabled(enabled: Boolean): Boolean {
        var result = false
        try {
            var isOk: Boolean? = null
            val nfcAdapterClazz = NfcAdapter::class.java
            val params = arrayOf<Class<*>>(Context::class.java)
            val values = arrayOf<Any>(SdkCompatO2OSApplication.getAppContext())
            // getNfcAdapter is invoked as a static method, so the receiver is null and the
            // application context is its only argument.
            val adapter = ReflectUtils.invokeMethod(null, nfcAdapterClazz, "getNfcAdapter", params, values)
            if (enabled) {
                val ret = ReflectUtils.invokeMethodWithNoParams(adapter, "android.nfc.NfcAdapter", "enable")
                // Any non-Boolean return, null included, leaves isOk null and result false. A
                // false result can therefore mean either a refusal or no usable answer.
                if (ret is Boolean) {
                    isOk = ret
                }
                if (isOk != null) {
                    result = isOk
                }
            } else {
                val ret = ReflectUtils.invokeMethodWithNoParams(adapter, "android.nfc.NfcAdapter", "disable")
                if (ret is Boolean) {
                    isOk = ret
                }
                if (isOk != null) {
                    result = isOk
                }
            }
        } catch (e: Exception) {
            Logger.w(TAG, "setNfcEnabled exception:$e")
        }
        return result
    }
}
