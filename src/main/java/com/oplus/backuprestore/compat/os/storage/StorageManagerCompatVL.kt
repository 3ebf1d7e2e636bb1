/*
 * Lists volumes by reflectively calling StorageManager's parameterless getVolumeList and passes
 * them to collectVolumes. Subclasses reuse its StorageManager.
 */
package com.oplus.backuprestore.compat.os.storage

import android.content.Context
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import log.invokeMethodWithNoParams
import storage.StorageInfo

open class StorageManagerCompatVL : IStorageManagerCompat {

    private val storageManager: StorageManager = SdkCompatO2OSApplication.appContext.getSystemService(Context.STORAGE_SERVICE) as StorageManager

    override fun getStorageVolumes(userId: Int, flag: Int): List<StorageInfo> {
        val result = storageManager.invokeMethodWithNoParams(StorageManager::class.java.name, "getVolumeList")
        // A null result, or one of another type, becomes an empty array, so the method returns an
        // empty list instead of failing.
        val volumes = result as? Array<StorageVolume>
        val volumeArray: Array<StorageVolume> = volumes ?: arrayOf()
        return collectVolumes(storageManager, volumeArray)
    }

    /**
     * Gives StorageManagerCompatVM access to the private StorageManager field.
     */
    fun getStorageManager(): StorageManager {
        return storageManager
    }
}
