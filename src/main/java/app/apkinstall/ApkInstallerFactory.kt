/*
 * Picks the APK installer implementation for the running SDK level and builds it with the
 * application context.
 */
package app.apkinstall

import app.log.SdkVersions
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.apkinstall.ApkInstallerCompatVL
import com.oplus.backuprestore.compat.apkinstall.ApkInstallerCompatVP
import com.oplus.backuprestore.compat.apkinstall.IApkInstallerCompat

fun createApkInstaller(): IApkInstallerCompat {
    // The VP class is used when isAtLeastPie holds, and ApkInstallerCompatVL on any older release.
    return if (SdkVersions.isAtLeastPie()) {
        ApkInstallerCompatVP(SdkCompatO2OSApplication.getAppContext())
    } else ApkInstallerCompatVL(
        SdkCompatO2OSApplication.getAppContext()
    )
}
