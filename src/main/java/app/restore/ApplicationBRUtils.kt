/*
 * Helpers for app backup and restore. getUserAppInfoList picks the installed user apps, using the
 * platform flags, AppFilter, DebugConfig and hasSoftwareAbility; collectInfo builds on that list
 * to record versions. The other methods measure APK sizes and find split and shared-library APK
 * files next to a base APK by a numbered naming scheme. deleteBlackFiles removes per-package paths
 * listed by TarToolUtils.
 */
package app.restore

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.clone.filter.DebugConfig
import app.log.FileUtils2
import app.log.Logger
import app.log.SdkVersions
import com.oplus.backup.sdk.v2.utils.TarToolUtils
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.filter.AppFilter
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.foundation.app.SimpleAppInfo
import java.io.File

object ApplicationBRUtils {

    /**
     * Feature name searched for in a package's requested features by hasSoftwareAbility.
     */
    const val SOFTWARE_ABILITY = "zidane.software.ability"
    private const val TAG = "ApplicationBRUtils"


    /**
     * delete the black-listed files and folders of the package under the parent folder
     */
    @JvmStatic
    fun deleteBlackFiles(packageName: String, parentFolder: String) {
        Logger.d(TAG, "delete blackFiles $packageName")
        val blackFileList = TarToolUtils.getBlackFile(packageName)
        // A null or empty blacklist means nothing is deleted.
        if (blackFileList == null || blackFileList.isEmpty()) {
            return
        }
        for (item in blackFileList) {
            var filePath = item
            if (filePath.contains("*")) {
                filePath = filePath.replace("*", "")
            }
            val file = File(parentFolder, filePath)
            FileUtils2.deleteFileOrFolder(file)
            Logger.d(TAG, "deleteBlackFile black file or folder $file")
        }
    }

    @JvmStatic
    private fun hasSoftwareAbility(packageName: String): Boolean {
        var hasFeatureSoftAbility = false
        // The feature is only checked when tablet layout is allowed; otherwise the answer is false
        // without asking the package manager.
        if (!DeviceUtilCompat.getProxy().isTabletLayoutAllowed()) {
            return hasFeatureSoftAbility
        }
        try {
            // GET_CONFIGURATIONS is requested because reqFeatures is only filled in with that
            // flag.
            val pi = PackageManagerCompat.getProxy().getPackageInfo(packageName,
                PackageManager.GET_CONFIGURATIONS)
            // A null package info or null reqFeatures counts as having no features.
            for (info in pi?.reqFeatures ?: emptyArray()) {
                if (SOFTWARE_ABILITY == info.name) {
                    hasFeatureSoftAbility = true
                    break
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // An unknown package is logged and treated as lacking the feature.
            Logger.e(TAG, "filterHmApp, NameNotFoundException = $packageName")
        }
        if (hasFeatureSoftAbility) {
            Logger.i(TAG, "filterHmApp find $packageName")
        }
        return hasFeatureSoftAbility
    }


    @JvmStatic
    fun findSharedLibraries(baseApkFile: File, packageName: String): List<String> {
        val list = ArrayList<String>()
        val parent = baseApkFile.parent
        // An APK path with no parent directory gives an empty list.
        if (parent == null) {
            return list
        }
        // Probes _share_library_0, _1 and so on, stopping at the first missing index; if 0 and 1
        // exist but 2 does not, two paths are returned even if 3 exists.
        var share = File("$parent${File.separator}${packageName}_share_library_0.apk")
        var i = 0
        while (share.exists()) {
            list.add(share.absolutePath)
            share = File("$parent${File.separator}${packageName}_share_library_${++i}.apk")
        }
        Logger.d(TAG, "findSharedLibrary, lib size =${list.size}, pkg =$packageName")
        return list
    }

    @JvmStatic
    fun findSplitApks(baseApkFile: File, packageName: String): List<String> {
        val list = ArrayList<String>()
        val parent = baseApkFile.parent
        if (parent == null) {
            return list
        }
        // Same numbered probing as for shared libraries, using the _split_N suffix.
        var split = File("$parent${File.separator}${packageName}_split_0.apk")
        var i = 0
        while (split.exists()) {
            list.add(split.absolutePath)
            split = File("$parent${File.separator}${packageName}_split_${++i}.apk")
        }
        Logger.d(TAG, "findSplitApk, split size =${list.size}, pkg =$packageName")
        return list
    }

    /**
     * get size of the base + split apks
     */
    @JvmStatic
    fun getTotalApkSize(info: ApplicationInfo): Long {
        // Null when the app has no split APKs, so only the base APK is counted.
        val splitPublicSourceDirs = info.splitPublicSourceDirs
        var sumSize = 0L
        if (splitPublicSourceDirs != null) {
            for (source in splitPublicSourceDirs) {
                sumSize += File(source).length()
            }
        }
        // File.length gives 0 for a missing file, so an absent APK adds nothing.
        sumSize += File(info.publicSourceDir).length()
        return sumSize
    }

    /**
     * get package name and version info of the installed user apps
     */
    @JvmStatic
    fun collectInfo(context: Context): List<SimpleAppInfo> {
        val list = ArrayList<SimpleAppInfo>()
        // Reuses the filtered user-app list, so version info is only collected for apps that list
        // accepts.
        val infoList = getUserAppInfoList(context, "")
        for (info in infoList) {
            val packageInfo: PackageInfo?
            var versionName: String? = null
            var versionCode = 0L
            try {
                packageInfo = PackageManagerCompat.getProxy().getPackageInfo(info.packageName)
                if (packageInfo != null) {
                    versionName = packageInfo.versionName
                    // On Pie and later the long version code is used; earlier versions widen the
                    // int versionCode.
                    versionCode =
                        if (SdkVersions.isAtLeastPie()) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
                }
            } catch (ex: PackageManager.NameNotFoundException) {
                // The app is still added with a null version name and code 0 when its package
                // cannot be found.
                Logger.e(TAG, "getSimpleAppInfoList, NameNotFoundException =${info.packageName}")
            }
            val simpleAppInfo = SimpleAppInfo(info.packageName, versionName, versionCode)
            list.add(simpleAppInfo)
        }
        return list
    }

    /**
     * get user app list, exclude is not installed, system apps, filter apps
     */
    @JvmStatic
    fun getUserAppInfoList(context: Context?, source: String): List<ApplicationInfo> {
        val result = ArrayList<ApplicationInfo>()
        if (context == null) {
            Logger.w(TAG, "getUserAppInfoList, context is null")
            return result
        }
        // No extra flags are passed, so only the basic ApplicationInfo fields are requested.
        val flags = 0
        val appList = PackageManagerCompat.getProxy().getInstalledApplications(flags)
        for (app in appList) {
            //skip system apps, this app, filtered, excluded and not installed apps;
            //updated system apps are kept only when included
            if (app.flags and ApplicationInfo.FLAG_SYSTEM != ApplicationInfo.FLAG_SYSTEM
                && context.packageName != app.packageName
                && !AppFilter.getInstance().shouldFilter(app.packageName, source)
                && !DebugConfig.isExcluded(app.packageName)
                && (app.enabled || PackageManagerCompat.getProxy().isAppFrozen(app))
                && !hasSoftwareAbility(app.packageName)) {
                // Reached for a non-system app other than this one that is not filtered or
                // excluded, is enabled or frozen, and lacks the software ability feature.
                result.add(app)
            } else if (app.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
                && DebugConfig.isIncluded(app.packageName)) {
                // Updated system apps also carry FLAG_SYSTEM, so they fail the first test and are
                // kept here only when DebugConfig includes them.
                result.add(app)
            }
        }
        return result
    }
}
