/*
 * Provides one process-wide environment facade that delegates to an implementation instantiated by
 * class name the first time getInstance is called.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class EnvironmentCompat(private val proxy: IEnvironmentCompat): IEnvironmentCompat by proxy {
    companion object{
        @JvmStatic
        fun getInstance(): EnvironmentCompat {
            return SingletonHolder.instance
        }
    }
    /**
     * As a Kotlin object, the holder builds the proxy and facade once, on first use. A created
     * class that is not an IEnvironmentCompat throws ClassCastException then.
     */
    private object SingletonHolder {
        internal val proxy: IEnvironmentCompat = ReflectClassNameInstance.newInstanceByName(
            "com.oplus.backuprestore.compat.os.EnvironmentCompatProxy")
            as IEnvironmentCompat
        internal val instance = EnvironmentCompat(proxy)
    }
}
