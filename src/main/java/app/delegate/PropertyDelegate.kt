/*
 * Contract for a read-write delegated property of type V on owner T.
 */
package app.delegate

import kotlin.reflect.KProperty

interface PropertyDelegate<T, V> {

    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)

    operator fun getValue(thisRef: T, property: KProperty<*>): V
}
