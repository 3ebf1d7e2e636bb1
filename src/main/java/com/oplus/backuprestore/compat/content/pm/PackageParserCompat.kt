/*
 * Creates its real parser by class name through reflection, passing the APK path, and forwards
 * each getter to it. If creation gives null, the getters return null and the version code -1.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class PackageParserCompat(apkFilePath: String): IPackageParserCompat {

    private var delegate: IPackageParserCompat? = null

    init {
        delegate = ReflectClassNameInstance.ClassInstanceFactory.newInstanceWithParams(
            "com.oplus.backuprestore.compat.content.pm.PackageParserCompatProxy",
            arrayOf(String::class.java),
            arrayOf(apkFilePath)
        ) as IPackageParserCompat?
    }

    override fun getAppInfo(): ApplicationInfo? {
        return delegate?.getAppInfo()
    }

    override fun getVersionCode(): Int {
        // -1 here also covers the case where no delegate was created.
        return delegate?.getVersionCode() ?: -1
    }

    override fun getPackageName(): String? {
        return delegate?.getPackageName()
    }

    override fun getSourcePath(): String? {
        return delegate?.getSourcePath()
    }

}
