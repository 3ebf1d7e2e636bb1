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
 * Wi-Fi and soft AP operations behind one contract, so callers never touch the platform
 * WifiManager directly; access points travel as Parcelable so each implementation picks its own
 * configuration type.
 */
interface IWifiManagerCompat : ReflectClassNameInstance {
    /**
     * isWiFiSupport5G , is support 5G
     */
    fun is5GHzSupported(): Boolean

    /**
     * Connect to the network described by [configuration].
     */
    fun connect(
        wifiManager: WifiManager,
        configuration: WifiConfiguration?,
        callback: ActionCallback?
    )

    /**
     * isWifiApSupport , is support wifi ap
     */
    fun isSoftApSupported(): Boolean

    /**
     * Removes saved networks matching ssid; an empty or null ssid is expected to do nothing.
     */
    fun forget(ssid: String?, callback: ActionCallback?)

    /**
     * Update wifi ap.
     *
     * @param updatedWifiApConfig Simplified ap configuration. Null if use the default
     * @param apConfig The simplified wifi ap configuration
     * @param bestApChannel The best ap channel
     * @return The updated wifi ap configuration, null if there is none
     * @see SimpleApConfig
     */
    @Throws(PrintSdkInfoException::class)
    fun updateApConfig(
        updatedWifiApConfig: SimpleApConfig?,
        apConfig: ApConfig,
        bestApChannel: Int
    ): Parcelable?

    /**
     * 把系统的wifi热点配置转换为新的数据类
     *
     * @param wifiConfig 系统的wifi热点配置
     */
    fun getSimpleApConfig(wifiConfig: Parcelable?): SimpleApConfig?

    /**
     * Enable or disable Wi-Fi.
     *
     * @param enabled     True to enable, false to disable.
     */
    fun setWifiEnabled(enabled: Boolean)

    /**
     * Return whether Wi-Fi is enabled or disabled.
     *
     * @param includingEnablingState Whether to including [WifiManager.WIFI_STATE_ENABLING] as enabled.
     * @return true if Wi-Fi is enabled
     */
    fun isWifiEnabled(includingEnablingState: Boolean = true): Boolean

    /**
     * 获取wifi热点配置
     */
    fun getWifiApConfiguration(): Parcelable?

    /**
     * 判断当前热点是否打开
     *
     * @param includingEnablingState 是否包含正在打开的状态
     */
    fun isWifiApEnabled(includingEnablingState: Boolean): Boolean

    /**
     * 打开或关闭wifi热点
     *
     * @param wifiConfig 系统的wifi热点配置
     * @param enabled true 打开wifi热点 ，false 关闭wifi热点
     * @param callback 打开或关闭wifi热点的回调
     */
    @Throws(PrintSdkInfoException::class)
    fun setWifiApEnabled(
        wifiConfig: Parcelable?,
        enabled: Boolean,
        callback: ConnectivityManagerCompat.TetheringCallback?
    ): Boolean

    /**
     * is support SoftAp 5G
     * Return whether Wi-Fi Ap is 5G support or unsupport
     */
    fun isSoftAp5GHzSupported(): Boolean

    /**
     * 设置系统的wifi热点配置
     * @param wifiConfiguration
     */
    @Throws(PrintSdkInfoException::class)
    fun setWifiApConfiguration(wifiConfiguration: Parcelable?): Boolean
}
