/*
 * Carries out activity-manager operations on the system ActivityManager, mostly through reflection
 * on hidden methods. Clearing app data takes one of two routes: on AOSP builds at API 34 and up it
 * asks the oplus_app_data_service binder, and otherwise it calls clearApplicationUserData
 * reflectively. clearAppUserData then blocks on lock until ClearUserDataObserver reports
 * completion. clearUserData returns at once and hands the callback to the caller's observer.
 */
package com.oplus.backuprestore.compat.app

import android.app.ActivityManager
import android.content.pm.IPackageDataObserver
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.os.ServiceManagerCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.exsystemservice.appdata.IOplusAppDataService
import com.oplus.exsystemservice.appdata.PackageDataObserver
import app.telmelor.PackageRemoveObserver
import app.log.Logger
import app.log.ReflectUtils2
import app.log.SdkVersions

open class ActivityManagerCompatVL : IActivityManagerCompat {
    companion object {
        private const val TAG = "ActivityManagerCompatVL"
    }

    /**
     * The monitor shared by clearAppUserData, which waits on it, and ClearUserDataObserver, which
     * sets its flag and notifies under it.
     */
    private val lock = Any()
    private var activityManager: ActivityManager

    init {
        // Fetched once per instance; construction throws if the context gives back no
        // ActivityManager.
        activityManager = SdkCompatO2OSApplication.getContext().getSystemService("activity") as ActivityManager
    }

    override fun removeTask(taskId: Int): Boolean {
        // A null result or any non-Boolean value from the reflective call gives false.
        return (ReflectUtils2.invokeMethodWithParams(activityManager, "android.app.ActivityManager", "removeTask", arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), arrayOf<Any>(taskId
        )) as? Boolean) ?: false
    }

    override fun notifyPackageEvent(pkgName: String, userId: Int, eventType: Int, extra: String?) {
        //do nothing
    }

    override fun clearAppUserData(pkgName: String, userId: Int): Boolean {
        // A new observer for each call, so its flag starts false and only this call's callback can
        // end the wait below.
        val observer = ClearUserDataObserver()
        if (DeviceUtilCompat.isAosp && SdkVersions.isAtLeastUpsideDownCake ) {
            try {
                val serviceName = ServiceManagerCompat.getInstance().getService("oplus_app_data_service")
                // If the service is missing, nothing is requested and no callback will come, so
                // the call returns false without waiting.
                if (serviceName != null) {
                    // If asInterface yields no service, the method returns false before anything
                    // is requested.
                    val service = IOplusAppDataService.Stub.asInterface(serviceName) ?: return false
                    val callback = PackageDataObserver(observer)
                    service.clearAppUserData(pkgName, callback)
                } else {
                    return false
                }
            } catch (e: Exception) {
                Logger.w(TAG, "clearAppUserData, exception:$e")
                return false
            }
        } else {
            // A failed reflective call returns null and no callback will come, so return false.
            ReflectUtils2.invokeMethodWithParams(activityManager, "android.app.ActivityManager", "clearApplicationUserData", arrayOf<Class<*>>(String::class.java, IPackageDataObserver::class.java), arrayOf<Any>(pkgName, observer)
            ) ?: return false
        }
        // 等待 onRemoveCompleted 回调
        synchronized(lock) {
            // The flag is set under lock and checked here under lock, so a callback that arrives
            // before this thread starts waiting is still seen. The loop also checks again after
            // spurious wake-ups. There is no timeout, so the thread waits until a callback
            // arrives.
            while (!observer.isCleared()) {
                try {
                    Logger.d(TAG, "wait lock here  -- clearApplicationUserDataAsync ")
                    (lock as Object).wait()
                } catch (e: InterruptedException) {
                    // An interrupt is only logged and the loop goes back to waiting, so
                    // interrupting the thread does not end the call.
                    Logger.w(TAG, "clearApplicationUserDataAsync exception:" + e.message)
                }
            }
        }
        Logger.d(TAG, "clearApplicationUserDataAsync complete")
        // This is always true once the loop exits, whatever succeeded value the callback carried,
        // because that value is only logged.
        return observer.isCleared()
    }

    /**
     * Through the system's hidden ActivityManager.preloadPackage; where the system has none, the
     * reflection logs it and nothing starts.
     */
    override fun preloadPackage(pkgName: String, userId: Int, type: Int, reason: String?) {
        ReflectUtils2.invokeMethodWithParams(
            activityManager, "android.app.ActivityManager", "preloadPackage",
            arrayOf<Class<*>>(String::class.java, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!, String::class.java),
            arrayOf<Any?>(pkgName, userId, type, reason)
        )
    }

    override fun forceStopPackage(pkgName: String, userId: Int, appPid: String?) {
        // The reflective result is discarded, and the call returns without waiting for the package
        // to stop.
        ReflectUtils2.invokeMethodWithParams(activityManager, "android.app.ActivityManager", "forceStopPackage", arrayOf<Class<*>>(String::class.java), arrayOf<Any>(pkgName)
        )
    }

    /**
     * The asynchronous form of clearAppUserData: it returns at once. If the service is missing,
     * asInterface gives null or an exception is caught, no request is made and observer is never
     * called.
     */
    override fun clearUserData(pkgName: String, userId: Int, observer: PackageRemoveObserver?) {
        val delegate = ForwardingDataObserver(observer)
        if (DeviceUtilCompat.isAosp && SdkVersions.isAtLeastUpsideDownCake) {
            try {
                val serviceName = ServiceManagerCompat.getInstance().getService("oplus_app_data_service")
                if (serviceName != null) {
                    val service = IOplusAppDataService.Stub.asInterface(serviceName)
                    val callback = PackageDataObserver(delegate)
                    service?.clearAppUserData(pkgName, callback)
                }
            } catch (e: Exception) {
                Logger.w(TAG, "clearAppUserData, exception:$e")
            }
        } else {
            ReflectUtils2.invokeMethodWithParams(activityManager, "android.app.ActivityManager", "clearApplicationUserData", arrayOf<Class<*>>(String::class.java, IPackageDataObserver::class.java), arrayOf<Any>(pkgName, delegate))
        }
    }

    /**
     * Lets ActivityManagerCompatVQ call ActivityManager.getService on the same manager instance.
     */
    fun getActivityManager(): ActivityManager {
        return activityManager
    }

    /**
     * A binder callback that passes the completion on to the caller's observer; with a null
     * observer the result is dropped.
     */
    private class ForwardingDataObserver(
        private val mObserver: PackageRemoveObserver?
    ) : IPackageDataObserver.Stub() {

        override fun onRemoveCompleted(packageName: String, succeeded: Boolean) {
            mObserver?.onRemoveCompleted(packageName, succeeded)
        }
    }

     /**
      * An inner class, so the callback can lock the enclosing instance's lock; notifyAll under it
      * wakes the thread blocked in clearAppUserData.
      */
     private inner class ClearUserDataObserver : IPackageDataObserver.Stub() {
        private var cleared = false
        override fun onRemoveCompleted(packageName: String, succeeded: Boolean) {
            synchronized(this@ActivityManagerCompatVL.lock) {
                setmCleared(true)
                (this@ActivityManagerCompatVL.lock as Object).notifyAll()
                Logger.i(TAG, "ClearUserDataObserver onRemoveCompleted packageName =$packageName,succeeded =$succeeded")
            }
        }

         fun isCleared(): Boolean {
            return cleared
        }

         fun setmCleared(cleared: Boolean) {
            this.cleared = cleared
        }
    }
}
