package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.log.Logger
import connect.ConnectionManager
import connect.NetworkWrapper

/**
 * Watches Wi-Fi networks through ConnectivityManager's network callback: a Wi-Fi network with its
 * link properties goes to the listeners' shouldAcceptNetwork, a lost one to onNetworkChanged.
 */
class LegacyNetworkListenerAdapter(private val context: Context) : ConnectionManager() {

    private val connectivityManager: ConnectivityManager
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Logger.d(TAG, "onAvailable $network")
            val linkProperties = connectivityManager.getLinkProperties(network) ?: return
            notifyAccept(network, linkProperties)
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            Logger.d(TAG, "onLinkPropertiesChanged $network")
            notifyAccept(network, linkProperties)
        }

        override fun onLost(network: Network) {
            Logger.d(TAG, "onLost $network")
            for (listener in listeners) {
                listener.onNetworkChanged()
            }
        }
    }

    private fun notifyAccept(network: Network, linkProperties: LinkProperties) {
        val wrapper = NetworkWrapper.Builder()
            .setNetwork(network)
            .setLinkProperties(linkProperties)
            .setNetworkInfo(connectivityManager.getNetworkInfo(network))
            .build()
        for (listener in listeners) {
            listener.shouldAcceptNetwork(wrapper)
        }
    }

    override fun start() {
        // connected records whether the callback is registered, so start() and stop() are safe
        // to repeat.
        if (!isConnected) {
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
            connectivityManager.registerNetworkCallback(request, callback)
            isConnected = true
            Logger.i(TAG, "registerNetworkCallback")
        }
    }

    override fun stop() {
        if (isConnected) {
            try {
                connectivityManager.unregisterNetworkCallback(callback)
            } catch (e: IllegalArgumentException) {
                Logger.w(TAG, "unregisterNetworkCallback: ${e.message}")
            }
            isConnected = false
        }
    }

    companion object {
        private const val TAG = "LegacyNetworkListenerAdapter"
    }
}
