/*
 * Thin forwarding layer that FeatureCompat's holder instantiates by class name. It holds one
 * compat for its whole lifetime and adds no caching or logic of its own. Because the only
 * constructor parameter has a default, the JVM class also gets a parameterless constructor.
 */
package com.oplus.backuprestore.compat.feature

import app.feature.createFeatureCompat

/**
 * Every call goes straight to the factory-chosen compat, by default
 * createFeatureCompat(), which picks the platform variant.
 */
class FeatureCompatProxy(private val compat: IFeatureCompat = createFeatureCompat()): IFeatureCompat {

    override fun supportFuseEnable(): Boolean {
        return compat.supportFuseEnable()
    }

    override fun supportPreload(): Boolean {
        return compat.supportPreload()
    }

    override fun supportEncodeDecode(): Boolean {
        return compat.supportEncodeDecode()
    }

    override fun supportPlatformFeature(): Boolean {
        return compat.supportPlatformFeature()
    }

    override fun supportDeviceFeature(): Boolean {
        return compat.supportDeviceFeature()
    }

    override fun supportVerifyCodeCheck(): Boolean {
        return compat.supportVerifyCodeCheck()
    }

    override fun supportSystemFeature(): Boolean {
        return compat.supportSystemFeature()
    }

    /**
     * The three interface methods with defaults are forwarded too, so an override in the chosen
     * compat takes effect instead of the interface default.
     */
    override fun isSupportDirectUntar(): Boolean {
        return compat.isSupportDirectUntar()
    }

    override fun isBatteryCheckSupported(): Boolean {
        return compat.isBatteryCheckSupported()
    }

    override fun isSupportA300mAbility(): Boolean {
        return compat.isSupportA300mAbility()
    }
}
