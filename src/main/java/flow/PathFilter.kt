package flow

/**
 * Decides which scanned paths a file producer leaves out: true means the path is excluded.
 */
interface PathFilter {
    fun acceptFile(path: String): Boolean

    fun isExcluded(path: String): Boolean = acceptFile(path)
}
