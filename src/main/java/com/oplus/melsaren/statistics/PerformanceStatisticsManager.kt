/*
 * Samples device and transfer performance during a backup/restore session and uploads it as
 * statistics. startCollecting launches one coroutine that ticks every five seconds. On each tick
 * it derives per-UID transfer speed from the traffic maps on the old phone, every twelfth tick
 * records charge, temperature, speed, progress and fold state, and every 120th tick uploads a
 * periodic batch. Two PerformanceData buffers share each recording: tempPerformanceData is emptied
 * after every periodic upload, while performanceData accumulates until finishUploadPerformanceData
 * sends it once and stop resets the object's state. Other threads feed progress, UID traffic,
 * plugin events and the message sender through the setters.
 */
package com.oplus.melsaren.statistics

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.annotation.VisibleForTesting
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.annotations.SerializedName
import app.backup.util.StatisticsHelper
import app.json.JsonUtils
import app.log.Logger
import app.remaintime.RemainTimeManager
import app.ui.FoldingModeObserver
import com.oplus.backuprestore.common.utils.SecureUtils
import com.oplus.backuprestore.compat.temperature.TemperatureMonitorCompat
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.msg.MessageFactory
import melsaren.statistics.LoadError
import melsaren.send.BaseSendProcessor
import com.oplus.melsaren.utils.StatisticsUtils
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque

object PerformanceStatisticsManager {

    private const val TAG = "PerformanceStatistics"

    /**
     * Tick length in seconds; it is used both for the coroutine delay and as the divisor when
     * bytes are turned into per-second speed.
     */
    private const val SAMPLE_INTERVAL_TIME = 5

    /**
     * Upload period in seconds; divided by SAMPLE_INTERVAL_TIME it gives 600 / 5 = 120 ticks
     * between periodic uploads.
     */
    private const val UPLOAD_INTERVAL_TIME = 10 * 60

    /**
     * Sentinel temperature compared for exact equality with the proxy's reading to count failed
     * reads.
     */
    private const val ERROR_TEMPERATURE = -273.0f

    private const val MAX_TEMPERATURE_ERROR_COUNT = 3

    private const val MAX_TEMPERATURE = 41.0f

    /**
     * Insertion-ordered map from package name to its position in the list last registered; cleared
     * by resetState.
     */
    private val pkgIndexMap: MutableMap<String, Int>? by lazy { LinkedHashMap<String, Int>() }

    /**
     * 采集器是否已启动
     */
    private var collectorStarted = false

    /**
     * 定时采集任务
     */
    private var collectorJob: Job? = null

    /**
     * 是否已发送设备过热的广播
     */
    private var overheatBroadcastSent = false

    /**
     * 折叠屏是否展开
     */
    private var unfoldStatus = 0

    /**
     * 发送方目前进度
     */
    private var progress = 0

    /**
     * 是否为新机
     * true : 采集可用内存，单位MB
     * false : 采集网络传输速度
     */
    private var isNewPhone = false

    /**
     * 定时器计数
     */
    private var counter = 0

    /**
     *每次采集的数据存储在当前设备的记录对象中
     */
    private var tempPerformanceData = PerformanceData()

    /**
     * Scope used when startCollecting is called without one.
     */
    private val defaultScope = CoroutineScope(CoroutineName("performance"))

    /**
     * UID统计数据临时存储 上次的流量数据
     */
    private var lastUidTraffic: MutableMap<Int, Long> = ConcurrentHashMap()

    /**
     * UID统计数据临时存储 当前的流量数据
     */
    private var uidTraffic: MutableMap<Int, Long> = ConcurrentHashMap()

    /**
     * Old-phone speed samples joined by "#"; emptied on each periodic upload.
     */
    private val speedSampleBuilder = StringBuilder()

    private val pluginEvents = ConcurrentLinkedDeque<LoadError>()

    private val progressLog = StringBuilder()

    /**
     * 旧机提供数据，用于发送消息
     */
    private var messageSender: BaseSendProcessor? = null

    /**
     * 各UID速度之和
     */
    private var totalSpeed = 0

    /**
     * Consecutive failed temperature reads; any valid reading sets it back to zero.
     */
    private var temperatureErrorCount = 0

    /**
     * 完整的性能统计数据。 在 [finishUploadPerformanceData] 方法中使用
     */
    private var performanceData = PerformanceData()

    @JvmStatic
    fun registerPkgIndexes(pkgList: List<String>) {
        // An empty list leaves the existing indexes untouched; a package listed twice keeps its
        // last position.
        if (pkgList.isNotEmpty()) {
            for (i in pkgList.indices) {
                pkgIndexMap?.put(pkgList[i], i)
            }
        }
    }

    @JvmStatic
    fun getAppLabel(inputString: String): String {
        // For a registered list ["a", "b"], "b" becomes "App(1)"; unregistered names are masked
        // instead, or become "" when masking yields null.
        return if (pkgIndexMap?.containsKey(inputString) == true) {
            val index = pkgIndexMap?.get(inputString)
            "App($index)"
        } else {
            SecureUtils.maskPkg(inputString) ?: ""
        }
    }

    @JvmStatic
    fun setProgress(progress: Int) {
        // Besides storing the value, each call appends it with a "-" separator to progressLog.
        progressLog.append(progress).append("-")
        this.progress = progress
    }

    @JvmStatic
    fun accumulateUidTraffic(uid: Int, uidTransferData: Long) {
        // Only UIDs already present, for example after resetUidTraffic, are counted; traffic for
        // an unknown UID is dropped rather than inserted.
        val getUidTraffic = uidTraffic[uid]
        if (getUidTraffic != null) {
            uidTraffic[uid] = (getUidTraffic + uidTransferData)
        }
    }

    @JvmStatic
    fun resetUidTraffic(uid: Int) {
        // Zeroing both maps registers the UID so that accumulateUidTraffic adds to it and the next
        // tick computes its speed from zero.
        uidTraffic[uid] = 0
        lastUidTraffic[uid] = 0
    }

    @VisibleForTesting
    fun uploadPeriodicData() {
        Logger.d(TAG, "uploadPerformanceDataPeriodic")
        val map = mutableMapOf<String, String>()
        map["counter"] = counter.toString()
        // Events are joined as "info#info#" and the deque is then cleared, so each event goes into
        // one upload.
        val length = pluginEvents.size
        if (length > 0) {
            val sb = StringBuilder()
            for (event in pluginEvents) {
                sb.append(event.getEventInfo()).append("#")
            }
            pluginEvents.clear()
            map["plugin_events"] = sb.toString()
        }
        // Serialises the short-term buffer, which holds only the recordings made since the
        // previous upload.
        map["performance"] = JsonUtils.toJson2(tempPerformanceData)
        // Speed samples exist only on the old phone, so only that side sends and clears them.
        if (!isNewPhone) {
            map["speed_sample"] = speedSampleBuilder.toString()
            speedSampleBuilder.clear()
        }
        map.forEach { (k, v) ->
            Logger.d(TAG, "$k=$v")
        }
        if (isNewPhone) {
            StatisticsUtils.uploadInfoMap("new_phone_performance_sampling_map", map)
        } else {
            // The old phone also sends the whole map to its peer as command 1063 whenever a
            // message sender is set.
            StatisticsUtils.uploadInfoMap("old_phone_performance_sampling_map", map)
            //老机端发送性能数据
            messageSender?.sendMessage(MessageFactory.INSTANCE.createStringCommand(1063, map.toString()))
        }
        // Clearing after the upload keeps each periodic batch limited to its own window.
        tempPerformanceData.clear()
        Logger.d(TAG, "uploadPerformanceDataPeriodic end")
    }

    //性能数据采集
    @Synchronized
    fun collectPerformanceData(uploadNow: Boolean) {
        // 充电中
        try {
            // Both the timer loop and finishUploadPerformanceData call this; the object lock keeps
            // their appends from interleaving.
            val charging = isCharging()

            // 温度
            val getTemperature = TemperatureMonitorCompat.getProxy().getTemperature()
            // A failed read is still recorded as -273.00 up to three times in a row; from the
            // fourth consecutive failure the method returns without recording.
            if (getTemperature == ERROR_TEMPERATURE) {
                temperatureErrorCount++
                if (temperatureErrorCount > MAX_TEMPERATURE_ERROR_COUNT) {
                    Logger.d(TAG, "collectPerformanceData, " +
                        "the returned temperature has reached the error threshold")
                    return
                }
            } else {
                temperatureErrorCount = 0
            }

            // 过热
            if(isNewPhone && !overheatBroadcastSent && !uploadNow && getTemperature > MAX_TEMPERATURE){
                // Sent at most once per session, only on the new phone, only from timer samples
                // and only when the temperature exceeds 41.0.
                val intent = Intent("com.oplus.melsaren.action_prompt_device_overheating")
                LocalBroadcastManager.getInstance(BackupRestoreApplication.getGlobalContext())
                    .sendBroadcast(intent)
                overheatBroadcastSent = true
                Logger.d(TAG, "collectPerformanceData, has sent device overheating broadcast")
            }

            // Computed on both sides but recorded only on the new phone; the old phone records the
            // UID speed total from the last tick.
            val cSpeed = getAvailableMemoryMb()
            val mDeviceInfo = String.format(Locale.US, "%.2f", getTemperature)
            val cSpeedString = String.format(Locale.US, "%.2f", cSpeed)
            val speedInfo = if (isNewPhone) {
                cSpeedString
            } else {
                totalSpeed.toString()
            }
            // The same values go to both buffers so that the periodic and final uploads see
            // identical readings.
            appendPerformanceData(performanceData, charging, mDeviceInfo, progress, speedInfo, FoldingModeObserver.isFolded())

            appendPerformanceData(tempPerformanceData, charging, mDeviceInfo, progress, speedInfo, FoldingModeObserver.isFolded())

            Logger.d(
                TAG,
                ("collectPerformanceData isCharging:$charging , temperature:$getTemperature , speed:$cSpeedString unfold:${FoldingModeObserver.isFolded()} progress:$progress")
            )
        } catch (e: Exception) {
            // Any failure in a reading skips the whole sample, so the buffers never get a partial
            // row.
            Logger.e(TAG, "collectPerformanceData, error: ${e.message}")
        }
    }

    @VisibleForTesting
    fun appendPerformanceData(
        performanceData: PerformanceData,
        charging: Boolean,
        temperature: String,
        progress: Int,
        speed: String,
        unfold: Boolean
    ) {
        // Each field appends its value and a "-" separator, so two samples give for example
        // "true-false-" and "35.10-36.20-".
        performanceData.getChargeInfo().append(charging).append("-")
        performanceData.getTemperatureInfo().append(temperature).append("-")
        performanceData.getSpeedInfo().append(speed).append("-")
        performanceData.getProgressInfo().append(progress).append("-")
        performanceData.getUnfoldInfo().append(unfold).append("-")
    }

    fun isCharging(): Boolean {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver only returns the current sticky battery intent and does not
        // subscribe to updates.
        val batteryStatus: Intent? =
            BackupRestoreApplication.getGlobalContext().registerReceiver(null, ifilter)
        // Without a battery intent the status is 1, which is neither charging nor full, so the
        // result is false.
        val status: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: 1
        val isCharging: Boolean =
            status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        return isCharging
    }

    //启动定时采集的方法
    fun startCollecting(isNewPhone: Boolean, scope: CoroutineScope = defaultScope) {
        // Guards against a second loop; the flag is cleared only by resetState.
        if (collectorStarted) {
            Logger.d(TAG, "startCollector is registered!")
            return
        }
        this.isNewPhone = isNewPhone
        Logger.d(TAG, "startCollector isNewPhone: $isNewPhone")
        collectorStarted = true
        // The loop runs on Dispatchers.Default, while setters such as accumulateUidTraffic may run
        // on other threads. The UID traffic maps are concurrent; the builders here are plain.
        collectorJob = scope.launch(Dispatchers.Default) {
            Logger.d(TAG, "startCollectSpeed ")
            // Leaves before the first delay if the scope or the job was already cancelled.
            if (!scope.isActive) {
                Logger.d(TAG, "scope is cancel or job isCancelled , return ")
                return@launch
            }
            if (collectorJob?.isCancelled == true) {
                Logger.d(TAG, "scope is cancel or job isCancelled , return ")
                return@launch
            }
            // The first tick comes one interval after start, so the first speed delta covers a
            // full five seconds.
            delay(SAMPLE_INTERVAL_TIME * 1000L)
            while (true) {
                val sample = StringBuilder()
                var totalSpeed = 0
                // Speed is derived only on the old phone and only once some UID has been
                // registered.
                if (!this@PerformanceStatisticsManager.isNewPhone && uidTraffic.isNotEmpty()) {
                    // 计算平均速度 单位m/s
                    sample.append("($counter)")
                    uidTraffic.entries.forEach {
                        val lastUidTraffic = lastUidTraffic[it.key]
                        if (lastUidTraffic != null) {
                            // 跟上一次取的流量数据相减，然后除以时间
                            val calSpeed = (it.value - lastUidTraffic) / (1L shl 20) / SAMPLE_INTERVAL_TIME
                            sample.append("-$calSpeed")
                            totalSpeed += calSpeed.toInt()
                        }
                        // 记录采集数据，用于下次计算
                        this@PerformanceStatisticsManager.lastUidTraffic[it.key] = it.value
                    }
                    // Sample format is "(counter)-speed...-total-unfoldStatus", for example
                    // "(6)-10-4-14-0".
                    sample.append("-$totalSpeed")
                    sample.append("-$unfoldStatus")
                    // Stores the local total in the field read by collectPerformanceData as the
                    // old phone's speed.
                    setTotalSpeed(totalSpeed)
                }
                // Checked before the increment, so samples are kept at counts 0, 6, 12 and so on,
                // once every 30 seconds.
                if (counter % 6 == 0) {
                    if (sample.isNotBlank()) {
                        speedSampleBuilder.append(sample).append("#")
                    }
                }
                setCounter(counter + 1)
                // Checked after the increment, so the first recording happens on the twelfth tick,
                // 60 seconds after start.
                if (counter % 12 == 0) {
                    collectPerformanceData(false)
                }
                // Every 120 ticks, ten minutes, the periodic batch is uploaded.
                if (counter % (UPLOAD_INTERVAL_TIME / SAMPLE_INTERVAL_TIME) == 0) {
                    uploadPeriodicData()
                }

                // Cancellation is checked again after each tick; delay also throws when the job is
                // cancelled.
                if (!scope.isActive) {
                    Logger.d(TAG, "scope is cancel or job isCancelled , return ")
                    return@launch
                }

                if (collectorJob?.isCancelled == true) {
                    Logger.d(TAG, "scope is cancel or job isCancelled , return ")
                    return@launch
                }

                delay(SAMPLE_INTERVAL_TIME * 1000L)
            }
        }
    }



    /**
     * 采集并上传最后的性能数据，然后停止收集
     */
    @JvmStatic
    @Synchronized
    fun finishUploadPerformanceData() {
        Logger.d(TAG, "endUpLoadPerformanceData")
        // Records one last sample, with the overheat broadcast suppressed, and flushes the
        // periodic buffer before the totals are sent.
        collectPerformanceData(true)
        uploadPeriodicData()
        // 性能数据 最后一次上报性能数据
        if (performanceData.hasData()) {
            // Only charge, temperature, speed and progress are uploaded here; the fold history is
            // not.
            val map: MutableMap<String, String> = HashMap()
            map["charge_status"] = performanceData.getChargeInfo().toString()
            map["temperature_status"] = performanceData.getTemperatureInfo().toString()
            map["speed_status"] = performanceData.getSpeedInfo().toString()
            map["progress_status"] = performanceData.getProgressInfo().toString()
            // 结束时候上传
            StatisticsHelper.upload(
                BackupRestoreApplication.getGlobalContext(),
                "performance_type",
                map
            )
        }
        // Stopping afterwards cancels the loop and clears the buffers so that a later session
        // starts fresh.
        stop()
    }

    /**
     * 停止收集
     */
    @JvmStatic
    fun stop() {
        Logger.d(TAG, "stop")
        // Cancelling takes effect at the loop's next suspension or cancellation check, so a tick
        // already running still completes.
        collectorJob?.cancel()
        resetState()
    }

    /**
     * 重置状态
     */
    fun resetState() {
        // The UID traffic maps, plugin events, progress, unfold status and phone type are not
        // touched here.
        Logger.d(TAG, "reset")
        performanceData.clear()
        tempPerformanceData.clear()
        collectorJob?.cancel()
        temperatureErrorCount = 0
        collectorStarted = false
        overheatBroadcastSent = false
        counter = 0
        speedSampleBuilder.clear()
        // Labels for packages registered before the reset are masked names afterwards until the
        // list is registered again.
        pkgIndexMap?.clear()
        messageSender = null
    }

    fun getAvailableMemoryMb(): Float {
        // Returns 0 while restoring; otherwise the wireless and MTP speed sum is divided by 2^20
        // and truncated to a whole number before the float conversion.
        return if (RemainTimeManager.isRestoring()) {
            0.0f
        } else {
            (RemainTimeManager.getWirelessAndMtpSpeedSum() / (1L shl 20)).toFloat()
        }
    }

    @JvmStatic
    fun addPluginEvent(uploadPluginEvent: LoadError) {
        // Queued events wait for the next periodic upload.
        pluginEvents.add(uploadPluginEvent)
    }


    @JvmStatic
    fun setUnfoldStatus(unfoldStatus: Int) {
        // Used only in the old-phone speed samples; recorded samples take the fold state from
        // FoldingModeObserver.
        this.unfoldStatus = unfoldStatus
    }

    @JvmStatic
    fun setMessageSender(p: BaseSendProcessor) {
        // Only the old phone uses it, to forward each periodic map; resetState drops it.
        messageSender = p
    }

    @JvmStatic
    fun setTotalSpeed(totalSpeed: Int) {
        // Read by the next collectPerformanceData call on the old phone.
        this.totalSpeed = totalSpeed
    }

    fun setCounter(counter: Int) {
        // The loop's modulo checks depend on this count, and resetState sets it back to zero.
        this.counter = counter
    }

    /**
     * Five parallel "-"-separated histories whose Gson field names come from SerializedName; the
     * getters return the live builders, so callers append to them directly.
     */
    data class PerformanceData constructor(
        @SerializedName("isCharge") private var isCharge: StringBuilder = StringBuilder(),
        @SerializedName("temperature") private var temperature: StringBuilder = StringBuilder(),
        @SerializedName("speed") private var speed: StringBuilder = StringBuilder(),
        @SerializedName("progress") private var progress: StringBuilder = StringBuilder(),
        @SerializedName("isUnfold") private var isUnfold: StringBuilder = StringBuilder()
    ) {
        fun clear() {
            isCharge.clear()
            temperature.clear()
            speed.clear()
            progress.clear()
            isUnfold.clear()
        }

        fun getProgressInfo(): StringBuilder {
            return progress
        }

        fun getSpeedInfo(): StringBuilder {
            return speed
        }

        fun getTemperatureInfo(): StringBuilder {
            return temperature
        }

        fun getChargeInfo(): StringBuilder {
            return isCharge
        }

        /**
         * Only charge and speed are checked; since every recording appends to all five fields,
         * either is enough to show that a sample exists.
         */
        fun hasData(): Boolean {
            return isCharge.isNotEmpty() || speed.isNotEmpty()
        }

        fun getUnfoldInfo(): StringBuilder {
            return isUnfold
        }
    }

}
