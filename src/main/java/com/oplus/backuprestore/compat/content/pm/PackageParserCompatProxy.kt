/*
 * Forwards each getter to a PackageParserCompatVL built for the same APK path at construction, so
 * parsing happens once per instance, when it is created.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo

open class PackageParserCompatProxy(apkFilePath: String): IPackageParserCompat {

    private val parser = PackageParserCompatVL(apkFilePath)

    override fun getAppInfo(): ApplicationInfo? {
        return parser.getAppInfo()
    }

    override fun getVersionCode(): Int {
        return parser.getVersionCode()
    }

    override fun getPackageName(): String? {
        return parser.getPackageName()
    }

    override fun getSourcePath(): String? {
        return parser.getSourcePath()
    }

}
