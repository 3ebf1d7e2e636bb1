package com.oplus.backuprestore.compat.internal.widget

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Resolved by class name through ReflectClassNameInstance; user ids are passed through unchanged.
 */
interface ILockPatternUtilsCompat: ReflectClassNameInstance {
    /**
     * Gets the password quality for the given user
     */
    fun getPasswordQuality(userHandler: Int): Int

    /**
     * @return Whether a pattern is enabled for the given user.
     */
    fun isPatternEnabled(userId: Int): Boolean

    /**
     * @return Whether a password is enabled for the given user.
     */
    fun isPasswordEnabled(userId: Int): Boolean
}
