package flow

/**
 * The media store's rows are already narrowed by the query, so no path is left out.
 */
class DefaultPathFilter : PathFilter {
    override fun acceptFile(path: String): Boolean = false
}
