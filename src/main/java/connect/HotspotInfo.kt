package connect

/**
 * The hotspot's name and key as the new phone publishes them (QR code) and the old phone joins
 * them; a missing value reads as "".
 */
class HotspotInfo(ssid: String?, password: String?) {
    val ssid: String = ssid ?: ""
    val password: String = password ?: ""

    override fun toString(): String = "HotspotInfo(ssid=$ssid)"
}
