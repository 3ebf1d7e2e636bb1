/*
 * Provides one shared app filter. On the first getInstance call, the holder loads
 * ApplicationBRPluginFilterCompatProxy by class name, and the wrapper delegates every
 * IApplicationBRPluginFilterCompat method to it.
 */
package com.oplus.backuprestore.compat.brplugin

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class ApplicationBRPluginFilterCompat(
    private val proxy: IApplicationBRPluginFilterCompat
) : IApplicationBRPluginFilterCompat by proxy {

    companion object {
        // Singleton wrapping the implementation that is loaded by class name
        private object Holder {
            /**
             * A null or wrongly typed result makes this cast throw while the holder initializes.
             */
            @JvmField
            val proxyImpl: IApplicationBRPluginFilterCompat = ReflectClassNameInstance.Companion.newInstanceByName(
                "com.oplus.backuprestore.compat.brplugin.ApplicationBRPluginFilterCompatProxy"
            ) as IApplicationBRPluginFilterCompat
            @JvmField
            val instance = ApplicationBRPluginFilterCompat(proxyImpl)
        }

        @JvmStatic
        fun getInstance(): ApplicationBRPluginFilterCompat = Holder.instance
    }
}
