/*
 * Callbacks that runBackup makes: start, an optional data descriptor, then one finish carrying the
 * result code and message.
 */
package backup

import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.aldenex.transfersdk.AbFileFormatException

interface BackupListener {
    fun onBackupStart(i: Int, bundle: Bundle)

    @Throws(AbFileFormatException::class)
    fun onDataReady(i: Int, bundle: Bundle, parcelFileDescriptor: ParcelFileDescriptor)

    fun onBackupFinished(i: Int, bundle: Bundle, errorCode: Int, errorMessage: String?)
}
