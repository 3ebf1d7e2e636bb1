package wlan

/**
 * Result of an asynchronous Wi-Fi action (connect, forget ...); override what you need.
 */
abstract class ActionCallback {
    open fun onSuccess() {}

    open fun onFailure(error: Int) {}
}
