/*
 * Bridges the facade to the implementation returned by CompatProvider.provide(). It holds that
 * implementation as compat and forwards each IWifiManagerCompat call to it with the same
 * arguments. Nothing is cached, converted or caught here, so return values, nulls and a thrown
 * PrintSdkInfoException pass through as they are.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Parcelable
import com.oplus.backuprestore.compat.PrintSdkInfoException
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat
import wlan.ActionCallback
import wlan.ApConfig
import wlan.CompatProvider
import wlan.SimpleApConfig

/**
 * Because the only parameter has a default, Kotlin also emits a no-argument constructor, which is
 * what WifiManagerCompat relies on when it builds this class by name; any other IWifiManagerCompat
 * can still be passed in explicitly.
 */
class WifiManagerCompatProxy(private val compat: IWifiManagerCompat = CompatProvider.provide()) :
    IWifiManagerCompat {

    override fun is5GHzSupported(): Boolean {
        return compat.is5GHzSupported()
    }

    override fun connect(
        wifiManager: WifiManager,
        configuration: WifiConfiguration?,
        callback: ActionCallback?
    ) {
        // connect returns Unit, so returning the delegate's result is the same as just making the
        // call; the same holds for setWifiEnabled below.
        return compat.connect(wifiManager, configuration, callback)
    }

    override fun isSoftApSupported(): Boolean {
        return compat.isSoftApSupported()
    }

    override fun forget(ssid: String?, callback: ActionCallback?) {
        compat.forget(ssid, callback)
    }

    @Throws(PrintSdkInfoException::class)
    override fun updateApConfig(
        updatedWifiApConfig: SimpleApConfig?,
        apConfig: ApConfig,
        bestApChannel: Int
    ): Parcelable? {
        return compat.updateApConfig(updatedWifiApConfig, apConfig, bestApChannel)
    }

    override fun getSimpleApConfig(wifiConfig: Parcelable?): SimpleApConfig? {
        return compat.getSimpleApConfig(wifiConfig)
    }

    override fun setWifiEnabled(enabled: Boolean) {
        return compat.setWifiEnabled(enabled)
    }

    override fun isWifiEnabled(includingEnablingState: Boolean): Boolean {
        return compat.isWifiEnabled(includingEnablingState)
    }

    override fun getWifiApConfiguration(): Parcelable? {
        return compat.getWifiApConfiguration()
    }

    override fun isWifiApEnabled(includingEnablingState: Boolean): Boolean {
        return compat.isWifiApEnabled(includingEnablingState)
    }

    @Throws(PrintSdkInfoException::class)
    override fun setWifiApEnabled(
        wifiConfig: Parcelable?,
        enabled: Boolean,
        callback: ConnectivityManagerCompat.TetheringCallback?
    ): Boolean {
        return compat.setWifiApEnabled(wifiConfig, enabled, callback)
    }

    override fun isSoftAp5GHzSupported(): Boolean {
        return compat.isSoftAp5GHzSupported()
    }

    @Throws(PrintSdkInfoException::class)
    override fun setWifiApConfiguration(wifiConfiguration: Parcelable?): Boolean {
        return compat.setWifiApConfiguration(wifiConfiguration)
    }

}
