/*
 * Estimates remaining time and progress for a data transfer followed by a restore, and reports
 * both to a listener every half second. Work items are registered as RemainTime entries in two
 * maps: allRemainTimeMap keeps the originals as totals, and remainTimeMap keeps copies that the
 * finish callbacks remove, so summing the copies gives what is left. Byte counters drive transfer
 * progress and speed. Measured per-megabyte time units from app installs and untar are averaged
 * and, on setRemainTimeFlag(4), written back into matching entries to rescale them. start(),
 * called directly or by the first addReceiveBytes, runs PercentRunnable on its own thread; reset()
 * stops it and clears the maps and most counters.
 */
package app.remaintime

import android.os.Build
import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import app.backup.util.StatisticsHelper
import app.backup.util2.ModuleTypeHelper
import app.clone.filter.DebugFlags
import app.clone.filter.MelsaRenFeatureConfig
import app.log.Logger
import com.oplus.backuprestore.compat.feature.FeatureCompat
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.file.scan.entity.AppSizeBean
import com.oplus.melsaren.msg.TimeRule
import com.oplus.melsaren.statistics.wifiEvent.WifiStatisticsManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import untar.UnTarFileTaskManager

object RemainTimeManager {

    private const val TAG = "RemainTimeManager"

    /**
     * Floor in milliseconds (59 s) for the reported remaining time: restore progress always
     * applies it, and transfer progress applies it while the countdown is still positive.
     */
    private const val TIME_END_MARGIN = 59000L

    /**
     * Float byte counts, so size divisions by GB or MB yield fractional values rather than
     * truncated longs.
     */
    private const val GB = 1024 * 1024 * 1024f

    private const val MB = 1024 * 1024f

    /**
     * Divisor applied to untar entries (timeCase 6) in sumRemainTimeByType while isRestoring is
     * true.
     */
    private const val TRANSFER_RESTORE_SEPARATE_FACTOR = 3

    /**
     * Last progress handed to the listener during transfer; read here only for logging.
     */
    private var percent = 0.0f

    /**
     * Extra bytes added to totalSize in the transfer progress denominator, so progress slows
     * before reaching 1; set by updateExpandAppEstimateSize.
     */
    private var expandAppEstimateSize = 0L
    /**
     * Running averages in ms per MB (per the logs): each new sample is averaged with the previous
     * average, so older samples keep halving in weight.
     */
    private var untarAverageTimeUnit = 0.0f
    private var recentUntarTimeUnit = 0.0f
    private var largeAppInstallAverageTimeUnit = 0.0f
    private var lastLargeAppInstallTimeUnit = 0.0f
    private var smallAppInstallAverageTimeUnit = 0.0f
    private var lastSmallAppInstallTimeUnit = 0.0f
    private var percentRunnable: PercentRunnable? = null
    /**
     * Progress floor so reported progress never moves backwards; setRemainTimeFlag(4) resets it to
     * 0 because restore progress starts over.
     */
    private var lastPercent = 0.0f
    /**
     * Elapsed-realtime of the last wireless speed sample; 0 means no sample yet.
     */
    @JvmStatic
    private var lastSampleTime = 0L

    @JvmStatic
    @Volatile
    private var started = false

    /**
     * Base for average speed and getTransferElapsedTime; set by loadRemainTimes and reset.
     */
    private var startTime = 0L

    /**
     * Cap on getTransferRemainTime: twice the time totalSize would need at baseSpeed. Example: 10
     * GB at 5 MB/s is 2048 s, doubled to 4096 s, stored as 4,096,000 ms; 0 means no cap.
     */
    @JvmStatic
    private var maxEstimateTransferTime = 0L

    /**
     * Elapsed-realtime when the current estimate was taken; the transfer countdown is
     * relativeRemainTime + lastCalculatedSize - now.
     */
    @JvmStatic
    private var relativeRemainTime = 0L

    /**
     * Despite its name, holds the last estimated remaining time in ms; a change restarts the
     * countdown.
     */
    @JvmStatic
    private var lastCalculatedSize = 0L

    private var currentRemainTime = 0L

    @JvmStatic
    private var transferThread: Thread? = null

    @JvmStatic
    private var progressListener: ProgressListener? = null

    /**
     * Original entries keyed by their key; removed only by reset, so sums over it act as totals.
     */
    @JvmStatic
    private val allRemainTimeMap = ConcurrentHashMap<String, RemainTime>()

    /**
     * Copies of the same entries; finish callbacks remove them, so sums over it give the work
     * still pending.
     */
    @JvmStatic
    private val remainTimeMap = ConcurrentHashMap<String, RemainTime>()

    /**
     * Measured wireless speed in bytes per second; -1 means not sampled yet and is skipped by
     * getWirelessAndMtpSpeedSum.
     */
    @JvmStatic
    private var curWirelessSpeed = -1.0f

    private var mtpSpeed = -1.0f

    /**
     * Bytes per second assumed for the transfer cap; raised to 25 MB/s by setUse5G(true).
     */
    private var baseSpeed = 5.0f * MB

    /**
     * Bytes per second used to turn remaining bytes into time; 25 MB/s until PercentRunnable
     * measures a nonzero value.
     */
    private var avgSpeed = 25f * MB

    // bit 1: type 0 remain time, bit 2: transfer remain time, bit 4: restore remain time
    private var remainTimeFlag = 3

    /**
     * Expected bytes of the transfer; grown by setTotalSize and adjusted per package by
     * recalculateAppDetailSize.
     */
    private val totalSize = AtomicLong(0)

    /**
     * Every received byte, repeated files included, minus decreaseRepeatReceiveBytes; numerator of
     * transfer progress.
     */
    private val receivedSize = AtomicLong(0)

    /**
     * Bytes from non-repeated files only; the wireless speed samples are taken from this counter.
     */
    private val nonRepeatReceiveSize = AtomicLong(0)

    private val repeatReceiveSize = AtomicLong(0)

    /**
     * Switches PercentRunnable from byte-based to entry-based progress and turns on the untar
     * divisor.
     */
    @Volatile
    private var isRestoring = false

    /**
     * Filled from UnTarFileTaskManager when the restore flag is set; only logged in this object.
     */
    @JvmStatic
    private var totalUntarPacketSize = 0L

    /**
     * Value of nonRepeatReceiveSize at the last speed sample, so the next sample measures only the
     * bytes since then.
     */
    @JvmStatic
    private val lastReceivedSize = AtomicLong(0)

    /**
     * Set when the first untar packet entry is added, cleared by reset.
     */
    @JvmStatic
    private var untarStartTime = 0L

    @JvmStatic
    private val untarFinishedSize = AtomicLong(0)

    /**
     * Added to the summed type 1 remaining time in restore progress, so it is in the same unit as
     * those sums.
     */
    @JvmStatic
    private var expandSize = 0L

    /**
     * Set by loadRemainTimes; while true, size updates also refresh expandAppEstimateSize.
     */
    @JvmStatic
    private var largeAppDetected = false
    /**
     * Size each tracked package contributes to totalSize, kept so a recalculated size can replace
     * the old one.
     */
    @JvmStatic
    private val initAppSizeMap: ConcurrentHashMap<String, Long> = ConcurrentHashMap()
    /**
     * Start time per message module type, read by setCommonTypeFinish to time the module.
     */
    @JvmStatic
    private val transferStartTimeMap: ConcurrentHashMap<String, Long> = ConcurrentHashMap()
    /**
     * Milliseconds per item for message module types, uploaded by uploadStatisticsData.
     */
    @JvmStatic
    private val statisticsAverageTimeUnitMap: ConcurrentHashMap<String, Float> =
        ConcurrentHashMap()
    /**
     * When false, loadRemainTimes also registers per-app entries for the install packages.
     */
    @JvmStatic
    private var supportTransferRestoreSeparate = false

    /**
     * Picks the time rule by device model once, when the object is first used.
     */
    init {
        RemainTimeConfig.setTimeRule(MelsaRenFeatureConfig.getTimeRule(Build.MODEL))
    }

    /**
     * Keeps the first entry per key and ignores blank keys and later duplicates. The copy goes to
     * remainTimeMap so it can be removed or have its count updated while the original keeps the
     * total in allRemainTimeMap.
     */
    @JvmStatic
    @VisibleForTesting
    fun addRemainTime(key: String?, remainTime: RemainTime) {
        if (key.isNullOrBlank()) {
            return
        }

        if (remainTimeMap.containsKey(key)) {
            Logger.d(TAG, "addRemainTime , already contains $key, $remainTime,  check !")
            return
        }

        remainTimeMap[key] = remainTime.copy()
        allRemainTimeMap[key] = remainTime
        Logger.d(TAG, "addRemainTime , add $key, remainTime:$remainTime")
    }

    /**
     * Registers one untar packet as a type 1, case 6 entry sized in MB, with a per-MB unit time
     * from config (default 40 with FUSE support, 80 without). Example: a 200 MB packet gets size
     * 200.0.
     */
    @JvmStatic
    fun addPacketRemainTime(key: String?, packetSize: Long, timeCase: Int) {
        if (untarStartTime == 0L) {
            untarStartTime = SystemClock.elapsedRealtime()
        }

        val sizeMb = packetSize / MB
        // type 1, untar case 6
        val remainTime: RemainTime = if (FeatureCompat.instance.supportFuseEnable()) {
            val unitTime = RemainTimeConfig.getUnitTime("fuseUntarPacketUnitTime", 40L)
            RemainTime(
                1,
                6,
                unitTime,
                sizeMb.toFloat()
            )
        } else {
            val unitTime = RemainTimeConfig.getUnitTime("commonUntarPacketUnitTime", 80L)
            RemainTime(
                1,
                6,
                unitTime,
                sizeMb.toFloat()
            )
        }
        remainTime.key = key
        addRemainTime(remainTime.key, remainTime)
    }

    /**
     * Takes a byte size despite the parameter name: above 10 GB the padding is 3%, otherwise 5%,
     * and a size of 0 or less leaves it unchanged. Example: 20 GB gives about 0.6 GB, 4 GB gives
     * about 204.8 MB.
     */
    @JvmStatic
    fun updateExpandAppEstimateSize(estimateTime: Long) {
        when {
            estimateTime > 10 * GB -> {
                expandAppEstimateSize = (estimateTime * 0.03f).toLong()
            }
            estimateTime > 0 -> {
                expandAppEstimateSize = (estimateTime * 0.05f).toLong()
            }
        }
    }

    /**
     * Lowers only receivedSize, clamped at zero; the repeat and non-repeat counters keep their
     * values.
     */
    @JvmStatic
    fun decreaseRepeatReceiveBytes(receiveBytes: Long) {
        receivedSize.set(max(receivedSize.get() - receiveBytes, 0L))
        Logger.i(
            TAG,
            "decreaseRepeatReceiveBytes - $receiveBytes, now mReceiveFileSize:$receivedSize"
        )
    }

    /**
     * Sums remainTime of entries of the given type in float and truncates the total to a long.
     * Example: while restoring, an untar entry of 9000 contributes 3000.
     */
    @JvmStatic
    fun sumRemainTimeByType(
        type: Int,
        inRemainTimeMap: ConcurrentHashMap<String, RemainTime>
    ): Long {
        var remainTime = 0.0f
        inRemainTimeMap.values.filter { it.type == type }.forEach {
            var remain = it.remainTime
            // untar case 6
            if (isRestoring && it.timeCase == 6) {
                remain /= TRANSFER_RESTORE_SEPARATE_FACTOR
            }
            remainTime += remain
        }
        return remainTime.toLong()
    }

    /**
     * Skips unset (negative) speeds and truncates each to whole bytes per second before adding
     * them.
     */
    @JvmStatic
    fun getWirelessAndMtpSpeedSum(): Float {
        var sum = 0L
        if (curWirelessSpeed > 0) {
            sum += curWirelessSpeed.toLong()
        }
        if (mtpSpeed > 0) {
            sum += mtpSpeed.toLong()
        }
        return sum.toFloat()
    }

    /**
     * Each bit of remainTimeFlag adds a term: 1 adds pending type 0 entries, 2 adds the byte-based
     * transfer estimate, 4 adds pending type 1 entries. Example: flag 3 gives type 0 plus
     * transfer, flag 4 gives only type 1.
     */
    @JvmStatic
    fun getEstimatedRemainTime(): Long {
        var estimateTime: Long = 0
        if ((remainTimeFlag and 1) == 1) {
            estimateTime += getRemainTimeByType(0)
        }
        if ((remainTimeFlag and 2) == 2) {
            estimateTime += getTransferRemainTime()
        }
        if ((remainTimeFlag and 4) == 4) {
            estimateTime += getRemainTimeByType(1)
        }
        return estimateTime
    }

    /**
     * Add receive bytes.
     * Start background transfer progress thread if not started yet.
     */
    @JvmStatic
    fun addReceiveBytes(bytes: Long, isRepeatFile: Boolean) {
        if (!started) {
            start()
        }

        // Repeated bytes still count toward progress through receivedSize; only non-repeated bytes
        // feed the speed samples.
        if (isRepeatFile) {
            repeatReceiveSize.addAndGet(bytes)
        } else {
            nonRepeatReceiveSize.addAndGet(bytes)
        }

        receivedSize.addAndGet(bytes)
    }

    /**
     * Registers type 0 and type 1 entries for each module type, records the size of each install
     * package found in appSizeMap, and sets largeAppDetected when a package passes
     * DebugFlags.isAllowed or there are 10 or more packages.
     */
    @JvmStatic
    fun loadRemainTimes(
        moduleTypeList: List<String>?,
        speedMap: Map<String, Int?>?,
        installPackages: List<String>?,
        appSizeMap: ConcurrentHashMap<String, Long>?
    ) {
        moduleTypeList?.asIterable()?.forEach { moduleType ->
            RemainTimeConfig
                .getModuleRemainTimeList(moduleType, 0, speedMap)
                .forEach { remainTime ->
                    addRemainTime(remainTime.key, remainTime)
                }

            RemainTimeConfig
                .getModuleRemainTimeList(moduleType, 1, speedMap)
                .forEach { remainTime ->
                    addRemainTime(remainTime.key, remainTime)
                }
        }

        if (appSizeMap != null && installPackages != null && installPackages.isNotEmpty()) {
            for (pkg in installPackages) {
                if (appSizeMap.containsKey(pkg)) {
                    initAppSizeMap[pkg] = appSizeMap[pkg]!!
                }
                if (DebugFlags.isAllowed(pkg) || installPackages.size >= 10) {
                    largeAppDetected = true
                }
            }
        }

        Logger.i(
            TAG,
            "load , mSupportTransferRestoreSeparate ${supportTransferRestoreSeparate}, packages:$installPackages, sizeMap:$appSizeMap"
        )
        // Per-app entries from RemainTimeConfig pass through addRemainTime, so keys already
        // present are ignored.
        if (!supportTransferRestoreSeparate && installPackages != null) {
            // 不支持分开传输和恢复时，加载应用的剩余时间
            installPackages.forEach { pkg ->
                RemainTimeConfig.getAppRemainTimeList(pkg).forEach { remainTime ->
                    addRemainTime(remainTime.key, remainTime)
                }
            }
        }
        // Restarts the clock last, so average speed and elapsed time count from the end of
        // loading.
        startTime = SystemClock.elapsedRealtime()
    }

    /**
     * Sums per package the APK size (main app beans only) plus the data sizes, adding up several
     * beans for the same package. Each package already in initAppSizeMap then has its old size
     * swapped for the new one in totalSize; unknown packages are only logged.
     */
    @JvmStatic
    fun recalculateAppDetailSize(detailBeans: List<AppSizeBean>?) {
        if (!detailBeans.isNullOrEmpty()) {
            val updatedSizeMap = mutableMapOf<String, Long>()
            detailBeans.forEach { appSizeBean ->
                var appSize = 0L
                // A bean without a package name matches no tracked app.
                val pkgName = appSizeBean.packageName ?: return@forEach
                if (appSizeBean.isMainApp) {
                    appSize += appSizeBean.apkSize
                }
                appSize += appSizeBean.androidDataSize + appSizeBean.dataDataSize + appSizeBean.sdcardExtendDataSize
                val size = updatedSizeMap[pkgName]
                if (size == null) {
                    updatedSizeMap[pkgName] = appSize
                } else {
                    updatedSizeMap[pkgName] = size + appSize
                }
                Logger.i(TAG, "recalculateAppDetailSize appSizeBean :$appSizeBean")
            }
            for (pkg in updatedSizeMap.keys) {
                if (initAppSizeMap.containsKey(pkg)) {
                    val lastAppSize: Long = initAppSizeMap[pkg]!!
                    initAppSizeMap[pkg] = updatedSizeMap[pkg]!!
                    val lastTotalSize = totalSize.get()
                    // Example: total 5000 MB, old app size 1000 MB, new 1200 MB gives 5200 MB.
                    val newTotalSize = lastTotalSize - lastAppSize + initAppSizeMap[pkg]!!
                    Logger.d(
                        TAG,
                        "recalculateAppDetailSize lastTotalSize:$lastTotalSize pkg:$pkg,lastAppSize $lastAppSize , now app size:${updatedSizeMap[pkg]}"
                    )
                    totalSize.set(newTotalSize)
                    Logger.d(
                        TAG,
                        " recalculateAppDetailSize , now totalSize change:$lastTotalSize -> ${totalSize.get()}"
                    )
                } else {
                    Logger.d(TAG, " recalculateAppDetailSize , not found package :$pkg")
                }
            }
            // Padding follows the adjusted total.
            if (largeAppDetected) {
                updateExpandAppEstimateSize(totalSize.get())
            }
        }
    }

    @JvmStatic
    fun reset() {
        Logger.i(TAG, "reset ")

        percentRunnable?.stop()
        // The interrupt wakes the thread from its sleep; the InterruptedException is caught by
        // runCatching, and the loop then ends because stop() has set stopped.
        transferThread?.interrupt()
        started = false
        receivedSize.set(0)
        totalSize.set(0)
        remainTimeMap.clear()
        allRemainTimeMap.clear()
        startTime = SystemClock.elapsedRealtime()
        // -1 has every bit set, so getEstimatedRemainTime includes all three terms until a flag is
        // set.
        remainTimeFlag = -1
        isRestoring = false
        largeAppDetected = false
        totalUntarPacketSize = 0
        untarAverageTimeUnit = 0f
        untarStartTime = 0L
        recentUntarTimeUnit = 0f
        largeAppInstallAverageTimeUnit = 0f
        lastLargeAppInstallTimeUnit = 0f
        lastSmallAppInstallTimeUnit = 0f
        smallAppInstallAverageTimeUnit = 0f
        lastPercent = 0f
        expandAppEstimateSize = 0L
        curWirelessSpeed = -1.0f
        mtpSpeed = -1.0f
        avgSpeed = 25.0f * MB
        maxEstimateTransferTime = 0
        relativeRemainTime = 0L
        lastCalculatedSize = 0L
        initAppSizeMap.clear()
        transferStartTimeMap.clear()
        statisticsAverageTimeUnitMap.clear()
        progressListener = null
    }

    /**
     * Ignores null or empty input, otherwise same as recalculateAppDetailSize.
     */
    @JvmStatic
    fun updateAppSizeDetail(detailBeans: List<AppSizeBean>?) {
        if (detailBeans == null || detailBeans.isEmpty()) {
            return
        }
        recalculateAppDetailSize(detailBeans)
    }

    /**
     * Classifies the app by the large-app threshold, computes ms per MB from the install time,
     * optionally folds it into that class's running average, then removes the app's pending entry
     * (case 2 large, case 1 small). Example: averages 100 then a sample of 60 give 80; a further
     * 40 gives 60.
     */
    @JvmStatic
    fun setApplicationInstallFinish(
        packageName: String?,
        appSize: Long,
        timeCost: Long,
        needUpdateAverage: Boolean
    ) {
        Logger.i(
            TAG,
            "setApplicationInstallFinish $packageName size:$appSize, $timeCost, newInstalled :$needUpdateAverage"
        )
        val largeAppThreshold: Long = RemainTimeConfig.getLargeAppThreshold()
        if (appSize > largeAppThreshold) {
            val timeUnit = timeCost / (appSize / MB)
            if (needUpdateAverage) {
                if (lastLargeAppInstallTimeUnit == 0f) {
                    lastLargeAppInstallTimeUnit = timeUnit
                    largeAppInstallAverageTimeUnit = timeUnit
                } else {
                    largeAppInstallAverageTimeUnit = (timeUnit + lastLargeAppInstallTimeUnit) / 2
                    lastLargeAppInstallTimeUnit = largeAppInstallAverageTimeUnit
                }
            }
            // large app case 2
            removeRemainTime(
                packageName,
                0,
                2,
                timeCost
            )
        } else if (appSize > 0) {
            val timeUnit = timeCost / (appSize / MB)
            if (needUpdateAverage) {
                if (lastSmallAppInstallTimeUnit == 0f) {
                    lastSmallAppInstallTimeUnit = timeUnit
                    smallAppInstallAverageTimeUnit = timeUnit
                } else {
                    smallAppInstallAverageTimeUnit = (lastSmallAppInstallTimeUnit + timeUnit) / 2
                    lastSmallAppInstallTimeUnit = smallAppInstallAverageTimeUnit
                }
            }
            // small app case 1
            removeRemainTime(
                packageName,
                0,
                1,
                timeCost
            )
        } else {
            // A size of 0 or less skips the averages, so it is never used as a divisor, but the
            // case 1 entry is still removed.
            Logger.i(
                TAG,
                "setApplicationInstallFinish size<=0 , check ! $packageName, size:$appSize, timeCost:$timeCost, $needUpdateAverage"
            )
            removeRemainTime(
                packageName,
                0,
                1,
                timeCost
            )
        }
    }

    /**
     * Removes only the pending copy; the original stays in allRemainTimeMap, so totals keep
     * counting finished work.
     */
    @JvmStatic
    fun removeRemainTime(
        packageName: String?,
        create: Int,
        remainTimeCase: Int,
        timeCost: Long
    ) {
        val remainTimeKey = RemainTimeConfig
            .getAppRemainTimeKey(packageName, create, remainTimeCase)

        val remainTime = removeFromRemainTimeMap(remainTimeKey)
        if (remainTime != null) {
            Logger.i(
                TAG,
                "remove success for :" + remainTime
            )
        }
    }

    /**
     * A cancelled module keeps its pending entry. For a finished message module of type 1, elapsed
     * time since setTypeStartTime divided by the item count becomes the per-item statistic.
     * Example: 30000 ms over 1500 items gives 20 ms per item.
     */
    @JvmStatic
    fun setCommonTypeFinish(moduleType: String, remainTimeType: Int, isCancel: Boolean) {
        Logger.i(
            TAG,
            "setCommonTypeFinish: $moduleType, remainTimeType :$remainTimeType, isCancel:$isCancel"
        )
        if (!isCancel) {
            val remainTimeKey =
                RemainTimeConfig.getModuleRemainTimeKey(moduleType, remainTimeType)
            val remainTime = removeFromRemainTimeMap(remainTimeKey)
            val allRemainTime = allRemainTimeMap[remainTimeKey]
            if (remainTimeType == 1 && ModuleTypeHelper.isMessageType(
                    moduleType
                )
                && remainTime != null && allRemainTime!!.count > 0
            ) {
                val transferStartTime = transferStartTimeMap[moduleType]
                if (transferStartTime != null) {
                    val transferTime = SystemClock.elapsedRealtime() - transferStartTime
                    statisticsAverageTimeUnitMap[moduleType] =
                        transferTime.toFloat() / allRemainTime.count
                }
            }
        }
    }

    /**
     * Only message module types are timed; others are ignored.
     */
    @JvmStatic
    fun setTypeStartTime(type: String) {
        val startTime = SystemClock.elapsedRealtime()
        if (ModuleTypeHelper.isMessageType(type)) {
            transferStartTimeMap[type] = startTime
        }
    }

    @JvmStatic
    fun setMtpSpeed(speed: Float) {
        Logger.i(TAG, "setMtpSpeed: " + speed)
        mtpSpeed = speed
    }

    /**
     * Removes every pending entry for the package; ConcurrentHashMap iterators allow removal while
     * iterating.
     */
    @JvmStatic
    fun setPackageFinish(packageName: String) {
        Logger.d(TAG, "setPackageFinish $packageName")
        synchronized(remainTimeMap) {
            for (remainTime in remainTimeMap.values) {
                if (remainTime.packageName == packageName) {
                    removeFromRemainTimeMap(remainTime.key)
                }
            }
        }
    }

    /**
     * Adds size-based entries for each bean first, then swaps the package sizes into totalSize.
     */
    @JvmStatic
    fun setPreviewAppSizeDetail(detailBeans: List<AppSizeBean>?) {
        Logger.i(TAG, "setPreviewAppSizeDetail $detailBeans")
        detailBeans?.forEach {
            val remainTimeList = RemainTimeConfig.getAppSizeRemainTimeList(it)
            if (remainTimeList.isNotEmpty()) {
                remainTimeList.forEach { remainTime ->
                    Logger.i(TAG, "setPreviewAppSizeDetail  addRemainTime :$remainTime")
                    addRemainTime(remainTime.key, remainTime)
                }
            }
        }
        recalculateAppDetailSize(detailBeans)
    }

    /**
     * Flag 4 marks the restore phase: entries of cases 6, 2 and 1 are rescaled with the measured
     * units (a unit of 0 is skipped), lastPercent is cleared, and only then is isRestoring set, so
     * restore progress starts from the rescaled sums.
     */
    @JvmStatic
    fun setRemainTimeFlag(flag: Int) {
        Logger.i(TAG, "setRemainTimeFlag $flag")
        remainTimeFlag = flag

        if (flag == 4) {
            totalUntarPacketSize = UnTarFileTaskManager.getInstance().getTotalBytes()
            Logger.i(
                TAG,
                "setRemainFlag to RESTORE, TotalUntarPacketSize:" + totalUntarPacketSize + ", mUntarAverageTimeUnit:" + untarAverageTimeUnit + " ms/M " +
                        ", mLargeAppInstallAverageTimeUnit:" + largeAppInstallAverageTimeUnit + " ms/M " +
                        " mSmallAppInstallAverageTimeUnit:" + smallAppInstallAverageTimeUnit + " ms/M"
            )

            // untar case 6, large app case 2, small app case 1
            recalculateTotalAndRemainTimeByRealSpeed(
                6,
                untarAverageTimeUnit
            )
            recalculateTotalAndRemainTimeByRealSpeed(
                2,
                largeAppInstallAverageTimeUnit
            )
            recalculateTotalAndRemainTimeByRealSpeed(
                1,
                smallAppInstallAverageTimeUnit
            )
            lastPercent = 0.0f
            isRestoring = true
        }
    }

    /**
     * A forced size replaces the total even when smaller and sets the cap only if none exists yet;
     * otherwise the total only grows. Example: forcing 10 GB at base speed 5 MB/s sets the cap to
     * 4,096,000 ms.
     */
    @JvmStatic
    fun setTotalSize(size: Long, forceUpdate: Boolean) {
        Logger.i(TAG, "setTotalSize  try set $size, forceUpdate:$forceUpdate")
        if (forceUpdate) {
            totalSize.set(size)
            if (largeAppDetected) {
                updateExpandAppEstimateSize(totalSize.get())
            }
            if (maxEstimateTransferTime == 0L) {
                maxEstimateTransferTime = (totalSize.get() / baseSpeed * 1000 * 2).toLong()
            }
            Logger.i(TAG, "setTotalSize to :$size")
        } else {
            if (size > totalSize.get()) {
                totalSize.set(size)
                if (largeAppDetected) {
                    updateExpandAppEstimateSize(size)
                }
                Logger.i(TAG, "setTotalSize to :$size")
            }
        }
    }

    /**
     * Always removes the pending entry; the untar average is updated only when the entry existed,
     * timeCost is positive and count exceeds 10. The unit is timeCost / (packet MB * 3). Example:
     * 300 MB in 9000 ms gives 9000 / 900 = 10 ms/M.
     */
    @JvmStatic
    fun setUntarTypeFinished(key: String, packetSize: Long, timeCost: Long, finishedSize: Long, count: Int) {
        val remainTime = removeFromRemainTimeMap(key)
        if (timeCost > 0 && count > 10) {
            if (remainTime != null) {
                untarFinishedSize.set(finishedSize)
                val timeUnit = timeCost / (packetSize / MB * 3)
                if (recentUntarTimeUnit == 0f) {
                    recentUntarTimeUnit = timeUnit
                    untarAverageTimeUnit = timeUnit
                } else {
                    untarAverageTimeUnit = (timeUnit + recentUntarTimeUnit) / 2
                    recentUntarTimeUnit = untarAverageTimeUnit
                }
                Logger.d(
                    TAG,
                    "setUntarTypeFinished " + key + " remove success ,mUntarAverageTimeUnit set to :" + untarAverageTimeUnit +
                            " ms/M , remainTarFileCount:" + UnTarFileTaskManager.getInstance() +
                            " untarQueueSize" + UnTarFileTaskManager.getInstance().queueSize
                )
            } else {
                Logger.e(TAG, "setUntarTypeFinished ,key not found :$key")
            }
        }
    }

    /**
     * false leaves baseSpeed as it was; the cap is recomputed whenever a total is known.
     */
    @JvmStatic
    fun setUse5G(isUse5G: Boolean) {
        if (isUse5G) {
            baseSpeed = 25f * MB
        }
        if (totalSize.get() > 0) {
            maxEstimateTransferTime = (totalSize.get() / baseSpeed * 1000 * 2).toLong()
        }
        Logger.i(
            TAG,
            "setUse5G :" + isUse5G + " totalSize:" + totalSize.get() + " mBaseSpeed:" + baseSpeed +
                    " mMaxEstimateTransferTime:" + maxEstimateTransferTime / 1000f
        )
    }

    /**
     * Updates the pending count under moduleType plus "_1" and raises the original count to the
     * largest total seen, which setCommonTypeFinish later divides by.
     */
    @JvmStatic
    fun setCommonTypeProgress(moduleType: String, current: Int, total: Int) {
        remainTimeMap[moduleType + "_1"]?.updateRemainCount(total - current)
        val allRemainTime = allRemainTimeMap[moduleType + "_1"]
        if (allRemainTime != null && total > allRemainTime.count) {
            allRemainTime.count = total.toFloat()
        }
    }

    /**
     * Sends each nonzero average as a statistics event. Module keys other than the five listed in
     * the when produce no event.
     */
    @JvmStatic
    fun uploadStatisticsData() {
        // Same map object, not a snapshot.
        val averageTimeUnitMap = statisticsAverageTimeUnitMap
        Logger.i(TAG, " uploadStatisticsData mStatisticsAverageTimeUnitMap $averageTimeUnitMap")
        if (largeAppInstallAverageTimeUnit != 0f) {
            val params: MutableMap<String, String> = LinkedHashMap()
            params["time_unit"] = "" + largeAppInstallAverageTimeUnit
            params["app_threshold"] = "" + RemainTimeConfig.getLargeAppThreshold()
            StatisticsHelper.onCommonEvent(
                BackupRestoreApplication.getAppContext(),
                "large_app_install_time_unit",
                params
            )
            Logger.i(
                TAG,
                " uploadStatisticsData mLargeAppInstallAverageTimeUnit $largeAppInstallAverageTimeUnit ms/M"
            )
        }
        if (smallAppInstallAverageTimeUnit != 0f) {
            val params: MutableMap<String, String> = LinkedHashMap()
            params["time_unit"] = "" + smallAppInstallAverageTimeUnit
            params["app_threshold"] = "" + RemainTimeConfig.getLargeAppThreshold()
            StatisticsHelper.onCommonEvent(
                BackupRestoreApplication.getAppContext(),
                "small_app_install_time_unit",
                params
            )
            Logger.i(
                TAG,
                " uploadStatisticsData mSmallAppInstallAverageTimeUnit $smallAppInstallAverageTimeUnit ms/M"
            )
        }
        if (untarAverageTimeUnit != 0f) {
            val params: MutableMap<String, String> = LinkedHashMap()
            params["time_unit"] = "" + untarAverageTimeUnit
            StatisticsHelper.onCommonEvent(
                BackupRestoreApplication.getAppContext(),
                "untar_speed_time_unit",
                params
            )
            Logger.i(TAG, " uploadStatisticsData mUntarAverageTimeUnit $untarAverageTimeUnit ms/M")
        }
        for (key in averageTimeUnitMap.keys) {
            val params: MutableMap<String, String> = LinkedHashMap()
            Logger.d(TAG, " uploadStatisticsData " + key + ", " + statisticsAverageTimeUnitMap[key])
            params["time_unit"] = "" + statisticsAverageTimeUnitMap[key]
            when (key) {
                "1" -> StatisticsHelper.onCommonEvent(
                    BackupRestoreApplication.getAppContext(),
                    "cantact_restore_time_unit",
                    params
                )
                "2" -> StatisticsHelper.onCommonEvent(
                    BackupRestoreApplication.getAppContext(),
                    "sms_restore_time_unit",
                    params
                )
                "4" -> StatisticsHelper.onCommonEvent(
                    BackupRestoreApplication.getAppContext(),
                    "mms_restore_time_unit",
                    params
                )
                "272" -> StatisticsHelper.onCommonEvent(
                    BackupRestoreApplication.getAppContext(),
                    "callrecord_restore_time_unit",
                    params
                )
                "8" -> StatisticsHelper.onCommonEvent(
                    BackupRestoreApplication.getAppContext(),
                    "calendar_restore_time_unit",
                    params
                )
            }
        }
    }

    /**
     * Ignores units of 0 or less. Writes the unit into every entry of the case in both maps,
     * reading remainTime before and after so the log shows the effect; the four sums are only
     * logged.
     */
    @VisibleForTesting
    fun recalculateTotalAndRemainTimeByRealSpeed(
        timeCase: Int,
        averageTimeUnit: Float
    ) {
        if (averageTimeUnit <= 0) {
            return
        }
        var beforeTotalTime = 0L
        var afterTotalTime = 0L
        var beforeRemainTime = 0L
        var afterRemainTime = 0L

        allRemainTimeMap.values.forEach {
            if (it.timeCase == timeCase) {
                beforeTotalTime += it.remainTime.toLong()
                it.timeUnit = averageTimeUnit
                afterTotalTime += it.remainTime.toLong()
            }
        }
        remainTimeMap.values.forEach {
            if (it.timeCase == timeCase) {
                beforeRemainTime += it.remainTime.toLong()
                it.timeUnit = averageTimeUnit
                afterRemainTime += it.remainTime.toLong()
            }
        }
        Logger.i(
            TAG,
            "recalculateTotalAndRemainTimeByRealSpeed " +
                    " timeCase:" + timeCase + ", averageUnit:" + averageTimeUnit + "ms/M, " +
                    " beforeTotal:" + beforeTotalTime / 1000f + "s , beforeRemain:" + beforeRemainTime / 1000f + "s " +
                    ", afterTotal:" + afterTotalTime / 1000f +
                    "s , afterRemain:" + afterRemainTime / 1000f + "s"
        )
    }

    /**
     * Synchronized with a volatile flag, so concurrent callers start one thread. Outside restore
     * it clears isRestoring, anchors the countdown at startTime, recomputes the cap and starts a
     * new PercentRunnable thread.
     */
    @Synchronized
    fun start() {
        if (!started) {
            // 非恢复阶段启动时重置恢复状态
            if (remainTimeFlag != 4) {
                isRestoring = false
            }
            transferThread?.interrupt()

            started = true
            relativeRemainTime = startTime
            maxEstimateTransferTime = (totalSize.get() / baseSpeed * 1000 * 2).toLong()
            percentRunnable = PercentRunnable()
            Logger.i(
                TAG,
                "start, AllRemainTimeMap:" + allRemainTimeMap + " TotalSize:" + totalSize + " startTime:" + startTime +
                        " ,mMaxEstimateTransferTime:" + (maxEstimateTransferTime / 1000f) + " s"
            )

            transferThread = Thread(percentRunnable).apply {
                start()
            }
        } else {
            Logger.w(TAG, "start  , already started !  return")
        }
    }

    /**
     * Remaining bytes divided by avgSpeed give whole seconds, then milliseconds, capped by
     * maxEstimateTransferTime when set. Example: 500 MB left at 25 MB/s gives 20 s, so 20000 ms.
     */
    fun getTransferRemainTime(): Long {
        val remainTime = totalSize.get() - receivedSize.get()
        var estimateTime: Long = 0
        if (remainTime > 0 && avgSpeed > 0) {
            estimateTime = (remainTime / avgSpeed).toLong()
        }
        val estimateTimeMilli = estimateTime * 1000

        val remainTimeResult: Long = if (maxEstimateTransferTime > 0) {
            min(maxEstimateTransferTime, estimateTimeMilli)
        } else {
            estimateTimeMilli
        }
        return remainTimeResult
    }

    /**
     * Receives remaining time in ms and progress as a fraction.
     */
    interface ProgressListener {
        fun onProgress(remainTime: Long, progressF: Float)
    }

    /**
     * Runs on transferThread, recomputing progress every 500 ms until stopped.
     */
    class PercentRunnable : Runnable {
        @Volatile
        var stopped = false

        /**
         * Remaining time is pending type 1 time plus expandSize, floored at 59 s for display,
         * while progress is 1 minus that over the type 1 total and never below lastPercent.
         * Example: 30 s left of 120 s gives 0.75. A negative ratio, as when expandSize pushes the
         * target above the total, is raised to lastPercent.
         */
        private fun calculateRestoreProgress() {
            if (stopped) {
                return
            }
            val targetRemainTime = sumRemainTimeByType(1, remainTimeMap) + expandSize
            currentRemainTime = max(TIME_END_MARGIN, targetRemainTime)
            val totalTime = sumRemainTimeByType(
                1,
                allRemainTimeMap
            )
            val percent = 1 - targetRemainTime.toFloat() / totalTime
            // 防止1-NAN=NAN，导致的进度变为0
            var progressF = if (percent.isNaN()) 0.0f else percent
            // 防止进度回退
            progressF = max(progressF, lastPercent)
            if (progressListener != null) {
                Logger.i(
                    TAG,
                    "calculateRestoreTimeAndProgress remain:" + currentRemainTime / 1000f + "s" +
                            ", totalTime:" + totalTime / 1000f + " s" + ", targetRemainTime:" + targetRemainTime / 1000f +
                            " s percent:" + progressF
                )

                progressListener!!.onProgress(currentRemainTime, progressF)
                lastPercent = progressF
            }
        }

        /**
         * Counts down from the latest estimate: a changed estimate restarts the clock, otherwise
         * elapsed time is subtracted. Example: 120000 ms estimated at t=1000 reads 90000 at
         * t=31000. Then it reports byte progress and updates the average and wireless speeds.
         */
        private fun calculateTransferProgress() {
            if (stopped) {
                return
            }
            val now = SystemClock.elapsedRealtime()
            val estimatedRemainTime = getEstimatedRemainTime()
            if (lastCalculatedSize != estimatedRemainTime) {
                relativeRemainTime = now
                lastCalculatedSize = estimatedRemainTime
            }
            var targetRemainTime = relativeRemainTime + lastCalculatedSize - now
            // Positive results are floored at 59 s; 0 or less reports 0.
            targetRemainTime = if (targetRemainTime > 0) {
                // 剩余时间不低于 TIME_END_MARGIN
                max(TIME_END_MARGIN, targetRemainTime)
            } else {
                Logger.w(
                    TAG,
                    "remainTime <= 0 , check! mMaxEstimateTransferTime: $maxEstimateTransferTime, mCurrentRemainTime:${currentRemainTime}, mRelativeRemainTime:$relativeRemainTime,now:${now}"
                )
                0
            }
            currentRemainTime = targetRemainTime
            // Shadows the field; includes the padding so progress stays below 1 until the padding
            // is received.
            val totalSize = totalSize.get() + expandAppEstimateSize
            val currentReceivedSize = receivedSize.get()
            val nonRepeatReceiveSize = nonRepeatReceiveSize.get()
            if (totalSize > 0) {
                var progressF = currentReceivedSize.toFloat() / totalSize
                if (progressF > 1) {
                    progressF = 1.0f
                }
                if (progressListener != null) {
                    if (progressF < lastPercent) {
                        progressF = lastPercent
                    }
                    progressListener!!.onProgress(currentRemainTime, progressF)
                    // If restore began meanwhile, lastPercent stays at the 0 set by
                    // setRemainTimeFlag.
                    if (!isRestoring) {
                        lastPercent = progressF
                    }
                    percent = progressF
                }
            }

            // Milliseconds since the last speed sample.
            val min: Long = now - lastSampleTime
            val totalTimeElapsed: Long = now - startTime
            val dataReceived: Float = (nonRepeatReceiveSize - lastReceivedSize.get()).toFloat()

            // First-call setup of the sample baseline, done after the deltas above were computed.
            if (lastReceivedSize.get() == 0L) {
                lastReceivedSize.set(nonRepeatReceiveSize)
            }
            if (lastSampleTime == 0L) {
                lastSampleTime = now
            }

            // Average speed is cumulative received bytes over total elapsed time, in bytes per
            // second. Example: 600 MB in 30 s gives 20 MB/s. A zero result keeps the previous
            // value.
            if (currentReceivedSize > 0 && totalTimeElapsed > 0) {
                val newAvgSpeed = currentReceivedSize * 1000 / totalTimeElapsed
                if (newAvgSpeed != 0L) {
                    avgSpeed = newAvgSpeed.toFloat()
                }
                // Samples wireless speed on the first pass or once at least 4 s have passed, from
                // non-repeated bytes only.
                if (curWirelessSpeed == -1.0f || min >= 4000) {
                    val speed = abs(1000L * dataReceived / min)
                    lastReceivedSize.set(nonRepeatReceiveSize)
                    lastSampleTime = SystemClock.elapsedRealtime()

                    curWirelessSpeed = speed

                    WifiStatisticsManager.addSpeedRecord(dataReceived.toLong(), speed)
                }
            }

            Logger.i(
                TAG,
                "calculateTransferTimeAndProgress: " +
                        currentRemainTime / 1000 +
                        " s " +
                        ", received: " +
                        receivedSize.get() +
                        ", totalSize: " +
                        RemainTimeManager.totalSize.get() +
                        ", percent:" +
                        percent +
                        " , avgSpeed:" +
                        (avgSpeed / (1024 * 1024)) +
                        " M/s curWirelessSpeed:" +
                        (curWirelessSpeed / (1024 * 1024)) +
                        " M/s expandAppEstimateSize:" +
                        expandAppEstimateSize
            )
        }

        /**
         * Sleeps before each calculation; exceptions are logged and the loop continues, so only
         * stop() ends it.
         */
        override fun run() {
            while (!stopped) {
                runCatching {
                    Thread.sleep(500L)
                    if (!isRestoring) {
                        calculateTransferProgress()
                    } else {
                        calculateRestoreProgress()
                    }
                }.onFailure { err ->
                    Logger.w(
                        TAG, "PercentRunnable run , Exception :${err.message}"
                    )
                }
            }
        }

        /**
         * Volatile write seen by the loop; the current iteration finishes first.
         */
        fun stop() {
            stopped = true
        }
    }

    /**
     * Sums only pending copies, so finished work is excluded.
     */
    @JvmStatic
    fun getRemainTimeByType(type: Int): Long {
        return sumRemainTimeByType(type, remainTimeMap)
    }

    /**
     * Removes only from remainTimeMap and returns the removed copy, or null if the key was absent.
     */
    @Suppress("UNCHECKED_CAST")
    fun removeFromRemainTimeMap(key: String?): RemainTime? {
        val remainTime = (remainTimeMap as MutableMap<String?, RemainTime>).remove(key)
        return remainTime
    }

    /**
     * Added to the pending type 1 time in restore progress.
     */
    @JvmStatic
    fun setExpandSize(size: Long) {
        expandSize = size
    }

    @JvmStatic
    fun getAvgSpeed(): Float {
        return avgSpeed
    }

    /**
     * Milliseconds since startTime was last set.
     */
    @JvmStatic
    fun getTransferElapsedTime(): Long {
        return SystemClock.elapsedRealtime() - startTime
    }

    @JvmStatic
    fun getMtpSpeed(): Float {
        return mtpSpeed
    }

    @JvmStatic
    fun getCurWirelessSpeed(): Float {
        return curWirelessSpeed
    }

    @JvmStatic
    fun isRestoring(): Boolean {
        return isRestoring
    }

    /**
     * Progress is reported only while a listener is set; in restore, lastPercent advances only
     * then.
     */
    @JvmStatic
    fun setProgressListener(listener: ProgressListener?) {
        progressListener = listener
    }

    /**
     * Read by loadRemainTimes; set it before loading.
     */
    @JvmStatic
    fun setSupportTransferRestoreSeparate(isSupport: Boolean) {
        supportTransferRestoreSeparate = isSupport
    }

    @JvmStatic
    fun setTimeRule(timeRule: TimeRule?) {
        RemainTimeConfig.setTimeRule(timeRule)
    }
}
