/*
 * Chooses a storage implementation once, based on the platform level, and forwards volume queries
 * to it.
 */
package com.oplus.backuprestore.compat.os.storage

import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import app.log.SdkVersions
import storage.StorageInfo

class StorageManagerCompatProxy : IStorageManagerCompat {
    /**
     * StorageManagerCompatVM extends StorageManagerCompatVL, so either one fits this type. The
     * version check runs on the first getStorageVolumes call and its result is kept.
     */
    private val implLazy: Lazy<StorageManagerCompatVL> = lazy {
        if (SdkVersions.isAtLeastMarshmallow()) {
            StorageManagerCompatVM()
        } else {
            StorageManagerCompatVL()
        }
    }

    private fun getImpl(): StorageManagerCompatVL {
        return implLazy.value
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun getStorageVolumes(userId: Int, flag: Int): List<StorageInfo>{
        return getImpl().getStorageVolumes(userId, flag)
    }

}
