package connect

/**
 * Receives the Wi-Fi, hotspot and hotspot-client states that WifiApStateReceiver decodes from
 * the system broadcasts.
 */
fun interface WifiApStateListener {
    fun onStateChanged(state: Int)
}
