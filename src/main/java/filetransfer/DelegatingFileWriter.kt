/*
 * Wraps a FileDataWriter and forwards each FileDataWriter call to it unchanged. As an
 * AbstractSender it also carries the urgency flag, tar flag and SendFileRecord for one transfer.
 * The isUrgent passed to writeFile goes through as given, while the constructor's isUrgent is read
 * only by toString.
 */
package filetransfer

import app.filter.AbstractSender
import com.oplus.foundation.utils.Version
import com.oplus.melsaren.file.transfer.FileInfo
import melsaren.send.SendFileRecord
import java.io.IOException
import java.io.OutputStream

class DelegatingFileWriter(
    private val writeFileData: FileDataWriter,
    private val isUrgent: Boolean,
    val sendFileRecord: SendFileRecord,
    val useTar: Boolean
) : AbstractSender(), FileDataWriter {

    var pairedVersion: Version? = null

    /**
     * Takes the sender's token from the record at construction, so both share one token.
     */
    init {
        setToken(sendFileRecord.token)
    }

    @Throws(IOException::class)
    override fun readFileInfo(paredVersion: Version, token: String, isTar: Boolean): FileInfo? =
        writeFileData.readFileInfo(paredVersion, token, isTar)

    override fun setRunning(running: Boolean) = writeFileData.setRunning(running)

    override fun isRunning(): Boolean = writeFileData.isRunning()

    override fun setPaused(paused: Boolean) = writeFileData.setPaused(paused)

    @Throws(IOException::class)
    override fun writeFile(info: FileInfo, outputStream: OutputStream, isUrgent: Boolean, random: Int) =
        writeFileData.writeFile(info, outputStream, isUrgent, random)

    override fun toString(): String =
        "${super.toString()}urgent= $isUrgent tar = $useTar"
}
