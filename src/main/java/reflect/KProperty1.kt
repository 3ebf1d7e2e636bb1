/*
 * Property read from a receiver T through get(receiver), getter or invoking.
 */
package reflect

interface KProperty1<T: Any, out V> : KProperty<V>, Function1<T, V> {
    val getter: Getter<T, V>

    fun get(receiver: T): V

    interface Getter<T: Any, out V> : KFunction<V>, Function1<T, V>
}
