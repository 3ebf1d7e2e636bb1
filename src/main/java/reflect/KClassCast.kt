/*
 * Returns value as T if isInstance accepts it, else throws ClassCastException.
 */
package reflect

@SinceKotlin("1.4")
fun <T : Any> KClass<T>.cast(value: Any?): T {
    return if (isInstance(value)) {
        value as T
    } else {
        throw ClassCastException("Value cannot be cast to $simpleName")
    }
}
