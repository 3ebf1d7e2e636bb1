/*
 * Marker interface for the storage volume compat classes, adding nothing to
 * ReflectClassNameInstance.
 */
package com.oplus.backuprestore.compat.os.storage

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IStorageVolumeCompat : ReflectClassNameInstance {

}
