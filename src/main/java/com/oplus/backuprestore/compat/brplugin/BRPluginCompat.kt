/*
 * Provides one shared plugin helper. On the first getInstance call, the holder loads
 * BRPluginCompatProxy by class name, and the wrapper delegates every IBRPluginCompat method to it.
 */
package com.oplus.backuprestore.compat.brplugin

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class BRPluginCompat(
    private val proxy: IBRPluginCompat
) : IBRPluginCompat by proxy {

    companion object {
        // Singleton wrapping the implementation that is loaded by class name
        private object Holder {
            /**
             * A null or wrongly typed result makes this cast throw while the holder initializes.
             */
            @JvmField
            val proxyImpl: IBRPluginCompat = ReflectClassNameInstance.Companion.newInstanceByName(
                "com.oplus.backuprestore.compat.brplugin.BRPluginCompatProxy"
            ) as IBRPluginCompat
            @JvmField
            val instance = BRPluginCompat(proxyImpl)
        }

        @JvmStatic
        fun getInstance(): BRPluginCompat = Holder.instance
    }
}
