package compat

import android.content.Intent
import android.net.TetheringManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowWifiManager
import java.util.concurrent.Executor

/**
 * The phone's Wi-Fi hotspot as the host plays it under Robolectric (whose TetheringManager waits
 * for a system service that never comes): tethering over Wi-Fi turns the soft-AP state on or off,
 * broadcasts the state change as the system does and answers the caller.
 */
@Implements(value = TetheringManager::class, isInAndroidSdk = false)
class ShadowTetheringManager {

    @Implementation
    protected fun startTethering(
        request: TetheringManager.TetheringRequest,
        executor: Executor,
        callback: TetheringManager.StartTetheringCallback
    ) {
        if (request.tetheringType != TetheringManager.TETHERING_WIFI) {
            executor.execute { callback.onTetheringFailed(TetheringManager.TETHER_ERROR_UNSUPPORTED) }
            return
        }
        setApState(WifiManager.WIFI_AP_STATE_ENABLED)
        executor.execute { callback.onTetheringStarted() }
    }

    @Implementation
    protected fun stopTethering(type: Int) {
        if (type == TetheringManager.TETHERING_WIFI) setApState(WifiManager.WIFI_AP_STATE_DISABLED)
    }

    companion object {
        @JvmStatic
        var apState = WifiManager.WIFI_AP_STATE_DISABLED
            private set

        private fun setApState(state: Int) {
            apState = state
            RuntimeEnvironment.getApplication().sendBroadcast(
                Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_AP_STATE, state)
            )
        }

        @Resetter
        @JvmStatic
        fun reset() {
            apState = WifiManager.WIFI_AP_STATE_DISABLED
        }
    }
}

/**
 * Robolectric's WifiManager shadow plus the soft-AP state the tethering shadow keeps, and the
 * phone's default soft-AP configuration (WPA2, a name and a random passphrase) until one is set.
 */
@Implements(WifiManager::class)
class ShadowHotspotWifiManager : ShadowWifiManager() {
    @Implementation
    protected fun getWifiApState(): Int = ShadowTetheringManager.apState

    @Implementation
    override fun getWifiApConfiguration(): WifiConfiguration = super.getWifiApConfiguration()
        ?: WifiConfiguration().apply {
            SSID = "AndroidAP_${(1000..9999).random()}"
            preSharedKey = java.util.UUID.randomUUID().toString().take(12)
            allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK)
        }.also { setWifiApConfiguration(it) }
}
