/*
 * From Q on, reads modes with unsafeCheckOp and keeps setMode from AppOpsManagerCompatVL.
 */
package com.oplus.backuprestore.compat.app

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.os.Build
import app.log.Logger

@TargetApi(Build.VERSION_CODES.Q)
open class AppOpsManagerCompatVQ : AppOpsManagerCompatVL() {
    companion object {
        private const val TAG = "AppOpsManagerCompatVQ"
    }

    override fun checkOp2(op: String, uid: Int, pkgName: String): Int {
        return try {
           appOpsManager.unsafeCheckOp(op, uid, pkgName)
        } catch (e: SecurityException) {
            Logger.w(TAG, "checkOp exception:$e")
            AppOpsManager.MODE_IGNORED
        }
    }
}
