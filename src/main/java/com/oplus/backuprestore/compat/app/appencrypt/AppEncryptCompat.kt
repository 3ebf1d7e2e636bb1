/*
 * Exposes one shared instance that forwards initialization and the encrypted-app query to a proxy
 * built from its class name on first use.
 */
package com.oplus.backuprestore.compat.app.appencrypt

import android.content.Context
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class AppEncryptCompat(private val proxy: IAppEncryptCompat) : IAppEncryptCompat {
    override fun initialize(context: Context) {
        return proxy.initialize(context)
    }

    override fun getEncryptedApps(): MutableList<String>? {
        return proxy.getEncryptedApps()
    }

    private object SingletonHolder {
        /**
         * The loaded object must implement IAppEncryptCompat, or the cast throws when the holder
         * is first initialized through instance.
         */
        private val proxy: IAppEncryptCompat = ReflectClassNameInstance.newInstanceByName(
            "com.oplus.backuprestore.compat.app.appencrypt.AppEncryptCompatProxy"
        ) as IAppEncryptCompat
        private val instance = AppEncryptCompat(proxy)

        fun getInstance(): AppEncryptCompat {
            return instance
        }
    }

    companion object {
        @get:JvmStatic
        val instance: AppEncryptCompat
            get() = SingletonHolder.getInstance()
    }
}
