package mtpstate

import app.log.Logger

/**
 * Hears the cable (MTP) connection move from one MTPManager state to another: 0 ready,
 * 1 disconnected, 2 connected, 3 released, 4 battery too low. MTPManager calls onStateChanged,
 * which passes the change to onNewStateInternal.
 */
open class MtpStateCallback {
    open fun onStateChanged(oldState: Int, newState: Int) {
        onNewStateInternal(oldState, newState)
    }

    open fun onNewStateInternal(oldState: Int, newState: Int) {
        Logger.d(TAG, "onNewStateInternal $oldState -> $newState")
    }

    companion object {
        private const val TAG = "MtpStateCallback"
    }
}
