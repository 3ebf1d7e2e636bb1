/*
 * Answers device and OS questions for DeviceUtilCompat from Android settings, system properties,
 * vendor feature checks and OSVersionCompat. Several answers depend on
 * OSVersionCompat.instance.isAtLeastTarget() and on DeviceUtilCompat.isAosp. The region, fold and
 * remote package answers are computed once, in lazy fields on first use, and kept for the object's
 * lifetime.
 */
package com.oplus.backuprestore.compat.utils

import android.provider.Settings
import app.log.SdkVersions
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.os.SystemPropertiesCompat
import com.oplus.content.OplusFeatureConfigManager
import device.OplusDevice

class DeviceUtilCompatProxy : IDeviceUtilCompat {
    private val context = SdkCompatO2OSApplication.getAppContext()

    override fun isGestureNavigation(): Boolean {
        // Below R the setting is not read and the answer is false; if the setting is missing, the
        // default 0 also gives false.
        if (SdkVersions.isAtLeastR) {
            // navigation_mode 2 means gesture navigation
            return Settings.Secure.getInt(
                context.contentResolver,
                "navigation_mode",
                0
            ) == 2
        }
        return false
    }

    override fun isTabletLayoutAllowed(): Boolean {
        return if (DeviceUtilCompat.isThirdPartyRomCompat()) {
            !isOplusOsAtLeast()
        } else {
            // Outside third-party ROMs, tablet layout also needs the remote package check to fail
            // and the build not to be AOSP.
            !isOplusOsAtLeast() && !isRemotePkgExist && !DeviceUtilCompat.isAosp
        }
    }

    override fun getRegion(): String {
        return cachedRegion
    }

    override fun isRestricted(): Boolean {
        return false
    }

    override fun isRemotePackageAvailable(): Boolean {
        return if (OSVersionCompat.instance.isAtLeastTarget() || DeviceUtilCompat.isAosp) {
            true
        } else {
            OplusDevice.isO2()
        }
    }

    override fun isOplusOs(): Boolean = SdkVersions.isAtLeastMarshmallow

    override fun isOplusOsAtLeast(): Boolean {
        return OSVersionCompat.instance.isAtLeastTarget()
    }

    override fun isLegacyOs(): Boolean = false

    override fun isFoldDevice(): Boolean = isFoldDevice2

    override fun isPadSupported(): Boolean = false

    /**
     * An empty region, which cachedRegion gives below the target on non-AOSP builds, counts as
     * oversea because it does not equal CN.
     */
    override fun isOversea(): Boolean = !"CN".equals(getRegion(), ignoreCase = true)

    override fun isBrightnessManagedBySystem(): Boolean = Settings.System.getInt(
        context.contentResolver,
        Settings.System.SCREEN_BRIGHTNESS_MODE,
        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
    ) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC

    /** From R on, files written under shared storage go through FUSE and the media provider indexes them. */
    override fun shouldSkipMediaScan(): Boolean = SdkVersions.isAtLeastR

    private val cachedRegion: String by lazy {
        if (!OSVersionCompat.instance.isAtLeastTarget() && !DeviceUtilCompat.isAosp) {
            ""
        } else {
            // When the property is unset, the region falls back to CN.
            SystemPropertiesCompat.instance.getProperty("ro.vendor.oplus.regionmark", "CN")
        }
    }

    private val isFoldDevice2: Boolean by lazy {
        // Any Throwable, for instance from a missing feature manager class, gives false, and the
        // lazy field keeps that value.
        try {
            SdkVersions.isAtLeastR && OplusFeatureConfigManager.getInstance()
                .hasFeature("oplus.hardware.type.fold")
        } catch (e: Throwable) {
            false
        }
    }

    private val isRemotePkgExist: Boolean by lazy {
        OplusDevice.isRemoteServiceInstalled(context) && OplusDevice.isOnePlusRom(context)
    }
}
