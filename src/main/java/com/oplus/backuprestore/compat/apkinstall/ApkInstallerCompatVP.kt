/*
 * Routes a single APK through the session-based installSplitApks by passing it as a one-element
 * list, so the flags argument is ignored and the result is reported as for split installs.
 */
package com.oplus.backuprestore.compat.apkinstall

import android.content.Context
import java.io.File

/**
 * ApkInstaller 兼容类，单个apk也通过会话方式安装
 */
open class ApkInstallerCompatVP(context: Context) : ApkInstallerCompatVL(context) {
    /**
     * 安装  单个apk
     */
    override fun installSingleApkFile(
        apkFile: File, pkgName: String?, observer: ApkInstallerCompat.InstallObserver?,
        installerPkgName: String?, flags: Int, installMode: Int
    ): Boolean {
        return installSplitApks(
            splitApkFileList = listOf(apkFile), pkgName = pkgName,
            observer = observer, installerPkgName = installerPkgName, installMode = installMode
        )
    }
}
