/*
 * Wraps the Android PackageManager for Lollipop MR1 and later so that lookups give null, false or
 * a default instead of throwing. Every call goes through the packageManager taken from the Context
 * at construction. The name and icon methods first resolve ApplicationInfo and then read from it.
 * Two methods return a fixed false at this level, and PackageManagerCompatVR in this package
 * subclasses it to override setApplicationEnabled.
 */
package com.oplus.backuprestore.compat.content.pm

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.content.pm.PackageManager.GET_CONFIGURATIONS
import android.graphics.drawable.Drawable
import android.os.Build
import app.log.Logger

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
open class PackageManagerCompatVL(context: Context) : IPackageManagerCompat {

    companion object {
        private const val TAG = "PackageManagerCompatVL"
    }

    /**
     * Public, and read directly by subclasses such as PackageManagerCompatVR.
     */
    val packageManager: PackageManager = context.packageManager

    override fun getAppName(pkgName: String): String? {
        var appName: String? = null
        try {
            // Null comes back both when no ApplicationInfo is found and when the label lookup
            // throws; the exception is only logged.
            getApplicationInfo(pkgName)?.let { appInfo ->
                appName = packageManager.getApplicationLabel(appInfo).toString()
            }
        } catch (e: Exception) {
            Logger.warn(TAG, "getApplicationLabel exception:$e")
        }
        return appName
    }

    override fun getAppIcon(pkgName: String): Drawable? {
        var appIcon: Drawable? = null
        try {
            // Same pattern as getAppName: the icon is loaded only if ApplicationInfo was found,
            // otherwise null is returned.
            getApplicationInfo(pkgName)?.let { appInfo ->
                appIcon = appInfo.loadIcon(packageManager)
            }
        } catch (e: Exception) {
            Logger.warn(TAG, "loadIcon exception:$e")
        }
        return appIcon
    }

    override fun setApplicationEnabled(pkgName: String?, enabled: Boolean) {
        pkgName ?: return
        try {
            val setting: Int = packageManager.getApplicationEnabledSetting(pkgName)
            // DEFAULT never counts as a match. An app in the DEFAULT state with enabled=true still
            // gets ENABLED written explicitly, and DISABLED_USER with enabled=false gets DISABLED
            // written.
            val aimSetting = if (enabled) COMPONENT_ENABLED_STATE_ENABLED else COMPONENT_ENABLED_STATE_DISABLED
            if (setting == aimSetting) {
                return
            }
            // Flags 0 means DONT_KILL_APP is not requested, so the system may stop the app when
            // its state changes; failures such as a missing permission or unknown package are
            // logged, not thrown.
            packageManager.setApplicationEnabledSetting(pkgName, aimSetting, 0)
        } catch (e: Exception) {
            Logger.error(TAG, "setApplicationEnable exception:$e")
        }
    }

    override fun getApplicationInfo(pkgName: String, userId: Int): ApplicationInfo? {
        var applicationInfo: ApplicationInfo? = null
        // 999 is the user of multi (cloned) apps
        if (userId == 999) {
            Logger.error(TAG, "can not get multi app in Android L, return null")
        } else {
            try {
                // Any other userId is not passed on: the lookup uses flags 0 for the user this
                // process runs as, and a missing package yields null.
                applicationInfo = packageManager.getApplicationInfo(pkgName, 0)
            } catch (e: Exception) {
                Logger.error(TAG, "getAppInfo exception: $e")
            }
        }
        return applicationInfo
    }

    /**
     * Fixed false at this level; no lookup is made.
     */
    override fun hasRelativePathFile(pkgName: String, relativePath: String, flags: Int): Boolean {
        return false
    }

    override fun getPackageArchiveInfo(archiveFilePath: String, flags: Int): PackageInfo? {
        // The caller's flags are passed through. Null when the
        // archive cannot be parsed.
        return packageManager.getPackageArchiveInfo(archiveFilePath, flags)
    }

    override fun getPackageInfo(pkgName: String, flag: Int): PackageInfo? {
        var packageInfo: PackageInfo? = null
        // Any failure, including an unknown package, yields null; the caller's flag goes through
        // unchanged.
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, flag)
        } catch (e: Exception) {
            //ignore
        }
        return packageInfo
    }

    /**
     * Unlike getAppName, exceptions from loadLabel are not caught here.
     */
    override fun getApkLabel(applicationInfo: ApplicationInfo): String {
        // Returns the application label.
        return applicationInfo.loadLabel(packageManager).toString()
    }

    override fun isPackageInstalled(pkgName: String?): Boolean {
        // A null name and any other lookup failure count as installed, so callers never skip work
        // because of an error here; an unknown package is not installed.
        pkgName ?: return true
        return try {
            // The ENABLED and DEFAULT (enabled as the manifest says) states count; DISABLED states return false.
            packageManager.getApplicationEnabledSetting(pkgName) in setOf(COMPONENT_ENABLED_STATE_ENABLED, COMPONENT_ENABLED_STATE_DEFAULT)
        } catch (e: IllegalArgumentException) {
            false
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Returns the framework's list directly; the lint suppression covers the query permission, and
     * on newer Android versions package visibility rules can leave apps out of it.
     */
    @SuppressLint("QueryPermissionsNeeded")
    override fun getInstalledApplications(flags: Int): MutableList<ApplicationInfo> {
        return packageManager.getInstalledApplications(flags)
    }

    /**
     * Fixed false at this level.
     */
    override fun isAppFrozen(appInfo: ApplicationInfo): Boolean {
        return false
    }

}
