package com.oplus.backuprestore.compat.systemlock

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 *  锁密相关信息定义
 */
interface ILockSettingCompat : ReflectClassNameInstance {
    /**
     * 是否开启指纹解锁
     */
    fun isFingerprintUnlockEnabled(): Boolean

    /**
     * 是否设置独立空间或隐私空间密码
     */
    fun hasPrivacyPassword(): Boolean

    /**
     * 独立空间解锁界面action
     */
    fun getPrivacyPasswordAction(): String?
}
