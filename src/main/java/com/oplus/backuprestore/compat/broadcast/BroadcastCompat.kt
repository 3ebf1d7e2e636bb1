/*
 * Provides one shared broadcast helper. On the first getInstance call, the private holder loads
 * BroadcastCompatProxy by class name and wraps it. The wrapper then forwards every
 * IBroadcastCompat call to it by delegation.
 */
package com.oplus.backuprestore.compat.broadcast

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class BroadcastCompat(
    private val proxy: IBroadcastCompat
) : IBroadcastCompat by proxy {

    companion object {
        // Singleton wrapping the implementation that is loaded by class name
        private object Holder {
            /**
             * If the loaded object is null or not an IBroadcastCompat, this cast throws while the
             * holder initializes.
             */
            @JvmField
            val proxyImpl: IBroadcastCompat = ReflectClassNameInstance.Companion.newInstanceByName(
                "com.oplus.backuprestore.compat.broadcast.BroadcastCompatProxy"
            ) as IBroadcastCompat
            @JvmField
            val instance = BroadcastCompat(proxyImpl)
        }

        @JvmStatic
        fun getInstance(): BroadcastCompat = Holder.instance
    }
}
