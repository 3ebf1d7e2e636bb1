/*
 * Receives Wi-Fi state, hotspot state and hotspot-client broadcasts on one receiver and passes
 * each to the registered WifiApStateListener objects as a single integer. The two register methods
 * each add their actions once, and separate flags track which have been added. unregister drops
 * every registration together and clears both flags. The copy-on-write list lets listeners be
 * added or removed during a notification without breaking the loop.
 */
package com.oplus.melsaren.connect.listener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import com.oplus.backuprestore.compat.OSCompatBase
import connect.WifiApStateListener
import java.util.concurrent.CopyOnWriteArrayList
import app.log.Logger

class WifiApStateReceiver(private val context: Context) : BroadcastReceiver() {

    /**
     * Each flag stops its filter from being registered twice; unregister resets both.
     */
    private var wifiStateRegistered = false

    private var apStateRegistered = false

    private val listeners = CopyOnWriteArrayList<WifiApStateListener>()

    fun addListener(listener: WifiApStateListener) {
        // Duplicates are ignored, so a listener added twice is still notified once per broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun notifyListeners(state: Int) {
        for (listener in listeners) {
            listener.onStateChanged(state)
        }
    }

    @Synchronized
    fun registerApStateReceiver() {
        if (!apStateRegistered) {
            val filter = IntentFilter()
            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED")
            filter.addAction("android.net.wifi.WIFI_HOTSPOT_CLIENTS_CHANGED")
            filter.addAction("oplus.intent.action.WIFI_HOTSPOT_CLIENTS_CHANGED")
            // Registered as not exported, so only system and own-app broadcasts are delivered,
            // including the non-platform clients action.
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
            // The OS-specific actions include the remote service app's device broadcasts, so they
            // stay exported.
            val osFilter = IntentFilter()
            OSCompatBase.getInstance().addFilterActions(osFilter)
            context.registerReceiver(this, osFilter, Context.RECEIVER_EXPORTED)
            apStateRegistered = true
        }
    }

    @Synchronized
    fun registerWifiStateReceiver() {
        if (!wifiStateRegistered) {
            val filter = IntentFilter()
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
            context.registerReceiver(this, filter)
            wifiStateRegistered = true
        }
    }

    @Synchronized
    fun unregister() {
        // Unregistering a receiver that was never registered throws, so the flags are checked
        // first. One call removes the Wi-Fi and hotspot filters alike, since they share this
        // receiver.
        if (wifiStateRegistered || apStateRegistered) {
            try {
                context.unregisterReceiver(this)
            } catch (e: Exception) {
                Logger.e(TAG, "unregister err. " + e.message)
            }
        }
        // The flags are cleared even when unregistering failed, so the next register call
        // registers again.
        wifiStateRegistered = false
        apStateRegistered = false
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent ?: return
        val action = intent.action ?: return
        when (action) {
            "android.net.wifi.WIFI_AP_STATE_CHANGED" -> {
                // When the extra is missing, the default 14 is passed on to listeners unchanged.
                val apState = intent.getIntExtra("wifi_state", 14)
                Logger.d(TAG, "onReceive WIFI_AP_STATE_CHANGED_ACTION: $apState")
                notifyListeners(apState)
            }
            "android.net.wifi.WIFI_HOTSPOT_CLIENTS_CHANGED", "oplus.intent.action.WIFI_HOTSPOT_CLIENTS_CHANGED" -> {
                val extras = intent.extras
                // Null when the intent has no extras, and then nothing is notified. A missing
                // count becomes -1 and is handled like zero, giving 100.
                val numHotspotClient = extras?.getInt("HotspotClientNum", -1)
                Logger.d(TAG, "onReceive WIFI_HOTSPOT_CLIENTS_CHANGED_ACTION: $numHotspotClient")
                numHotspotClient?.let {
                    // 100：热点无客户端，101：热点有客户端接入
                    if (numHotspotClient <= 0) {
                        notifyListeners(100)
                    } else if (numHotspotClient == 1) {
                        notifyListeners(101)
                    }
                }
            }
            "android.net.wifi.WIFI_STATE_CHANGED" -> {
                // Listeners receive the raw WifiManager WIFI_STATE_* value, or WIFI_STATE_UNKNOWN
                // when the extra is missing. These values share one integer channel with the
                // hotspot states and the 100/101 client codes.
                val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
                Logger.d(TAG, "onReceive WIFI_STATE_CHANGED_ACTION: $wifiState")
                notifyListeners(wifiState)
            }
            else -> {
                // Only actions from the compat filter reach here. One the compat layer recognises
                // as a hotspot action maps to 101, and any other maps to 100.
                if(OSCompatBase.getInstance().isWifiApAction(action)){
                    notifyListeners(101)
                }else{
                    notifyListeners(100)
                }
            }
        }
    }

    fun removeListener(listener: WifiApStateListener) {
        listeners.remove(listener)
    }

    companion object {
        private const val TAG = "WifiApStateReceiver"
    }
}
