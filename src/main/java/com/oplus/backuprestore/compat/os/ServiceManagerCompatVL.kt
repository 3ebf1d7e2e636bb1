/*
 * Looks up a system service binder by name through ServiceManager; any exception is logged and
 * becomes a null result for the caller.
 */
package com.oplus.backuprestore.compat.os

import android.os.IBinder
import android.os.ServiceManager
import app.log.Logger

class ServiceManagerCompatVL : IServiceManagerCompat {
    companion object {
        private const val TAG = "ServiceManagerCompatVL"
    }

    override fun getService(serviceName: String): IBinder? {
        return try {
            ServiceManager.getService(serviceName)
        } catch (e: Exception) {
            Logger.w(TAG, "getService exception:$e")
            null
        }
    }
}
