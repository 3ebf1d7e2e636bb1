package wlan

/**
 * The hotspot the app wants: its credentials, band and channel, the app's AP type and state.
 * [passwordType] uses the key-management codes of [SimpleApConfig].
 */
data class ApConfig(
    var ssid: String? = null,
    var password: String? = null,
    var band: Int = 0,
    var channel: Int = 0,
    var hidden: Boolean = false,
    var type: Int = 0,
    var apState: Int = 0,
    var passwordType: Int = SimpleApConfig.KEY_MGMT_WPA2,
    var wifi6Support: Boolean = false,
    var wifi6Enabled: Boolean = false
) {
    val preSharedKey: String?
        get() = password
}
