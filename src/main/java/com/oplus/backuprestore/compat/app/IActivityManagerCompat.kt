/*
 * The contract shared by the activity-manager facade, proxy and version classes, so each call
 * passes through every layer with the same signature. clearAppUserData reports a Boolean, while
 * clearUserData reports through the optional observer.
 */
package com.oplus.backuprestore.compat.app

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import app.telmelor.PackageRemoveObserver

interface IActivityManagerCompat : ReflectClassNameInstance {
    fun removeTask(taskId: Int): Boolean
    fun notifyPackageEvent(pkgName: String, userId: Int, eventType: Int, extra: String?)
    fun clearAppUserData(pkgName: String, userId: Int): Boolean
    fun forceStopPackage(pkgName: String, userId: Int, appPid: String?)
    fun clearUserData(pkgName: String,
                      userId: Int,
                      observer: PackageRemoveObserver?)

    /** Starts [pkgName] of [userId] in the background ([type] and [reason] are passed on). */
    fun preloadPackage(pkgName: String, userId: Int, type: Int, reason: String?)
}
