/*
 * Holds one shared StatusManagerCompat whose calls all go to a proxy created by class name through
 * ReflectClassNameInstance. The holder object initializes on the first getInstance call, and the
 * cast fails there if the class does not implement IStatusManagerCompat.
 */
package com.oplus.backuprestore.compat.status

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class StatusManagerCompat(private val proxy: IStatusManagerCompat) : IStatusManagerCompat by proxy {

    companion object {
        @JvmStatic
        fun getInstance(): StatusManagerCompat =
            InstanceHolder.getInstance()

        object InstanceHolder {
            val proxy =
                ReflectClassNameInstance.newInstanceByName(
                    "com.oplus.backuprestore.compat.status.StatusManagerCompatProxy"
                ) as IStatusManagerCompat
            @JvmField val instance = StatusManagerCompat(proxy)
            fun getInstance() = instance
        }
    }
}
