/*
 * Holds one app-wide manager that lazily creates a WifiApStateReceiver and a network
 * ConnectionManager and switches them on by bit flags. Callers must call registerByFlags before
 * adding listeners, because the add and remove methods do nothing while the matching object is
 * still null. unregisterAll stops both objects but keeps them, so listeners added earlier are
 * still attached after a later re-registration.
 */
package com.oplus.melsaren.connect.manager

import android.content.Context
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.connect.listener.NetworkListenerAdapterK
import com.oplus.melsaren.connect.listener.WifiApStateReceiver
import connect.ConnectionManager
import connect.NetworkListener
import connect.WifiApStateListener
import network.LegacyNetworkListenerAdapter
import app.log.Logger
import app.log.SdkVersions

/**
 * 描述：热点/Wifi管理类
 */
class WifiApManager private constructor(private val context: Context) {
    companion object {
        private const val TAG = "WifiApManager"

        /**
         * Built on the first getInstance call from the application context, and reused for the
         * life of the process.
         */
        private val instance = lazy { WifiApManager(BackupRestoreApplication.getAppContext()) }

        fun getInstance() = instance.value
    }

    private var stateReceiver: WifiApStateReceiver? = null

    private var networkListener: ConnectionManager? = null

    /**
     * 按标志位注册：1 WLAN状态，2 热点状态，4 网络连接状态
     */
    @Synchronized
    fun registerByFlags(flags: Int) {
        // Example: flags 3 registers Wi-Fi and hotspot actions on one shared receiver, while 6
        // registers hotspot actions and starts the network listener.
        if (flags and 1 == 1) {
            stateReceiver = stateReceiver ?: WifiApStateReceiver(context)
            stateReceiver!!.registerWifiStateReceiver()
        }
        if (flags and 2 == 2) {
            stateReceiver = stateReceiver ?: WifiApStateReceiver(context)
            stateReceiver!!.registerApStateReceiver()
        }
        if (flags and 4 == 4) {
            // The adapter type is fixed the first time bit 4 is seen. Later calls reuse that
            // adapter and call start again.
            networkListener = networkListener ?: if (SdkVersions.isAtLeastLollipop()) {
                LegacyNetworkListenerAdapter(context)
            } else {
                NetworkListenerAdapterK(context)
            }
            networkListener!!.start()
        }
    }

    @Synchronized
    fun unregisterAll() {
        Logger.d(TAG, "unregisterAll")
        networkListener?.stop()
        stateReceiver?.unregister()
    }

    /**
     * 添加网络监听
     */
    fun addNetworkListener(listener: NetworkListener) {
        networkListener?.addListener(listener)
    }

    /**
     * 添加热点监听
     */
    fun addWifiApListener(listener: WifiApStateListener) {
        stateReceiver?.addListener(listener)
    }

    /**
     * 移除网络监听
     */
    fun removeNetworkListener(listener: NetworkListener) {
        networkListener?.removeListener(listener)
    }

    /**
     * 移除热点监听
     */
    fun removeWifiApListener(listener: WifiApStateListener) {
        stateReceiver?.removeListener(listener)
    }
}
