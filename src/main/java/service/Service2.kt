package service

/** A service whose availability the caller checks before use, and which it may shut down. */
interface Service2 {
    fun isAvailable(): Boolean

    fun shutdown() {}
}
