/*
 * Reads app-op modes through the public checkOp and writes them through the hidden
 * AppOpsManager.setMode, reached by reflection. The manager is fetched lazily on first use.
 */
package com.oplus.backuprestore.compat.app

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import app.log.Logger
import app.log.ReflectUtils2

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class AppOpsManagerCompatVL : IAppOpsManagerCompat {
    companion object {
        private const val TAG = "AppOpsManagerCompatVL"
    }

    val appOpsManager: AppOpsManager by lazy {
        SdkCompatO2OSApplication.getContext().getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    }

    override fun checkOp2(op: String,
                          uid: Int,
                          pkgName: String
    ): Int {
        return try {
            appOpsManager.checkOp(op, uid, pkgName)
        } catch (e: Exception) {
            Logger.w(TAG, "checkOp exception:$e")
            AppOpsManager.MODE_IGNORED
        }
    }

    override fun setMode(isDefault: Boolean, code: Int, uid: Int, pkgName: String, mode: Int) {
        // With isDefault false nothing is written; through setModeIfSupported, this happens when
        // the tablet layout is allowed.
        if (isDefault) {
            try {
                ReflectUtils2.invokeMethodWithParams(appOpsManager, "android.app.AppOpsManager", "setMode", arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!, String::class.java, Int::class.javaPrimitiveType!!), arrayOf<Any>(code, uid, pkgName, mode)
                )
            } catch (e: Exception) {
                Logger.w(TAG, "setMode exception:$e")
            }
        }
    }
}
