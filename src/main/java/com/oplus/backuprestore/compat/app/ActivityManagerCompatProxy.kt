/*
 * A second forwarding layer: every call, with its arguments and result, goes straight to the
 * implementation from ActivityManagerCompatFactory.create(), or to one passed in.
 */
package com.oplus.backuprestore.compat.app

import compat.ActivityManagerCompatFactory
import app.telmelor.PackageRemoveObserver

/**
 * The only parameter has a default, so Kotlin also emits a no-argument constructor, and Java or
 * reflective code can build this class with no arguments and get the factory's implementation.
 */
class ActivityManagerCompatProxy(private val mCompat: IActivityManagerCompat = ActivityManagerCompatFactory.create()): IActivityManagerCompat {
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
