/*
 * Receiver-less property, read through get(), its getter, or invoking it.
 */
package reflect

interface KProperty0<out V> : KProperty<V>, Function0<V> {
    val getter: Getter<V>

    fun get(): V

    interface Getter<out V> : KFunction<V>, Function0<V>
}
