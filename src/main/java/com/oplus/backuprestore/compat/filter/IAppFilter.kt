/*
 * Declares the app-filter contract and supplies a shared-library check that implementations such
 * as shouldFilter run last. The check only applies when tablet layout is allowed. It then rejects
 * apps that share the system uid, or that link a library under a listed system path or whose path
 * contains a listed keyword.
 */
package com.oplus.backuprestore.compat.filter

import app.log.Logger
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

interface IAppFilter :ReflectClassNameInstance {
    companion object {
        private const val TAG = "AppFilterProxy"

        private val keywords: List<String> = listOf()

        /**
         * These are prefix matches, so "/system/framework/security-device-credential-sdk.jar"
         * matches the third entry.
         */
        private val libraryPaths: List<String> =
            listOf("/system/app/", "/system/priv-app/", "/system/framework/security-device-credential-sdk")

    }

    fun isBlacklisted(pkgName: String?): Boolean

    fun shouldFilter(pkgName: String?, source: String): Boolean

    fun hasUnsupportedSharedLib(pkgName: String): Boolean {
        // Outside tablet layout nothing is rejected here, whatever the package.
        if (!DeviceUtilCompat.getInstance().isTabletLayoutAllowed()) {
            return false
        }
        val packageInfo = PackageManagerCompat.getInstance().getPackageInfo(pkgName)
        // A null packageInfo skips this rule and falls through to the library checks.
        if (packageInfo?.sharedUserId == "android.uid.system") {
            Logger.log(TAG, "shared system uid:$pkgName")
            return true
        }
        val appInfo = PackageManagerCompat.getInstance().getApplicationInfo(pkgName)
        // Unknown packages and apps with no shared libraries pass.
        if (appInfo == null || appInfo.sharedLibraryFiles == null) {
            return false
        }
        for (libraryFile in appInfo.sharedLibraryFiles) {
            for (path in libraryPaths) {
                if (libraryFile.startsWith(path)) {
                    Logger.log(TAG, "shared library contain not supported prefix:$pkgName, $path, library:$libraryFile")
                    return true
                }
            }
            for (keyword in keywords) {
                if (libraryFile.contains(keyword)) {
                    Logger.log(
                        TAG,
                        "shared library contain not supported keyword:$pkgName, $keyword, library:$libraryFile"
                    )
                    return true
                }
            }
        }
        return false
    }
}
