package mtp

import com.oplus.mtp.MtpSendInfo

/**
 * A file offered over the cable: what the new phone is told ([sendInfo], command 3001) and the
 * packet it came from, put back on the Wi-Fi queue if the cable fails.
 */
class MtpSendPacket(val sendInfo: MtpSendInfo, val originSendInfo: Any?)
