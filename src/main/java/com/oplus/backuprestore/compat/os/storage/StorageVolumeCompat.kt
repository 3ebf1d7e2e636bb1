/*
 * Implements IStorageVolumeCompat with no members of its own, and its companion object is empty.
 */
package com.oplus.backuprestore.compat.os.storage

class StorageVolumeCompat : IStorageVolumeCompat {

    companion object
}
