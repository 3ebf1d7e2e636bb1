package com.oplus.backuprestore.common.utils

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * File permission calls that differ by OS version.
 */
interface IFileUtilsCompat : ReflectClassNameInstance {
    /**
     * Sets [mode] and the owner [uid]/[gid] (-1 keeps one) of [path]; returns 0 on success.
     */
    fun chmod(path: String, mode: Int, uid: Int, gid: Int): Int
}
