package ca

/**
 * Copies of collections that later edits of the source do not reach.
 */
object CollectionUtils2 {

    /** A new list with the same elements, or null for a null list. */
    @JvmStatic
    fun <T> copyList(list: List<T>?): List<T>? = list?.let { ArrayList(it) }
}
