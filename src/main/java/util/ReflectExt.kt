package util

import app.log.ReflectUtils2
import log.invokeMethodWithParams as invokeWithParams

/**
 * Reads the field [name] declared on the receiver's class; null when it is missing.
 */
fun <T> Any.getFieldValue(name: String, tClass: Class<T>?): T? = ReflectUtils2.readField(this, name, tClass)

fun Any?.invokeMethodWithParams(
    classFullName: String?,
    methodName: String?,
    paramsClass: Array<out Class<*>?>,
    params: Array<out Any?>
): Any? = invokeWithParams(classFullName, methodName, paramsClass, params)
