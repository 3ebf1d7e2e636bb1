/*
 * Declares checks for whether a shortcuts app is installed and whether a restored shortcuts APK
 * version is supported.
 */
package com.oplus.backuprestore.compat.brplugin

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IShortcutsAppCompat : ReflectClassNameInstance {
    fun isShortcutsAppInstalled(pkgName: String?): Boolean

    fun isShortcutVersionSupported(restoredShortcutsPkgName: String?, restoredShortcutsApkVersionCode: Long): Boolean
}
