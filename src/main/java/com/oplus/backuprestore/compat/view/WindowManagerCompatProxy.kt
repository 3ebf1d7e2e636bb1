/*
 * Delegates density lookups to the implementation returned by createWindowManagerCompat by
 * default. Another IWindowManagerCompat can be passed to the constructor instead.
 */
package com.oplus.backuprestore.compat.view

import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import backuprestore.windowmanager.createWindowManagerCompat

/**
 * 对外提供真正适配了WindowManager类的所有api
 */
class WindowManagerCompatProxy(private val compat: IWindowManagerCompat = createWindowManagerCompat()) : IWindowManagerCompat {
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getDisplayDensity(displayId: Int): Int = compat.getDisplayDensity(displayId)
}
