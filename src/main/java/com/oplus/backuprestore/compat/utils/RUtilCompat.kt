/*
 * Exposes one shared RUtilCompat that forwards each IRUtilCompat call to a RUtilCompatProxy built
 * from its class name; InstanceHolder creates it the first time instance is read.
 */
package com.oplus.backuprestore.compat.utils

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class RUtilCompat(
    private val proxy: IRUtilCompat
) : IRUtilCompat by proxy {

    companion object {
        @JvmStatic
        val instance: RUtilCompat
            get() = InstanceHolder.instance
    }

    private object InstanceHolder {
        // The proxy implementation is created from its class name
        private val proxy: IRUtilCompat = ReflectClassNameInstance.from(
            "com.oplus.backuprestore.compat.utils.RUtilCompatProxy"
        )

        val instance: RUtilCompat = RUtilCompat(proxy)
    }
}
