/*
 * Works like its parent, but calls the getVolumeList overload that takes two ints and passes the
 * caller's userId and flag through to it.
 */
package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import log.invokeMethod
import storage.StorageInfo

open class StorageManagerCompatVM : StorageManagerCompatVL() {
    override fun getStorageVolumes(userId: Int, flag: Int): List<StorageInfo> {
        val result = getStorageManager().invokeMethod(StorageManager::class.java, "getVolumeList",
            arrayOf(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!),
            arrayOf(userId, flag))
        // As in the parent, a null or mistyped result gives an empty list.
        val volumes = result as? Array<StorageVolume>
        val volumeArray: Array<StorageVolume> = volumes ?: arrayOf()
        return collectVolumes(getStorageManager(), volumeArray)
    }
}
