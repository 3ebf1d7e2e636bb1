/*
 * Lazily created WifiConnector singleton whose connect() enables a Wi-Fi network directly through
 * the inherited wifiManager and then blocks the calling thread for up to 5 s. The wait on lock
 * ends early when shouldAcceptNetwork accepts a network and notifies; otherwise connect() returns
 * after the timeout with no result check.
 */
package app.wifi.connect

import android.content.Context
import android.text.TextUtils
import app.log.Logger
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.connect.base.ConnectStatus
import com.oplus.melsaren.connect.connector.WifiConnector
import com.oplus.melsaren.connect.manager.WifiApUtils
import connect.NetworkWrapper

/**
 * WifiConnector that enables the network through WifiManager directly.
 *
 */
class ThirdWifiConnector private constructor(context: Context) : WifiConnector(context) {
    companion object {
        private const val TAG = "ThirdWifiConnectorL"

        val instance: WifiConnector
            get() {
                if (instanceOrNull == null) {
                    val context = BackupRestoreApplication.getAppContext()
                    setInstance(ThirdWifiConnector(context))
                }
                return instanceOrNull!!
            }
    }

    /**
     * Monitor shared by connect(), which waits on it, and shouldAcceptNetwork(), which notifies
     * it.
     */
    private val lock = Object()

    override fun connect() {
        Logger.d(TAG, "connect begin")
        WifiApUtils.getInstance().setApEnabled(false)
        WifiApUtils.getInstance().setConnecting(true)
        if (isConnect5G) {
            sendDelayedMessage()
        }
        if (checkConnected()) {
            Logger.d(TAG, "has connected, return ")
            setConnectStatus(ConnectStatus.WIFI_CONNECTED)
            return
        }
        if (checkShouldStopConnect()) {
            Logger.w(TAG, "stop invalid connect")
            return
        }

        // Without both an SSID and a password, it falls back to the stored networkId; an id of 0
        // or below enables nothing, yet the method still schedules and waits.
        if (wifiApInfo == null || TextUtils.isEmpty(wifiApInfo!!.ssid) || TextUtils.isEmpty(wifiApInfo!!.password)) {
            Logger.d(TAG, "connect last networkId: $networkId")
            if (networkId > 0) {
                wifiManager.enableNetwork(networkId, true)
            }
        } else {
            wifiManager.enableNetwork(getNetworkId(wifiApInfo), true)
        }
        // Queued before blocking, so the message is already pending when the wait ends or times
        // out.
        sendDelayedMessage(1, 10000)
        Logger.i(TAG, "connect wait for result")
        // wait(5000) ends on notifyAll or after 5 s; both outcomes continue the same way.
        synchronized(lock) {
            lock.wait(5000)
        }
        Logger.d(TAG, "connect end")
    }

    override fun shouldAcceptNetwork(networkWrapper: NetworkWrapper): Boolean {
        val ret = super.shouldAcceptNetwork(networkWrapper)
        // Only acceptance notifies, so a rejected network leaves connect() waiting until its
        // timeout.
        if (ret) {
            synchronized(lock) {
                lock.notifyAll()
            }
        }
        return ret
    }
}
