package wlan

/**
 * A hotspot configuration reduced to what the app reads and restores. [passwordType] is the
 * key-management code: 1 WPA, 2 WPA2, 3 FT, -1 open.
 */
data class SimpleApConfig(
    val ssid: String?,
    val password: String?,
    val band: Int,
    val passwordType: Int,
    val channel: Int = 0,
    val hidden: Boolean = false
) {
    /** A configuration being restored: WPA2 when it has a password, open otherwise. */
    constructor(ssid: String?, password: String?, band: Int, channel: Int, hidden: Boolean) :
        this(ssid, password, band, if (password.isNullOrEmpty()) KEY_MGMT_NONE else KEY_MGMT_WPA2, channel, hidden)

    val preSharedKey: String?
        get() = password

    val keyManagement: Int
        get() = passwordType

    companion object {
        const val KEY_MGMT_NONE = -1
        const val KEY_MGMT_WPA2 = 2
    }
}
