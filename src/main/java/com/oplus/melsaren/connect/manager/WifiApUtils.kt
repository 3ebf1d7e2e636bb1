/*
 * Gathers helpers for this device's Wi-Fi and hotspot role. They read the local and server IPv4
 * addresses, find the Wi-Fi network, and toggle Wi-Fi, hotspot and mobile data. The context and
 * system managers are fetched lazily from the application context on first use. Switching goes
 * through the WifiManagerCompat and TelephonyManagerCompat proxies. Role flags set by callers
 * combine with the proxy's live hotspot state in isApEnabled and canSwitchAp.
 */
package com.oplus.melsaren.connect.manager

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.text.format.Formatter
import com.oplus.backuprestore.compat.PrintSdkInfoException
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompat
import com.oplus.backuprestore.compat.telephony.TelephonyManagerCompat
import com.oplus.foundation.BackupRestoreApplication
import java.net.NetworkInterface
import app.log.Logger
import app.log.SdkVersions

/**
 * 描述：网络相关助手类
 */
class WifiApUtils private constructor() {
    companion object {
        private const val TAG = "WifiApUtils"

        private val instance = lazy { WifiApUtils() }

        @JvmStatic
        fun getInstance() = instance.value
    }

    private val mContext = lazy { BackupRestoreApplication.getAppContext() }

    private val wifiManager = lazy {
        mContext.value.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    private val connectivityManager = lazy {
        mContext.value.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    fun getConnectivityManager() = connectivityManager.value

    fun getWifiManager() = wifiManager.value

    /**
     * 获取热点地址，取第一个非回环的IPv4地址
     */
    fun getApAddress(): String {
        // Scans every interface and returns the first non-loopback address whose raw bytes are
        // four long, which is IPv4. When several qualify, interface order decides which one is
        // returned.
        try {
            run {
                val en = NetworkInterface.getNetworkInterfaces()
                // A null interface list makes the run block yield null, and the method falls
                // through to the fixed default.
                en ?: return@run null
                while (en.hasMoreElements()) {
                    val ni = en.nextElement()
                    val inetAddresses = ni.inetAddresses ?: continue
                    while (inetAddresses.hasMoreElements()) {
                        val inetAddress = inetAddresses.nextElement()
                        if (!inetAddress.isLoopbackAddress && inetAddress.address.size == 4) {
                            Logger.i(TAG, "getApAddress success")
                            return inetAddress.hostAddress
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "getApAddress error.\n" + e.message)
        }
        // Returned when no IPv4 address is found or the scan throws.
        return "192.168.43.1"
    }

    /**
     * 获得Wifi网络
     */
    fun getWifiNetwork(): Network? {
        // Below Lollipop this returns null. Otherwise it returns the first network in allNetworks
        // whose capabilities include the Wi-Fi transport.
        if (SdkVersions.isAtLeastLollipop()) {
            val allNetworks = getConnectivityManager().allNetworks
            for (network in allNetworks) {
                val networkCapabilities = getConnectivityManager()
                    .getNetworkCapabilities(network)
                networkCapabilities ?: continue
                if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    continue
                }
                return network
            }
        }
        return null
    }

    /**
     * 是否已连接wifi
     */
    fun isWifiConnected(): Boolean {
        // Uses the same Wi-Fi transport check as getWifiNetwork. Older releases fall back to
        // NetworkInfo.isConnected, and a null NetworkInfo returns false directly, skipping the
        // result log.
        return if (SdkVersions.isAtLeastLollipop()) {
            var result = false
            val allNetworks = getConnectivityManager().allNetworks
            for (network in allNetworks) {
                val networkCapabilities = getConnectivityManager()
                    .getNetworkCapabilities(network)
                networkCapabilities ?: continue
                if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) continue
                Logger.d(TAG, "isWifiConnected, TRANSPORT_WIFI: $network")
                result = true
                break
            }
            result
        } else {
            val networkInfo =
                getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (networkInfo == null) {
                Logger.d(TAG, "isWifiConnected, networkInfo(WIFI) == null, return false")
                return false
            }
            networkInfo.isConnected
        }.also {
            Logger.d(TAG, "isWifiConnected, result = $it")
        }
    }

    /**
     * 切换热点
     */
    @Throws(PrintSdkInfoException::class)
    fun switchWifiAp(isOn: Boolean) {
        val isCurrentOn = isWifiApEnabled()
        // xor is true only when the requested state differs from the current one, so a matching
        // state makes no system call. Inside the branch, isOn && !isCurrentOn always equals isOn.
        if (isOn xor isCurrentOn) {
            setWifiApEnabled(isOn && !isCurrentOn)
        }
    }

    /**
     * 切换WLAN网络
     */
    fun switchWifi(isOn: Boolean) {
        // Follows the same pattern as switchWifiAp: for example, isOn = false with Wi-Fi on calls
        // setWifiEnabled(false), while isOn = false with Wi-Fi off does nothing.
        val isCurrentOn = isWifiEnabled()
        if (isOn xor isCurrentOn) {
            setWifiEnabled(isOn && !isCurrentOn)
        }
    }

    /**
     * 获取局域网地址
     */
    fun formatIpAddress(ipAddress: Int? = getWifiManager()?.dhcpInfo?.serverAddress): String {
        // The default reads the DHCP server of the current Wi-Fi connection, and a null anywhere
        // along that chain gives an empty string.
        return ipAddress?.run { Formatter.formatIpAddress(this) } ?: ""
    }

    // 本机角色状态：热点已开启 / 正在开启热点 / 正在连接热点 / 保留热点
    private var apEnabled = false
    private var apCreating = false
    private var connecting = false
    private var apReserved = false

    fun setApEnabled(enabled: Boolean) {
        apEnabled = enabled
    }

    fun setApCreating(creating: Boolean) {
        apCreating = creating
    }

    fun setConnecting(connecting: Boolean) {
        this.connecting = connecting
    }

    fun setApReserved(reserved: Boolean) {
        apReserved = reserved
    }

    /**
     * 热点是否已开启：本机未转为连接方且系统热点处于开启状态
     */
    fun isApEnabled(): Boolean = !connecting && isWifiApEnabled()

    /**
     * 连接方且对端热点可切换频段（本机支持5G）时才可切换热点
     */
    fun canSwitchAp(): Boolean = connecting && !apReserved && isWifiApSupported()

    /**
     * 热点（服务端）地址：当前WLAN连接的DHCP服务器地址，未获取到时为空串
     */
    fun getServerIp(): String {
        // An address of 0, whether dhcpInfo is missing or reports it, gives an empty string
        // instead of being formatted.
        val serverAddress = getWifiManager().dhcpInfo?.serverAddress ?: 0
        return if (serverAddress == 0) "" else formatIpAddress(serverAddress)
    }

    /**
     * 本机名称，显示在对端的连接页面上
     */
    fun getApName(): String {
        val name = Settings.Global.getString(mContext.value.contentResolver, Settings.Global.DEVICE_NAME)
        // Falls back to the hardware model when the device name setting is null or empty.
        return if (name.isNullOrEmpty()) Build.MODEL else name
    }

    /*********** 以下通过兼容层实现 **************/

    /**
     * 判断是否支持5G热点
     */
    fun isWifiApSupported() = WifiManagerCompat.proxy.is5GHzSupported()

    /**
     * 热点是否已打开
     */
    fun isWifiApEnabled() = WifiManagerCompat.proxy.isWifiApEnabled(true)

    /**
     * 是否已打开WLAN
     */
    fun isWifiEnabled() = WifiManagerCompat.proxy.isWifiEnabled(false)

    /**
     * 开启热点
     */
    @Throws(PrintSdkInfoException::class)
    fun setWifiApEnabled(enabled: Boolean) {
        WifiManagerCompat.proxy.setWifiApEnabled(null, enabled, null)
    }

    /**
     * 设置移动网络开关
     */
    fun setMobileDataEnabled(enabled: Boolean) {
        TelephonyManagerCompat.proxy.setDataEnabled2(enabled)
    }

    /**
     * 设置WLAN开关
     */
    fun setWifiEnabled(enabled: Boolean) {
        WifiManagerCompat.proxy.setWifiEnabled(enabled)
    }
}
