package com.oplus.backuprestore.compat.os.storage

import storage.StorageVolumeProvider

/**
 * All calls go to the delegate made by StorageVolumeProvider.create.
 */
class StorageVolumeCompatProxy(val delegate: IStorageVolumeCompat = StorageVolumeProvider.create())
    : IStorageVolumeCompat by delegate
