/*
 * Refines the base feature answers. The encode/decode and verify-code checks come from named
 * feature flags on Oplus OS and from the device region elsewhere, while preload and FUSE are read
 * from system properties. Each property and the region are read lazily once and cached for the
 * object's life.
 */
package com.oplus.backuprestore.compat.feature

import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.os.SystemPropertiesCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

class FeatureCompatV113 : FeatureCompatVL() {

    companion object {
    }

    override fun supportPreload(): Boolean {
        return supportPreload
    }

    override fun supportEncodeDecode(): Boolean {
        return if(OSVersionCompat.getInstance().isOplusOs()) {
            isFeatureEnabled("com.oplus.backuprestore.support_encode_decode")
        } else {
            "TW" == region
        }
    }

    override fun supportVerifyCodeCheck(): Boolean {
        return if(OSVersionCompat.getInstance().isOplusOs()) {
            isFeatureEnabled("com.oplus.backuprestore.support_verify_code_check")
        } else {
            "EUEX" == region
        }
    }

    override fun supportPlatformFeature(): Boolean {
        return false
    }

    override fun supportDeviceFeature(): Boolean {
        return false
    }

    override fun supportFuseEnable(): Boolean {
        return fuseEnable
    }

    private val fuseEnable: Boolean by lazy {
        SystemPropertiesCompat.getInstance().getBooleanProperty("persist.sys.fuse.enabled", false)
    }

    private val region: String by lazy {
        DeviceUtilCompat.getInstance().getRegion()
    }

    private val supportPreload: Boolean by lazy {
        // This is a plain String comparison, not a numeric one: "2.00" and "2.10" pass and "1.00"
        // fails, and "10.00" also fails because '1' sorts before '2'.
        SystemPropertiesCompat.getInstance()
            .getProperty("sys.oplus.respreload.version", "1.00").compareTo("2.00") >= 0
    }
}
