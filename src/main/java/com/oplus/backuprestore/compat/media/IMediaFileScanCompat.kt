/*
 * Declares calls to report a scan state, scan a nullable media path, and scan one file.
 */
package com.oplus.backuprestore.compat.media

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IMediaFileScanCompat : ReflectClassNameInstance {
    fun notifyScanState(state: Int)
    fun scanMedia(path: String?, state: Int)
    fun scanFile(path: String)
}
