/*
 * Wraps a ParcelFileDescriptor so that close first flushes written data to the storage device with
 * FileDescriptor.sync. A sync failure is logged with its stack trace, and the descriptor is still
 * closed.
 */
package com.oplus.backuprestore.compat

import android.os.ParcelFileDescriptor
import app.log.Logger

class ParcelFileDescriptorAutoSync : ParcelFileDescriptor {
    constructor(pfd: ParcelFileDescriptor?) : super(pfd)

    override fun close() {
        kotlin.runCatching {
            with(fileDescriptor) {
                this?.sync()
            }
        }.onFailure { t: Throwable ->
            Logger.w(
                TAG,
                "sync error:${t.message}. ${Logger.formatStackTrace(TAG, t.stackTrace)}"
            )
        }
        // Closing comes after sync because a closed descriptor can no longer be synced.
        super.close()
    }

    companion object {
        private const val TAG = "ParcelFileDescriptorAutoSync"
    }
}
