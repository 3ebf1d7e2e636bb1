package work

/**
 * Told when a thread of WorkManager's pools dies of an uncaught exception: the keep-alive work
 * can no longer be trusted to run, so it is switched off.
 */
interface KeepAliveCallback {
    fun resetKeepAlive()
}
