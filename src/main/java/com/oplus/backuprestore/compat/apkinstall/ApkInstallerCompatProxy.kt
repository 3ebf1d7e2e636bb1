/*
 * Passes each install and uninstall call unchanged to an IApkInstallerCompat delegate. By default
 * that delegate comes from createApkInstaller. Because every constructor parameter has a default,
 * Kotlin also emits a no-argument constructor for this class.
 */
package com.oplus.backuprestore.compat.apkinstall

import app.apkinstall.createApkInstaller

import java.io.File

/**
 * The delegate is fixed for the life of the object; passing another implementation replaces the
 * createApkInstaller default.
 */
class ApkInstallerCompatProxy(
    private val compat: IApkInstallerCompat = createApkInstaller()
) : IApkInstallerCompat {

    override fun installSplitApks(
        splitApkFileList: List<File>,
        pkgName: String?,
        observer: ApkInstallerCompat.InstallObserver?,
        installerPkgName: String?,
        installMode: Int
    ): Boolean {
        return compat.installSplitApks(
            splitApkFileList,
            pkgName,
            observer,
            installerPkgName,
            installMode
        )
    }

    override fun uninstallPackage(pkgName: String): Boolean {
        return compat.uninstallPackage(pkgName)
    }

    override fun installSingleApkFile(
        apkFile: File,
        pkgName: String?,
        observer: ApkInstallerCompat.InstallObserver?,
        installerPkgName: String?,
        flags: Int,
        installMode: Int
    ): Boolean {
        return compat.installSingleApkFile(
            apkFile,
            pkgName,
            observer,
            installerPkgName,
            flags,
            installMode
        )
    }
}
