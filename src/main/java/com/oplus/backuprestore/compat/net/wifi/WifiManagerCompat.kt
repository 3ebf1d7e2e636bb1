/*
 * Exposes one process-wide WifiManagerCompat that forwards every IWifiManagerCompat call,
 * unchanged, to an implementation created from a class name. The JVM initializes the nested Holder
 * object on first use. So the reflective creation of WifiManagerCompatProxy and of the wrapping
 * instance happens once, the first time getInstance(), proxy or proxy() is reached. Each override
 * below only calls the same method on the wrapped proxy and returns its result. Return values,
 * nulls and thrown exceptions such as PrintSdkInfoException therefore all come from that
 * implementation.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Parcelable
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.compat.PrintSdkInfoException
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat
import wlan.ActionCallback
import wlan.ApConfig
import wlan.SimpleApConfig

/**
 * Inside the class, proxy means this constructor property, not the companion's proxy property, so
 * the overrides delegate to the wrapped implementation rather than back to the facade.
 */
class WifiManagerCompat(private val proxy: IWifiManagerCompat) : IWifiManagerCompat {

    companion object {
        /** The facade itself, reached by callers as proxy / proxy(). */
        @get:JvmName("proxyValue")
        val proxy: WifiManagerCompat get() = getInstance()
        @JvmStatic fun proxy(): WifiManagerCompat = getInstance()

        // The proxy is created by class name on first access
        object Holder {
            // If newInstanceByName yields null or an object that does not implement
            // IWifiManagerCompat, this cast throws. WifiManagerCompatProxy can be created without
            // arguments because its only constructor parameter has a default.
            val proxy =
                ReflectClassNameInstance.newInstanceByName("com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatProxy") as IWifiManagerCompat
            val wifiManagerCompat = WifiManagerCompat(proxy)
        }

        @JvmStatic
        fun getInstance(): WifiManagerCompat {
            return Holder.wifiManagerCompat
        }
    }


    override fun is5GHzSupported(): Boolean {
        return proxy.is5GHzSupported()
    }

    override fun connect(
        wifiManager: WifiManager,
        configuration: WifiConfiguration?,
        callback: ActionCallback?
    ) {
        proxy.connect(wifiManager, configuration, callback)
    }

    override fun isSoftApSupported(): Boolean {
        return proxy.isSoftApSupported()
    }

    override fun forget(ssid: String?, callback: ActionCallback?) {
        proxy.forget(ssid, callback)
    }

    @Throws(PrintSdkInfoException::class)
    override fun updateApConfig(
        updatedWifiApConfig: SimpleApConfig?,
        apConfig: ApConfig,
        bestApChannel: Int
    ): Parcelable? {
        return proxy.updateApConfig(updatedWifiApConfig, apConfig, bestApChannel)
    }

    override fun getSimpleApConfig(wifiConfig: Parcelable?): SimpleApConfig? {
        return proxy.getSimpleApConfig(wifiConfig)
    }

    override fun setWifiEnabled(enabled: Boolean) {
        proxy.setWifiEnabled(enabled)
    }

    /**
     * The default of true is declared on the interface; Kotlin does not let an override redeclare
     * it, so callers that omit the argument still get true here.
     */
    override fun isWifiEnabled(includingEnablingState: Boolean): Boolean {
        return proxy.isWifiEnabled(includingEnablingState)
    }

    override fun getWifiApConfiguration(): Parcelable? {
        return proxy.getWifiApConfiguration()
    }

    override fun isWifiApEnabled(includingEnablingState: Boolean): Boolean {
        return proxy.isWifiApEnabled(includingEnablingState)
    }

    @Throws(PrintSdkInfoException::class)
    override fun setWifiApEnabled(
        wifiConfig: Parcelable?,
        enabled: Boolean,
        callback: ConnectivityManagerCompat.TetheringCallback?
    ): Boolean {
        return proxy.setWifiApEnabled(wifiConfig, enabled, callback)
    }

    override fun isSoftAp5GHzSupported(): Boolean {
        return proxy.isSoftAp5GHzSupported()
    }

    @Throws(PrintSdkInfoException::class)
    override fun setWifiApConfiguration(wifiConfiguration: Parcelable?): Boolean {
        return proxy.setWifiApConfiguration(wifiConfiguration)
    }
}
