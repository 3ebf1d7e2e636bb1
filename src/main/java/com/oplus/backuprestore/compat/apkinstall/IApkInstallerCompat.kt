/*
 * Declares blocking install and uninstall operations that each return true on success; the install
 * methods also report to an optional InstallObserver, and installMode defaults to 0 for
 * single-file installs.
 */
package com.oplus.backuprestore.compat.apkinstall

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

interface IApkInstallerCompat : ReflectClassNameInstance {

    /**
     * 批量安装程序包
     */
    fun installSplitApks(
        splitApkFileList: List<File>,
        pkgName: String?,
        observer: ApkInstallerCompat.InstallObserver?,
        installerPkgName: String?,
        installMode: Int
    ): Boolean

    /**
     * 卸载应用
     */
    fun uninstallPackage(pkgName: String): Boolean

    /**
     * 单应用安装
     */
    fun installSingleApkFile(
        apkFile: File, pkgName: String?, observer: ApkInstallerCompat.InstallObserver?,
        installerPkgName: String?, flags: Int, installMode: Int = 0
    ): Boolean
}
