/*
 * Binds to a remote AppService and lets callers block until the connection is up. waitForService
 * calls bindService up to three times while holding lock, and waits on lock after each request.
 * ServiceConnectionImpl stores the binder interface and wakes the waiter with notifyAll. release
 * and onServiceDisconnected drop that state. On the target OS version or on AOSP, waitForService
 * and unbindService do nothing.
 */
package com.oplus.backuprestore.compat.appservice

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import com.ixlalor.backuprestore.remoteservice.AppService
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import app.log.Logger

class AppServiceCompatProxy : IAppServiceCompat {

    /**
     * waitForService and onServiceConnected must both hold this monitor for the wait and notifyAll
     * to pair up.
     */
    private val lock = Object()

    private val context = SdkCompatO2OSApplication.getAppContext()

    private var appService: AppService? = null

    private var connected = false

    private val connection = ServiceConnectionImpl()

    /**
     * connected is set only after appService is assigned, and release clears both.
     */
    private val isServiceBound: Boolean
        get() = connected && appService != null

    override fun prepare(bundleParam: Bundle?) {
    }

    override fun unbindService() {
        if (OSVersionCompat.getInstance().isAtLeastTarget() || DeviceUtilCompat.isAosp) {
            // ignore case
        } else {
            if (!isServiceBound) {
                Logger.w(TAG, "service not bind!")
                return
            } else {
                try {
                    // Connection state is left as it is here; only release or
                    // onServiceDisconnected clear it.
                    context.unbindService(connection)
                    return
                } catch (exception: Exception) {
                    Logger.error(TAG, "unBindAppService exception:$exception")
                    return
                }
            }
        }
    }

    override fun waitForService() {
        if (OSVersionCompat.getInstance().isAtLeastTarget() || DeviceUtilCompat.isAosp) {
            // ignore case
        } else {
            synchronized(lock) {
                // Each round waits longer than the last: 1500 ms, then 3000 ms, then 4500 ms. That
                // makes at most 9000 ms of timeouts if no connection arrives.
                for (i in 0 until 3) {
                    if (isServiceBound) {
                        return
                    }
                    // true means only that the request was made, so the wait gives the connection
                    // time to arrive. A failed bind skips the wait and tries again at once.
                    if (bindService()) {
                        try {
                            Logger.info(TAG, "waitIfServiceNotConnected wait lock here")
                            lock.wait((i + 1) * 1500L)
                        } catch (exception: InterruptedException) {
                            Logger.info(TAG, "waitIfServiceNotConnected exception:$exception")
                        }
                    } else {
                        Logger.info(TAG, "waitIfServiceNotConnected bind fail")
                    }
                }
                return
            }
        }
    }

    override fun release() {
        Logger.info(TAG, "release")
        // No unbind happens here, and the next waitForService binds again.
        connected = false
        appService = null
    }

    /**
     * Binds the remote service.
     * @return true once the bind request is made, which does not mean the service is connected yet
     */
    private fun bindService(): Boolean {
        if (isServiceBound) {
            return true
        } else {
            val intent = Intent()
            intent.component = ComponentName(
                "com.ixlalor.backuprestore.remoteservice",
                "com.ixlalor.backuprestore.remoteservice.AidlService"
            )
            try {
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                return true
            } catch (e: Exception) {
                Logger.error(TAG, "bindRemoteService exception:" + e)
                connected = false
                return false
            }
        }

    }

    private inner class ServiceConnectionImpl : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            // appService is assigned before connected is set under lock, so a waiter woken by
            // notifyAll sees both.
            appService = AppService.Stub.asInterface(iBinder)
            Logger.d(TAG, "onServiceConnected:" + componentName + ", appService:" + appService)
            synchronized(lock) {
                connected = true
                (lock as Object).notifyAll()
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            // No notify happens here; the next waitForService sees isServiceBound false and binds
            // again.
            Logger.d(TAG, "onServiceDisconnected:" + componentName)
            connected = false
            appService = null
        }
    }

    companion object {
        private const val TAG = "AppServiceCompatProxy"
    }

}
