package app.collection

/**
 * A map from a key to several values that remembers the order keys were last used in: a key is
 * moved to the front when a value is put or taken under it, and [removeLast] takes from the key
 * used longest ago. Keys whose values are all taken are dropped.
 */
internal class OrderedMultimap<K, V> {

    private val entries = LinkedHashMap<K, ArrayList<V>>(16, 0.75f, true)

    fun put(key: K, value: V) {
        entries.getOrPut(key) { ArrayList() }.add(value)
    }

    /** Takes the last value put under [key], or null if there is none. */
    fun removeByKey(key: K): V? {
        val values = entries[key] ?: return null
        val value = values.removeAt(values.lastIndex)
        if (values.isEmpty()) {
            entries.remove(key)
        }
        return value
    }

    /** Takes a value of the key used longest ago, or null when the map is empty. */
    fun removeLast(): V? {
        val key = entries.keys.firstOrNull() ?: return null
        return removeByKey(key)
    }

    override fun toString(): String =
        entries.entries.joinToString(prefix = "OrderedMultimap(", postfix = ")") { "${it.key}=${it.value.size}" }
}
