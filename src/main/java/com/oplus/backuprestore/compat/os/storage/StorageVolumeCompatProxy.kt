/*
 * Forwards IStorageVolumeCompat to a delegate, which by default is whatever storage.create()
 * returns.
 */
package com.oplus.backuprestore.compat.os.storage

import storage.create

class StorageVolumeCompatProxy(val delegate: IStorageVolumeCompat = create())
    : IStorageVolumeCompat by delegate
