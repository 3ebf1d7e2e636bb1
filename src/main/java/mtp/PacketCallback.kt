package mtp

/**
 * The sender's side of a cable transfer (FileClient): MtpFileSender takes the next file from it,
 * has the new phone told about it, and reports how the new phone's import went.
 */
interface PacketCallback {
    /** The next file to offer over the cable, null when none is waiting. */
    fun peekNext(): MtpSendPacket?

    /** Tells the new phone which file to import (command 3001). */
    fun sendMtpInfo(mtpSendPacket: MtpSendPacket)

    /** The new phone imported the file ("doWhenMtpSendPacketSuccess"). */
    fun onFailed(mtpSendPacket: MtpSendPacket)

    /** The import failed: the file goes back to the Wi-Fi sockets. */
    fun onSendFailure(mtpSendPacket: MtpSendPacket)

    fun isQuited(): Boolean
}
