/*
 * Passes each lock-screen query to a delegate, by default the one createLockPatternUtils returns.
 * That default is created each time a proxy is built without an argument, so each proxy holds its
 * own delegate.
 */
package com.oplus.backuprestore.compat.internal.widget

import app.lockpattern.createLockPatternUtils

class LockPatternUtilsCompatProxy constructor(
    private val compat: ILockPatternUtilsCompat = createLockPatternUtils()
) : ILockPatternUtilsCompat {
    override fun getPasswordQuality(userHandler: Int): Int {
        return compat.getPasswordQuality(userHandler)
    }

    override fun isPatternEnabled(userId: Int): Boolean {
        return compat.isPatternEnabled(userId)
    }

    override fun isPasswordEnabled(userId: Int): Boolean {
        return compat.isPasswordEnabled(userId)
    }
}
