/*
 * Java callers reach create() as StorageVolumeProvider.create(), which returns a new
 * StorageVolumeCompatVL on each call.
 */
@file:JvmName("StorageVolumeProvider")

package storage

import com.oplus.backuprestore.compat.os.storage.IStorageVolumeCompat
import com.oplus.backuprestore.compat.os.storage.StorageVolumeCompatVL

fun create(): IStorageVolumeCompat = StorageVolumeCompatVL()
