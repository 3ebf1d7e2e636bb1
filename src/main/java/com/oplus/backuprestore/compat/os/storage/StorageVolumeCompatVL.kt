/*
 * Implements IStorageVolumeCompat and declares no members of its own.
 */
package com.oplus.backuprestore.compat.os.storage

class StorageVolumeCompatVL : IStorageVolumeCompat
