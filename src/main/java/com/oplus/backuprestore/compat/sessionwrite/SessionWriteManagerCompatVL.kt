package com.oplus.backuprestore.compat.sessionwrite

import android.content.pm.PackageInstaller
import android.os.ParcelFileDescriptor
import java.io.File

// Fallback in which every session write operation is a no-op
class SessionWriteManagerCompatVL : ISessionWriteManagerCompat {

    companion object {}

    override fun isPathSupported(path: String?): Boolean {
        return false
    }

    override fun getSessionDir(): File? {
        return null
    }

    override fun isSupported(): Boolean = false

    /**
     * Writes nothing and leaves fd open; closing it stays with the caller.
     */
    override fun writeToSession(
        session: PackageInstaller.Session,
        name: String,
        offsetBytes: Long,
        lengthBytes: Long,
        fd: ParcelFileDescriptor
    ) {
    }

    override fun checkFileWritable(file: File): Boolean {
        return false
    }

    override fun isFileAccessible(file: File): Boolean {
        return false
    }

    /** Without the session-write service the app deletes the file itself. */
    override fun deleteFile(file: File): Boolean {
        return file.delete() || !file.exists()
    }
}
