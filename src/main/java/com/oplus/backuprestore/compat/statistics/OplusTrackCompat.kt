/*
 * Holds one shared OplusTrackCompat whose init call goes to a proxy built reflectively from its
 * class name. The holder object is initialized on the first getInstance call, so the proxy is
 * created then.
 */
package com.oplus.backuprestore.compat.statistics

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class OplusTrackCompat(private val proxy: IOplusTrackCompat) : IOplusTrackCompat by proxy {

    companion object {
        @JvmStatic
        fun getInstance(): OplusTrackCompat =
            InstanceHolder.getInstance()

        object InstanceHolder {
            // The cast throws ClassCastException if the named class does not implement
            // IOplusTrackCompat.
            val proxy =
                ReflectClassNameInstance.newInstanceByName(
                    "com.oplus.backuprestore.compat.statistics.OplusTrackCompatProxy"
                ) as IOplusTrackCompat
            @JvmField val instance = OplusTrackCompat(proxy)
            fun getInstance() = instance
        }
    }
}
