/*
 * Bridges the facade to the implementation returned by createPackageManagerCompat().
 * PackageManagerCompat creates this class by name, and each of its interface calls lands here and
 * passes unchanged to that implementation. No method adds checks, caching or error handling.
 * Nulls, exceptions and results therefore come straight from the wrapped object.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import app.telmelor.createPackageManagerCompat

/**
 * Building without an argument runs createPackageManagerCompat() for that object. The facade's
 * holder builds one such object, so one implementation serves all facade calls.
 */
class PackageManagerCompatProxy(private val compat: IPackageManagerCompat = createPackageManagerCompat()): IPackageManagerCompat  {
    override fun hasRelativePathFile(pkgName: String, relativePath: String, flags: Int): Boolean =
        compat.hasRelativePathFile(pkgName, relativePath, flags)

    override fun getPackageArchiveInfo(archiveFilePath: String, flags: Int): PackageInfo? =
        compat.getPackageArchiveInfo(archiveFilePath, flags)

    override fun getAppName(pkgName: String): String? = compat.getAppName(pkgName)

    override fun getPackageInfo(pkgName: String, flag: Int): PackageInfo? = compat.getPackageInfo(pkgName, flag)

    override fun getApkLabel(appInfo: ApplicationInfo): String? = compat.getApkLabel(appInfo)

    override fun getAppIcon(pkgName: String): Drawable? = compat.getAppIcon(pkgName)

    override fun isPackageInstalled(pkgName: String?) = compat.isPackageInstalled(pkgName)

    override fun getInstalledApplications(flags: Int): MutableList<ApplicationInfo> =
        compat.getInstalledApplications(flags)

    override fun isAppFrozen(appInfo: ApplicationInfo) = compat.isAppFrozen(appInfo)

    override fun setApplicationEnabled(pkgName: String?, enable: Boolean) =
        compat.setApplicationEnabled(pkgName, enable)

    /**
     * userId arrives as the caller gave it. When the caller leaves it out, the interface supplies
     * USER_OWNER.
     */
    override fun getApplicationInfo(pkgName: String, userId: Int) =
        compat.getApplicationInfo(pkgName, userId)
}
