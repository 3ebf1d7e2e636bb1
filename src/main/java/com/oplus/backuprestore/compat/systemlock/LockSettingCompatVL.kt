/*
 * Android L baseline: no fingerprint unlock, no privacy password, no action. It is open so that
 * subclasses can override it.
 */
package com.oplus.backuprestore.compat.systemlock

/**
 *  SDK版本：Android L
 */
open class LockSettingCompatVL : ILockSettingCompat {
    override fun isFingerprintUnlockEnabled(): Boolean {
        return false
    }

    override fun hasPrivacyPassword(): Boolean {
        return false
    }

    override fun getPrivacyPasswordAction(): String? {
        return null
    }
}
