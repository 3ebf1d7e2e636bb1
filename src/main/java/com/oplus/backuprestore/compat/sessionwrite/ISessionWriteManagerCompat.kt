/*
 * Declares the session-write contract shared by SessionWriteManagerCompat, its proxy and the
 * version-specific implementations. It covers support checks, the session directory, writing a
 * descriptor range into an installer session, file checks and deletion.
 */
package com.oplus.backuprestore.compat.sessionwrite

import android.content.pm.PackageInstaller
import android.os.ParcelFileDescriptor
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

interface ISessionWriteManagerCompat : ReflectClassNameInstance {

    fun isPathSupported(path: String?): Boolean

    fun getSessionDir(): File?

    fun isSupported(): Boolean

    fun writeToSession(
        session: PackageInstaller.Session,
        name: String,
        offsetBytes: Long,
        lengthBytes: Long,
        fd: ParcelFileDescriptor
    )

    fun checkFileWritable(file: File): Boolean

    fun isFileAccessible(file: File): Boolean

    /** Deletes a received file under a system path; true when it is gone. */
    fun deleteFile(file: File): Boolean
}
