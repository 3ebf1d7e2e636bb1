/*
 * Declares the single display-density lookup that the compat classes implement, which may throw
 * LocalUnSupportedApiVersionException.
 */
package com.oplus.backuprestore.compat.view

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

interface IWindowManagerCompat : ReflectClassNameInstance {
    @Throws(LocalUnSupportedApiVersionException::class)
    fun getDisplayDensity(displayId: Int): Int
}
