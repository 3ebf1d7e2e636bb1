/*
 * Checks whether the market app named by ConstantCompat is recent enough, and opens a URI inside
 * that app. Both methods catch any exception and return false instead of throwing.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import app.log.Logger
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.foundation.BackupRestoreApplication

/**
 * AppStoreLinkUtil
 */
object AppStoreLinkUtil {
    private const val TAG: String = "AppStoreLinkUtil"
    /**
     * The bound is inclusive: a version code of 81000 passes and 80999 does not.
     */
    private const val DEFAULT_MIN_VERSION_CODE: Long = 81000

    /**
    判断是否支持App Store跳转到对应APP的下载页面
    返回true，支持跳转
    返回false，不支持跳转
     */
    @JvmStatic
    fun isSupportLaunchApp(): Boolean {
        val appStorePackage: String = ConstantCompat.getInstance().getMarketPackage()
        try {
            val appStorePackageInfo: PackageInfo = BackupRestoreApplication.getAppContext().
                    packageManager.getPackageInfo(appStorePackage, PackageManager.GET_META_DATA)
            // Uses the 64-bit longVersionCode from API 28, otherwise widens the older int
            // versionCode.
            @Suppress("DEPRECATION")
            var appStoreVersionCode: Long = if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.P) appStorePackageInfo.longVersionCode
            else appStorePackageInfo.versionCode.toLong()
            Logger.i(TAG, "supportLaunchApp versionCode: $appStoreVersionCode")
            return if (appStoreVersionCode >= DEFAULT_MIN_VERSION_CODE) true
                else false
        } catch (e: Exception) {
            // A market package that is not installed ends up here, so the result is false.
            return false
        }
    }

    fun launchAppStore(uri: Uri, context: Context): Boolean {
        try {
            val intent: Intent = Intent().apply {
                action = Intent.ACTION_VIEW
                addCategory(Intent.CATEGORY_DEFAULT)
                // A non-Activity context has no task to start into, so a new task is requested.
                if (context !is Activity)
                     addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Pins resolution to the market package; if it cannot handle the intent,
                // startActivity throws and false is returned.
                setPackage(ConstantCompat.getInstance().getMarketPackage())
                setData(uri)
            }
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            return false
        }
    }
}
