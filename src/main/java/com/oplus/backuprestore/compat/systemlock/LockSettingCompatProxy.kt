/*
 * Forwards each ILockSettingCompat call to compat, which defaults to
 * LockSettingProvider.getLockSettingCompat(). Because that parameter has a default, the JVM class
 * also has a no-argument constructor.
 */
package com.oplus.backuprestore.compat.systemlock

import app.lock.LockSettingProvider

/**
 * 在Proxy中持有实现类，调用方能够透明获取
 */
class LockSettingCompatProxy(private val compat: ILockSettingCompat = LockSettingProvider.getLockSettingCompat()) : ILockSettingCompat {
    override fun isFingerprintUnlockEnabled(): Boolean = compat.isFingerprintUnlockEnabled()

    override fun hasPrivacyPassword(): Boolean = compat.hasPrivacyPassword()

    override fun getPrivacyPasswordAction(): String? = compat.getPrivacyPasswordAction()

}
