package mtp

/**
 * What the sending side (FileClient) offers besides its packets: commands to the peer, the
 * cable's state changes, and whether it has been cancelled.
 */
interface MtpSendListener {
    fun writeCommand(code: Int, param: String, channel: Int)

    fun onMtpConnectionStateChanged(oldState: Int, newState: Int)

    fun encrypt(name: String): String

    fun isCanceled(): Boolean
}
