/*
 * Exposes one process-wide OS-version facade that forwards every query to an implementation
 * created reflectively from a class name the first time any accessor is used.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class OSVersionCompat(private val proxy: IOSVersionCompat): IOSVersionCompat by proxy {
    /**
     * proxy, PROXY, getProxy(), instance and getInstance() all return the same singleton. The
     * JvmName annotations keep the generated Java getters from clashing with the static getProxy
     * and getInstance methods.
     */
    companion object{
        /** The facade itself, reached by callers as proxy / getProxy() / PROXY. */
        @get:JvmName("proxyValue")
        val proxy: OSVersionCompat get() = getInstance()
        @get:JvmName("proxyConstant")
        val PROXY: OSVersionCompat get() = getInstance()
        @JvmStatic fun getProxy(): OSVersionCompat = getInstance()
        @JvmStatic
        fun getInstance(): OSVersionCompat {
            return SingletonHolder.instance
        }
        @get:JvmName("instanceValue")
        val instance: OSVersionCompat get() = getInstance()
    }
    private object SingletonHolder {
        /**
         * The implementation class is looked up in the compat.utils package, not in this file's
         * package.
         */
        internal val proxy: IOSVersionCompat = ReflectClassNameInstance.newInstanceByName(
            "com.oplus.backuprestore.compat.utils.OSVersionCompatProxy")
            as IOSVersionCompat
        internal val instance = OSVersionCompat(proxy)
    }
}
