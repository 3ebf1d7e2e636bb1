/*
 * Wraps Java reflection so that callers can read and write fields, call methods and build objects
 * from class and member names given as strings. Each method catches every Throwable, logs it
 * through Logger under TAG, and returns null instead of throwing. The name-based methods resolve
 * the class with Class.forName, look up the member, call setAccessible(true) on it and then act on
 * it. Because of this, a null result can mean a failure, or it can mean that the member really
 * returned or held null.
 */
package app.log

import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object ReflectUtils2 {
    private const val TAG: String = "ReflectUtils"

    /**
     * 根据传入的类实例对象，获取类成员值
     *
     * @param obj 获取的类对象, 如果是静态字段则obj为空
     * @param classFullName 字段所在的类全路径
     * @param fieldName 字段名
     * @return 字段值
     */
    @JvmStatic
    fun getField(obj: Any?, classFullName: String?, fieldName: String?): Any? {
        // Both names must be non-blank. The return inside let leaves the whole function, so the
        // warning below runs only when a name is null or blank.
        try {
            classFullName?.takeUnless { it.isBlank() }
                ?.takeIf { !fieldName.isNullOrBlank() }
                ?.let {
                    val clazz: Class<*> = Class.forName(classFullName)
                    // getDeclaredField looks only at fields declared on this exact class and not
                    // at its superclasses. obj may be null only when the field is static.
                    val field: Field = clazz.getDeclaredField(requireNotNull(fieldName))
                    // This lets private and protected fields be read.
                    field.isAccessible = true
                    return field[obj]
                }
            Logger.warn(TAG, "getField Illegal parameters.  $classFullName, $fieldName")
        } catch (e: InvocationTargetException) {
            val cause: Throwable? = e.targetException
            Logger.warn(
                TAG,
                "getField InvocationTargetException.  " + classFullName + ", " + fieldName + ", " + cause?.message
            )
        } catch (e: Throwable) {
            // Covers ClassNotFoundException, NoSuchFieldException and an obj that is not an
            // instance of the class. All of these end in the null return below.
            Logger.warn(TAG, "getField exception. $classFullName, $fieldName, $e")
        }

        // Reached only after a warning has been logged.
        return null
    }

    /**
     * 根据传入的类实例对象，调用类成员方法
     *
     * @param obj 类对象实例
     * @param objClass 类对象
     * @param methodName 调用的方法名
     * @return 方法调用结果
     */
    @JvmStatic
    fun invokeMethod(
        obj: Any?,
        objClass: Class<*>,
        methodName: String,
        agrs: Array<out Class<*>?>,
        agrsObj: Array<out Any?>
    ): Any? {
        var result: Any? = null
        return try {
            // getMethod finds only public methods, inherited ones included. Each entry of agrs
            // must match the declared parameter type exactly, so a primitive int parameter needs
            // the primitive class and not Integer.
            val target: Method = objClass.getMethod(methodName, *agrs)
            // agrsObj must match agrs in count and order. obj is ignored for static methods.
            result = target.invoke(obj, *agrsObj)
            result
        } catch (t: InvocationTargetException) {
            // The callee's own exception is unwrapped here so that its message and stack trace get
            // logged, not the reflection wrapper's.
            val cause: Throwable? = t.targetException
            Logger.warn(
                TAG,
                "invoke InvocationTargetException:" + cause?.message + ", objClass: " + objClass + ", method: "
                        + methodName + ", " + Logger.formatStackTrace(
                    TAG, cause
                        ?.getStackTrace()
                )
            )
            // result is assigned only after invoke succeeds, so it is still null on this path.
            result
        } catch (t: Throwable) {
            Logger.warn(
                TAG,
                ("invoke exception: " + t + ", objClass:" + objClass + ", method: "
                        + methodName + ", " + Logger.formatStackTrace(TAG, t.getStackTrace()))
            )
            result
        }
    }

    /**
     * 调用无参数构造函数
     *
     * @param classFullName 类全路径
     * @return 构造出的实例
     */
    @JvmStatic
    fun invokeConstructorWithNoParams(classFullName: String?): Any? {
        var result: Any? = null
        return try {
            // A blank or null name skips the lookup and takes the warning branch after the elvis
            // operator.
            classFullName?.takeUnless { it.isBlank() }?.let {
                // Class.newInstance needs a no-argument constructor that the caller can access.
                Class.forName(it).newInstance().also {
                    result = it
                }
            } ?: Logger.warn(
                TAG, "invokeConstructorWithNoParams Illegal parameters. $classFullName"
            )
            result
        } catch (t: InvocationTargetException) {
            val cause: Throwable? = t.targetException
            Logger.warn(
                TAG,
                "invokeConstructorWithNoParams InvocationTargetException.  $classFullName, " + (if (cause?.message != null) cause.message else result)
            )
            // result is set only after construction succeeds, so this returns null.
            result
        } catch (e: Throwable) {
            Logger.warn(TAG, "invokeConstructorWithNoParams exception. $classFullName, $e")
            result
        }
    }

    /**
     * 调用有参数的构造函数
     *
     * @param classFullName 类全路径
     * @param paramsClass 构造函数的参数类型
     * @param params 构造函数的参数值
     * @return 构造出的实例
     */
    @JvmStatic
    fun invokeConstructorWithParams(
        classFullName: String?,
        paramsClass: Array<out Class<*>?>,
        params: Array<out Any?>
    ): Any? {
        var result: Any? = null
        return try {
            classFullName?.takeUnless { it.isBlank() }?.let { className ->
                val clazz: Class<*> = Class.forName(className)
                // getConstructor matches only public constructors whose parameter types equal
                // paramsClass exactly. An empty array selects the no-argument one.
                val constructor: Constructor<*> = clazz.getConstructor(*paramsClass)
                constructor.isAccessible = true
                // params are passed in the same order as paramsClass. A count or type mismatch
                // throws IllegalArgumentException, which the general catch logs.
                constructor.newInstance(*params).also {
                    result = it
                }
            } ?: Logger.warn(TAG, "invokeConstructorWithParams Illegal parameters. $classFullName")

            result
        } catch (t: InvocationTargetException) {
            val cause: Throwable? = t.targetException
            Logger.warn(
                TAG,
                "invokeConstructorWithParams InvocationTargetException.  $classFullName, " + (if (cause?.message != null) cause.message else result)
            )
            result
        } catch (t: Throwable) {
            Logger.warn(TAG, "invokeConstructorWithParams exception. $classFullName, $t")
            result
        }
    }

    /**
     * 调用无参数方法
     *
     * @param obj 调用方法的类对象, 如果是静态方法则obj为空
     * @param classFullName 方法所在的类全路径
     * @param methodName 方法名
     * @return 方法返回值
     */
    @JvmStatic
    fun invokeMethodWithNoParams(obj: Any?, classFullName: String?, methodName: String?): Any? {
        var ret: Any? = null
        return try {
            // The method name is checked before Class.forName runs, so a blank name never triggers
            // class loading.
            classFullName?.takeUnless { it.isBlank() }
                ?.takeIf { !methodName.isNullOrBlank() }
                ?.let {
                    val clazz: Class<*> = Class.forName(classFullName)
                    // With no parameter types given, getMethod only finds an overload that takes
                    // no arguments.
                    val method: Method = clazz.getMethod(requireNotNull(methodName))
                    method.isAccessible = true
                    method.invoke(obj).also {
                        ret = it
                    }
                }
                ?: Logger.warn(TAG, "invokeMethodWithNoParams Illegal parameters. $classFullName, $methodName")
            ret
        } catch (t: InvocationTargetException) {
            val cause: Throwable? = t.targetException
            Logger.warn(
                TAG,
                "invokeMethodWithNoParams InvocationTargetException.  " + classFullName + ", " + methodName + ", " + (if (cause?.message != null) cause.message else ret)
            )
            ret
        } catch (e: Throwable) {
            Logger.warn(TAG, "invokeMethodWithNoParams exception. $classFullName, $methodName, $e")
            ret
        }
    }

    /**
     * 调用有参数方法
     *
     * @param obj 调用方法的类对象, 如果是静态方法则obj为空
     * @param classFullName 方法所在的类全路径
     * @param methodName 方法名
     * @param paramsClass 方法的参数类型
     * @param params 方法的参数值
     * @return 方法返回值
     */
    @JvmStatic
    fun invokeMethodWithParams(
        obj: Any?,
        classFullName: String?,
        methodName: String?,
        paramsClass: Array<out Class<*>?>,
        params: Array<out Any?>
    ): Any? {
        var ret: Any? = null
        return try {
            classFullName?.takeUnless { it.isBlank() }
                ?.takeIf { !methodName.isNullOrBlank() }
                ?.let { className ->
                    val clazz: Class<*> = Class.forName(className)
                    // Same exact-type matching as invokeMethod, but here the class is resolved
                    // from its name rather than passed in.
                    val method: Method = clazz.getMethod(requireNotNull(methodName), *paramsClass)
                    method.isAccessible = true
                    method.invoke(obj, *params).also {
                        ret = it
                    }
                } ?: Logger.warn(
                TAG, "invokeMethodWithParams Illegal parameters. $classFullName, $methodName"
            )
            ret
        } catch (t: InvocationTargetException) {
            // The message shown is the callee's own. It falls back to ret, which is still null at
            // this point.
            val cause: Throwable? = t.targetException
            Logger.warn(
                TAG,
                "invokeMethodWithParams InvocationTargetException.  " + classFullName + ", " + methodName + ", " + (if (cause?.message != null) cause.message else ret)
            )
            ret
        } catch (t: Throwable) {
            Logger.warn(TAG, "invokeMethodWithParams exception. $classFullName, $methodName, $t")
            ret
        }
    }

    /**
     * 获取反射field中的数据
     *
     * @param obj 类实例对象
     * @param name field的名称
     * @param <T> 建议使用可识别的类型，如：String.class
     * @return 返回获取到的field中的数据
     */
    @JvmStatic
    fun <T> readField(obj: Any, name: String, tClass: Class<T>?): T? {
        try {
            // The field is searched on the runtime class of obj only, so a field declared in a
            // superclass is not found and the call returns null.
            val field: Field = obj.javaClass.getDeclaredField(name)
            field.isAccessible = true
            // The cast to T is unchecked because of type erasure. A wrong type is not caught here;
            // it fails later, where the caller uses the value.
            return field[obj] as T
        } catch (t: InvocationTargetException) {
            val cause: Throwable? = t.targetException
            Logger.warn(
                TAG,
                "readField InvocationTargetException:" + cause?.message + ", objClass: " + obj
            )
            return null
        } catch (throwable: Throwable) {
            Logger.exception(
                TAG,
                "readField Exception:" + throwable + ", object:" + obj + ", name:" + name
            )
            return null
        }
    }

    /**
     * 设置类成员值. 通过反射从所给类的类成员中找出指定的变量并设置它
     *
     * @param obj 设置的类对象, 如果是静态变量则obj为空
     * @param classFullName 变量所在的类全路径
     * @param fieldName 变量名
     */
    @JvmStatic
    fun setField(obj: Any?, classFullName: String?, fieldName: String?, value: Any?) {
        try {
            // Field.set is used for the write. The warning after the elvis operator runs only for
            // a null or blank class or field name, because the let block yields Unit.
            classFullName?.takeUnless { it.isBlank() }
                ?.takeIf { !fieldName.isNullOrBlank() }
                ?.let {
                    val clazz: Class<*> = Class.forName(classFullName)
                    val field: Field = clazz.getDeclaredField(requireNotNull(fieldName))
                    field.isAccessible = true
                    // obj must be null for a static field, and otherwise an instance of the named
                    // class. value must fit the field type, or IllegalArgumentException is logged
                    // below.
                    field[obj] = value
                } ?: Logger.warn(TAG, "setField Illegal parameters.  $classFullName, $fieldName")
        } catch (e: InvocationTargetException) {
            val cause: Throwable? = e.targetException
            Logger.warn(
                TAG,
                "setField InvocationTargetException.  " + classFullName + ", " + fieldName + ", " + cause?.message
            )
        } catch (e: Throwable) {
            Logger.warn(TAG, "setField exception. $classFullName, $fieldName, $e")
        }
    }
}
