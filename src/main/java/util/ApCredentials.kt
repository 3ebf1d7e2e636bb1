package util

import java.security.SecureRandom

/**
 * Makes the name and key of the hotspot the new phone opens for one transfer. The name carries
 * "co_ap", which WifiConnector looks for when the user joins the hotspot by hand.
 */
object ApCredentials {
    private const val SSID_PREFIX = "co_ap_"
    private const val SSID_SUFFIX_LENGTH = 6
    private const val PASSWORD_LENGTH = 12
    private const val CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789"

    private val random = SecureRandom()

    @JvmStatic
    fun generateSsid(): String = SSID_PREFIX + randomString(SSID_SUFFIX_LENGTH)

    @JvmStatic
    fun generatePassword(): String = randomString(PASSWORD_LENGTH)

    private fun randomString(length: Int): String {
        val sb = StringBuilder(length)
        repeat(length) { sb.append(CHARS[random.nextInt(CHARS.length)]) }
        return sb.toString()
    }
}
