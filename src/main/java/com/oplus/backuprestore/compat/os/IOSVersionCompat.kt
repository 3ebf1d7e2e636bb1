/*
 * Declares OS and build version queries. The two vendor checks default to the matching OS and
 * build checks, so implementers need not override them.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IOSVersionCompat: ReflectClassNameInstance {
    fun getApiLevel(): Int
    fun isOplusOs(): Boolean
    fun isOplusBuild(): Boolean
    fun isVendorOs(): Boolean = isOplusOs()
    fun isColorOs(): Boolean
    fun isAtLeastTarget(): Boolean
    fun getOsVersionName(): String
    fun isVendorBuild(): Boolean = isOplusBuild()
}
