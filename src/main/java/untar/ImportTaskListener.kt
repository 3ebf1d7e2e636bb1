package untar

/** Told when the delayed unpacking batch of DelayUnTarManager has ended. */
interface ImportTaskListener {
    fun onImportFinished(success: Boolean)
}
