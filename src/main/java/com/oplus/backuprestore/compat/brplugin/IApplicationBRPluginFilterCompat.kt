package com.oplus.backuprestore.compat.brplugin

import android.graphics.drawable.Drawable
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Per-app checks used during restore to decide skipping, version support and display.
 */
interface IApplicationBRPluginFilterCompat : ReflectClassNameInstance {
    fun shouldSkipApp(pkgName: String?): Boolean
    fun shouldRestoreAppData(pkgName: String?, installResult: Boolean, needRestoreAppData: Boolean): Boolean
    fun isVersionSupported(restoredPkgName: String?, restoredAppVersionCode: Long, pairedAndroidVersion: Int): Boolean
    fun isAndroidVersionSupported(restoredPkgName: String?, pairedAndroidVersion: Int): Boolean
    /**
     * Label never null; icon may be null.
     */
    fun getAppLabel(pkgName: String?): String
    fun getAppIcon(pkgName: String?): Drawable?
    fun getPluginInfo(pkgName: String): String?

    /** The folder under external storage [pkgName] keeps data in, copied back after its restore; null when none. */
    fun getExFolderName(pkgName: String): String?
}
