package connect2

import android.content.Context
import app.filter.BaseFilter
import app.filter.FilterChain
import app.log.Logger
import app.transfer.protocol.FileClient
import app.wifistate.WifiStateKeeper
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.connect.base.ConnectStatus
import com.oplus.melsaren.connect.connector.WifiConnector
import com.oplus.melsaren.connect.manager.WifiApManager
import connect.ConnectProperties
import connect.ConnectStatusCallback
import connect.ConnectStatusListener
import connect.HotspotInfo
import melsaren.send.PluginProcessFactory
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The old phone's connection to the new phone: joins the new phone's hotspot through the
 * platform's WifiConnector, then opens the FileClient socket to the server the Wi-Fi link leads
 * to, and reports each stage (WIFI_*, SOCKET_*) to the registered listeners.
 */
class ConnectManager private constructor() : ConnectStatusCallback {

    private var properties: ConnectProperties = ConnectProperties.Builder().build()
    private val callbacks = CopyOnWriteArrayList<ConnectStatusListener>()
    private var hotspotInfo: HotspotInfo? = null
    private var connectFilter: ConnectFilter? = null

    // 传输过程中断开时自动重连（Wi-Fi 与 socket），重连次数用尽才上报失败
    @Volatile
    private var retryEnabled = false
    private var retryCount = 0

    private val context: Context
        get() = BackupRestoreApplication.getAppContext()

    private val processor
        get() = PluginProcessFactory.create(context, 0)

    fun configure(properties: ConnectProperties): ConnectManager = apply {
        this.properties = properties
    }

    fun setProperties(properties: ConnectProperties): ConnectManager = configure(properties)

    fun addCallback(listener: ConnectStatusListener): ConnectManager = apply {
        if (!callbacks.contains(listener)) {
            callbacks.add(listener)
        }
    }

    fun removeCallback(listener: ConnectStatusListener) {
        callbacks.remove(listener)
    }

    fun setRetryEnabled(enabled: Boolean) {
        retryEnabled = enabled
        retryCount = 0
    }

    /**
     * Puts a filter on the sending processor's chain that turns the socket's connection state
     * (3: broken) into SOCKET_EXCEPTION for the listeners.
     */
    fun addConnectFilter(): ConnectManager = apply {
        val filter = connectFilter ?: ConnectFilter().also { connectFilter = it }
        val chain = processor.filterChain
        chain.remove(filter.name)
        chain.put(filter.name, filter)
    }

    fun connectWifi(apInfo: HotspotInfo) {
        connect(apInfo, false, properties.is5GConnect)
    }

    /**
     * Joins [apInfo]'s hotspot (or the last one when null); [isManual] waits for the user to join
     * it by hand, [use5G] asks for the 5 GHz band.
     */
    fun connect(apInfo: HotspotInfo?, isManual: Boolean, use5G: Boolean) {
        apInfo?.let { hotspotInfo = it }
        Logger.i(TAG, "connect ${hotspotInfo}, manual: $isManual, 5G: $use5G, $properties")
        val connector = WifiConnector.getInstance()
        connector.wifiApInfo = hotspotInfo
        connector.isManualConnect = isManual
        connector.isConnect5G = use5G
        connector.setListener(this)
        if (properties.switchAp) {
            // 对端切换热点：断开当前连接，等待新热点
            connector.disconnectForRecreate()
            connector.isRecreating = true
        }
        // The connector hears of the joined network through the Wi-Fi network listener (flag 4),
        // which must run before the connector adds itself to it.
        WifiApManager.getInstance().registerByFlags(4)
        connector.start()
    }

    override fun onConnectStatus(status: ConnectStatus) {
        Logger.i(TAG, "onConnectStatus $status, ip: ${status.ip}")
        when (status) {
            ConnectStatus.WIFI_CONNECTED -> {
                notifySuccess(status)
                if (properties.connectSocketDirectly || properties.reconnect) {
                    connectSocket(status.ip)
                }
            }
            else -> onFailed(status)
        }
    }

    private fun connectSocket(ip: String?) {
        val client = FileClient.getInstance(processor)
        client.setServerAddress(ip)
        client.connect()
    }

    /**
     * FileClient calls this once its message session and file sockets are up.
     */
    fun onConnected() {
        retryCount = 0
        notifySuccess(ConnectStatus.SOCKET_CONNECTED)
    }

    private fun onFailed(status: ConnectStatus) {
        if (retryEnabled && retryCount < MAX_RETRY) {
            retryCount++
            Logger.w(TAG, "onFailed $status, retry $retryCount")
            if (status == ConnectStatus.SOCKET_EXCEPTION) {
                connectSocket(status.ip)
            } else {
                connect(null, false, WifiConnector.getInstance().isConnect5G)
            }
            return
        }
        for (callback in callbacks) {
            callback.onConnectFailed(status)
        }
    }

    private fun notifySuccess(status: ConnectStatus) {
        for (callback in callbacks) {
            callback.onConnectSuccess(status)
        }
    }

    fun destroy() {
        destroyWithFlag(false)
    }

    /**
     * Leaves the hotspot and puts the phone's Wi-Fi back as it was; [forceRestore] restores even
     * when no snapshot is pending.
     */
    fun destroyWithFlag(forceRestore: Boolean) {
        Logger.i(TAG, "destroyWithFlag $forceRestore")
        retryEnabled = false
        connectFilter?.let { processor.filterChain.remove(it.name) }
        connectFilter = null
        WifiConnector.instanceOrNull?.destroy()
        hotspotInfo = null
        WifiStateKeeper.getInstance().restore(forceRestore)
    }

    private inner class ConnectFilter : BaseFilter() {
        override fun connectionStateChanged(
            filterDispatcher: FilterChain.FilterDispatcher?,
            state: Int,
            params: Map<String, Any?>?,
            context: Context?
        ) {
            super.connectionStateChanged(filterDispatcher, state, params, context)
            if (state == 3) {
                val status = ConnectStatus.SOCKET_EXCEPTION
                status.ip = ConnectStatus.WIFI_CONNECTED.ip
                onFailed(status)
            }
        }
    }

    companion object {
        private const val TAG = "ConnectManager"
        private const val MAX_RETRY = 3

        @Volatile
        private var instance: ConnectManager? = null

        @JvmStatic
        fun getInstance(): ConnectManager =
            instance ?: synchronized(this) { instance ?: ConnectManager().also { instance = it } }
    }
}
