/*
 * Forwards density requests to a proxy that is created by reflection from a class name. The result
 * is exposed as a singleton through getInstance.
 */
package com.oplus.backuprestore.compat.view

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import kotlin.jvm.JvmStatic

/**
 * 适配WindowManager类，借助IWindowManagerCompat的实现实例，对外提供统一的适配能力
 *
 * @desc 1、适配IWindowManager接口的所有api
 */
class WindowManagerCompat(private val proxy: IWindowManagerCompat) : IWindowManagerCompat {
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getDisplayDensity(displayId: Int): Int = proxy.getDisplayDensity(displayId)

    companion object {
        @JvmStatic
        fun getInstance() = Holder.instance

        // The holder object is initialised on first access through getInstance, so the reflective
        // creation runs once, on first use.
        private object Holder {
            /**
             * If the created object is null or not an IWindowManagerCompat, the cast throws during
             * holder initialisation.
             */
            private val proxy: IWindowManagerCompat =
                ReflectClassNameInstance.Overrides.newInstanceByName("com.oplus.backuprestore.compat.view.WindowManagerCompatProxy") as IWindowManagerCompat
            val instance = WindowManagerCompat(proxy)
        }
    }
}
