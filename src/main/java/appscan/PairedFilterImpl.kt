/*
 * Decides whether an installed app may be offered for transfer to the paired device. isPairable
 * first checks whether the package manager knows the package. It then runs a blacklist check on
 * the installed version code and a note-app check. Each check can only turn the answer to false,
 * so any one failing check excludes the app.
 */
package appscan

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import app.backup.util2.VersionUtils
import com.oplus.backuprestore.compat.brplugin.NoteAppCompat
import com.oplus.foundation.utils.Version
import com.oplus.melsaren.file.scan.entity.ApkInfo
import app.clone.filter.DebugFlags
import app.log.Logger

class PairedFilterImpl:PairedFilter {
    companion object {
        private const val TAG = "AppPairedFilterImpl"
    }

    override fun isPairable(
        appInfo: ApkInfo,
        pairedVersion: Version,
        context: Context
    ): Boolean {
        // Stays false when getPackageInfo throws NameNotFoundException, so a package that is not
        // installed is never pairable.
        var result = false
        try {
            val pkg = appInfo.packageName
            val packageInfo: PackageInfo? =
                context.packageManager.getPackageInfo(pkg, 0)
            if (packageInfo != null) {
                result = true
                // longVersionCode exists from Android P onward; below it, the legacy int code is
                // widened to Long.
                val versionCode: Long =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        packageInfo.longVersionCode
                    } else {
                        packageInfo.versionCode.toLong()
                    }
                if (DebugFlags.isHighAndroidSdkBlackPackage(
                        context,
                        packageInfo.packageName, versionCode
                    )
                ) {
                    Logger.x(
                        TAG,
                        "$pkg isHighAndroidSdkBlackPackage"
                    )
                    result = false
                }
                // This check gets the plugin list from the paired version that VersionUtils
                // returns, not from the pairedVersion argument.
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
            Logger.e(TAG, "getAllUserApplicationSize NameNotFoundException")
        }
        return result
    }
}
