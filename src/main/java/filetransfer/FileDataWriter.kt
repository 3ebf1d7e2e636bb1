/*
 * Reads a file's FileInfo and writes its data to a socket stream, with running and paused flags.
 * Reads and writes may throw IOException, and readFileInfo may return null.
 */
package filetransfer

import com.oplus.foundation.utils.Version
import com.oplus.melsaren.file.transfer.FileInfo
import java.io.IOException
import java.io.OutputStream

interface FileDataWriter {
    @Throws(IOException::class)
    fun readFileInfo(paredVersion: Version, token: String, isTar: Boolean): FileInfo?

    fun setRunning(running: Boolean)

    fun isRunning(): Boolean

    fun setPaused(paused: Boolean)

    @Throws(IOException::class)
    fun writeFile(fileInfo: FileInfo, socketOutputStream: OutputStream, isUrgent: Boolean, random: Int)
}
