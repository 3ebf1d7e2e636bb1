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
