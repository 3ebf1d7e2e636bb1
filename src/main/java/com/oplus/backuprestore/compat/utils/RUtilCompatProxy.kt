/*
 * Sets a file's modified time on plain files, and reports itself as always supported.
 */
package com.oplus.backuprestore.compat.utils

import app.log.Logger
import java.io.File
import java.util.concurrent.TimeUnit

class RUtilCompatProxy : IRUtilCompat {
    companion object {
        private const val TAG = "RUtilCompatProxy"
    }

    override fun isSupported() = true

    override fun setLastModified(path: String, time: Long, unit: TimeUnit) {
        val file = File(path)
        if (file.exists() && file.isFile && time > 0) {
            // The time is converted to milliseconds, so 5 in TimeUnit.SECONDS becomes 5000; a time
            // of 0 or less only logs.
            file.setLastModified(unit.toMillis(time))
        } else {
            Logger.d(
                TAG,
                "modify file time. file not exist or not a file. ${file.exists()}, path:$path"
            )
        }
    }
}
