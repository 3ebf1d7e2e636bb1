/*
 * Exposes one process-wide UserManagerCompat that forwards every IUserManagerCompat call to a
 * proxy object created by reflection from a class name string.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class UserManagerCompat(val proxy: IUserManagerCompat) : IUserManagerCompat by proxy {
    companion object {
        @get:JvmName("instanceValue")
        val instance: UserManagerCompat get() = getInstance()
        @JvmStatic
        fun getInstance(): UserManagerCompat {
            return Holder.instance
        }

        /**
         * Kotlin runs this object's initializer on first access from getInstance, so the proxy is
         * created only once; if the created object does not implement IUserManagerCompat, the cast
         * throws at that point.
         */
        private object Holder {
            val proxy: IUserManagerCompat = ReflectClassNameInstance.ClassInstanceFactory.newInstanceByName(
                "com.oplus.backuprestore.compat.os.UserManagerCompatProxy"
            ) as IUserManagerCompat
            val instance = UserManagerCompat(proxy)
        }

    }
}
