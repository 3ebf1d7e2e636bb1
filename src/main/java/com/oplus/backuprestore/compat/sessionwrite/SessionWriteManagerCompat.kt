/*
 * Exposes one process-wide SessionWriteManagerCompat that forwards every interface call to a proxy
 * created by class name through ReflectClassNameInstance. The nested holder object is initialized
 * on first access, so the reflective creation happens once, lazily.
 */
package com.oplus.backuprestore.compat.sessionwrite

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class SessionWriteManagerCompat(private val proxy: ISessionWriteManagerCompat) :
    ISessionWriteManagerCompat by proxy {

    companion object {
        /**
         * Each read of this property calls getInstance and returns the same holder object.
         */
        @get:JvmName("instanceValue")
        val instance: SessionWriteManagerCompat get() = getInstance()
        @JvmStatic
        fun getInstance(): SessionWriteManagerCompat =
            InstanceHolder.getInstance()

        object InstanceHolder {
            val proxy =
                ReflectClassNameInstance.newInstanceByName(
                    "com.oplus.backuprestore.compat.sessionwrite.SessionWriteManagerCompatProxy"
                ) as ISessionWriteManagerCompat
            @JvmField val instance = SessionWriteManagerCompat(proxy)
            fun getInstance() = instance
        }
    }
}
