/*
 * Hooks the receiver uses to check whether to keep running, choose each file's path, and report
 * speed and results.
 */
package mtp

import com.oplus.mtp.MtpSendInfo
import java.io.File

interface ReceiveCallback {

    fun isRunning(): Boolean

    fun getTempPath(sendInfo: MtpSendInfo): String

    fun onSpeedChanged(readSpeed: Float)

    fun onReceivedOneMtpPacketFinished(result: String, sendInfo: MtpSendInfo, isDownloadSuccess: Boolean, fileResult: File? = null)
}
