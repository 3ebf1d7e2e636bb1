package connect

/**
 * A WifiApStateListener that takes each state in onReceive.
 */
interface ConnectStateListener : WifiApStateListener {
    fun onReceive(status: Int)

    override fun onStateChanged(state: Int) = onReceive(state)
}
