/*
 * Declares the per-user external storage lookup, whose result is nullable when no directory can be
 * determined.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

interface IEnvironmentCompat : ReflectClassNameInstance {
    /**
     * getExternalStorageDirectory
     *
     * @param userId userId
     * @return getExternalStorageDirectory
     */
    fun getExternalStorageDirectory(userId: Int): File?
}
