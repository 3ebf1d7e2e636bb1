/*
 * Lets callers set a file's modified time given in any TimeUnit, and ask whether that is
 * supported.
 */
package com.oplus.backuprestore.compat.utils

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.util.concurrent.TimeUnit

interface IRUtilCompat : ReflectClassNameInstance {
    fun setLastModified(path: String, time: Long, unit: TimeUnit)

    fun isSupported(): Boolean
}
