/*
 * Turns platform StorageVolume objects into StorageInfo records by reflection. Each implementation
 * fetches the volume array its own way, then passes that array and its StorageManager to
 * collectVolumes.
 */
package com.oplus.backuprestore.compat.os.storage

import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import app.log.SdkVersions
import log.invokeMethodWithNoParams
import log.invokeMethodWithParams
import storage.StorageInfo
import java.io.File

interface IStorageManagerCompat : ReflectClassNameInstance {
    @Throws(LocalUnSupportedApiVersionException::class)
    fun getStorageVolumes(userId: Int, flag: Int): List<StorageInfo>

    /**
     * Returns one StorageInfo for each volume whose path can be read and drops the rest, so the
     * list can be shorter than the array, and an empty array gives an empty list.
     */
    fun collectVolumes(
        storageManager: StorageManager,
        volumes: Array<StorageVolume>
    ): List<StorageInfo> {
        val infos = mutableListOf<StorageInfo>()
        for (volume in volumes) {
            val clz = volume.javaClass.name
            // When SdkVersions.isAtLeastR() holds, the path is the File from getDirectory;
            // otherwise it is the String from getPath. A result of any other type counts as no
            // path.
            val `object` = if (SdkVersions.isAtLeastR()) {
                volume
                    ?.invokeMethodWithNoParams(clz, "getDirectory")
                    ?.let { it as? File }
                    ?.absolutePath
            } else {
                volume
                    ?.invokeMethodWithNoParams(clz, "getPath")
                    ?.let{
                        it as? String
                    }
            }
            val info = `object`?.let { path ->
                StorageInfo(path).apply {
                    emulated = (
                        (volume?.invokeMethodWithNoParams(clz, "isEmulated") as? Boolean) ?: false
                    )
                    // The state is queried by path, and it falls back to an empty string if the
                    // call returns no String.
                    val state = (storageManager.invokeMethodWithParams( StorageManager::class.java.name, "getVolumeState",
                        arrayOf(String::class.java),
                        arrayOf(path)))?.let { it as? String }?:""
                    this.state = state
                    // If isRemovable does not return a Boolean, the volume is treated as
                    // removable, whereas a failed isEmulated falls back to false.
                    removable = (volume.invokeMethodWithNoParams(clz, "isRemovable") as? Boolean) ?: true
                }

            }
            info?.let {
                infos.add(it)
            }
        }
        return infos
    }
}
