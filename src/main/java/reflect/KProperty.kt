/*
 * Property type: a KCallable yielding its value, with no extra members.
 */
package reflect

import kotlin.reflect.KCallable

interface KProperty<out V> : KCallable<V>
