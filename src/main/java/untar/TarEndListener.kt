package untar

/** Told when the last running tar preparer of TarFileTaskManager has finished. */
interface TarEndListener {
    fun onAllTarEnd()
}
