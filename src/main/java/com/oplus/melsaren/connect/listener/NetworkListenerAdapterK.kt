/*
 * Watches Wi-Fi network state broadcasts and passes them on to the listeners held by
 * ConnectionManager. start registers the receiver once and stop unregisters it. The isConnected
 * flag guards both, so repeated calls do nothing. A disconnect calls onNetworkChanged on each
 * listener, and a connect hands each listener a NetworkWrapper built from the broadcast's
 * NetworkInfo.
 */
package com.oplus.melsaren.connect.listener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import connect.ConnectionManager
import connect.NetworkWrapper
import app.log.Logger

class NetworkListenerAdapterK(private val context: Context) : ConnectionManager(){

    override fun start() {
        // Here isConnected tracks whether the receiver is registered, not whether a network is up.
        if (!isConnected) {
            val filter = IntentFilter()
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            context.registerReceiver(stateReceiver, filter)
            isConnected = true
            Logger.i(TAG, "registerReceiver")
        }
    }

    override fun stop() {
        if (isConnected) {
            context.unregisterReceiver(stateReceiver)
            isConnected = false
        }
    }

    private val stateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The network state action is sticky, so registering replays the last state at once;
            // returning here means listeners only hear about changes that happen after start.
            if (isInitialStickyBroadcast) return
            val action = intent.action
            if (action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                networkInfo!!
                val networkState = networkInfo.state
                Logger.d(TAG, "onNetworkStateReceiver, networkState = $networkState")
                // States other than DISCONNECTED and CONNECTED, such as connecting, reach neither
                // branch and notify nobody.
                if (networkState == NetworkInfo.State.DISCONNECTED) {
                    for (listener in listeners) {
                        // Null entries in the listener list are skipped rather than failing the
                        // loop.
                        listener ?: continue
                        listener.onNetworkChanged()
                    }
                } else if (networkState == NetworkInfo.State.CONNECTED) {
                    for (listener in listeners) {
                        listener ?: continue
                        listener.shouldAcceptNetwork(NetworkWrapper.Builder().setNetworkInfo(networkInfo).build())
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "NetworkListenerAdapterK"
    }
}
