/*
 * Implements the Wi-Fi and hotspot operations on top of the platform WifiManager. Hidden methods
 * and fields such as getWifiApConfiguration, setWifiApEnabled, apBand and apChannel are reached by
 * reflection through ReflectUtils2. Hotspot settings travel as Parcelable values, which
 * toWifiConfiguration narrows to WifiConfiguration. getSimpleApConfig and updateApConfig translate
 * between that type and SimpleApConfig using key-management codes 1, 2 and 3. Most reflective
 * reads log errors and fall back to false, null, 2 GHz, channel 0 or the failed AP state, while a
 * Parcelable of another type raises PrintSdkInfoException. getWifiApState, isBand5GSupported and
 * getCompatApBand are open, so subclasses can replace these queries.
 */
package com.oplus.backuprestore.compat.net.wifi

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.oplus.backuprestore.compat.PrintSdkInfoException
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat
import com.oplus.backuprestore.compat.os.ServiceManagerCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import app.log.Logger
import app.log.ReflectUtils2
import app.log.SdkVersions
import wlan.ActionCallback
import wlan.ApConfig
import wlan.SimpleApConfig

/**
 * The Android wifi manager API compat.
 */
open class WifiManagerCompatVL : IWifiManagerCompat {
    companion object {
        private const val TAG = "WifiManagerCompatVL"
    }

    /**
     * wifiManager below is initialized eagerly and reads this, so the lazy value is resolved while
     * the instance is being constructed.
     */
    val context: Context by lazy {
        SdkCompatO2OSApplication.getAppContext()
    }

    @SuppressLint("WifiManagerLeak")
    val wifiManager =
        context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    override fun is5GHzSupported(): Boolean {
        // Both the reflective band check and the platform's is5GHzBandSupported must report true;
        // && skips the platform query when the first check is false.
        val is5GSupported: Boolean = isBand5GSupported() && wifiManager.is5GHzBandSupported
        Logger.info(TAG, "is5GSupported:$is5GSupported")
        return is5GSupported
    }

    override fun connect(
        wifiManager: WifiManager,
        configuration: WifiConfiguration?,
        callback: ActionCallback?
    ) {
        Logger.info(TAG, "connect")
        // A network id of -1, which a null configuration also produces, means the network is not
        // saved yet, so addNetwork stores it and supplies the id; otherwise the saved id is
        // reused.
        val configNetworkId: Int = configuration?.networkId ?: -1
        val netId: Int =
            if (configNetworkId == -1) wifiManager.addNetwork(configuration) else configNetworkId
        // Passing true for attemptConnect asks the platform to connect to this network, not only
        // to enable it.
        wifiManager.enableNetwork(netId, true)
    }

    override fun isSoftApSupported(): Boolean {
        // This class never reports soft AP support; overriding members stay open in Kotlin, so a
        // subclass can answer differently.
        return false
    }

    @SuppressLint("MissingPermission")
    override fun forget(ssid: String?, callback: ActionCallback?) {
        // TextUtils.isEmpty treats null and an empty string alike, so ssid is non-empty after this
        // check.
        if (TextUtils.isEmpty(ssid)) {
            Logger.info(TAG, "forget, ssid is empty!")
            return
        }
        try {
            val wifiConfigurationList = wifiManager.configuredNetworks
            for (wifiConfig in wifiConfigurationList) {
                val setSsid = wifiConfig.SSID
                // Matching uses contains, so a stored SSID wrapped in quotes still matches, and so
                // does any longer SSID that contains the text. For example, forgetting Home also
                // forgets Home2, and each match reports to the callback through its own adapter.
                if (setSsid.contains(ssid.toString())) {
                    wifiManager.forget(wifiConfig.networkId, ActionListenerAdapter(callback))
                }
            }
        } catch (e: Exception) {
            // An exception ends the loop, so matches after the failing entry are not forgotten.
            Logger.warn(TAG, "forget exception. version:${Build.VERSION.SDK_INT}, e:${e}")
        }
    }

    @Throws(PrintSdkInfoException::class)
    override fun updateApConfig(
        updatedWifiApConfig: SimpleApConfig?,
        apConfig: ApConfig,
        bestApChannel: Int
    ): Parcelable? {
        // The edit starts from the current system hotspot configuration; if that is null, nothing
        // changes and null is returned. toWifiConfiguration hands back the same object, so the
        // edits below change that instance in place, and nothing in this method writes it back to
        // the system.
        val wifiConfig = toWifiConfiguration(
            getWifiApConfiguration()
        )
        wifiConfig?.let {
            // With no simplified configuration, the hotspot is rebuilt from apConfig with open
            // authentication and PSK security: WPA2 on Pie and later, WPA on older releases.
            if (updatedWifiApConfig == null) {
                // Clearing first keeps earlier security bits from surviving next to the ones set
                // afterwards.
                clearAllowedConfig(it)
                it.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                if (SdkVersions.isAtLeastPie()) {
                    it.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK)
                } else {
                    it.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                }
                it.SSID = apConfig.ssid
                it.preSharedKey = apConfig.preSharedKey
                updateApBandAndChannel(
                    it,
                    apConfig.band,
                    bestApChannel
                )
            } else {
                it.SSID = updatedWifiApConfig.ssid
                it.preSharedKey = updatedWifiApConfig.preSharedKey
                clearAllowedConfig(it)
                // The codes mirror getSimpleApConfig: 1 is WPA-PSK with open auth, 2 is WPA2-PSK
                // and 3 is FT-PSK. Any other value, including the -1 that getSimpleApConfig yields
                // when none of these is set, gives KeyMgmt.NONE.
                when (updatedWifiApConfig.keyManagement) {
                    1 -> {
                        it.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                        it.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                    }
                    2 -> {
                        it.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK)
                    }
                    3 -> {
                        it.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.FT_PSK)
                    }
                    else -> {
                        it.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    }
                }
                // In this branch too, band and channel come from apConfig and bestApChannel, not
                // from updatedWifiApConfig.
                updateApBandAndChannel(
                    it,
                    apConfig.band,
                    bestApChannel
                )
            }
        }
        return wifiConfig
    }

    override fun getSimpleApConfig(wifiConfig: Parcelable?): SimpleApConfig? {
        var result: SimpleApConfig? = null
        try {
            // The catch below also covers the PrintSdkInfoException thrown for a Parcelable that
            // is not a WifiConfiguration, so such input yields null instead of an exception.
            val wifiConfiguration = toWifiConfiguration(wifiConfig)
            wifiConfiguration?.let {
                // The first set bit wins, checked in the order WPA, WPA2, FT; a configuration with
                // both WPA_PSK and WPA2_PSK set maps to 1.
                val keyManagement = when {
                    it.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK] -> {
                        1
                    }
                    it.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA2_PSK] -> {
                        2
                    }
                    it.allowedKeyManagement[WifiConfiguration.KeyMgmt.FT_PSK] -> {
                        3
                    }
                    else -> {
                        -1
                    }
                }
                // The band is reduced to either 2 GHz or 5 GHz by getCompatApBand.
                result = SimpleApConfig(
                    it.SSID,
                    it.preSharedKey,
                    getCompatApBand(it),
                    keyManagement
                )
            }
        } catch (e: Exception) {
            Logger.warn(TAG, "getSimpleWifiApConfiguration exception:${e}")
        }
        return result
    }

    override fun setWifiEnabled(enabled: Boolean) {
        // The property setter calls the platform setWifiEnabled, whose boolean result is not
        // checked here.
        wifiManager.isWifiEnabled = enabled
    }

    override fun isWifiEnabled(includingEnablingState: Boolean): Boolean {
        val state = wifiManager.wifiState
        // Any other state, such as disabling or unknown, counts as off.
        return if (includingEnablingState) {
            state == WifiManager.WIFI_STATE_ENABLED
                    || state == WifiManager.WIFI_STATE_ENABLING
        } else {
            state == WifiManager.WIFI_STATE_ENABLED
        }
    }

    /**
     * Get WIFI HOTSPOT Name, pwd and so on.
     */
    override fun getWifiApConfiguration(): Parcelable? {
        var wifiApConfiguration: WifiConfiguration? = null
        try {
            // An exception or a result that is not a WifiConfiguration leaves the value null.
            wifiApConfiguration = ReflectUtils2.invokeMethodWithNoParams(
                wifiManager,
                "android.net.wifi.WifiManager",
                "getWifiApConfiguration"
            ) as? WifiConfiguration
        } catch (e: Exception) {
            Logger.warn(TAG, "getWifiApConfiguration exception:${e}")
        }
        return wifiApConfiguration
    }

    override fun isWifiApEnabled(includingEnablingState: Boolean): Boolean {
        // getWifiApState reports WIFI_AP_STATE_FAILED when its reflective call fails, so a failure
        // reads as not enabled.
        val wifiApState = getWifiApState()
        return if (includingEnablingState) {
            wifiApState == WifiManager.WIFI_AP_STATE_ENABLED
                    || wifiApState == WifiManager.WIFI_AP_STATE_ENABLING
        } else {
            wifiApState == WifiManager.WIFI_AP_STATE_ENABLED
        }
    }

    @Throws(PrintSdkInfoException::class)
    override fun setWifiApEnabled(
        wifiConfig: Parcelable?,
        enabled: Boolean,
        callback: ConnectivityManagerCompat.TetheringCallback?
    ): Boolean {
        // A Parcelable of another type throws PrintSdkInfoException here, before any reflection;
        // null passes through and is handed to the hidden method as null.
        val wifiConfiguration = toWifiConfiguration(wifiConfig)
        // setWifiApEnabled is reached by reflection; a null or non-Boolean result is treated as false,
        // as is a reflection error, which invokeMethod logs and turns into null.
        return (ReflectUtils2.invokeMethod(
            wifiManager,
            WifiManager::class.java,
            "setWifiApEnabled",
            arrayOf(WifiConfiguration::class.java, Boolean::class.javaPrimitiveType),
            arrayOf(wifiConfiguration, enabled)
        ).also { Logger.info(TAG, "setWifiApEnable result:$it") } as? Boolean) ?: false
    }

    override fun isSoftAp5GHzSupported(): Boolean {
        var is5GSAPSupport = false
        // On AOSP builds the answer is just the station-side 5 GHz check. On other builds that
        // check must pass first, and from Android R the wifi service's reply can overrule it.
        if (DeviceUtilCompat.isAosp) {
            is5GSAPSupport = is5GHzSupported()
        } else {
            if (is5GHzSupported()) {
                is5GSAPSupport = true
                if (SdkVersions.isAtLeastR()) {
                    // Both parcels come from the shared pool and are returned in finally, even
                    // when the transaction throws.
                    val data = Parcel.obtain()
                    val reply = Parcel.obtain()
                    try {
                        val remote = ServiceManagerCompat.getInstance().getService("wifi")
                        data.writeInterfaceToken("android.net.wifi.IOplusWifiManager")
                        // Transaction code asking the vendor wifi service for 5G soft AP support
                        remote?.transact(10046, data, reply, 0)
                        // readException rethrows an error sent back by the service; it is caught
                        // below and the earlier true stands.
                        reply.readException()
                        reply.readString()?.let {
                            // String.toBoolean is true only for "true" in any letter case, so any
                            // other text turns support off, while a null string keeps true.
                            is5GSAPSupport = it.toBoolean()
                            Logger.info(TAG, "isSoftAp5GHzSupport: result=${is5GSAPSupport}")
                        } ?: run {
                            Logger.info(TAG, "isSoftAp5GHzSupport: resultString is null")
                        }
                    } catch (ex: Exception) {
                        Logger.warn(TAG, "isSoftAp5GHzSupport: err=${ex.message}")
                    } finally {
                        data.recycle()
                        reply.recycle()
                    }
                }
            }
        }
        return is5GSAPSupport
    }

    @Throws(PrintSdkInfoException::class)
    override fun setWifiApConfiguration(wifiConfiguration: Parcelable?): Boolean {
        // toWifiConfiguration runs outside the try, so a wrong Parcelable type still throws
        // PrintSdkInfoException, while reflective failures return false.
        val wifiConfig = toWifiConfiguration(wifiConfiguration)
        return try {
            ((ReflectUtils2.invokeMethodWithParams(
                wifiManager,
                "android.net.wifi.WifiManager",
                "setWifiApConfiguration",
                arrayOf(WifiConfiguration::class.java),
                arrayOf(wifiConfig)
            )) as? Boolean) ?: false
        } catch (e: Exception) {
            Logger.warn(TAG, "setWifiApConfiguration exception:${e}")
            false
        }
    }

    open fun getWifiApState(): Int {
        // WIFI_AP_STATE_FAILED is the fallback both for a reflection error and for a result that
        // is not an Int.
        var apState = WifiManager.WIFI_AP_STATE_FAILED
        try {
            val stateValue = ReflectUtils2.invokeMethodWithNoParams(
                wifiManager,
                "android.net.wifi.WifiManager",
                "getWifiApState"
            )
            apState = stateValue as? Int ?: WifiManager.WIFI_AP_STATE_FAILED
        } catch (e: Exception) {
            Logger.warn(TAG, "getWifiApState exception:${e}")
        }
        return apState
    }

    open fun isBand5GSupported(): Boolean {
        // AOSP builds query the hidden is5GHzBandSupported, other builds isDualBandSupported. A
        // failure or a non-Boolean result gives false, which also makes is5GHzSupported false.
        val band5GSupportedAction = if (DeviceUtilCompat.isAosp) {
            "is5GHzBandSupported"
        } else {
            "isDualBandSupported"
        }
        var isBand5GSupported = false
        try {
            val bandResult = ReflectUtils2.invokeMethodWithNoParams(
                wifiManager,
                "android.net.wifi.WifiManager",
                band5GSupportedAction
            )
            isBand5GSupported = bandResult as? Boolean ?: false
        } catch (e: Exception) {
            Logger.warn(TAG, "$band5GSupportedAction exception:${e}")
        }
        return isBand5GSupported
    }

    open fun getCompatApBand(wifiConfig: Parcelable?): Int {
        // Any stored band other than 5 GHz, a null input, or an error, including a Parcelable that
        // is not a WifiConfiguration, yields AP_BAND_2GHZ.
        var apBand = WifiConfiguration.AP_BAND_2GHZ
        try {
            val wifiConfiguration = toWifiConfiguration(wifiConfig)
            wifiConfiguration?.let {
                apBand = if (getApBand(it) == WifiConfiguration.AP_BAND_5GHZ) {
                    WifiConfiguration.AP_BAND_5GHZ
                } else {
                    WifiConfiguration.AP_BAND_2GHZ
                }
            }
        } catch (e: Exception) {
            Logger.warn(TAG, "getCompatApBand exception:${e}")
        }
        return apBand
    }

    /**
     * setApBand and setApChannel write hidden fields and catch nothing themselves;
     * updateApBandAndChannel calls them inside its try.
     */
    fun setApBand(wifiConfig: WifiConfiguration, band: Int) {
        ReflectUtils2.setField(wifiConfig, "android.net.wifi.WifiConfiguration", "apBand", band)
    }

    fun setApChannel(wifiConfig: WifiConfiguration, channel: Int) {
        ReflectUtils2.setField(wifiConfig, "android.net.wifi.WifiConfiguration", "apChannel", channel)
    }

    fun getApBand(wifiConfig: WifiConfiguration): Int {
        // Falls back to 2 GHz when the hidden field cannot be read or is not an Int.
        var apBand = WifiConfiguration.AP_BAND_2GHZ
        try {
            val apBandValue = ReflectUtils2.getField(
                wifiConfig,
                "android.net.wifi.WifiConfiguration",
                "apBand"
            )
            apBand = apBandValue as? Int ?: apBand
        } catch (e: Exception) {
            Logger.warn(TAG, "getApBand exception:${e}")
        }
        return apBand
    }

    fun getApChannel(wifiConfig: WifiConfiguration): Int {
        // Channel 0 is the fallback when the hidden field cannot be read or is not an Int.
        var apChannel = 0
        try {
            val apChannelValue = ReflectUtils2.getField(
                wifiConfig,
                "android.net.wifi.WifiConfiguration",
                "apChannel"
            )
            apChannel = apChannelValue as? Int ?: apChannel
        } catch (e: Exception) {
            Logger.warn(TAG, "getApChannel exception:${e}")
        }
        return apChannel
    }

    fun updateApBandAndChannel(wifiConfig: WifiConfiguration, band: Int, channel: Int) {
        // Before Marshmallow the configuration is left untouched.
        if (!SdkVersions.isAtLeastMarshmallow()) {
            return
        }
        try {
            // An unrecognized band is logged and the current band kept, but the channel is still
            // written.
            when (band) {
                WifiConfiguration.AP_BAND_2GHZ -> {
                    setApBand(wifiConfig, WifiConfiguration.AP_BAND_2GHZ)
                }
                WifiConfiguration.AP_BAND_5GHZ -> {
                    setApBand(wifiConfig, WifiConfiguration.AP_BAND_5GHZ)
                }
                else -> {
                    Logger.warn(TAG, "updateApBandAndApChannel, ap band error:$band")
                }
            }
            // Only a positive channel is written as given. With bestApChannel 0 and band 5 GHz,
            // for example, the band becomes 5 GHz and the channel is copied from a new
            // WifiConfiguration, or 0 if that read fails.
            if (channel > 0) {
                setApChannel(wifiConfig, channel)
            } else {
                // Fall back to the channel of a fresh configuration
                setApChannel(wifiConfig, getApChannel(WifiConfiguration()))
            }
        } catch (e: Exception) {
            Logger.warn(TAG, "updateApBandAndApChannel exception:${e}")
        }
    }

    @Throws(PrintSdkInfoException::class)
    fun toWifiConfiguration(wifiConfig: Parcelable?): WifiConfiguration? {
        // A WifiConfiguration is returned as the same object, not a copy; null gives null, and any
        // other Parcelable throws PrintSdkInfoException.
        wifiConfig?.let {
            if (it is WifiConfiguration) {
                return it
            }
            throw PrintSdkInfoException("wifiConfig must instance of WifiConfiguration:${wifiConfig}")
        }
        return null
    }

    fun clearAllowedConfig(wifiConfig: WifiConfiguration) {
        // All five allowed bit sets are emptied, so only the bits a caller sets afterwards define
        // the security.
        wifiConfig.allowedAuthAlgorithms.clear()
        wifiConfig.allowedGroupCiphers.clear()
        wifiConfig.allowedKeyManagement.clear()
        wifiConfig.allowedPairwiseCiphers.clear()
        wifiConfig.allowedProtocols.clear()
    }

    /**
     * Forwards the platform's success or failure, with the reason code unchanged, to the optional
     * ActionCallback; with a null callback the results are dropped.
     */
    class ActionListenerAdapter(private val callback: ActionCallback?) :
        WifiManager.ActionListener {
        override fun onFailure(reason: Int) {
            callback?.onFailure(reason)
        }

        override fun onSuccess() {
            callback?.onSuccess()
        }
    }
}
