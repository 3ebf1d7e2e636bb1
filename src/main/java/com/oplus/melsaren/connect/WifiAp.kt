/*
 * Singleton that brings up a soft AP and reports progress to registered ConnectStateAdapter
 * callbacks. Its work runs on a private HandlerThread. startAp, startNewAp and restore reset
 * state, register this object as a WifiApManager listener and post a message. The handler thread
 * then runs enableAp or restoreAp, which block on monitor locks until onReceive, fed Wi-Fi and AP
 * status codes, notifies them or a timeout expires. After each enable, a delayed MSG_CHECK retries
 * the start up to five times. Once the AP is up, a 160M or 5G AP schedules a step-down restart.
 * destroy tears down the thread and clears the singleton.
 */
package com.oplus.melsaren.connect

import android.app.Activity
import android.content.Context
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import app.backup.util.StatisticsHelper
import util.ApCredentials
import app.backup.util2.CompatibleUtils
import app.backup.util2.WeakReferenceHandler
import app.log.Logger
import app.transfer.protocol.FileServer
import app.wifistate.WifiStateKeeper
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat
import wlan.ApConfig
import wlan.SimpleApConfig
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompat
import com.oplus.backuprestore.compat.ui.UICompat
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.connect.manager.WifiApManager
import com.oplus.melsaren.connect.manager.WifiApUtils
import com.oplus.melsaren.feature.FeatureConfig
import com.oplus.melsaren.feature.RandomPortFeature
import com.oplus.melsaren.utils.StatisticsUtils
import connect.ConnectStateAdapter
import connect.ConnectStateListener
import connect.HotspotInfo
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import melsaren.send.PluginProcessFactory

/**
 * The private constructor means instances come only from getInstance, built with the application
 * context.
 */
class WifiAp private constructor(val context: Context) : ConnectStateListener {

    companion object {
        private const val TAG = "WifiAp"

        // 消息类型
        private const val MSG_START_AP = 1
        /**
         * MSG_START_AP and MSG_RESTART_24_G_AP share one handler branch. The second one also sets
         * rollbackTo24g.
         */
        private const val MSG_RESTORE = 2
        private const val MSG_CHECK = 3
        private const val MSG_DISCONNECT_NEW_PHONE = 4
        private const val MSG_RESTART_24_G_AP = 6

        /**
         * Grace period after a zero-client report. An AP_CLIENT_1 within it cancels the pending
         * MSG_DISCONNECT_NEW_PHONE.
         */
        private const val DISCONNECT_NEW_PHONE_DELAY = 4000
        /**
         * MSG_CHECK fires this long after each enable attempt. Times six (60 s), it is also the
         * default 5G to 2.4G fallback delay.
         */
        private const val DELAY_RESTART_AP = 10000L
        /**
         * Longest time the handler thread blocks waiting for the AP-enabled notification.
         */
        private const val MAX_WAIT_AP_TIME = 8000L

        // onReceive 收到的状态
        private const val WIFI_STATE_DISABLED = 1
        /**
         * Status codes passed to onReceive. AP_CLIENT_1 marks a client as connected, and
         * AP_CLIENT_0 starts the disconnect countdown.
         */
        private const val WIFI_STATE_ENABLED = 3
        private const val WIFI_AP_STATE_DISABLED = 11
        private const val WIFI_AP_STATE_ENABLED = 13
        private const val AP_CLIENT_0 = 100
        private const val AP_CLIENT_1 = 101

        // 热点配置类型
        private const val TYPE_RESTORE_WIFI = 1
        /**
         * Types at or above TYPE_AP_2_4_G are transfer hotspots. isApEnabled and getApCredentials
         * depend on this ordering.
         */
        private const val TYPE_RESTORE_CTA_WIFI = 2
        private const val TYPE_AP_2_4_G = 3
        private const val TYPE_AP_5_G = 4
        private const val TYPE_AP_5_G_160M = 5

        /**
         * getBand maps only the 2.4G type to AP_BAND_2G. Both 5G types get AP_BAND_5G.
         */
        private const val AP_BAND_2G = 0
        private const val AP_BAND_5G = 1

        /**
         * Settings.Global key read once, lazily. Its value goes through toBoolean, so null or
         * anything other than "true" (case ignored) counts as false.
         */
        private const val WIFI_6_SUPPORT = "soft_ap_wifi6_support"

        private var instance: WifiAp? = null

        /**
         * Creates the singleton on first use. After destroy clears instance, the next call builds
         * a new WifiAp with a new handler thread.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): WifiAp {
            if (peekInstance() == null) {
                setInstance(WifiAp(BackupRestoreApplication.getAppContext()))
            }
            return peekInstance()!!
        }

        fun peekInstance(): WifiAp? {
            return instance
        }

        internal fun setInstance(wifiAp: WifiAp?) {
            instance = wifiAp
        }
    }

    /**
     * Null after destroy. Every handler use is null-safe, so posting after destroy does nothing.
     */
    private var handler: WifiHandler? = null

    /**
     * addCallback keeps duplicates out. The copy-on-write list lets forEach run while other
     * threads add or remove.
     */
    private var callbacks = CopyOnWriteArrayList<ConnectStateAdapter?>()
    /**
     * The handler thread waits on these monitors in enableAp and restoreAp, and onReceive notifies
     * them. Every wait is timed, so a lost notification only costs the timeout.
     */
    private val apEnabledLock = Object()
    private val wifiDisabledLock = Object()
    private val apDisabledLock = Object()
    /**
     * Counts checkApState calls since the last resetState or onApEnabled. A value over 5 ends the
     * attempt.
     */
    private var retryCount = 0
    private var activityRef: WeakReference<Activity?>? = null
    private var restoreListener: WifiStateKeeper.RestoreListener? = null
    private val wifi6SupportLazy = lazy {
        Settings.Global.getString(
            context.contentResolver, WIFI_6_SUPPORT
        )
    }

    // 是否已回滚到2.4G热点
    private var rollbackTo24g = false

    /**
     * When set, an AP that drops after starting is restarted instead of reporting onStart. Wi-Fi
     * turning on is also switched back off.
     */
    private var needRestartAp = false
    /**
     * If positive, the 5G to 2.4G fallback posts MSG_START_AP after this delay instead of
     * MSG_RESTART_24_G_AP after 60 s.
     */
    private var restartDelay = 0L

    /**
     * Keeps the onPause and onResume callbacks paired: only the first client report pauses, and
     * only a later zero-client report resumes.
     */
    private var hasClientConnected: Boolean = false
    /**
     * Set by onApEnabled and cleared when the AP is seen disabled. Until then, repeated enable
     * signals are ignored.
     */
    private var hasApStarted: Boolean = false
    /**
     * Config of the current or last attempt. enableAp and restoreAp replace it on the handler
     * thread, while the other methods only read it or copy it.
     */
    private var apConfig = ApConfig()

    /**
     * All enable and restore work runs on this thread, so its blocking waits never hold the
     * caller's thread.
     */
    init {
        Logger.i(TAG, "init")
        val handlerThread = HandlerThread(TAG)
        handlerThread.start()
        handler = WifiHandler(this, handlerThread.looper)
    }

    fun startAp(apType: Int) {
        // Keeps the current ssid and password and changes only the type and band.
        val config = apConfig.copy().apply {
            this.type = apType
            this.band = getBand(apType)
        }
        dispatchConfig(MSG_START_AP, config)
    }

    fun startNewAp(apType: Int) {
        Logger.i(TAG, "startNew")
        // Unlike startAp, this generates a fresh ssid and password.
        val config = ApConfig().apply {
            this.type = apType
            this.ssid = ApCredentials.generateSsid()
            this.password = ApCredentials.generatePassword()
            this.band = getBand(apType)
        }
        dispatchConfig(MSG_START_AP, config)
    }

    private fun dispatchConfig(msgStartAp: Int, config: ApConfig) {
        // resetState runs first so stale start, restore, check and fallback messages are removed
        // before the new one is queued.
        resetState()
        sendMessage(msgStartAp, config, 0)
    }

    override fun onReceive(status: Int) {
        when (status) {
            WIFI_STATE_DISABLED -> {
                Logger.i(TAG, "onReceive WIFI_STATE_DISABLED.")
                synchronized(wifiDisabledLock) {
                    wifiDisabledLock.notifyAll()
                }
            }
            WIFI_AP_STATE_DISABLED -> {
                Logger.i(
                    TAG,
                    "onReceive WIFI_AP_STATE_DISABLED. hasApStarted: $hasApStarted, needRestartAp: $needRestartAp, type = ${apConfig.type}"
                )
                // For a plain Wi-Fi restore, only the waiters are released: no restart and no
                // callbacks.
                if (apConfig.type == TYPE_RESTORE_WIFI) {
                    hasApStarted = false
                    synchronized(apDisabledLock) {
                        apDisabledLock.notifyAll()
                    }
                    return
                }
                // Only an AP already seen as started counts as dropped. A restart message carries
                // no config, so the handler reuses a copy of apConfig.
                if (hasApStarted) {
                    hasApStarted = false
                    synchronized(apDisabledLock) {
                        apDisabledLock.notifyAll()
                    }
                    if (needRestartAp) {
                        sendEmptyMessage(MSG_START_AP, 0)
                    } else {
                        callbacks.forEach { it?.onStart() }
                    }
                }
            }
            WIFI_AP_STATE_ENABLED -> {
                Logger.i(
                    TAG,
                    "onReceive WIFI_AP_STATE_ENABLED. hasApStarted: $hasApStarted, needRestartAp: $needRestartAp, type = ${apConfig.type}"
                )
                // wlan 恢复的时候
                if (apConfig.type == TYPE_RESTORE_CTA_WIFI) {
                    // A CTA restore only wakes restoreAp's wait. It skips onApEnabled and its
                    // callbacks, file server and fallback scheduling.
                    synchronized(apEnabledLock) { apEnabledLock.notifyAll() }
                    return
                }
                onApEnabled()
            }
            WIFI_STATE_ENABLED -> {
                Logger.i(TAG, "onReceive WIFI_STATE_ENABLED. needRestartAp: $needRestartAp")
                // 把WiFi关了
                if (needRestartAp && WifiManagerCompat.getInstance().isSoftApSupported()) {
                    Logger.i(TAG, "close wifi when transfer")
                    // Wi-Fi is turned off again while a restart is pending, so it cannot stay on
                    // during the transfer.
                    WifiApUtils.getInstance().setWifiEnabled(false)
                }
            }
            AP_CLIENT_0 -> {
                Logger.i(TAG, "onReceive AP_CLIENT_0. hasClientConnected: $hasClientConnected")
                // Only the first zero-client report after a connection schedules the disconnect.
                if (hasClientConnected) {
                    hasClientConnected = false
                    // 延迟处理旧机断开
                    sendEmptyMessage(MSG_DISCONNECT_NEW_PHONE, DISCONNECT_NEW_PHONE_DELAY.toLong())
                }
            }
            AP_CLIENT_1 -> {
                Logger.i(TAG, "onReceive AP_CLIENT_1. hasClientConnected: $hasClientConnected")
                // A client connecting cancels any pending disconnect, restart, check or fallback.
                removeMessages(
                    MSG_DISCONNECT_NEW_PHONE,
                    MSG_START_AP,
                    MSG_CHECK,
                    MSG_RESTART_24_G_AP
                )
                // Ignores repeated reports and clients seen while the system AP does not match
                // apConfig.
                if (hasClientConnected || !isApEnabled()) {
                    return
                }
                hasClientConnected = true
                callbacks.forEach { callback ->
                    callback?.onPause()
                }
            }
        }
    }

    /**
     * A delay of zero or less posts immediately.
     */
    private fun sendEmptyMessage(msc: Int, delay: Long) {
        if (delay <= 0) {
            handler?.sendEmptyMessage(msc)
        } else {
            handler?.sendEmptyMessageDelayed(msc, delay)
        }
    }

    /**
     * Runs on MSG_CHECK, which is posted DELAY_RESTART_AP after each enable, or immediately when
     * tethering fails. Example: on the sixth call retryCount becomes 6, which is over 5, so
     * callbacks get onStart, failure statistics are recorded and no further start is posted.
     */
    fun checkApState() {
        Logger.i(TAG, "check, ${++retryCount}")
        if (retryCount > 5) {
            Logger.i(TAG, "check timeout")
            callbacks.forEach { callback ->
                callback?.onStart()
            }
            val eventID = "phone_clone_new_phone_open_wifi_ap_failed"
            StatisticsHelper.recordEvent(context, eventID)
            StatisticsUtils.addOp(StatisticsUtils.OpFlow(231))
            StatisticsUtils.errorEnd()
            return
        }
        // If the AP is off or not ours, another start is posted, reusing a copy of apConfig. If it
        // is on, it is handled as enabled, which covers a start whose status never reached
        // onReceive.
        if (!isApEnabled()) {
            sendEmptyMessage(MSG_START_AP, 0)
            val eventID = "phone_clone_new_phone_open_wifi_ap_retry"
            StatisticsHelper.recordEvent(context, eventID)
            StatisticsUtils.addOp(StatisticsUtils.OpFlow(236))
        } else {
            onApEnabled()
        }
    }

    /**
     * True only when the AP is on, apConfig is a transfer type, and the system ssid and password
     * are non-empty and equal apConfig's. Restore types always yield false. Each true result
     * records a success event.
     */
    fun isApEnabled(): Boolean {
        val isWifiApEnabled: Boolean = WifiApUtils.getInstance().isWifiApEnabled()
        if (!isWifiApEnabled) {
            Logger.i(TAG, "checkApEnabled false")
            return false
        }
        var parcelable = WifiManagerCompat.getInstance().getWifiApConfiguration()
        val simpleApConfig = WifiManagerCompat.getInstance().getSimpleApConfig(parcelable)
        if (simpleApConfig != null && apConfig.type >= TYPE_AP_2_4_G
            && !TextUtils.isEmpty(simpleApConfig.ssid)
            && (simpleApConfig.ssid == apConfig.ssid)
            && !TextUtils.isEmpty(simpleApConfig.password)
            && (simpleApConfig.password == apConfig.password)
        ) {
            Logger.i(TAG, "checkApEnabled true")
            val eventID = "phone_clone_new_phone_open_wifi_ap_success"
            StatisticsHelper.recordEvent(context, eventID)
            return true
        } else {
            Logger.i(TAG, "checkApEnabled false")
            return false
        }
    }

    /**
     * Stops listening, drops callbacks and queued messages, then quits the looper. handler and
     * instance are nulled so getInstance builds a fresh object. needRestore passes
     * needRestoreAgain on to WifiStateKeeper.restore.
     */
    @JvmOverloads
    fun destroy(needRestore: Boolean = true, needRestoreAgain: Boolean = false) {
        Logger.i(TAG, "destroy,needRestore:$needRestore needRestoreAgain:$needRestoreAgain callback size:${callbacks.size}")
        WifiApManager.getInstance().run {
            unregisterAll()
            removeWifiApListener(this@WifiAp)
        }
        callbacks.clear()
        handler?.removeCallbacksAndMessages(null)
        handler?.looper?.quitSafely()
        handler = null
        instance = null
        if (needRestore) {
            WifiStateKeeper.getInstance().restore(needRestoreAgain)
        }
    }

    /**
     * Runs on the handler thread and blocks. It waits up to 2 s for Wi-Fi to turn off, up to 2 s
     * for any old AP to turn off, and then up to MAX_WAIT_AP_TIME for onApEnabled.
     */
    private fun enableAp(config: ApConfig) {
        WifiStateKeeper.getInstance().backup2()
        this.apConfig = config
        when (apConfig.type) {
            TYPE_AP_2_4_G -> {
                Logger.i(TAG, "enableAp begin. type = 2.4G apBand:${this.apConfig.band}")
            }
            TYPE_AP_5_G -> {
                Logger.i(TAG, "enableAp begin. type = 5G apBand:${this.apConfig.band}")
            }
            TYPE_AP_5_G_160M -> {
                CompatibleUtils.enableSoftAp5g(context, true, 0)
                Logger.i(TAG, "enableAp begin. type = 160M")
            }
        }
        WifiApUtils.getInstance().setApReserved(false)
        // Wi-Fi and any old AP are switched off before the new AP is requested. Each wait ends
        // early when onReceive notifies.
        if (WifiApUtils.getInstance().isWifiEnabled()) {
            Logger.i(TAG, "current Wifi is enabled, close wifi.")
            WifiApUtils.getInstance().setWifiEnabled(false)
            synchronized(wifiDisabledLock) {
                wifiDisabledLock.wait(2000)
            }
        }
        if (WifiApUtils.getInstance().isWifiApEnabled()) {
            Logger.i(TAG, "current is enabled , close ap first.")
            WifiApUtils.getInstance().setWifiApEnabled(false)
            synchronized(apDisabledLock) {
                apDisabledLock.wait(2000)
            }
        }
        Logger.i(TAG, "enableAP, isWifi6Support : $wifi6Support")
        // A missing or non-"true" setting disables Wi-Fi 6 for this AP.
        apConfig.wifi6Support = wifi6Support.toBoolean()
        var parcelable = WifiManagerCompat.getInstance().updateApConfig(null, apConfig, -1)
        val flag: Boolean =
            WifiManagerCompat.getInstance().setWifiApEnabled(
                parcelable, true, tetheringCallback
            )
        Logger.i(TAG, "enableAp, result = $flag. wait for enable...")
        // The check is armed before the wait, so a start that never reports back still reaches
        // checkApState.
        removeMessages(MSG_CHECK)
        sendEmptyMessage(MSG_CHECK, DELAY_RESTART_AP)
        synchronized(apEnabledLock) {
            apEnabledLock.wait(MAX_WAIT_AP_TIME)
        }
        Logger.i(TAG, "enableAp end.")
    }

    /**
     * Returns null until a transfer AP config with a non-empty ssid and password is in place.
     * Restore configs are excluded by the type check.
     */
    fun getApCredentials(): HotspotInfo? {
        return if (TextUtils.isEmpty(apConfig.ssid) || TextUtils.isEmpty(apConfig.password) || apConfig.type < TYPE_AP_2_4_G) {
            null
        } else HotspotInfo(apConfig.ssid, apConfig.password)
    }

    private val wifi6Support: String?
        get() = wifi6SupportLazy.value

    /**
     * Can be reached from onReceive or checkApState. hasApStarted turns the second call into a
     * no-op until the AP is seen disabled.
     */
    private fun onApEnabled() {
        if (hasApStarted) {
            return
        }
        hasApStarted = true
        removeMessages(MSG_CHECK, MSG_START_AP, MSG_RESTART_24_G_AP)
        synchronized(apEnabledLock) { apEnabledLock.notifyAll() }
        UICompat.getInstance().setIgnoreHotSpotAnimation(activityRef?.get())
        callbacks.forEach { callback ->
            callback?.onStop()
        }

        // The file server starts only for 5G types or after a 2.4G rollback, and only when
        // RandomPortFeature is present.
        if ((rollbackTo24g || is5GApType) && FeatureConfig.hasFeature(RandomPortFeature)) {
            Logger.d(TAG, "on5GApEnabled fileServer.start")
            FileServer.getInstance(PluginProcessFactory.create(context, 1)).start() //start file server
        }

        retryCount = 0
        val config = apConfig.copy()
        // Step-down chain: a 160M AP is marked 5G at once and restarts as 5G after 90 s. A 5G AP
        // restarts as 2.4G after restartDelay, or after 60 s as a rollback. A 2.4G AP stops here.
        // A connecting client cancels these messages.
        if (config.type == TYPE_AP_5_G_160M) {
            apConfig.type = TYPE_AP_5_G
            config.type = TYPE_AP_5_G
            StatisticsUtils.addOp(StatisticsUtils.OpFlow(237))
            sendMessage(MSG_START_AP, config, 90 * 1000L)
        } else if (config.type == TYPE_AP_5_G) {
            StatisticsUtils.addOp(StatisticsUtils.OpFlow(235))
            config.type = TYPE_AP_2_4_G
            config.band = getBand(config.type)
            if (restartDelay > 0) {
                sendMessage(MSG_START_AP, config, restartDelay)
            } else {
                sendMessage(MSG_RESTART_24_G_AP, config, DELAY_RESTART_AP * 6)
            }
        } else {
            StatisticsUtils.addOp(StatisticsUtils.OpFlow(230))
        }
    }

    /**
     * Runs DISCONNECT_NEW_PHONE_DELAY after a zero-client report that no new client report
     * cancelled.
     */
    private fun handleClientDisconnect() {
        Logger.i(TAG, "handleClientDisconnect")
        hasClientConnected = false
        callbacks.forEach { callback ->
            callback?.onResume()
        }
        val eventID = "phone_clone_new_phone_old_disconnect"
        StatisticsHelper.recordEvent(context, eventID)
    }

    fun addCallback(callback: ConnectStateAdapter?) {
        // Null is accepted once, like any other value.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    fun removeCallback(callback: ConnectStateAdapter?) {
        callbacks.remove(callback)
    }

    fun removeMessages(vararg args: Int) {
        args.forEach { what ->
            handler?.removeMessages(what)
        }
    }

    /**
     * Re-registers with WifiApManager on every start or restore. destroy undoes this registration.
     */
    private fun resetState() {
        retryCount = 0
        WifiApManager.getInstance().run {
            registerByFlags(3)
            addWifiApListener(this@WifiAp)
        }
        removeMessages(MSG_START_AP, MSG_RESTORE, MSG_CHECK, MSG_RESTART_24_G_AP)
    }

    /**
     * WeakReferenceHandler passes each message to handleMessage together with the WifiAp target.
     */
    private class WifiHandler(wifiAp: WifiAp, looper: Looper) :
        WeakReferenceHandler<WifiAp>(wifiAp, looper) {
        override fun onMessage(msg: Message, target: WifiAp) {
            target.handleMessage(msg)
        }
    }

    fun handleMessage(msg: Message) {
        when (msg.what) {
            MSG_START_AP, MSG_RESTART_24_G_AP -> {
                if (msg.what == MSG_RESTART_24_G_AP) {
                    Logger.w(TAG,"apRollbackTo24g")
                    rollbackTo24g = true
                }
                // Messages posted with sendEmptyMessage carry no config, so a copy of the current
                // apConfig is used.
                val config = msg.obj as ApConfig?
                if (config != null) {
                    enableAp(config)
                } else {
                    enableAp(apConfig.copy())
                }
            }
            MSG_CHECK -> {
                checkApState()
            }
            MSG_RESTORE -> {
                (msg.obj as ApConfig?)?.let {
                    restoreAp(it)
                }
            }
            MSG_DISCONNECT_NEW_PHONE -> handleClientDisconnect()
        }
    }

    /**
     * The listener is stored before dispatch, because restoreAp reports to it on the handler
     * thread.
     */
    fun restore(config: ApConfig, listener: WifiStateKeeper.RestoreListener) {
        Logger.i(TAG, "restore")
        this.restoreListener = listener
        dispatchConfig(MSG_RESTORE, config)
    }

    /**
     * A tethering failure cancels the pending check and runs checkApState right away, which counts
     * as a retry.
     */
    private val tetheringCallback: ConnectivityManagerCompat.TetheringCallback =
        object : ConnectivityManagerCompat.TetheringCallback {
            override fun onTetheringFailed() {
                Logger.w(TAG, "onTetheringFailed")
                removeMessages(MSG_CHECK)
                sendEmptyMessage(MSG_CHECK, 0)
            }

            override fun onTetheringStarted() {
                Logger.w(TAG, "onTetheringStarted")
            }
        }

    /**
     * Only logs. Restore failures are not retried.
     */
    private class RestoreTetheringCallback :
        ConnectivityManagerCompat.TetheringCallback {
        override fun onTetheringStarted() {
            Logger.w(TAG, "restoreAp onTetheringStarted")
        }

        override fun onTetheringFailed() {
            Logger.w(TAG, "restoreAp onTetheringFailed")
        }
    }

    /**
     * A plain Wi-Fi restore writes the saved config and switches the AP off. A CTA restore
     * switches the AP off, reports to the listener, then re-enables the AP with the saved config
     * and waits.
     */
    private fun restoreAp(config: ApConfig) {
        this.apConfig = config
        Logger.i(TAG, "restoreAp begin. type: ${config.type}")
        if (config.type == TYPE_RESTORE_WIFI) {
            val simpleApConfig: SimpleApConfig = SimpleApConfig(
                config.ssid, config.password, config.band, config.channel, config.hidden
            )
            val apConfig = WifiManagerCompat.getInstance().updateApConfig(simpleApConfig, config, -1)
            WifiManagerCompat.getInstance().setWifiApConfiguration(apConfig)
            if (WifiApUtils.getInstance().isWifiApEnabled()) {
                WifiApUtils.getInstance().setWifiApEnabled(false)
                synchronized(apDisabledLock) {
                    apDisabledLock.wait(2000)
                }
            }
            // Reached after the AP-off wait ends, whether it was notified or timed out.
            restoreListener?.onResult(false)
        } else if (config.type == TYPE_RESTORE_CTA_WIFI) {
            // 需要重新开启热点
            if (WifiApUtils.getInstance().isWifiApEnabled()) {
                Logger.i(TAG, "current is enabled , close ap first")
                WifiApUtils.getInstance().setWifiApEnabled(false)
                synchronized(apDisabledLock) {
                    apDisabledLock.wait(2000)
                }
            }
            // The listener is told before the AP is re-enabled, so it does not wait for the
            // restart.
            restoreListener?.onResult(false)
            val simpleApConfig: SimpleApConfig = SimpleApConfig(
                config.ssid, config.password, config.band, config.channel, config.hidden
            )
            var parcelable = WifiManagerCompat.getInstance().updateApConfig(simpleApConfig, config, -1)
            val flag: Boolean = WifiManagerCompat.getInstance().setWifiApEnabled(
                parcelable,
                true,
                RestoreTetheringCallback()
            )
            Logger.i(TAG, "restoreAp, result = $flag. wait for enable...")
            synchronized(apEnabledLock) {
                apEnabledLock.wait(MAX_WAIT_AP_TIME)
            }
        }
        Logger.i(TAG, "restoreAp end.")
    }

    /**
     * After destroy, obtainMessage is skipped and nothing is posted.
     */
    private fun sendMessage(what: Int, obj: Any?, delay: Long) {
        handler?.obtainMessage(what, obj)?.run {
            if (delay <= 0) {
                handler?.sendMessage(this)
            } else {
                handler?.sendMessageDelayed(this, delay)
            }
        }
    }

    private fun getBand(type: Int): Int {
        return if (type == TYPE_AP_2_4_G) AP_BAND_2G else AP_BAND_5G
    }

    /**
     * Read only by onApEnabled when scheduling the 5G to 2.4G step-down.
     */
    fun setRetryDelay(delay: Long) {
        restartDelay = delay
    }

    /**
     * Held weakly so a finished activity can be collected. It is used when the AP comes up.
     */
    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    /**
     * True for both 5G types. After a 160M AP comes up, apConfig.type is already 5G.
     */
    val is5GApType: Boolean
        get() = TYPE_AP_5_G == apConfig.type || TYPE_AP_5_G_160M == apConfig.type

    /**
     * Read when the AP drops and when Wi-Fi turns on (see onReceive).
     */
    fun setNeedRestartAp(needRestartAp: Boolean) {
        this.needRestartAp = needRestartAp
    }
}
