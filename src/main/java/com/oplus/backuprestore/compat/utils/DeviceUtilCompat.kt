/*
 * Gives callers one shared DeviceUtilCompat whose IDeviceUtilCompat calls all go, by class
 * delegation, to a proxy object built from the DeviceUtilCompatProxy class name. The instance
 * lives in InstanceHolder, so it is made on first access, and every accessor in the companion
 * returns that same object. The companion also keeps the build flags that the proxy reads back,
 * such as isAosp and isThirdPartyRomCompat.
 */
package com.oplus.backuprestore.compat.utils

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.util.Locale

class DeviceUtilCompat(
    private val proxy: IDeviceUtilCompat
) : IDeviceUtilCompat by proxy {

    companion object {
        /** The facade itself, reached by callers as proxy / getProxy() / proxy(). */
        @get:JvmName("proxyValue")
        val proxy: DeviceUtilCompat get() = getInstance()
        @JvmStatic fun getProxy(): DeviceUtilCompat = getInstance()
        @JvmStatic fun proxy(): DeviceUtilCompat = getInstance()
        private val isTablet = "pall".lowercase(Locale.US) == "tablet"
        private val isThirdPartyRom = "aosp".lowercase(Locale.US) == "third"
        @JvmField
        val isAosp = "aosp".lowercase(Locale.US) == "aosp"

        @get:JvmName("instanceValue")
        val instance: DeviceUtilCompat
            get() = InstanceHolder.instance
        @JvmStatic fun getInstance(): DeviceUtilCompat = instance

        @JvmStatic fun isThirdPartyRom(): Boolean = isThirdPartyRomCompat()
        @JvmField val IS_AOSP = isAosp

        fun isThirdPartyRomCompat(): Boolean {
            return isThirdPartyRom
        }

        @JvmStatic
        fun isTabletCompat(): Boolean {
            return isTablet
        }

        @JvmStatic
        fun isTablet(): Boolean = isTabletCompat()
    }

    private object InstanceHolder {
        // The proxy implementation is created from its class name
        private val proxy: IDeviceUtilCompat = ReflectClassNameInstance.from(
            "com.oplus.backuprestore.compat.utils.DeviceUtilCompatProxy"
        )

        val instance: DeviceUtilCompat = DeviceUtilCompat(proxy)
    }
}
