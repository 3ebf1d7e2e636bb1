package util

/**
 * Reads the numeric fields of a data item for display: a value that is not a number (or a text
 * that does not parse as one) gives the default.
 */
object DisplayUtil {

    @JvmStatic
    fun intOrDefault(value: Any?, default: Int): Int = when (value) {
        is Number -> value.toInt()
        is String -> value.trim().toIntOrNull() ?: default
        else -> default
    }

    @JvmStatic
    fun longOrDefault(value: Any?, default: Long): Long = when (value) {
        is Number -> value.toLong()
        is String -> value.trim().toLongOrNull() ?: default
        else -> default
    }
}
