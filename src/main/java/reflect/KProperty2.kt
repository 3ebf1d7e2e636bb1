/*
 * Adds nothing to KProperty1, so reading still takes one receiver T.
 */
package reflect

interface KProperty2<T : Any, out V> : KProperty1<T, V>, KProperty<V>
