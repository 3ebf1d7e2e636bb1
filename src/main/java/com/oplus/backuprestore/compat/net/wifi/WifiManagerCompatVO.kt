/*
 * Turns the Wi-Fi hotspot on or off for API 28 targets. It applies the configuration on this
 * class's base, then starts or stops tethering through ConnectivityManagerCompat.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.annotation.TargetApi
import android.os.Parcelable
import app.log.Logger
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat

@TargetApi(28)
open class WifiManagerCompatVO : WifiManagerCompatVL() {
    companion object {
        private const val TAG = "WifiManagerCompatVO"
    }

    override fun setWifiApEnabled(wifiConfig: Parcelable?, enabled: Boolean, callback: ConnectivityManagerCompat.TetheringCallback?): Boolean {
        var enable = false
        if (enabled) {
            try {
                enable = setWifiApConfiguration(wifiConfig)
            } catch (e: Exception) {
                Logger.w(TAG, "setWifiApEnable setWifiApConfiguration exception:$e")
            }
            // Tethering starts even when applying the configuration threw or returned false. The
            // returned value therefore reports only the configuration step, not whether the
            // hotspot came up.
            ConnectivityManagerCompat.getInstance().startTethering(0, false, callback)
        } else {
            ConnectivityManagerCompat.getInstance().stopTethering(0)
        }
        // Disabling always returns false.
        return enable
    }
}
