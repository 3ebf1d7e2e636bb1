/*
 * Classifies installed apps by recent foreground time and, for each package, builds one dex
 * metadata file from a modified copy of its vdex, its copied profile, or both.
 * getFrequentlyUseAppList and getLowFrequentlyUseAppList read aggregated usage stats over a
 * policy-defined window and return package lists. generateDmFile reads the inherited
 * appOptimizePolicy to pick which parts a package gets, then calls createMergedDmFile, which
 * drives mergeVdex and copyProfile. The file helpers return an empty string on failure. Each
 * result goes into the shared optimizeInfoMap, which getAppOptimizeInfoJson later serializes.
 */
package app.optimize

import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import androidx.annotation.RequiresApi
import app.json.JsonUtils
import app.log.FileUtils2
import app.log.Logger
import app.log.SdkVersions
import com.oplus.backuprestore.common.utils.DateUtil
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.foundation.app.optimizer.AppOptimizeInfo
import com.oplus.foundation.app.optimizer.AppOptimizer
import com.oplus.melsaren.feature.FeatureConfig
import com.oplus.melsaren.feature.OptimizeAppFeature
import com.oplus.vdexsupport.VdexFileUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Calendar

/**
 * The policy and optimizeInfoMap come from AppOptimizer, so every caller of this singleton reads
 * one policy and writes one shared record map.
 */
object OldPhoneOptimizer : AppOptimizer() {

    /** The one optimizer, as Java callers reach it (OldPhoneOptimizer.instance). */
    @JvmField
    val instance: OldPhoneOptimizer = this

    /**
     * Returns null when the guards fail or the merge throws; otherwise returns a record whose
     * appType (1 to 4) says which policy branch handled the package.
     */
    @JvmStatic
    fun generateDmFile(pkgName: String?, newPhoneOsVersion: Int): AppOptimizeInfo? {
        // Any one of the three conditions alone (missing name, SDK below S, feature absent) stops
        // the method before the policy is read.
        if (pkgName.isNullOrEmpty() || !SdkVersions.isAtLeastS() ||
            !FeatureConfig.hasFeature(OptimizeAppFeature)
        ) {
            return null
        }
        val appOptimizePolicy = appOptimizePolicy
        val model = appOptimizePolicy?.getCurModel()
        // Both the policy and its current model must be explicitly enabled; a missing policy or
        // model counts as disabled.
        if (appOptimizePolicy?.enable != true || model?.enable != true) {
            Logger.i(
                "OldPhoneAppOptimizer",
                "generateDmFile return .  ${appOptimizePolicy?.enable}  ${model?.enable} "
            )
            return null
        }
        // Vdex merging needs both OS support for the target version and the policy's supportVdex
        // flag, while profile merging depends only on the OS check.
        val supportMergeVdex =
            appOptimizePolicy != null && appOptimizePolicy.isOsSupportMergeVdex(newPhoneOsVersion) &&
                    appOptimizePolicy.supportVdex
        val supportMergeProfile =
            appOptimizePolicy?.isOsSupportMergeProfile(newPhoneOsVersion) == true
        // The per-package directory here is the basePath where mergeVdex and copyProfile write
        // change.vdex and copy.prof.
        val apkOatPath = File(PathConstants.getInternalMelsaRenOptimizePathValue(),
            pkgName).absolutePath
        val outputMergeDmFilePath = PathConstants.getDexMetadataPath(pkgName)
        // This bare record is returned unchanged only by the low-frequency branch when the new
        // phone already has the system function.
        var optimizeInfo: AppOptimizeInfo? = AppOptimizeInfo(pkgName)
        // 1. 超级好友应用合并dm
        if (appOptimizePolicy?.isSuperApp(pkgName) == true) {
            // Super apps and frequent apps are the only branches that may include the profile.
            optimizeInfo = createMergedDmFile(
                pkgName,
                apkOatPath,
                outputMergeDmFilePath,
                supportMergeVdex,
                supportMergeProfile)
            optimizeInfo?.appType = 1
            // 2. 常用应用合并dm
        } else if (appOptimizePolicy?.isFrequentApp(pkgName) == true) {
            optimizeInfo = createMergedDmFile(
                pkgName,
                apkOatPath,
                outputMergeDmFilePath,
                supportMergeVdex,
                supportMergeProfile)
            optimizeInfo?.appType = 2
            // 3. 不常用应用:新机没有系统功能时仅合并vdex
        } else if (appOptimizePolicy?.isLowFrequentApp(pkgName) == true) {
            // When newPhoneHasSystemFunction is true, nothing is merged, but the bare record is
            // still typed 3 and stored.
            if (appOptimizePolicy?.newPhoneHasSystemFunction != true) {
                optimizeInfo = createMergedDmFile(
                    pkgName,
                    apkOatPath,
                    outputMergeDmFilePath,
                    supportMergeVdex,
                    false)
            }
            optimizeInfo?.appType = 3
            // 4. 其他应用只合并vdex
        } else {
            // Any package matching none of the three lists gets at most a vdex-only dm file.
            optimizeInfo = createMergedDmFile(
                pkgName,
                apkOatPath,
                outputMergeDmFilePath,
                supportMergeVdex,
                false)
            optimizeInfo?.appType = 4
        }
        Logger.i(
            "OldPhoneAppOptimizer",
            "generateDmFile $pkgName $optimizeInfo"
                    + " supportMergeVdex:$supportMergeVdex"
                    + " supportMergeProfile:$supportMergeProfile"
        )
        // A null result (merge threw) stores nothing. putIfAbsent keeps the first record for a
        // package, so a later call for the same package returns its new record without replacing
        // the stored one.
        optimizeInfo?.let { optimizeInfoMap.putIfAbsent(pkgName, it) }
        return optimizeInfo
    }

    /**
     * Result order is presets first, then usage-selected apps by descending foreground time,
     * capped at maxOptimizeFrequentAppCount (default 20) in total.
     */
    @JvmStatic
    fun getFrequentlyUseAppList(
        context: Context,
        transferAppList: List<String>?,
        needSkipApps: List<String>?,
    ): ArrayList<String> {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE)
                as UsageStatsManager
        val calendar = Calendar.getInstance()
        val endTime = calendar.timeInMillis
        val frequentDay = appOptimizePolicy?.getCurModel()?.frequentAppUseDay ?: 7
        // The window ends now and starts frequentAppUseDay days back, 7 by default.
        calendar.add(Calendar.DAY_OF_YEAR, -frequentDay)
        val startTime = calendar.timeInMillis
        val resultSet: MutableSet<String> = mutableSetOf()
        val stats: MutableMap<String, UsageStats> =
            usageStatsManager.queryAndAggregateUsageStats(startTime, endTime)
        // Sorting descending means that when the cap is hit, the apps with the most foreground
        // time are the ones kept.
        val sortedStats = stats.values.sortedWith(
            Comparator { s1: UsageStats, s2: UsageStats ->
                s2.totalTimeInForeground.compareTo(s1.totalTimeInForeground)
            })
        val minUseTimeMin = appOptimizePolicy?.getCurModel()?.frequentAppMinUseMinute
            ?: 30
        // Converts minutes to milliseconds, for example 30 minutes gives 30 * 60 * 1000 =
        // 1,800,000 ms.
        val minUseTime = minUseTimeMin * 60 * 1000L
        Logger.i(
            "OldPhoneAppOptimizer",
            "getFrequentlyUseAppList during ${DateUtil.formatTime(startTime)}"
                    + "->${DateUtil.formatTime(endTime)}, "
                    + "Day:${appOptimizePolicy?.getCurModel()?.frequentAppUseDay}"
                    + " useMin:${appOptimizePolicy?.getCurModel()?.frequentAppMinUseMinute}"
                    + " $needSkipApps"
        )
        var resultSize = 0
        val maxFrequentApp =
            appOptimizePolicy?.getCurModel()?.maxOptimizeFrequentAppCount ?: 20
        // Presets are taken only when a transfer list is given. They keep that list's order, not
        // usage order, and need no minimum foreground time.
        transferAppList?.let { list ->
            // 从rus指定的常用应用中筛选
            val presetFrequentApp = mutableListOf<String>()
            for (pkgName in list) {
                if (appOptimizePolicy?.getCurModel()?.
                    frequentAppList?.contains(pkgName) == true &&
                    needSkipApps?.contains(pkgName) != true
                ) {
                    presetFrequentApp.add(pkgName)
                }
            }
            for (pkgName in presetFrequentApp) {
                if (resultSize < maxFrequentApp) {
                    Logger.i(
                        "OldPhoneAppOptimizer",
                        "getFrequentlyUseAppList ,rus preset frequent app $pkgName"
                    )
                    resultSet.add(pkgName)
                    resultSize++
                }
            }
        }
        // An app qualifies only above the minimum time, inside the transfer list if there is one,
        // and outside the super-app list, the blacklist and the skip list.
        val selectedFrequentApps = sortedStats.filter { stat ->
            stat.totalTimeInForeground > minUseTime &&
                    (transferAppList == null || transferAppList.contains(stat.packageName)) &&
                    appOptimizePolicy?.getCurModel()?.
                    superAppList?.contains(stat.packageName) != true &&
                    appOptimizePolicy?.getCurModel()?.
                    frequentAppBlackList?.contains(stat.packageName) != true &&
                    needSkipApps?.contains(stat.packageName) != true
        }
        // With a cap of 20 and 3 presets already added, at most 17 usage-selected apps follow.
        for (stat in selectedFrequentApps) {
            if (resultSize < maxFrequentApp) {
                val pkgName = stat.packageName
                resultSet.add(pkgName)
                resultSize++
                Logger.i(
                    "OldPhoneAppOptimizer",
                    "getFrequentlyUseAppList add ${stat.packageName} " +
                            "fgUseTime:${stat.totalTimeInForeground / (60 * 1000L)} min  " +
                            "${DateUtil.formatTime(stat.firstTimeStamp)}  " +
                            "${DateUtil.formatTime(stat.lastTimeStamp)} "
                )
            }
        }
        // mutableSetOf keeps insertion order, so the returned list preserves preset-then-usage
        // order.
        return ArrayList(resultSet)
    }

    /**
     * Only packages that appear in the aggregated stats for the window can be returned, and there
     * is no count cap and no super-app or blacklist filter.
     */
    @JvmStatic
    fun getLowFrequentlyUseAppList(
        context: Context,
        transferAppList: List<String>?,
        needSkipApps: List<String>?,
    ): ArrayList<String> {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE)
                as UsageStatsManager
        val calendar = Calendar.getInstance()
        val endTime = calendar.timeInMillis
        // The default 30-day window is wider than the frequent list's 7-day default.
        val lowFrequentDay = appOptimizePolicy?.getCurModel()?.lowFrequentAppUseDay
            ?: 30
        calendar.add(Calendar.DAY_OF_YEAR, -lowFrequentDay)
        val startTime = calendar.timeInMillis
        val resultSet: MutableSet<String> = mutableSetOf()
        val stats: MutableMap<String, UsageStats> =
            usageStatsManager.queryAndAggregateUsageStats(startTime, endTime)
        val sortedStats = stats.values.sortedWith(
            Comparator { s1: UsageStats, s2: UsageStats ->
                s2.totalTimeInForeground.compareTo(s1.totalTimeInForeground)
            })
        Logger.i(
            "OldPhoneAppOptimizer",
            "getLowFrequentlyUseAppList during ${DateUtil.formatTime(startTime)}" +
                    "->${DateUtil.formatTime(endTime)} " +
                    "Day:${appOptimizePolicy?.getCurModel()?.lowFrequentAppUseDay}" +
                    " useMin:${appOptimizePolicy?.getCurModel()?.lowFrequentAppMaxUseMinute}"
        )
        val lowFrequentAppMaxUseMinute =
            appOptimizePolicy?.getCurModel()?.lowFrequentAppMaxUseMinute ?: 30
        // Strictly below the threshold: with the 30-minute default, an app with exactly 1,800,000
        // ms is excluded.
        val maxUseTime = lowFrequentAppMaxUseMinute * 60 * 1000L
        val selectedLowFrequentApps = sortedStats.filter { stat ->
            stat.totalTimeInForeground < maxUseTime &&
                    (transferAppList == null || transferAppList.contains(stat.packageName)) &&
                    needSkipApps?.contains(stat.packageName) != true
        }
        for (stat in selectedLowFrequentApps) {
            val pkgName = stat.packageName
            resultSet.add(pkgName)
            Logger.i("OldPhoneAppOptimizer",
                "getLowFrequentlyAppList add ${stat.packageName} " +
                        "fgUseTime:${stat.totalTimeInForeground / (60 * 1000L)} min"
            )
        }
        // The order follows sortedStats, so low-use apps come out from most to least foreground
        // time.
        return ArrayList(resultSet)
    }

    /**
     * Returns the path of basePath/copy.prof, or an empty string when the reference profile cannot
     * be opened or is empty; IO exceptions propagate to the caller.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun copyProfile(packageName: String, basePath: String): String {
        val profRefPath = PathConstants.getProfileReferencePath(packageName)
        val profFile = "$profRefPath${File.separator}primary.prof"
        val profFd = AppDataServiceCompat.getProxy().openAppDataFile(profFile)
        val targetPath = "$basePath/copy.prof"
        Logger.d(
            "OldPhoneAppOptimizer",
            "copyProfile pkg:$packageName has profFd:${profFd != null} size:${profFd?.statSize}",
        )
        // An empty profile is treated like a missing one, so no copy.prof is created for it.
        if (profFd != null && profFd.statSize > 0) {
            val input = FileInputStream(profFd.fileDescriptor)
            val buffer = ByteArray(2048)
            var totalSize: Int = 0
            FileUtils2.createNewFileFast(targetPath)
            val output = FileOutputStream(File(targetPath))
            // Copies in 2048-byte chunks until read returns -1; use closes the input stream, and
            // the output is closed after the loop.
            input.use {
                while (true) {
                    when (val bufferRead = it.read(buffer)) {
                        -1 -> {
                            break
                        }
                        else -> {
                            output.write(buffer, 0, bufferRead)
                            totalSize += bufferRead
                        }
                    }
                }
            }
            Logger.i("OldPhoneAppOptimizer","copyProfTo $targetPath  prof size :$totalSize")
            output.close()
            return targetPath
        }
        return ""
    }

    /**
     * Returns basePath/change.vdex on success and an empty string when the oat path is blank, the
     * copy does not report 1, no .vdex file is found, or the modification fails.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun mergeVdex(packageName: String, basePath: String): String {
        // cp vdex到目标目录，修改vdex文件，输出变更后的vdex文件
        // 获取vdex文件
        val vdexPath = getOatDirPath(packageName)
        var changeVdexResult: Boolean
        if (vdexPath.isNotBlank()) {
            val targetPath = basePath
            val targetDirFile = File(targetPath)
            FileUtils2.mkdirsFast(targetDirFile)
            Logger.i("OldPhoneAppOptimizer", "mergeVdexAndProf vdexPath :$vdexPath -> $basePath")
            // The proxy copies the vdex from the oat directory into basePath; only a result of 1
            // is treated as success.
            val result = AppDataServiceCompat.getProxy().restore(vdexPath, targetPath, true)
            Logger.i(
                "OldPhoneAppOptimizer", "mergeVdexAndProf $packageName  " +
                        "copy result:$result ")
            if (result == 1) {
                val copyVdex = "$basePath/change.vdex"
                // listFiles gives no guaranteed order, so when basePath holds several .vdex files,
                // whichever is listed first is modified.
                val vdexFile = File(targetPath).listFiles()?.firstOrNull {
                    it.path.endsWith(".vdex")
                }
                if (vdexFile != null) {
                    // The copied vdex is opened read-write, and the modified result is written to
                    // change.vdex rather than over the copy.
                    changeVdexResult =
                        VdexFileUtils.modifyVdexFile(
                            ParcelFileDescriptor.open(
                                vdexFile,
                                ParcelFileDescriptor.MODE_READ_WRITE
                            ).fileDescriptor,
                            copyVdex)
                    Logger.i(
                        "OldPhoneAppOptimizer",
                        "modify vdex result $changeVdexResult  $copyVdex ")
                    if (!changeVdexResult) {
                        return ""
                    }
                    return copyVdex
                }
            } else {
                Logger.e("OldPhoneAppOptimizer", "mergeVdexAndProf copy vdex failed")
                return ""
            }
        }
        // Reached when the oat path is blank or when the copy succeeded but no .vdex file was
        // found.
        return ""
    }

    /**
     * Serializes every stored record as one JSON list, or returns an empty string when
     * generateDmFile has stored nothing yet.
     */
    fun getAppOptimizeInfoJson(): String {
        val jsonData = optimizeInfoMap.values.toList()
        if (jsonData.isNotEmpty()) {
            return JsonUtils.jsonSerializerOnlyExposedFields(jsonData)
        }
        return ""
    }

    /**
     * Returns a record whose flags show which parts really went into the dm file. It returns null
     * only if copying, modifying or packing throws.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createMergedDmFile(
        packageName: String,
        basePath: String,
        outputMergeDmPath: String,
        needVdex: Boolean,
        needProfile: Boolean,
    ): AppOptimizeInfo? {
        val optimizeInfo = AppOptimizeInfo(packageName)
        // With neither part requested, no file work happens and the record is returned without
        // touching its flags or outputDmPath.
        if (!needVdex && !needProfile) {
            return optimizeInfo
        }
        val startTime = SystemClock.elapsedRealtime()
        // The flags start as requested and are then narrowed to what each step actually produced.
        optimizeInfo.hasVdex = needVdex
        optimizeInfo.hasProfile = needProfile
        // runCatching turns any exception from mergeVdex, copyProfile or createDmFile into the
        // null return below.
        val throwable = runCatching {
            var vdexPath = ""
            if (needVdex) {
                vdexPath = mergeVdex(packageName, basePath)
                optimizeInfo.hasVdex = vdexPath.isNotBlank()
            }
            var profilePath = ""
            if (needProfile) {
                profilePath = copyProfile(packageName, basePath)
                optimizeInfo.hasProfile = profilePath.isNotBlank()
            }
            // createDmResult is true on failure: each createDmFile call is negated, and the case
            // with neither part available counts as a failure.
            val createDmResult = if (optimizeInfo.hasVdex && !optimizeInfo.hasProfile) {
                !VdexFileUtils.createDmFile(vdexPath, null, outputMergeDmPath)
            } else if (optimizeInfo.hasProfile && !optimizeInfo.hasVdex) {
                !VdexFileUtils.createDmFile(null, profilePath, outputMergeDmPath)
            } else if (optimizeInfo.hasProfile && optimizeInfo.hasVdex) {
                !VdexFileUtils.createDmFile(vdexPath, profilePath, outputMergeDmPath)
            } else {
                true
            }
            // For example, if a vdex was requested but mergeVdex returned an empty string and no
            // profile was requested, both flags end false and outputDmPath stays unset.
            if (createDmResult) {
                Logger.w("OldPhoneAppOptimizer", "mergeVdexAndProf create dm fail $packageName")
                optimizeInfo.hasVdex = false
                optimizeInfo.hasProfile = false
            } else {
                optimizeInfo.outputDmPath = outputMergeDmPath
            }
            // The time cost is recorded whether or not the dm file was created.
            val endTime = SystemClock.elapsedRealtime()
            optimizeInfo.mergeDmTimeCost = endTime - startTime
            Logger.i("OldPhoneAppOptimizer", "mergeVdexAndProf end mergeResult $optimizeInfo ")
        }.exceptionOrNull()
        // On an exception the partially filled record is dropped, so the caller stores nothing for
        // this package.
        if (throwable != null) {
            Logger.e("OldPhoneAppOptimizer",
                "mergeVdexAndProf error ${throwable}" + "  ${throwable.message}"
            )
            return null
        }
        return optimizeInfo
    }

    /**
     * Adds no behavior beyond the base class reset.
     */
    override fun reset() {
        super.reset()
    }
}
