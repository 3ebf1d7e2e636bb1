/*
 * Decides whether an installed app may be transferred to the paired device, using that device's
 * version details. isPairable loads the package with its signing certificates and, if found, runs
 * five exclusion checks in turn. These are a high-SDK blacklist, an OS blacklist, a
 * signature-conflict plugin filter, a signing-history check for older targets and a note-app
 * check. Each check can only set the result to false, so an app passes only if no check applies.
 */
package appscan

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi
import app.backup.util2.VersionUtils
import com.oplus.backuprestore.compat.brplugin.ApplicationBRPluginFilterCompat
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat
import com.oplus.foundation.utils.Version
import com.oplus.melsaren.file.scan.entity.ApkInfo
import app.clone.filter.DebugFlags
import app.log.Logger

class PairedFilterV28Impl : PairedFilter {
    companion object {
        private const val TAG = "AppPairedFilterV28Impl"
    }

    @RequiresApi(Build.VERSION_CODES.P)
    override fun isPairable(
        appInfo: ApkInfo,
        pairedVersion: Version,
        context: Context
    ): Boolean {
        var result = false
        try {
            val pkg = appInfo.packageName
            val packageInfo: PackageInfo? =
                context.packageManager.getPackageInfo(pkg,PackageManager.GET_SIGNING_CERTIFICATES)
            if (packageInfo != null) {
                result = true
                val versionCode: Long =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        packageInfo.longVersionCode
                    } else {
                        packageInfo.versionCode.toLong()
                    }
                if (DebugFlags.isHighAndroidSdkBlackPackage(context, packageInfo.packageName, versionCode)) {
                    Logger.x(TAG, "$pkg isHighAndroidSdkBlackPackage")
                    result = false
                }
                // This blacklist uses the paired device's OS version as well as the local package
                // name and version code.
                result = if (DebugFlags.isOSBlackPackage(
                        context, packageInfo.packageName, versionCode,
                        pairedVersion.osVersionInt
                    )
                ) {
                    Logger.x(TAG, "$pkg isOSBlackPackage")
                    false
                } else {
                    result
                }
                // All three conditions must hold. Local SDK 33 against paired 31, with flag 256
                // absent, leaves the decision to shouldSkipApp. Equal SDK levels, or the flag
                // being set, skip this check.
                result = if ((Build.VERSION.SDK_INT != pairedVersion.androidSdk) &&
                    !VersionUtils.hasFlag256(pairedVersion) &&
                    ApplicationBRPluginFilterCompat.getInstance().shouldSkipApp(pkg)
                ) {
                    Logger.x(TAG, "$pkg signature conflict app, pairedVersion = ${pairedVersion.androidSdk}")
                    false
                } else {
                    result
                }

                if (pairedVersion.androidSdk < 29) {
                    // For paired targets below API 29, apps whose signing history has past
                    // certificates are rejected. A null signingInfo counts as no history.
                    if (packageInfo.signingInfo?.hasPastSigningCertificates() == true) {
                        Logger.x(TAG, "getAllUserApplicationSize, the v3 signature app can not clone to device smaller than Android Q :$pkg")
                        result = false
                    }
                }

                result = if (NoteAppCompat.getInstance().isNoteRestorableOnNewPhone(
                        pkg,
                        VersionUtils.getPairedVersion().supportPlugins
                    )
                ) {
                    Logger.d(
                        TAG,
                        "paired is oneplus note app ，should not show ：$pkg"
                    )
                    false
                } else {
                    result
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // An unknown package leaves the result false.
            Logger.e(TAG, "getAllUserApplicationSize NameNotFoundException")
        }
        return result
    }
}
