package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Queries OS build identity so that callers can branch on the platform variant.
 */
interface IOSVersionCompat: ReflectClassNameInstance {
    fun getApiLevel(): Int
    fun isVendorOs(): Boolean
    fun isColorOs(): Boolean
    fun isAtLeastTarget(): Boolean
    fun getOsVersionName(): String
    fun isVendorBuild(): Boolean
}
