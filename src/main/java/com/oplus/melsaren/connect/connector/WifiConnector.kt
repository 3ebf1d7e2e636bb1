/*
 * Drives a connection to a target hotspot and reports its state to one ConnectStatusCallback. Each
 * instance runs its own HandlerThread, where message 0 calls the subclass's connect() and message
 * 1 calls checkConnection(); a failing check posts another connect, and the sixth check times out.
 * start() clears queued messages, backs up Wi-Fi state and registers with WifiApManager for
 * network callbacks. shouldAcceptNetwork and onNetworkChanged turn those callbacks into
 * WIFI_CONNECTED or WIFI_DISCONNECT after binding or unbinding the process network. Outside manual
 * mode a network matches only once wifiApInfo is set, and destroy() ends the thread and forgets
 * the saved network.
 */
package com.oplus.melsaren.connect.connector

import android.app.AppOpsManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import android.text.TextUtils

import app.backup.util2.CompatibleUtils
import app.backup.util2.WeakReferenceHandler
import app.log.Logger
import app.log.SdkVersions
import app.wifi.connect.ThirdWifiConnector
import app.wifi.connect.WifiConnectorL
import app.wifi.connect.WifiConnectorR
import app.wifistate.WifiStateKeeper

import com.oplus.backuprestore.compat.OSCompatBase
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.melsaren.connect.base.ConnectStatus
import com.oplus.melsaren.connect.manager.WifiApManager
import com.oplus.melsaren.connect.manager.WifiApUtils
import com.oplus.melsaren.utils.StatisticsUtils

import connect.ConnectStatusCallback
import connect.HotspotInfo
import connect.NetworkListener
import connect.NetworkWrapper

import kotlin.jvm.JvmOverloads

abstract class WifiConnector(private val context: Context) : NetworkListener {

    /**
     * Created on first access, through the application context rather than the stored context.
     */
    val wifiManager: WifiManager by lazy {
        getContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    val connectivityManager: ConnectivityManager by lazy {
        getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    // 标记是否正在重建Socket，如果是，则WifiConnector不需要变化状态
    var isRecreating = false

    // 主动触发的连接，伪装网络不需要再次发起连接
    var isManualConnect = false

    // 是否连接5G热点
    var isConnect5G = false

    // ssid
    var wifiApInfo: HotspotInfo? = null

    // 存储Network Id
    var networkId: Int = -1

    /**
     * Posts to the HandlerThread created in init; destroy sets it to null, after which every send
     * or remove is a no-op through the safe calls.
     */
    private var handler: Handler? = null

    /**
     * Receives the WIFI_CONNECTED, WIFI_CONNECT_TIMEOUT and WIFI_DISCONNECT reports from
     * updateConnectStatus; destroy clears it.
     */
    private var listener: ConnectStatusCallback? = null

    /**
     * Counts checkConnection passes; the sixth pass reports a timeout. It is reset to 0 on a
     * reported connection, timeout or disconnect.
     */
    private var checkCount = 0

    // 绑定网络失败后的重试次数
    private var bindTimes = 0
    /**
     * True after WIFI_CONNECTED has been reported; onNetworkChanged unbinds and reports a
     * disconnect only while it is set.
     */
    private var hasConnected = false
    /**
     * Once bindNetwork succeeds this stays true, so later WIFI_CONNECTED updates skip rebinding
     * until onNetworkChanged clears it.
     */
    private var networkBound = false
    /**
     * Counts the cached scan results without starting a scan and returns (5 GHz count, total). For
     * example, results at 2412, 5180 and 5745 MHz give (2, 3), and a failing getScanResults gives
     * (0, 0).
     */
    fun previewScanWifiEnvironment() : Pair<Int, Int> {
        var results: List<ScanResult?>? = null
        val allSize: Int
        try {
            results = wifiManager.scanResults
        } catch (e: Exception) {
            Logger.e(TAG, "previewScanWifiEnvironment getScanResults Exception: ${e.message}")
        }
        var this5gWifiNum = 0
        if (!results.isNullOrEmpty()) {
            results?.forEach {
                if (is5GHz(it?.frequency ?: 0)) {
                    this5gWifiNum++
                }
            }
        }
        allSize = results?.size ?:0
        return this5gWifiNum to allSize
    }

    /**
     * Blocks the calling thread until a 5 GHz result matching the hotspot SSID appears. With the
     * defaults it makes up to 6 scans with five 2 s sleeps between them, then records the
     * forced-connect statistic and returns.
     */
    @JvmOverloads
    fun scan5GWifiSync(loopCount: Int = 5, sleepTime: Long = 2000) {
        Logger.i(TAG, "scan5GWifiSync wait...")
        var detectTime = 0
        while(!innerConnectToWifiAp5G()) {
            detectTime++
            if ( detectTime > loopCount) {
                Logger.i(TAG, "no 5G wifi scanned, force connect")
                StatisticsUtils.addOp(StatisticsUtils.OpFlow(387).setIsKeyOp(true))
                StatisticsUtils.saveKey(context)
                break
            }
            // An interrupt only cuts the current sleep short; the loop continues.
            try {
                Thread.sleep(sleepTime)
            } catch (e: InterruptedException) {
            }
        }
    }

    /**
     * Runs on the handler thread. 0 starts a connect attempt in the subclass, 1 verifies the
     * connection, and any other code is ignored.
     */
    fun dispatchMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                connect()
            }
            1 -> {
                checkConnection()
            }
        }
    }

    fun removeMessages(what: Int) {
        handler?.removeMessages(what)
    }

    /**
     * With the defaults it posts a connection check (what 1) after 10 s. A delay of zero or less
     * posts immediately.
     */
    @JvmOverloads
    fun sendDelayedMessage(what: Int = 1, delayMillis: Long = 10000) {
        if (delayMillis <= 0) {
            handler?.sendEmptyMessage(what)
        } else {
            handler?.sendEmptyMessageDelayed(what, delayMillis)
        }
    }

    abstract fun connect()

    /**
     * Holds the same instance lock as updateConnectStatus and onNetworkChanged. In manual mode no
     * connect message is posted; the connector only waits for network callbacks.
     */
    @Synchronized
    fun start() {
        prepare()
        Logger.i(TAG, "start")
        if (isManualConnect) {
            Logger.i(TAG, "connect manually, do nothing. only register listener and wait network state changed.")
        } else {
            sendDelayedMessage(0, 0)
        }
    }

    /**
     * Drops any queued connect or check message before registering, so a restart does not run work
     * left over from an earlier start.
     */
    open fun prepare() {
        Logger.v(TAG, "prepare")
        removeMessages(0)
        removeMessages(1)
        WifiStateKeeper.getInstance().backup2()
        registerListener()
    }

    open fun registerListener() {
        WifiApManager.getInstance().addNetworkListener(this)
    }

    open fun unregisterListener() {
        WifiApManager.getInstance().removeNetworkListener(this)
    }

    /**
     * Passes no NetworkWrapper, so WIFI_CONNECTED falls back to WifiApUtils for both the server IP
     * and the network.
     */
    open fun setConnectStatus(status: ConnectStatus) {
        updateConnectStatus(status, null)
    }

    /**
     * Only WIFI_CONNECTED, WIFI_CONNECT_TIMEOUT and WIFI_DISCONNECT have effects; every other
     * status is neither handled nor forwarded.
     */
    @Synchronized
    open fun updateConnectStatus(status: ConnectStatus, network: NetworkWrapper?) {
        Logger.i(TAG, "updateConnectStatus -> $status")
        when (status) {
            ConnectStatus.WIFI_CONNECTED -> {
                val info = wifiManager.connectionInfo
                if (info != null) {
                    // Records one statistic for a 2.4 GHz frequency and the other statistic for
                    // any other frequency, 5 GHz included.
                    if (is24GHz(info.frequency)) {
                        StatisticsUtils.addOp(StatisticsUtils.OpFlow(389).setIsKeyOp(true))
                    } else {
                        StatisticsUtils.addOp(StatisticsUtils.OpFlow(401).setIsKeyOp(true))
                    }
                    StatisticsUtils.saveKey(context)
                }
                // The DHCP server address comes from the wrapper's link properties only on R and
                // later; otherwise WifiApUtils supplies it.
                val serverIp = if (network == null) {
                    WifiApUtils.getInstance().getServerIp()
                } else if (SdkVersions.isAtLeastR()) {
                    network.linkProperties!!.dhcpServerAddress?.hostAddress
                } else {
                    WifiApUtils.getInstance().getServerIp()
                }
                // Returns before clearing pending messages, so a check that is already queued
                // still runs.
                if (TextUtils.isEmpty(serverIp)) {
                    Logger.i(TAG, "updateConnectStatus connected, but no serverIp")
                    return
                }
                val curNetwork = if (network == null) {
                    WifiApUtils.getInstance().getWifiNetwork()
                } else {
                    network.network
                }
                // Binding is tried only while the process is unbound, so repeated WIFI_CONNECTED
                // updates do not rebind.
                if (!networkBound && curNetwork != null) {
                    //bind
                    networkBound = CompatibleUtils.bindNetwork(connectivityManager, curNetwork)
                    Logger.i(TAG, "bindProcessToNetwork, network: $curNetwork, result: $networkBound, bindTimes: $bindTimes")
                }
                // Clears pending connect and check messages first, so at most the retry posted
                // below stays queued.
                removeMessages(0)
                removeMessages(1)
                // Allows one bind retry. The first failure sets bindTimes to 1, posts a check in 4
                // s and returns without reporting; if that check fails to bind again, the
                // connection is reported anyway, unbound.
                if (!networkBound && bindTimes < 1) {
                    bindTimes ++
                    sendDelayedMessage(1, 4000)
                    return
                }
                if (networkBound) {
                    StatisticsUtils.addOp(StatisticsUtils.OpFlow(402).setIsKeyOp(true))
                    StatisticsUtils.saveKey(context)
                } else {
                    StatisticsUtils.addOp(StatisticsUtils.OpFlow(403).setIsKeyOp(true))
                    StatisticsUtils.saveKey(context)
                }
                // Resets the counters so a later reconnect gets a fresh set of checks and a new
                // bind retry.
                hasConnected = true
                checkCount = 0
                bindTimes = 0
                // ssid and ip are written on the shared enum constant before the listener receives
                // it.
                status.ssid = wifiApInfo!!.ssid
                status.ip = serverIp
                listener?.onConnectStatus(status)
            }
            // A timeout and a disconnect both cancel pending work, clear hasConnected and notify
            // the listener.
            ConnectStatus.WIFI_CONNECT_TIMEOUT, ConnectStatus.WIFI_DISCONNECT -> {
                removeMessages(0)
                removeMessages(1)
                hasConnected = false
                listener?.onConnectStatus(status)
                checkCount = 0
            }
            else -> {}
        }
    }

    /**
     * Acts only after a reported connection. It unbinds the process, clears both flags and reports
     * WIFI_DISCONNECT, unless a socket is being recreated, in which case no status is sent.
     */
    @Synchronized
    override fun onNetworkChanged() {
        if (hasConnected) {
            CompatibleUtils.bindNetwork(connectivityManager, null)
            hasConnected = false
            networkBound = false
            if (!isRecreating) {
                setConnectStatus(ConnectStatus.WIFI_DISCONNECT)
            }
        }
    }

    /**
     * Decides whether the connected network is the target hotspot. In manual mode any SSID
     * containing co_ap is accepted and becomes wifiApInfo with an empty password; otherwise the
     * SSID must contain wifiApInfo's SSID. An accepted network records its id and reports
     * WIFI_CONNECTED with the wrapper; a rejected one is handled as a network change.
     */
    override fun shouldAcceptNetwork(networkWrapper: NetworkWrapper): Boolean {
        var shouldAccept = false
        val info = wifiManager.connectionInfo
        if (info != null) {
            shouldAccept = if (isManualConnect) {
                if (TextUtils.isEmpty(info.ssid)) {
                    false
                } else if (info.ssid.contains("co_ap", false)) {
                    Logger.d(TAG, "onConnected manually")
                    // 去除引号
                    val ssid = info.ssid.replace("\"", "")
                    // Stored without the quotes: a quoted "co_ap1" becomes co_ap1, and
                    // buildWifiConfiguration adds the quotes back.
                    wifiApInfo = HotspotInfo(ssid, "")
                    true
                } else {
                    false
                }
            } else if (wifiApInfo == null) {
                false
            } else if (info.ssid.contains(wifiApInfo!!.ssid, false)) {
                Logger.d(TAG, "onConnected")
                true
            } else {
                false
            }
        }
        if (shouldAccept) {
            networkId = info.networkId
            // 5G模式下连接到非5G热点，则关闭5G模式
            if (isConnect5G and !is5GHz(info.frequency)) {
                Logger.d(TAG, "onConnected, in 5g connect, but connected wifi frequency:${info.frequency}")
                isConnect5G = false
            }
            updateConnectStatus(ConnectStatus.WIFI_CONNECTED, networkWrapper)
        }
        // A rejected network counts as losing the hotspot: if a connection had been reported, it
        // is unbound and reported as a disconnect.
        if (!shouldAccept) {
            Logger.i(TAG, "onConnected other wifi, treat as disconnect. hasConnected: $hasConnected")
            StatisticsUtils.addOp(StatisticsUtils.OpFlow(384).setIsKeyOp(true))
            StatisticsUtils.saveKey(context)
            onNetworkChanged()
        }
        return shouldAccept
    }

    /**
     * Handles message 1. Each call counts one attempt. Calls 1 to 5 report WIFI_CONNECTED if
     * connected and otherwise post message 0 at once; call 6 (6 > 5) reports WIFI_CONNECT_TIMEOUT.
     */
    open fun checkConnection() {
        Logger.i(TAG, "check, ${++checkCount}")
        if (checkCount > 5) {
            Logger.i(TAG, "check timeout")
            setConnectStatus(ConnectStatus.WIFI_CONNECT_TIMEOUT)
            return
        }

        if (checkConnected()) {
            setConnectStatus(ConnectStatus.WIFI_CONNECTED)
        } else {
            sendDelayedMessage(0, 0)
        }
    }

    /**
     * True only if Wi-Fi is on, wifiApInfo is set and the current SSID contains the hotspot SSID;
     * in 5G mode the frequency must also lie in 4901 to 5899 MHz. An empty or <unknown ssid> value
     * only adds a log of the coarse-location app-op mode.
     */
    fun checkConnected(): Boolean {
        var result = false
        if (WifiApUtils.getInstance().isWifiEnabled()) {
            val wifiInfo = wifiManager.connectionInfo
            if (wifiInfo != null && wifiApInfo != null) {
                Logger.i(TAG, "checkConnected supplicantState: ${wifiInfo.supplicantState}")
                result = wifiInfo.ssid?.contains(wifiApInfo!!.ssid, false) == true
                if (!result) {
                    if (TextUtils.isEmpty(wifiInfo.ssid) || "<unknown ssid>" == wifiInfo.ssid) {
                        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                        Logger.e(TAG, "checkConnected coarse_location mode: ${appOps.checkOpNoThrow(AppOpsManager.OPSTR_COARSE_LOCATION, Process.myUid(), context.packageName)}")
                    }
                }
                //是否要连接5G热点
                if (isConnect5G) {
                    val is5gHz = is5GHz(wifiInfo.frequency)
                    if (result) {
                        if (!is5gHz) {
                            Logger.w(TAG, "connect in 5g Connect, but connected to not 5G wifi!")
                        }
                    }
                    result = result && is5gHz
                }
            }

        }
        Logger.i(TAG,"checkConnected: result = $result")
        return result
    }

    /**
     * Returns true only if Wi-Fi is on, this connector's SSID is non-empty and it differs from the
     * SSID of the connector returned by getInstance(). A connect loop can use it to stop targeting
     * an old hotspot.
     */
    fun checkShouldStopConnect(): Boolean {
        val currentHandShakeConnector = getInstance()

        if (WifiApUtils.getInstance().isWifiEnabled()) {
            if (!TextUtils.isEmpty(wifiApInfo?.ssid) &&
                    !TextUtils.equals(wifiApInfo?.ssid, currentHandShakeConnector.wifiApInfo?.ssid)
            ) {
                Logger.w(
                    TAG, "checkShouldStopConnect: stop thread[${Thread.currentThread().id}] " +
                            "from connecting to previous wifiAp[${wifiApInfo?.ssid}], " +
                            "current wifiAp is [${currentHandShakeConnector.wifiApInfo?.ssid}]"
                )
                return true
            }
        }

        return false
    }

    /**
     * Stops callbacks, unbinds the process, drops queued messages and quits the looper, then
     * forgets the hotspot network. init is the only place a handler is created, so after this the
     * instance cannot post messages again.
     */
    fun destroy() {
        Logger.i(TAG, "destroy")
        unregisterListener()
        CompatibleUtils.bindNetwork(connectivityManager, null)
        handler?.removeCallbacksAndMessages(null)
        handler?.looper?.quitSafely()
        handler = null
        listener = null
        WifiManagerCompat.proxy().forget(wifiApInfo?.ssid, null)
        instanceOrNull = null
    }

    /**
     * Skipped while a recreate is already in progress. A SecurityException from disconnect leads
     * to granting app ops, with no retry.
     */
    fun disconnectForRecreate() {
        if (!isRecreating) {
            Logger.i(TAG, "disconnectForRecreate")
            try {
                wifiManager.disconnect()
            } catch (e: SecurityException) {
                Logger.w(TAG, "disconnectForRecreate SecurityException :${e.message}")
                OSCompatBase.getInstance().grantAppOps(context)
            }
        }
    }

    /**
     * A newly built WifiConfiguration has networkId -1, so addNetwork supplies the id; a failed
     * addNetwork returns -1, and that value is passed through.
     */
    fun getNetworkId(wifiApInfo: HotspotInfo?): Int {
        return if (wifiApInfo == null) {
            -1
        } else {
            val configuration = buildWifiConfiguration(wifiApInfo)
            var result = configuration!!.networkId
            if (result == -1) {
                result = wifiManager.addNetwork(configuration) // 首次加入网络获取的networkId
            }
            Logger.i(TAG, "getNetworkId: $result")
            result
        }
    }

    /**
     * Describes a WPA-PSK network with the SSID and password wrapped in double quotes, the form
     * WifiConfiguration takes for ASCII values. hiddenSSID makes scans probe for the SSID even
     * when it is not broadcast.
     */
    fun buildWifiConfiguration(wifiApInfo: HotspotInfo?): WifiConfiguration? {
        if (wifiApInfo == null) {
            return null
        }
        val configuration = WifiConfiguration()
        //认证相关
        configuration.allowedAuthAlgorithms.clear()
        //加密算法相关
        configuration.allowedGroupCiphers.clear()
        //密钥相关
        configuration.allowedKeyManagement.clear()
        //密码存储加密算法相关
        configuration.allowedPairwiseCiphers.clear()
        //安全协议相关
        configuration.allowedProtocols.clear()
        configuration.SSID = "\"" + wifiApInfo.ssid + "\""
        configuration.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK] = true
        configuration.allowedAuthAlgorithms[WifiConfiguration.AuthAlgorithm.OPEN] = true
        configuration.preSharedKey = "\"" + wifiApInfo.password + "\""
        configuration.hiddenSSID = true
        return configuration
    }

    fun getContext(): Context {
        return context
    }

    /**
     * Requests a scan and reads the current results, returning true on the first one whose SSID
     * contains the hotspot SSID on a 5 GHz frequency. No connection is made here, and because
     * startScan returns before the scan finishes, the results may be older than the request.
     */
    fun innerConnectToWifiAp5G(): Boolean {
        wifiManager.startScan()
        var scanResults: List<ScanResult>? = emptyList()
        try {
            scanResults = wifiManager.scanResults
        } catch (e: Exception) {
            Logger.e(TAG, "innerConnectToWifiAp5G getScanResults Exception: ${e.message}")
        }
        if (!scanResults.isNullOrEmpty()) {
            scanResults.forEach {
                if (it != null && wifiApInfo != null && !TextUtils.isEmpty(it?.SSID) && it?.SSID?.contains(wifiApInfo!!.ssid, false) == true
                    && is5GHz(it.frequency)) {
                    Logger.v(TAG, "scan 5G Wifi, success")
                    StatisticsUtils.addOp(StatisticsUtils.OpFlow(400).setIsKeyOp(true))
                    StatisticsUtils.saveKey(context)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Accepts 4901 to 5899 MHz: 5180 gives true, 5900 gives false.
     */
    fun is5GHz(freq: Int): Boolean {
        return freq in 4901 until 5900
    }

    /**
     * Accepts 2401 to 2499 MHz: 2412 gives true, 2500 gives false.
     */
    fun is24GHz(freq: Int): Boolean {
        return freq in 2401 until 2500
    }

    fun setListener(listener: ConnectStatusCallback?) {
        this.listener = listener
    }

    /**
     * Forwards each message, together with its connector, to dispatchMessage on the handler
     * thread.
     */
    class WifiConnectorHandler(t: WifiConnector, looper: Looper) :
        WeakReferenceHandler<WifiConnector>(t, looper) {
        override fun onMessage(msg: Message, t: WifiConnector) {
            t.dispatchMessage(msg)
        }
    }

    companion object {
        private const val TAG = "WifiConnector"

        /**
         * Chooses ThirdWifiConnector when tablet layout is allowed; otherwise it chooses
         * WifiConnectorR from R on and WifiConnectorL before R.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): WifiConnector {
            return if (!DeviceUtilCompat.proxy().isTabletLayoutAllowed()) {
                if (SdkVersions.isAtLeastR())
                    WifiConnectorR.instance
                else
                    WifiConnectorL.instance
            } else {
                ThirdWifiConnector.instance
            }
        }

        /**
         * Set by setInstance and cleared by destroy; getInstance does not read it.
         */
        var instanceOrNull: WifiConnector? = null

        fun setInstance(connector: WifiConnector) {
            instanceOrNull = connector
        }
    }

    /**
     * Each connector starts its own HandlerThread here, so connect and check work runs off the
     * caller's thread until destroy quits it.
     */
    init {
        Logger.i(TAG, "init")
        val thread = HandlerThread("WifiConnector")
        thread.start()
        handler = WifiConnectorHandler(this, thread.looper)
    }

}
