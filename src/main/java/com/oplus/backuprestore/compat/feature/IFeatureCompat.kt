package com.oplus.backuprestore.compat.feature

import com.oplus.backuprestore.common.base.BaseApplication
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.coreapp.appfeature.a_2

interface IFeatureCompat : ReflectClassNameInstance {

    fun supportFuseEnable(): Boolean

    fun supportPreload(): Boolean

    fun supportEncodeDecode(): Boolean

    fun supportPlatformFeature(): Boolean

    fun supportDeviceFeature(): Boolean

    fun supportVerifyCodeCheck(): Boolean

    fun supportSystemFeature(): Boolean

    /** Whether received tar files may be unpacked straight into place (else they wait first). */
    fun isSupportDirectUntar(): Boolean = isFeatureEnabled("com.oplus.backuprestore.support_direct_untar")

    /** Whether the battery-gated jobs (e.g. the no-media job) may run. */
    fun isBatteryCheckSupported(): Boolean = isFeatureEnabled("com.oplus.backuprestore.support_battery_check")

    /** Whether the chat-migration guide of the old phone's brand is supported here. */
    fun isSupportA300mAbility(): Boolean = isFeatureEnabled("com.oplus.backuprestore.support_a300m_ability")

    /**
     * Default lookup through the system content resolver; the result comes from a_2.b.
     */
    fun isFeatureEnabled(featureName: String): Boolean {
        return a_2.b(
            BaseApplication.getInstance().contentResolver,
            featureName
        )
    }
}
