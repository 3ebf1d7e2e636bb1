/*
 * A process-wide singleton that forwards each call to a proxy. The proxy is created by class name
 * through reflection when getInstance is first called.
 */
package com.oplus.backuprestore.compat.multiapp

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * 双应用兼容类
 */
class MultiAppManagerCompat(private val proxy: IMultiAppManagerCompat) : IMultiAppManagerCompat {
    companion object {
        /**
         * The nested object is initialised on first access, so the reflective creation runs once.
         * A failed cast throws during that first getInstance call.
         */
        object Holder {
            private val proxyInstance: IMultiAppManagerCompat =
                ReflectClassNameInstance.newInstanceByName("com.oplus.backuprestore.compat.multiapp.MultiAppManagerCompatProxy") as IMultiAppManagerCompat
            val instance: MultiAppManagerCompat = MultiAppManagerCompat(proxyInstance)
        }

        @JvmStatic
        fun getInstance(): MultiAppManagerCompat {
            return Holder.instance
        }
    }

    override fun queryMultiAppList(supportMultiApp: Boolean, type: Int): List<String>? {
        return proxy.queryMultiAppList(supportMultiApp, type)
    }

    /**
     * Forwards the call straight to the proxy, so the interface's default logic runs only if the
     * proxy itself relies on it.
     */
    override fun getMultiAppList(type: Int): List<String>? {
        return proxy.getMultiAppList(type)
    }
}
