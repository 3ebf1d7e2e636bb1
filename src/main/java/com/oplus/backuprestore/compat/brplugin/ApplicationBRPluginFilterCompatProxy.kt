/*
 * Answers the restore filter's questions with permissive defaults: no app is skipped, every
 * version passes, data restore follows the caller's flag, and no plugin info exists. Labels and
 * icons come from PackageManagerCompat, and extra folders come from DebugFlags. A null package
 * name becomes an empty label or a null icon.
 */
package com.oplus.backuprestore.compat.brplugin

import android.graphics.drawable.Drawable
import app.clone.filter.DebugFlags
import app.log.Logger
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat

class ApplicationBRPluginFilterCompatProxy : IApplicationBRPluginFilterCompat {
    override fun getAppLabel(pkgName: String?): String {
        if (pkgName == null) {
            Logger.w(BRPLUGIN_FILTER_TAG, "getAppLabelCompat, null pkgName")
            return ""
        }
        // A package that the manager cannot name also yields an empty label, never null.
        return PackageManagerCompat.getInstance().getAppName(pkgName) ?: ""
    }

    override fun shouldRestoreAppData(pkgName: String?, installResult: Boolean, needRestoreAppData: Boolean): Boolean {
        // installResult is ignored, so a failed install still restores data when
        // needRestoreAppData is true.
        return needRestoreAppData
    }

    override fun isVersionSupported(restoredPkgName: String?, restoredAppVersionCode: Long, pairedAndroidVersion: Int): Boolean {
        return true
    }

    override fun isAndroidVersionSupported(restoredPkgName: String?, pairedAndroidVersion: Int): Boolean {
        return true
    }

    override fun shouldSkipApp(pkgName: String?): Boolean {
        return false
    }

    override fun getPluginInfo(pkgName: String): String? {
        return null
    }

    /** The first of the app's extra folders the clone config names (DebugFlags.getExtraFolders). */
    override fun getExFolderName(pkgName: String): String? {
        return DebugFlags.getExtraFolders(null, pkgName).firstOrNull()
    }

    override fun getAppIcon(pkgName: String?): Drawable? {
        if (pkgName == null) {
            Logger.w(BRPLUGIN_FILTER_TAG, "getAppIconCompat, null pkgName")
            return null
        }
        return PackageManagerCompat.getInstance().getAppIcon(pkgName)
    }

    companion object {
        private const val BRPLUGIN_FILTER_TAG = "ApplicationBRPluginFilterCompatProxy"
    }
}
