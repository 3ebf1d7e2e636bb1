/*
 * Holds one process-wide facade that sends volume queries to an IStorageManagerCompat, which it
 * builds by reflection from a class name.
 */
package com.oplus.backuprestore.compat.os.storage

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

class StorageManagerCompat {
    /**
     * Lazy, so the reflective creation and its cast run once, on the first getProxy or getVolumes
     * call, and not when the facade is constructed.
     */
    private val proxy: Lazy<IStorageManagerCompat> = lazy {
        ReflectClassNameInstance.ClassInstanceFactory.newInstanceByName("com.oplus.backuprestore.compat.os.storage.StorageManagerCompatProxy") as IStorageManagerCompat
    }

    fun getProxy() = proxy.value

    @Throws(LocalUnSupportedApiVersionException::class)
    fun getVolumes(userId: Int, flag: Int) = getProxy().getStorageVolumes(userId, flag)

    companion object {
        /** The facade itself, reached by callers as proxy. */
        @get:JvmName("proxyValue")
        val proxy: StorageManagerCompat get() = getInstance()
        @JvmStatic
        fun getInstance(): StorageManagerCompat {
            return Holder.instance
        }

        // Holder delays creating the single instance until getInstance or proxy is first read.
        private object Holder {
            val instance = StorageManagerCompat()
        }
    }
}
