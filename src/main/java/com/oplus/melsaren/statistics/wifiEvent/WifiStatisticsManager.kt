/*
 * Collects one Wi-Fi transfer's statistics in the shared WifiEvent and signals each change through
 * a content-URI notification on WifiStatisticsProvider. registerReceiver enables the provider and
 * waits for a package-changed broadcast that names it, then runs again to start the event; if the
 * provider is already enabled, it starts the event directly. recordTransfer and recordProgress add
 * size and speed samples, and notifyEventChange delays its notification so that a burst of calls
 * produces one. notifyEventFinish stamps the end time, zeroes the counters and notifies. The
 * methods further down are aliases that forward to these.
 */
package com.oplus.melsaren.statistics.wifiEvent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.utils.TaskExecutorManager
import app.log.Logger
import app.backup.util2.VersionUtils
import java.util.Date
import java.util.TimerTask
import kotlin.math.max

/**
 * Wi-Fi transfer event statistics manager.
 */
object WifiStatisticsManager {
    private const val TAG = "WifiStatisticsManager"

    /**
     * Threshold in milliseconds for the fallback path of recordProgress: speed is recomputed only
     * when more than 4000 ms have passed since the last computation.
     */
    private const val MAX_PROGRESS_TIME_INTERVAL = 4000

    /**
     * 只有正在传输的设备才会去更新或保存传输事件
     */
    var isRunning = false

    /**
     * A single instance for the whole process; reset() clears it between transfers instead of
     * replacing it.
     */
    val event by lazy { WifiEvent() }

    /**
     * Handle to the pending delayed notification, so that a newer change, a finish or destroy can
     * cancel it.
     */
    private var notifyTimer: TimerTask? = null
    /**
     * Created lazily and only once, so the same receiver instance is registered and later
     * unregistered.
     */
    private val componentReceiver = lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (DeviceUtilCompat.getInstance().isTabletLayoutAllowed() || !ConstantCompat.getInstance().isStatisticsSupported()) {
                    return
                }
                var isPackageChange = false
                var isProviderComponent = false
                try {
                    isPackageChange = intent?.action.equals(Intent.ACTION_PACKAGE_CHANGED)
                    // True only when the changed-component list contains the provider's canonical
                    // class name; a null intent or a missing extra gives false.
                    isProviderComponent = intent?.getStringArrayExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST)?.contains(WifiStatisticsProvider::class.java.canonicalName) == true
                    Logger.d(TAG, "onReceive: action->${intent?.action} isPackageChange->$isPackageChange isProviderComponent->$isProviderComponent")
                } catch (e: Exception) {
                    Logger.e(TAG, "onReceive: ${e.message}")
                }
                // The provider's own change arrived: the receiver unregisters itself and calls
                // registerReceiver again, which starts the event if the provider now reports
                // enabled. Otherwise it registers and enables again.
                if (isPackageChange && isProviderComponent) {
                    // Cleared before unregistering so that destroy() won't unregister the same
                    // receiver a second time.
                    isReceiverRegistered = false
                    BackupRestoreApplication.getGlobalContext().unregisterReceiver(this)
                    registerReceiver()
                }
            }
        }
    }

    /**
     * The OS check is evaluated once and cached for the life of the process.
     */
    private val isOSSupport = lazy { OSVersionCompat.getInstance().isAtLeastTarget() }
    private var isReceiverRegistered = false

    /**
     * Last totalBytes taken into the event by recordProgress.
     */
    private var transferredBytes = 0L

    /**
     * Byte count at the last speed computation, used as the start of the next byte delta.
     */
    private var previousBytes = 0L

    /**
     * Last reported speed on the 16384 path; a sample is recorded only when the speed differs from
     * it.
     */
    private var lastSpeed = 0f

    /**
     * Time in milliseconds of the last fallback speed computation; 0 means none yet.
     */
    private var lastSpeedTime = 0L

    @JvmStatic
    fun destroy() {
        // Cancelled before the gate checks, so a pending notification cannot fire after destroy
        // even on unsupported devices.
        notifyTimer?.cancel()
        if (isOSSupport.value.not() || DeviceUtilCompat.getInstance().isTabletLayoutAllowed() || !ConstantCompat.getInstance().isStatisticsSupported()) {
            return
        }
        Logger.d(TAG, "destroy: disable WifiEventProvider")
        // Android throws when unregistering a receiver that was never registered, so the flag
        // guards this call.
        if (isReceiverRegistered) {
            BackupRestoreApplication.getGlobalContext().unregisterReceiver(componentReceiver.value)
        }
        WifiStatisticsProvider.setEnabled(0)
    }

    /**
     * 更新事件
     * - 只有当传输事件已经开始才会更新传输事件, 否则没有意义
     * @see isRunning
     */
    @JvmStatic
    @Synchronized
    fun notifyEventChange() {
        if (isOSSupport.value.not() || DeviceUtilCompat.getInstance().isTabletLayoutAllowed() || !ConstantCompat.getInstance().isStatisticsSupported()) {
            return
        }

        if (isRunning.not()) return

        notifyTimer?.cancel()
        // Every call cancels the pending task and schedules a new one, so only the last change in
        // a burst reaches notifyProviderChange.
        notifyTimer = TaskExecutorManager.scheduleInBackground(60000) {
            Logger.d(TAG, "notifyEventChange: $event")
            notifyProviderChange()
        }
    }

    /**
     * 结束事件, 传输成功时清除失败码
     */
    @JvmStatic
    @Synchronized
    fun notifyEventFinish() {
        // The pending change notification is dropped here; the finish notification below replaces
        // it.
        notifyTimer?.cancel()
        if (isOSSupport.value.not() || DeviceUtilCompat.getInstance().isTabletLayoutAllowed() || !ConstantCompat.getInstance().isStatisticsSupported()) {
            return
        }

        if (isRunning.not()) return
        isRunning = false
        // Zeroing lastSpeedTime makes the next transfer's first fallback interval exceed the
        // threshold, so its first sample is computed at once.
        lastSpeed = 0f
        previousBytes = 0L
        transferredBytes = 0L
        lastSpeedTime = 0L
        event.endTime = Date()
        // Only a successful result clears a code stored earlier through recordEvent; other results
        // keep it.
        if (event.transferState == WifiEvent.TransferState.SUCCESS_TRANSFERRED) {
            event.failureCode = 0
        }
        Logger.d(TAG, "notifyEventFinish: $event")
        notifyProviderChange()
    }

    /**
     * > 如果注册广播的时候[WifiStatisticsProvider]已经/正在启用,直接更新事件.
     * > 否则注册广播, 同时启用[WifiStatisticsProvider]
     */
    @JvmStatic
    @Synchronized
    fun registerReceiver() {
        if (DeviceUtilCompat.getInstance().isTabletLayoutAllowed() || !ConstantCompat.getInstance().isStatisticsSupported()) {
            return
        }
        if (isOSSupport.value.not()) return
        if (WifiStatisticsProvider.isEnabled()) {
            notifyEventStart()
            return
        }
        isReceiverRegistered = true
        // The receiver is registered before the provider is enabled, so the component-change
        // broadcast caused by enabling it is not missed.
        BackupRestoreApplication.getGlobalContext().registerReceiver(componentReceiver.value, IntentFilter(Intent.ACTION_PACKAGE_CHANGED).apply { addDataScheme("package") })
        WifiStatisticsProvider.setEnabled(1)
    }

    /**
     * 在[WifiStatisticsProvider]处于启用状态的时候触发
     * - 如果事件已经开始则不更新
     */
    private fun notifyEventStart() {
        // Repeated starts keep the original startTime and device flags.
        if (isRunning) return
        isRunning = true
        event.startTime = Date()
        event.isNewPhone = VersionUtils.isLocalMode()
        // A null model leaves the previous value in place, which is an empty string after reset.
        if (VersionUtils.getPairedVersion().model != null) {
            event.pairedPhoneModel = VersionUtils.getPairedVersion().model
        }
        Logger.d(TAG, "notifyEventStart: $event")
        notifyProviderChange()
    }

    /**
     * 上报收到的文件数据.
     * @param dataBytes 收到的数据大小
     * @param speed 数据的速度
     */
    @JvmStatic
    @Synchronized
    fun recordTransfer(dataBytes: Long, speed: Float) {
        if (isOSSupport.value.not() || DeviceUtilCompat.getInstance().isTabletLayoutAllowed() || !ConstantCompat.getInstance().isStatisticsSupported()) {
            return
        }

        // Negative input adds no sample, but it can still trigger notifyEventChange below.
        val isValidState = dataBytes >= 0 && speed >= 0
        // Read before the state is changed, so only the first sample of a transfer triggers
        // notifyEventChange; later samples find TRANSFERRING already set.
        val isStartedState = event.transferState == WifiEvent.TransferState.TRANSFERRING
        if (isValidState) {
            event.transferState = WifiEvent.TransferState.TRANSFERRING
            // B to KB
            event.realTotalFileSize += (dataBytes / 1024)
            event.timedSpeeds.add(speed / 1024)
        }
        if (isStartedState.not()) {
            notifyEventChange()
        }
    }

    /**
     * 上报传输进度.
     * @param totalBytes 此次传输的字节总和
     * @param totalSpeed 传输速度
     * @param imageSpeed 图片传输速度
     */
    @JvmStatic
    @Synchronized
    fun recordProgress(totalBytes: Long, totalSpeed: Float, imageSpeed: Float) {
        if (isOSSupport.value.not() || DeviceUtilCompat.getInstance().isTabletLayoutAllowed() || !ConstantCompat.getInstance().isStatisticsSupported()) {
            return
        }

        val isStartedState = event.transferState == WifiEvent.TransferState.TRANSFERRING
        val speed = max(totalSpeed, 0f) // 负数按 0 处理
        val imageSpeedFinal = max(imageSpeed, 0f) // 负数按 0 处理
        val commonSpeed: Float
        var isUpdateEvent = false
        // When both sides support 16384, the reported speed is trusted and recorded only when it
        // changes; otherwise speed comes from the byte delta over the elapsed time, at most once
        // per threshold.
        if (VersionUtils.bothSupport16384()) {
            commonSpeed = speed
            // 速度变化时才更新事件
            if (commonSpeed != lastSpeed) {
                isUpdateEvent = true
                transferredBytes = totalBytes
                val totalSend = speed + imageSpeedFinal
                if (totalSend > 0) {
                    previousBytes = totalBytes
                } else {
                    previousBytes = totalBytes
                }
            }
            lastSpeed = commonSpeed
        } else {
            // With lastSpeedTime at 0, the interval equals the current epoch time, so the first
            // call always takes the update branch.
            val timeInterval = System.currentTimeMillis() - lastSpeedTime
            // 设置阀值, 超过阀值时间才重新计算速度
            val forceUpdateOnTimeout = timeInterval > MAX_PROGRESS_TIME_INTERVAL
            if (forceUpdateOnTimeout) {
                isUpdateEvent = true
                transferredBytes = totalBytes
                // 按时间间隔内的字节增量计算速度
                commonSpeed = ((totalBytes - previousBytes).toFloat() / timeInterval) * 1000
                previousBytes = totalBytes
                lastSpeedTime = System.currentTimeMillis()
            } else {
                // Within the threshold, the speed is not recorded, because isUpdateEvent stays
                // false.
                commonSpeed = speed
            }
        }
        if (isUpdateEvent) {
            event.transferState = WifiEvent.TransferState.TRANSFERRING
            // Replaces the size with the running total in KB, whereas recordTransfer adds to it.
            event.realTotalFileSize = transferredBytes / 1024
            event.timedSpeeds.add(commonSpeed / 1024)
        }
        if (isStartedState.not()) {
            notifyEventChange()
        }
    }

    // 调用方使用的名称

    @JvmStatic
    fun getInstance() = this

    @JvmStatic
    fun getWifiEvent() = event

    /** 开始统计一次传输：启用事件并登记开始时间 */
    @JvmStatic
    fun startTransfer() = registerReceiver()

    @JvmStatic
    fun startStatistics() = registerReceiver()

    @JvmStatic
    fun recordStartTime() = registerReceiver()

    /** 新的一次传输：清空上次的事件 */
    fun reset() {
        // Ignored while a transfer is running, so an active event is not wiped.
        if (!isRunning) {
            event.reset()
        }
    }

    /** 预计传输的数据量（KB） */
    fun setTotalSize(sizeKb: Long) {
        event.estimatedTotalFileSize = sizeKb
    }

    fun setTransferSizeKb(sizeKb: Long) = setTotalSize(sizeKb)

    /** 传输结果，取值见 [WifiEvent.TransferState] */
    fun setResult(state: String) {
        // Not validated; notifyEventFinish compares this value with SUCCESS_TRANSFERRED to decide
        // whether to keep failureCode.
        event.transferState = state
    }

    fun setTransferResult(state: String) = setResult(state)

    /** 记录失败/操作码并更新事件 */
    fun recordEvent(code: Int) {
        // The code is stored even when notifyEventChange then returns early because of a gate or
        // because no transfer is running.
        event.failureCode = code
        notifyEventChange()
    }

    fun addEvent(code: Int) = recordEvent(code)

    fun recordOperation(code: Int) = recordEvent(code)

    @JvmStatic
    fun addSpeedRecord(dataBytes: Long, speed: Float) = recordTransfer(dataBytes, speed)

    @JvmStatic
    fun updateProgress(totalBytes: Long, totalSpeed: Float, imageSpeed: Float) = recordProgress(totalBytes, totalSpeed, imageSpeed)

    @JvmStatic
    fun endTransfer() = notifyEventFinish()

    @JvmStatic
    fun uploadTransferResult() = notifyEventFinish()

    @JvmStatic
    fun release() = destroy()

    /**
     * Unlike its callers, this does not check the OS version; a failed notifyChange is logged and
     * swallowed, so statistics never interrupt the transfer.
     */
    private fun notifyProviderChange() {
        if (DeviceUtilCompat.getInstance().isTabletLayoutAllowed() || !ConstantCompat.getInstance().isStatisticsSupported()) {
            return
        }
        try {
            BackupRestoreApplication.getGlobalContext().contentResolver.notifyChange(WifiStatisticsProvider.contentUri, null)
        } catch (e: Exception) {
            Logger.e(TAG, "notifyChangeWithCatch ${e.message}")
        }
    }
}
