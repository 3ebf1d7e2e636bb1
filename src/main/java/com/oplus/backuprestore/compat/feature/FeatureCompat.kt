/*
 * Single process-wide entry point for feature checks. The Holder builds one FeatureCompatProxy by
 * class name and wraps it, and every IFeatureCompat query is forwarded to that proxy. Only
 * resolution switching is answered here, by reading the default display's supported modes once and
 * caching the result. The holder is initialized on the first read of instance, so the proxy and
 * context are created at that point.
 */
package com.oplus.backuprestore.compat.feature

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.view.Display
import androidx.annotation.RequiresApi
import app.log.Logger
import app.log.SdkVersions
import com.oplus.backuprestore.common.base.BaseApplication
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Define the feature compat for adapt to different SDK version or special hardware requirement.
 */
class FeatureCompat(private val proxy: IFeatureCompat) : IFeatureCompat {

    companion object {
        /**
         * Renames the property getter so it does not clash on the JVM with the explicit
         * getInstance() below, which Java callers use.
         */
        @get:JvmName("instanceValue")
        val instance: FeatureCompat
            get() = Holder.instance
        @JvmStatic fun getInstance(): FeatureCompat = instance
    }

    private val context: Context = BaseApplication.getInstance()

    /**
     * Lazy, so the display is queried at most once; later calls return the cached answer even if
     * the modes change.
     */
    private val supportResolutionSwitch = lazy { checkResolutionSwitch() }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun checkResolutionSwitch(): Boolean {
        var supportResolutionSwitch = false
        // Below Android M display modes are not read, so the answer is false.
        if (SdkVersions.isAtLeastMarshmallow()) {
            val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
            if (null != display) {
                val supportedModes = display.supportedModes
                val resolutions: MutableList<Int> = ArrayList()
                // Collects distinct physical widths and stops at the second one. Example: widths
                // 1080, 1080, 1440 give [1080], then [1080], then [1080, 1440], so the result is
                // true; if every mode is 1080 wide the result is false.
                for (mode in supportedModes) {
                    if (!resolutions.contains(mode.physicalWidth)) {
                        resolutions.add(mode.physicalWidth)
                    }

                    // 如果分辨率多于1个，就是支持分辨率切换
                    if (resolutions.size > 1) {
                        supportResolutionSwitch = true
                        Logger.w("FeatureCompat", "supportResolutionSwitch")
                        break
                    }
                }
            }
        }
        if (!supportResolutionSwitch) {
            Logger.w("FeatureCompat", "not supportResolutionSwitch")
        }
        return supportResolutionSwitch
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun isResolutionSwitchSupported(): Boolean {
        return supportResolutionSwitch.value
    }

    override fun supportFuseEnable(): Boolean {
        return proxy.supportFuseEnable()
    }

    override fun supportPreload(): Boolean {
        return proxy.supportPreload()
    }

    override fun supportEncodeDecode(): Boolean {
        return proxy.supportEncodeDecode()
    }

    override fun supportPlatformFeature(): Boolean {
        return proxy.supportPlatformFeature()
    }

    override fun supportDeviceFeature(): Boolean {
        return proxy.supportDeviceFeature()
    }

    override fun supportVerifyCodeCheck(): Boolean {
        return proxy.supportVerifyCodeCheck()
    }

    fun supportResolutionSwitch(): Boolean {
        return isResolutionSwitchSupported()
    }

    override fun supportSystemFeature(): Boolean {
        return proxy.supportSystemFeature()
    }

    override fun isSupportDirectUntar(): Boolean {
        return proxy.isSupportDirectUntar()
    }

    override fun isBatteryCheckSupported(): Boolean {
        return proxy.isBatteryCheckSupported()
    }

    override fun isSupportA300mAbility(): Boolean {
        return proxy.isSupportA300mAbility()
    }

    private object Holder {
        val proxy = ReflectClassNameInstance.newInstanceByName<IFeatureCompat>("com.oplus.backuprestore.compat.feature.FeatureCompatProxy")
        val instance = FeatureCompat(proxy)
    }
}
