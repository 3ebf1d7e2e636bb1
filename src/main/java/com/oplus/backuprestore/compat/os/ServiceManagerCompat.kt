/*
 * Exposes one process-wide service-manager facade that forwards binder lookups to an
 * implementation created by class name on first use.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class ServiceManagerCompat(private val proxy: IServiceManagerCompat):
    IServiceManagerCompat by proxy {
    companion object{
        @JvmStatic
        fun getInstance(): ServiceManagerCompat {
            return SingletonHolder.instance
        }
        /**
         * The JvmName rename stops this property's generated getter from clashing with the static
         * getInstance method.
         */
        @get:JvmName("instanceValue")
        val instance: ServiceManagerCompat get() = getInstance()
    }
    /**
     * The holder is built lazily and only once. A created class that is not an
     * IServiceManagerCompat throws ClassCastException on first access.
     */
    private object SingletonHolder {
        internal val proxy: IServiceManagerCompat = ReflectClassNameInstance.newInstanceByName(
            "com.oplus.backuprestore.compat.os.ServiceManagerCompatProxy")
            as IServiceManagerCompat
        internal val instance = ServiceManagerCompat(proxy)
    }
}
