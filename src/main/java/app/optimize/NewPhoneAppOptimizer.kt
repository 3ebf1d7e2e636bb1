/*
 * Decides how each package is installed and keeps per-package optimization records in the
 * inherited optimizeInfoMap. getOptimizeInfo sorts a package by the inherited appOptimizePolicy
 * into super, frequent, low-frequent or other. It then attaches an existing .dm file through
 * checkAddOptimizeDmFile, which may first strip its profile, and stores the chosen mode through
 * recordAppOptimizeMode. receiveAppOptimizeInfo, setNewInstallApp and setInstallFailApp add data
 * to the same map and fail list, and uploadInstalledOptimizeInfo later reports every entry not
 * marked as failed. reset, or prepare, clears all of this so that one run's data does not leak
 * into the next.
 */
package app.optimize

import android.os.Build
import androidx.annotation.RequiresApi
import com.oplus.backuprestore.compat.apkinstall.ApkInstallerCompat
import com.oplus.backuprestore.compat.temperature.TemperatureMonitorCompat
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.foundation.app.optimizer.AppOptimizeInfo
import com.oplus.foundation.app.optimizer.AppOptimizer
import com.oplus.melsaren.feature.FeatureConfig
import com.oplus.melsaren.feature.OptimizeAppFeature
import com.oplus.melsaren.msg.AppOptimizePolicy
import com.oplus.melsaren.statistics.PerformanceStatisticsManager
import com.oplus.melsaren.utils.StatisticsUtils
import com.oplus.vdexsupport.VdexFileUtils
import app.log.Logger
import app.log.SdkVersions
import app.backup.util2.VersionUtils
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * 应用优化管理
 */
object NewPhoneAppOptimizer :
    AppOptimizer() {
    private const val TAG = "NewPhoneAppOptimizer"

    /** The one optimizer, as Java callers reach it (NewPhoneAppOptimizer.instance). */
    @JvmField
    val instance: NewPhoneAppOptimizer = this

    /**
     * 安装失败的应用列表
     */
    private val sInstallFailApps = mutableListOf<String>()

    /**
     * frequent app speed profile count.
     */
    private val mSpeedProfileAppCount = AtomicInteger(0)

    /**
     * True only when the package has an entry whose hasProfile flag is set; a null or unknown name
     * gives false.
     */
    @JvmStatic
    fun hasProfile(packageName: String?): Boolean {
        return if (optimizeInfoMap.containsKey(packageName)) {
            optimizeInfoMap[packageName]?.hasProfile == true
        } else {
            false
        }
    }

    /**
     * For a known package only appType, mergeDmTimeCost, hasVdex and hasProfile are copied, so
     * optimizeMode and installTime recorded earlier survive; an unknown package stores the given
     * object itself.
     */
    @JvmStatic
    fun receiveAppOptimizeInfo(info: AppOptimizeInfo) {
        if (optimizeInfoMap.containsKey(info.pkgName)) {
            optimizeInfoMap[info.pkgName]?.apply {
                appType = info.appType
                mergeDmTimeCost = info.mergeDmTimeCost
                hasVdex = info.hasVdex
                hasProfile = info.hasProfile
            }
        } else {
            optimizeInfoMap[info.pkgName] = info
        }
        Logger.i(
            TAG,
            "receiveAppOptimizeInfo $info"
        )
    }

    @JvmStatic
    fun receiveAppOptimizeInfoList(infoList: List<AppOptimizeInfo>) {
        Logger.i(
            TAG,
            "receiveAppOptimizeInfoList ${infoList.size}"
        )
        for (info in infoList) {
            receiveAppOptimizeInfo(info)
        }
    }

    /**
     * A null name only logs. A new entry takes its appType from the policy, or 4 when there is no
     * policy.
     */
    @JvmStatic
    fun recordAppOptimizeMode(pkgName: String?, optimizeMode: Int) {
        pkgName?.run {
            if (optimizeInfoMap.containsKey(pkgName)) {
                optimizeInfoMap[pkgName]?.run {
                    this.optimizeMode = optimizeMode
                }
            } else {
                val info = AppOptimizeInfo(pkgName)
                info.optimizeMode = optimizeMode
                info.appType = appOptimizePolicy?.getAppType(pkgName) ?: 4
                // putIfAbsent keeps an entry that was added between the containsKey check and this
                // line.
                optimizeInfoMap.putIfAbsent(pkgName, info)
            }
            // The counter counts calls, not packages: recording mode 3 twice for the same frequent
            // app adds 2.
            appOptimizePolicy?.let {
                if (it.isFrequentApp(pkgName) && optimizeMode == 3) {
                    mSpeedProfileAppCount.incrementAndGet()
                }
            }
        }
        Logger.i(
            TAG,
            "recordAppOptimizeMode $pkgName optimizeMode:${AppOptimizePolicy.getOptimizeModeLabel(
                optimizeMode
            )} speedProfileAppCount:$mSpeedProfileAppCount"
        )
    }

    /**
     * Null names are ignored and duplicates are kept; the list is only read by
     * uploadInstalledOptimizeInfo and cleared by reset.
     */
    @JvmStatic
    fun setInstallFailApp(pkgName: String?) {
        Logger.d(
            TAG,
            "setInstallFailApp $pkgName"
        )
        pkgName?.let {
            getInstallFailApps().add(it)
        }
    }

    @JvmStatic
    fun setNewInstallApp(installResult: ApkInstallerCompat.InstallResult) {
        // Before Android S no install time is recorded, so uploaded totals stay at whatever other
        // callers set.
        if (!SdkVersions.isAtLeastS()) {
            return
        }

        Logger.i(
            TAG,
            "setNewInstallApp $installResult"
        )
        installResult.pkgName?.let { pkgName ->
            val current = optimizeInfoMap.containsKey(pkgName)
            if (current) {
                // For an existing entry only installTime is overwritten, and the last call for a
                // package wins.
                optimizeInfoMap[pkgName]?.apply {
                    installTime = installResult.timeCost
                }
            } else {
                val info = AppOptimizeInfo(pkgName)
                info.installTime = installResult.timeCost
                info.appType = appOptimizePolicy?.getAppType(pkgName) ?: 4
                optimizeInfoMap.putIfAbsent(pkgName, info)
            }
        }
    }

    /**
     * 上报应用安装优化结果
     */
    @JvmStatic
    fun uploadInstalledOptimizeInfo() {
        val values = optimizeInfoMap.values
        if (values.isEmpty()) {
            Logger.i(
                TAG,
                "uploadInstalledOptimizeInfo, data is empty , return"
            )
            return
        }
        Logger.i(
            TAG,
            "uploadInstalledOptimizeInfo count:${values.size}"
        )
        // 总时间
        var totalInstallTime = 0L
        val sb = StringBuilder()
        // Packages in the fail list are left out of both the upload string and the total time;
        // each check scans the list.
        val installedApps = values.filter { !getInstallFailApps().contains(it.pkgName) }
        for (info in installedApps) {
            totalInstallTime += info.installTime
            // Every record is followed by "#", so the string also ends with one; for records a and
            // b it is "a#b#".
            sb.append(info.convertToUploadData(PerformanceStatisticsManager.getAppLabel(info.pkgName)))
            sb.append("#")
            Logger.d(
                TAG,
                "uploadInstalledOptimizeInfo $info"
            )
        }
        // The joined records go to statistics as one value under optimize_list, whatever the
        // list's length.
        StatisticsUtils.uploadInfoMap(
            "app_install_optimize_list",
            mutableMapOf("optimize_list" to sb.toString()).toMap()
        )
        // Integer division, so a total of 2500 logs as 2 s.
        Logger.i(
            TAG,
            "uploadInstalledOptimizeInfo totalInstallTime:${totalInstallTime / 1000} s"
        )
        Logger.i(
            TAG,
            "uploadInstalledOptimizeInfo $sb"
        )
    }

    /**
     * getOptimizeInfo returns these defaults unchanged when it decides on no special mode and
     * finds no .dm file.
     */
    data class OptimizeMetaData(var installMode: Int = 0, var dmPath: String? = "")

    fun getInstallFailApps(): MutableList<String> {
        return sInstallFailApps
    }

    fun getSpeedProfileAppCount(): AtomicInteger {
        return mSpeedProfileAppCount
    }

    /**
     * Clears inherited state first, then the fail list and the speed-profile counter owned by this
     * object.
     */
    override fun reset() {
        super.reset()
        sInstallFailApps.clear()
        mSpeedProfileAppCount.set(0)
    }

    /** Starts a new receive: the state of an earlier one is dropped. */
    fun prepare() = reset()

    /** Whether this phone's package manager can optimize an app in a given mode itself. */
    fun hasSystemFunction(): Boolean = isNativeSupportOptimizeApp()

    @RequiresApi(Build.VERSION_CODES.O)
    fun getVdexVersion(context: android.content.Context): String = getVexVersion(context)

    /**
     * 检查 .dm 文件是否存在，存在则记录到 optimizeMetaData 中；过热且有 profile 文件时先去掉 .dm 中的 profile
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun checkAddOptimizeDmFile(
        apkPackageName: String,
        optimizeMetaData: OptimizeMetaData,
        isOverHeat: Boolean,
        containProfile: Boolean
    ): Boolean {
        val dmPath: String = PathConstants.getDexMetadataPath(apkPackageName)
        val dm = File(dmPath)
        // Returns true whenever the .dm file exists, even when stripping its profile fails and
        // dmPath is left as it was.
        return if (dm.exists()) {
            if (isOverHeat && containProfile) { // 过热，且有 profile 文件，需要删除掉 .dm 中的 profile 文件；
                Logger.d(
                    TAG,
                    "checkAddOptimizeDmFile isOverHeat , " +
                        "drop profile for package $apkPackageName"
                )
                val trashDm = "${PathConstants.getOptimizePackagePath(apkPackageName)}/trash.prof"
                val outDm = "${PathConstants.getOptimizePackagePath(apkPackageName)}/out.dm"
                // Only when the helper reports success is the original .dm deleted and out.dm
                // renamed into its place; otherwise the file is left and not recorded.
                if (VdexFileUtils.getAndDelDmProf(dmPath, trashDm, outDm)) {
                    dm.delete()
                    File(outDm).renameTo(dm)
                    optimizeMetaData.dmPath = dmPath
                }
            } else { // 没过热，或者过热了，但是没有 profile 文件
                optimizeMetaData.dmPath = dmPath
            }
            Logger.d(
                TAG,
                "checkAddOptimizeDmFile $apkPackageName add dmPath $dmPath"
            )
            true
        } else {
            false
        }
    }

    /**
     * Returns default metadata if there is no policy, the SDK is below S, the name is null or
     * empty, the feature is off, or the policy is disabled.
     */
    fun getOptimizeInfo(apkPackageName: String?): OptimizeMetaData {
        val optimizeMetaData = OptimizeMetaData()
        if (appOptimizePolicy == null || !SdkVersions.isAtLeastS()) {
            return optimizeMetaData
        }
        if (apkPackageName.isNullOrEmpty() || !FeatureConfig.hasFeature(OptimizeAppFeature) || !appOptimizePolicy!!.enable) {
            return optimizeMetaData
        }
        // The checks run in order, so a package that is both a super app and a frequent app is
        // handled only as a super app.
        val isSuperApp = appOptimizePolicy!!.isSuperApp(apkPackageName)
        val isFrequentApp = appOptimizePolicy!!.isFrequentApp(apkPackageName)
        Logger.i(
            TAG,
            "getOptimizeInfo $apkPackageName isSuperApp:$isSuperApp, isFrequentApp $isFrequentApp"
        )
        if (isSuperApp) {
            Logger.i(TAG, " getOptimizeInfo isSuperApp $apkPackageName")
            val profExist: Boolean = hasProfile(apkPackageName)
            // Super apps never count as overheated here, so their .dm keeps any profile it holds.
            checkAddOptimizeDmFile(
                apkPackageName, optimizeMetaData, false,
                profExist
            )
            // With a profile the mode is 3. Without one, the speed install mode is set only if the
            // policy, the platform and the OS version all allow it, giving mode 4. Otherwise the
            // mode is 2.
            when {
                profExist -> {
                    recordAppOptimizeMode(apkPackageName, 3)
                }
                appOptimizePolicy!!.isEnableSuperAppSpeedMode() && isNativeSupportOptimizeApp() &&
                    appOptimizePolicy!!.isOsSupportSpeedSuperApp(VersionUtils.getLocalVersion().osVersionInt) -> {
                    Logger.i(
                        TAG,
                        " getOptimizeInfo $apkPackageName INSTALL_MODE_SPEED "
                    )
                    optimizeMetaData.installMode = 21759
                    recordAppOptimizeMode(apkPackageName, 4)
                }
                else -> {
                    recordAppOptimizeMode(apkPackageName, 2)
                }
            }
        } else if (isFrequentApp) {
            // Overheating is checked only for frequent apps; a reading equal to the threshold
            // counts, so 40 against 40 is overheated.
            val temperature = TemperatureMonitorCompat.instance.getTemperature()
            val isOverHeat = temperature >= appOptimizePolicy!!.getTemperatureThreshold()
            val profExist: Boolean = hasProfile(apkPackageName)
            val existDm: Boolean = checkAddOptimizeDmFile(
                apkPackageName, optimizeMetaData, isOverHeat,
                profExist
            )
            // Mode 3 needs a .dm file, a profile and no overheating. For example, an overheated
            // app with both files still gets its stripped .dm but is recorded as mode 2.
            when {
                (!existDm || !profExist || isOverHeat) -> {
                    // 没有 dm 文件、没有 profile 文件，或者当前过热
                    recordAppOptimizeMode(
                        apkPackageName,
                        2
                    )
                }
                else -> {
                    recordAppOptimizeMode(
                        apkPackageName, 3
                    )
                }
            }
            Logger.d(
                TAG,
                "getOptimizeInfo frequent app $apkPackageName " +
                    "temp:$temperature profExist:$profExist existDm:$existDm isOverHeat:$isOverHeat"
            )
        } else if (appOptimizePolicy!!.isLowFrequentApp(apkPackageName)) {
            // Low-frequent apps use extract install mode 5375 with no .dm file when the platform
            // and OS version allow it, and are recorded as mode 1.
            if (isNativeSupportOptimizeApp() &&
                appOptimizePolicy!!.isOsSupportExtractLowFrequentApp(VersionUtils.getLocalVersion().osVersionInt)
            ) {
                optimizeMetaData.installMode = 5375
                recordAppOptimizeMode(
                    apkPackageName,
                    1
                )
                Logger.i(
                    TAG,
                    "getOptimizeInfo, lowFrequent app $apkPackageName , install use EXTRACT mode "
                )
            } else {
                // Otherwise, like ordinary apps, they take any .dm file as it is and are recorded
                // as mode 2.
                checkAddOptimizeDmFile(apkPackageName, optimizeMetaData, false, false)
                recordAppOptimizeMode(
                    apkPackageName,
                    2
                )
            }
        } else { // 一般应用
            // Apps in no policy group get any existing .dm unchanged and mode 2.
            checkAddOptimizeDmFile(apkPackageName, optimizeMetaData, false, false)
            recordAppOptimizeMode(
                apkPackageName,
                2
            )
        }
        return optimizeMetaData
    }
}
