/*
 * Exposes one process-wide package facade. Each IPackageManagerCompat call goes to a proxy created
 * by class name. The facade adds derived checks (disabled, any installed, first installed) and a
 * listener registry. Listeners sit in a list guarded by its own monitor. Add and remove ignore
 * duplicates and absent entries. The notify methods call each listener in registration order while
 * holding that lock.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.UserHandle
import android.text.TextUtils
import app.telmelor.PackageActions
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class PackageManagerCompat(private val proxy: IPackageManagerCompat) : IPackageManagerCompat{
    /**
     * Registered listeners, with no duplicates. Every read and write synchronizes on this list.
     */
    private val listeners = ArrayList<PackageActions>()

    override fun hasRelativePathFile(pkgName: String, relativePath: String, flags: Int): Boolean =
        proxy.hasRelativePathFile(pkgName, relativePath, flags)


    override fun getPackageArchiveInfo(archiveFilePath: String, flags: Int): PackageInfo? =
        proxy.getPackageArchiveInfo(archiveFilePath, flags)

    override fun getAppName(pkgName: String): String? =
        proxy.getAppName(pkgName)

    override fun getPackageInfo(pkgName: String, flag: Int): PackageInfo? =
        proxy.getPackageInfo(pkgName, flag)

    override fun getApkLabel(appInfo: ApplicationInfo) = proxy.getApkLabel(appInfo)

    override fun getAppIcon(pkgName: String) = proxy.getAppIcon(pkgName)

    override fun isPackageInstalled(pkgName: String?) = proxy.isPackageInstalled(pkgName)

    override fun getInstalledApplications(flags: Int): MutableList<ApplicationInfo> =
        proxy.getInstalledApplications(flags)

    override fun isAppFrozen(appInfo: ApplicationInfo) = proxy.isAppFrozen(appInfo)

    override fun setApplicationEnabled(pkgName: String?, enable: Boolean) =
        proxy.setApplicationEnabled(pkgName, enable)

    /**
     * True only for an app that exists under USER_OWNER, is not enabled and is not frozen, so
     * frozen apps are not counted as disabled. A null lookup result counts as not disabled.
     */
    fun isAppDisabled(pkgName: String): Boolean {
        val appInfo = getApplicationInfo(pkgName)
        return appInfo != null && !appInfo.enabled && !isAppFrozen(appInfo)
    }

    fun isAnyInstalled(vararg pkgNames: String): Boolean {
        // Checks names in order with user id 0 and stops at the first one that has application
        // info. No names gives false. An exception from any lookup also gives false, even if a
        // later name would match.
        return try {
            for (pkgName in pkgNames) {
                if (getApplicationInfo(pkgName, 0) != null) {
                    return true
                }
            }
            false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Works like isAnyInstalled but returns the matching name. Empty names are skipped before
     * lookup, and an exception ends the search with null. Example: for ("", "a", "b") with only b
     * installed, the result is "b".
     */
    fun firstInstalledPackage(vararg pkgNames: String): String? {
        try {
            for (pkgName in pkgNames) {
                if (!TextUtils.isEmpty(pkgName) && getApplicationInfo(pkgName, 0) != null) {
                    return pkgName
                }
            }
        } catch (ignore: Exception) {
        }
        return null
    }

    override fun getApplicationInfo(pkgName: String, userId: Int) = proxy.getApplicationInfo(pkgName, userId)

    /** The name some callers use for [getApplicationInfo]. */
    @JvmOverloads
    fun getApplicationInfo2(pkgName: String, userId: Int = UserHandle.USER_OWNER) = getApplicationInfo(pkgName, userId)

    fun registerPackageListener(listener: PackageActions) = addListener(listener)

    fun unregisterPackageListener(listener: PackageActions) = removeListener(listener)

    /**
     * Adding a listener that is already present does nothing, so each listener gets one callback
     * per event.
     */
    fun addListener(listener: PackageActions) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    /**
     * Removing a listener that isn't registered is a no-op.
     */
    fun removeListener(listener: PackageActions) {
        synchronized(listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener)
            }
        }
    }

    /**
     * Listeners run on the calling thread with the list locked, so add and remove calls from other
     * threads wait until every listener has returned.
     */
    fun notifyPackageChanged(pkgName: String) {
        synchronized(listeners) {
            listeners.forEach { action ->
                action.onUpdated(pkgName)
            }
        }
    }

    /**
     * Calls onInstalled on each listener under the same lock, in registration order.
     */
    fun notifyPackageAdded(pkgName: String) {
        synchronized(listeners){
            listeners.forEach {
                it.onInstalled(pkgName)
            }
        }
    }

    /**
     * Calls onRemoved on each listener under the same lock, in registration order.
     */
    fun notifyPackageRemoved(pkgName: String) {
        synchronized(listeners) {
            listeners.forEach {
                it.onRemoved(pkgName)
            }
        }
    }

    companion object {
        /**
         * The instance property, getProxy() and getInstance() all return the holder's single
         * instance. Renaming the getter for the JVM avoids a clash with the getInstance()
         * function.
         */
        @get:JvmName("instanceValue")
        val instance: PackageManagerCompat get() = getInstance()
        /** The facade itself, reached by callers as getProxy(). */
        @JvmStatic fun getProxy(): PackageManagerCompat = getInstance()
        @JvmStatic
        fun getInstance() = SingletonHolder.instance
    }
    /**
     * Initialized on first access: the proxy is created from the PackageManagerCompatProxy class
     * name, then wrapped once.
     */
    private object SingletonHolder {
        val proxy: IPackageManagerCompat = ReflectClassNameInstance.newInstanceByName(
            "com.oplus.backuprestore.compat.content.pm.PackageManagerCompatProxy")
        val instance = PackageManagerCompat(proxy)
    }

}
