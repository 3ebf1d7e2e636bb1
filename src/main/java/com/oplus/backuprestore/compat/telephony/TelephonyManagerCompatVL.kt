/*
 * Android L data toggle that calls getDataEnabled and setDataEnabled on the system
 * TelephonyManager by name through ReflectUtils2.
 */
package com.oplus.backuprestore.compat.telephony

import android.content.Context
import android.telephony.TelephonyManager
import app.log.ReflectUtils2
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

/**
 *  SDK版本：Android L
 */
open class TelephonyManagerCompatVL : ITelephonyManagerCompat {
    val telephonyManager: TelephonyManager
    override fun isDataEnabled2(): Boolean {
        // A null or non-Boolean result becomes false.
        return ReflectUtils2.invokeMethodWithNoParams(telephonyManager, "android.telephony.TelephonyManager", "getDataEnabled") as? Boolean ?: false
    }

    override fun setDataEnabled2(enable: Boolean) {
        // Boolean::class.java is the primitive boolean class, so it matches
        // setDataEnabled(boolean). The call's result is discarded.
        ReflectUtils2.invokeMethodWithParams(telephonyManager,
                "android.telephony.TelephonyManager", "setDataEnabled",
                arrayOf<Class<*>>(
                        Boolean::class.java
                ), arrayOf<Any>(enable)
        )
    }

    init {
        // Runs at construction, so the application context must already be available.
        telephonyManager = SdkCompatO2OSApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }
}
