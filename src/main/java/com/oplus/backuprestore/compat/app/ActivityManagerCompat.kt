/*
 * Forwards each activity-manager operation, with its arguments, result and exceptions unchanged,
 * to the one IActivityManagerCompat held in mCompat. getInstance returns a single shared facade.
 * Its implementation comes from ReflectClassNameInstance.newInstanceByName with the
 * ActivityManagerCompatProxy class name and is cast to the interface.
 */
package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import app.telmelor.PackageRemoveObserver

class ActivityManagerCompat(private val mCompat: IActivityManagerCompat) : IActivityManagerCompat {

    companion object {

        @JvmStatic
        fun getInstance(): ActivityManagerCompat {
            return SingletonHolder.getInstance()
        }

        /**
         * Kotlin initializes this object on first access, so the implementation and the facade are
         * built once, on the first getInstance call. An exception during that construction
         * surfaces from that first call.
         */
        private object SingletonHolder {
            private val sCompat: IActivityManagerCompat = ReflectClassNameInstance.newInstanceByName("com.oplus.backuprestore.compat.app.ActivityManagerCompatProxy") as IActivityManagerCompat
            private val sInstance = ActivityManagerCompat(sCompat)
            fun getInstance(): ActivityManagerCompat {
                return sInstance
            }
        }
    }


    override fun removeTask(taskId: Int): Boolean {
        return mCompat.removeTask(taskId)
    }

    override fun notifyPackageEvent(pkgName: String, userId: Int, eventType: Int, extra: String?) {
        mCompat.notifyPackageEvent(pkgName, userId, eventType, extra)
    }

    override fun clearAppUserData(pkgName: String, userId: Int): Boolean {
        return mCompat.clearAppUserData(pkgName, userId)
    }

    override fun preloadPackage(pkgName: String, userId: Int, type: Int, reason: String?) {
        mCompat.preloadPackage(pkgName, userId, type, reason)
    }

    override fun forceStopPackage(pkgName: String, userId: Int, appPid: String?) {
        mCompat.forceStopPackage(pkgName, userId, appPid)
    }

    override fun clearUserData(pkgName: String, userId: Int, observer: PackageRemoveObserver?) {
        mCompat.clearUserData(pkgName, userId, observer)
    }
}
