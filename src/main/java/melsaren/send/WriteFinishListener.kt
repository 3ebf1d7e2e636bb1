package melsaren.send

/**
 * Told when an app-data writer has sent all it had (or gave up), so the next one can start.
 */
interface WriteFinishListener {
    fun onWriteFinished()
}
