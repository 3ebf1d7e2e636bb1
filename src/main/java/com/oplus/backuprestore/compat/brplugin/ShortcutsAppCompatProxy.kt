/*
 * Answers both shortcuts queries with false, whatever package name or version code is passed in.
 */
package com.oplus.backuprestore.compat.brplugin

class ShortcutsAppCompatProxy : IShortcutsAppCompat {

    override fun isShortcutsAppInstalled(pkgName: String?): Boolean {
        return false
    }

    override fun isShortcutVersionSupported(
        restoredShortcutsPkgName: String?,
        restoredShortcutsApkVersionCode: Long
    ): Boolean {
        return false
    }
}
