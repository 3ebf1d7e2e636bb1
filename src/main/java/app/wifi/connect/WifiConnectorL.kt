/*
 * Lazily created WifiConnector singleton that turns off automatic Wi-Fi switching in prepare()
 * and, in connect(), joins a network through WifiManagerCompat using a configuration built from
 * wifiApInfo. After starting the connection it blocks up to 5 s on a private lock, which
 * shouldAcceptNetwork releases when it accepts a network. A null wifiManager skips the connect
 * step without skipping the wait.
 */
package app.wifi.connect

import android.content.Context
import android.text.TextUtils
import app.log.Logger
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompat
import com.oplus.backuprestore.compat.status.StatusManagerCompat
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.connect.base.ConnectStatus
import com.oplus.melsaren.connect.connector.WifiConnector
import com.oplus.melsaren.connect.manager.WifiApUtils
import connect.NetworkWrapper

/**
 * WifiConnector that connects through WifiManagerCompat.
 *
 */
class WifiConnectorL private constructor(context: Context) : WifiConnector(context) {
    companion object {
        private const val TAG = "WifiConnectorL"

        val instance: WifiConnector
            get() {
                if (instanceOrNull == null) {
                    val context = BackupRestoreApplication.getAppContext()
                    setInstance(WifiConnectorL(context))
                }
                return instanceOrNull!!
            }
    }

    private val lock = Object()

    override fun prepare() {
        super.prepare()
        // Runs after the inherited preparation and passes 0 on every prepare() call.
        StatusManagerCompat.getInstance().setWifiAutoSwitch(0)
    }

    override fun connect() {
        Logger.d(TAG, "connect begin")
        WifiApUtils.getInstance().setApEnabled(false)
        // The AP and connecting flags are set before any early return, so they hold even when
        // connect() exits at once.
        WifiApUtils.getInstance().setApCreating(false)
        WifiApUtils.getInstance().setConnecting(true)
        if (isConnect5G) {
            sendDelayedMessage()
        }
        // Already connected: reports WIFI_CONNECTED and returns without enabling, scheduling or
        // waiting.
        if (checkConnected()) {
            Logger.d(TAG, "has connected, return ")
            setConnectStatus(ConnectStatus.WIFI_CONNECTED)
            return
        }

        if (checkShouldStopConnect()) {
            Logger.w(TAG, "stop invalid connect")
            return
        }

        if (wifiApInfo == null
                || TextUtils.isEmpty(wifiApInfo!!.ssid)
                || TextUtils.isEmpty(wifiApInfo!!.password)) {
            Logger.d(TAG, "connect last networkId: $networkId")
            if (networkId > 0) {
                // Reuses the stored networkId only when it is above 0.
                wifiManager?.enableNetwork(networkId, true)
            }
        } else {
            wifiManager?.let {
                // The callback argument is null, so a failed connect gives no early wake-up; only
                // shouldAcceptNetwork or the 5 s timeout ends the wait below.
                WifiManagerCompat.getInstance().connect(it, buildWifiConfiguration(wifiApInfo), null)
            }
        }
        sendDelayedMessage(1, 10000)
        Logger.i(TAG, "connect wait for result")
        synchronized(lock) {
            // Blocks the calling thread for at most 5000 ms.
            lock.wait(5000)
        }
        Logger.d(TAG, "connect end")
    }

    override fun shouldAcceptNetwork(networkWrapper: NetworkWrapper): Boolean {
        val ret = super.shouldAcceptNetwork(networkWrapper)
        // Wakes every thread waiting in connect() once a network is accepted.
        if (ret) {
            synchronized(lock) {
                lock.notifyAll()
            }
        }
        return ret
    }
}
