/*
 * Contract for package queries and changes that PackageManagerCompat and PackageManagerCompatProxy
 * implement: lookups by name, archive or user, labels and icons, the installed list, the frozen
 * check, and enabling. Kotlin overrides inherit the default arguments declared here and may not
 * redeclare them.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import android.os.UserHandle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IPackageManagerCompat: ReflectClassNameInstance {

    fun hasRelativePathFile(pkgName: String, relativePath: String, flags: Int): Boolean

    fun getPackageArchiveInfo(archiveFilePath: String, flags: Int): PackageInfo?

    fun getAppName(pkgName: String): String?

    fun getPackageInfo(pkgName: String, flag: Int = 0): PackageInfo?

    fun getApkLabel(appInfo: ApplicationInfo): String?

    fun getAppIcon(pkgName: String): Drawable?

    fun isPackageInstalled(pkgName: String?): Boolean

    fun getInstalledApplications(flags: Int): MutableList<ApplicationInfo>

    fun isAppFrozen(appInfo: ApplicationInfo): Boolean

    fun setApplicationEnabled(pkgName: String?, enable: Boolean)

    /**
     * Leaving userId out means USER_OWNER on every implementation.
     */
    fun getApplicationInfo(pkgName: String, userId: Int = UserHandle.USER_OWNER): ApplicationInfo?
}
