package acquire

import android.content.Intent

/**
 * The pending request of another app (the "acquire" intent) to pull its data from this phone:
 * who asked, and the intent that takes the answer back. State -1: no request; 0: a request
 * waits for the user; 1: refused; 2: granted.
 */
object AcquireStore {
    @JvmStatic
    var state: Int = -1

    @JvmStatic
    var deviceName: String = ""
        private set

    @JvmStatic
    var appName: String = ""
        private set

    @JvmStatic
    var backIntent: Intent? = null
        private set

    @JvmStatic
    fun setAcquireInfo(deviceTitle: String, appTitle: String, intent: Intent) {
        deviceName = deviceTitle
        appName = appTitle
        backIntent = intent
        state = 0
    }

    @JvmStatic
    fun reset() {
        state = -1
        deviceName = ""
        appName = ""
        backIntent = null
    }
}
