@file:Suppress("UNCHECKED_CAST")

package log

import app.log.ReflectUtils2

/**
 * Receiver forms of [ReflectUtils2]: the receiver is the object the method is called on. The
 * arrays may be typed with nullable elements, as arrayOf(Int::class.javaPrimitiveType) gives.
 */
fun Any?.invokeMethodWithNoParams(classFullName: String?, methodName: String?): Any? =
    ReflectUtils2.invokeMethodWithNoParams(this, classFullName, methodName)

fun Any?.invokeMethodWithParams(
    classFullName: String?,
    methodName: String?,
    paramsClass: Array<out Class<*>?>,
    params: Array<out Any?>
): Any? = ReflectUtils2.invokeMethodWithParams(
    this, classFullName, methodName, paramsClass as Array<Class<*>>, params as Array<Any>
)

fun Any?.invokeMethod(objClass: Class<*>, methodName: String, args: Array<out Class<*>?>, argsObj: Array<out Any?>): Any? =
    ReflectUtils2.invokeMethod(this, objClass, methodName, args as Array<Class<*>>, argsObj as Array<Any>)

@JvmName("invokeMethodOn")
fun invokeMethod(obj: Any?, objClass: Class<*>, methodName: String, args: Array<out Class<*>?>, argsObj: Array<out Any?>): Any? =
    obj.invokeMethod(objClass, methodName, args, argsObj)
