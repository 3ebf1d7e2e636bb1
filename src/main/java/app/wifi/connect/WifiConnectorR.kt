/*
 * Lazily created WifiConnector singleton that turns off automatic Wi-Fi switching in prepare()
 * and, in connect(), blocks up to 5 s on a private lock after starting a connection. It adds three
 * steps: a synchronous 5 GHz scan when isRecreating is set, a SecurityException handler around
 * enableNetwork that requests app-ops grants, and an ActionCallback passed to
 * WifiManagerCompat.connect. The lock is released either when shouldAcceptNetwork accepts a
 * network or when the callback's onFailure runs, which also queues a delayed message.
 */
package app.wifi.connect

import android.content.Context
import android.text.TextUtils
import wlan.ActionCallback
import app.log.Logger
import com.oplus.backuprestore.compat.OSCompatBase
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompat
import com.oplus.backuprestore.compat.status.StatusManagerCompat
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.connect.base.ConnectStatus
import com.oplus.melsaren.connect.connector.WifiConnector
import com.oplus.melsaren.connect.manager.WifiApUtils
import connect.NetworkWrapper

/**
 * WifiConnector that connects through WifiManagerCompat with a failure callback.
 *
 */
class WifiConnectorR private constructor(context: Context) : WifiConnector(context) {
    companion object {
        private const val TAG = "WifiConnectorR"

        val instance: WifiConnector
            get() {
                if (instanceOrNull == null) {
                    val context = BackupRestoreApplication.getAppContext()
                    setInstance(WifiConnectorR(context))
                }
                return instanceOrNull!!
            }
    }

    private val lock = Object()

    override fun prepare() {
        super.prepare()
        StatusManagerCompat.getInstance().setWifiAutoSwitch(0)
    }

    override fun connect() {
        Logger.d(TAG, "connect begin")
        // The flag is cleared right after the scan, so the scan runs once each time isRecreating
        // is set; 16 × 5000 ms is 80 000 ms, the 80 s the log names.
        if (isRecreating) {
            Logger.d(TAG, "wait within 80s scan 5G wifi when switch 160M.")
            val startTime = System.currentTimeMillis()
            scan5GWifiSync(16, 5000)
            // Logs the elapsed milliseconds of the blocking scan.
            Logger.i(TAG, "switch 160M cost " + (System.currentTimeMillis() - startTime))
            isRecreating = false
        }
        // These flags are set before any early return, so they hold even when connect() exits at
        // once.
        WifiApUtils.getInstance().setApEnabled(false)
        WifiApUtils.getInstance().setApCreating(false)
        WifiApUtils.getInstance().setConnecting(true)
        if (isConnect5G) {
            sendDelayedMessage()
        }
        // Already connected: reports WIFI_CONNECTED and returns without scanning again, enabling
        // or waiting.
        if (checkConnected()) {
            Logger.d(TAG, "has connected, return ")
            setConnectStatus(ConnectStatus.WIFI_CONNECTED)
            return
        }

        if (checkShouldStopConnect()) {
            Logger.w(TAG, "stop invalid connect")
            return
        }

        if (wifiApInfo == null || TextUtils.isEmpty(wifiApInfo!!.ssid) || TextUtils.isEmpty(wifiApInfo!!.password)) {
            Logger.d(TAG, "connect last networkId: $networkId")
            if (networkId > 0) {
                // A SecurityException is logged and answered by asking OSCompatBase to grant app
                // ops; enabling is not retried in this call and the method still waits.
                try {
                    wifiManager?.enableNetwork(networkId, true)
                } catch (e: SecurityException) {
                    Logger.w(TAG, "connect SecurityException :${e.message}")
                    OSCompatBase.getInstance().grantAppOps(getContext())
                    // 尝试授权
                }
            }
        } else {
            wifiManager?.let {
                // Passing connectCallback lets a failed connect wake the waiter before the 5 s
                // timeout.
                WifiManagerCompat.getInstance().connect(it, buildWifiConfiguration(wifiApInfo), connectCallback)
            }
        }
        sendDelayedMessage(1, 10000)
        Logger.i(TAG, "connect wait for result")
        // Ends on notifyAll from shouldAcceptNetwork or onFailure, or after 5000 ms.
        synchronized(lock) {
            lock.wait(5000)
        }
        Logger.d(TAG, "connect end")
    }

    override fun shouldAcceptNetwork(networkWrapper: NetworkWrapper): Boolean {
        val ret = super.shouldAcceptNetwork(networkWrapper)
        // Only acceptance notifies; a rejected network leaves connect() waiting until onFailure or
        // the timeout.
        if (ret) {
            synchronized(lock) {
                lock.notifyAll()
            }
        }
        return ret
    }

    /**
     * Initialized when the instance is constructed, so it exists before any connect() call can
     * pass it.
     */
    private val connectCallback: ActionCallback = object : ActionCallback() {
        // Success needs no action: shouldAcceptNetwork or the timeout ends the wait.
        override fun onSuccess() {}
        override fun onFailure(error: Int) {
            Logger.d(TAG, "connect onFailure")
            synchronized(lock) {
                lock.notifyAll()
            }
            // Queued after the waiter is released, with arguments 0 and 2000.
            sendDelayedMessage(0, 2000)
        }
    }
}
