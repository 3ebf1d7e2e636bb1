/*
 * Stores the Context passed to attachContext in a static lateinit field. In the same call it sets
 * two app ops to mode 0 for this app's own uid and package through AppOpsManagerCompat. Both
 * static getters return the stored Context and throw UninitializedPropertyAccessException before
 * attachContext runs.
 */
package com.oplus.backuprestore.compat

import android.content.Context
import android.os.Process
import com.oplus.backuprestore.common.base.IApplication
import com.oplus.backuprestore.compat.app.AppOpsManagerCompat
import app.log.Logger

class OSCompatH2O2Application: IApplication {

    override fun attachContext(context: Context) {
        appContext = context
        Logger.d(TAG, "onCreate:$context")
        grantAppOpsPermissions(context)
    }

    /**
     * 动态赋予相关权限
     */
    private fun grantAppOpsPermissions(context: Context) {
        val packageName: String = context.packageName
        val uid = Process.myUid()
        AppOpsManagerCompat.getInstance().setModeIfSupported(15, uid, packageName, 0)
        AppOpsManagerCompat.getInstance().setModeIfSupported(14, uid, packageName, 0)
    }

    companion object{
        private const val TAG = "OSCompatH2O2Application"
        @get:JvmName("appContextValue")
        lateinit var appContext: Context
        @JvmStatic fun getAppContext(): Context = appContext
        @JvmStatic fun getInstance(): Context = appContext
    }
}
