/*
 * Reads and writes Android system properties by invoking the static methods of
 * android.os.SystemProperties through reflection. Each getter starts from the caller's default and
 * replaces it only when the call returns a value of the expected type. Any exception is logged,
 * and the default comes back instead. Writes log their exceptions and swallow them.
 */
package com.oplus.backuprestore.compat.os

import app.log.Logger
import app.log.ReflectUtils2

open class SystemPropertiesCompatVL : ISystemPropertiesCompat {
    override fun getProperty(key: String, defaultValue: String): String {
        var result: String = defaultValue
        try {
            // A null receiver makes this a static call, and the two String classes select the
            // get(String, String) overload.
            val params= arrayOf<Class<*>>(String::class.java, String::class.java)
            val value = ReflectUtils2.invokeMethodWithParams(null, "android.os.SystemProperties",
                "get", params, arrayOf(key, defaultValue))

            if(value is String) {
                result = value
            }
        } catch (e: Exception) {
            Logger.w(TAG, "get exception. key:$key, exception:$e")
        }
        return result
    }

    override fun getBooleanProperty(key: String, defaultValue: Boolean): Boolean {
        var result = defaultValue
        try {
            // Boolean::class.java is the primitive boolean class, which is what matches
            // getBoolean(String, boolean).
            val params= arrayOf<Class<*>>(String::class.java, Boolean::class.java)
            val value = ReflectUtils2.invokeMethodWithParams(null, "android.os.SystemProperties",
                "getBoolean", params, arrayOf(key, defaultValue))

            if(value is Boolean) {
                result = value
            }
        } catch (e: Exception) {
            Logger.w(TAG, "getLong exception. key:$key, exception:$e")
        }
        return result
    }

    override fun setProperty(key: String, `val`: String?) {
        try {
            ReflectUtils2.invokeMethodWithParams(null, "android.os.SystemProperties",
                "set", arrayOf(String::class.java, String::class.java), arrayOf(key, `val` ?: ""))
        } catch (e: Exception) {
            Logger.w(TAG, "set key = $key, e = ${e.message}")
        }
    }

    override fun getIntProperty(key: String, defaultValue: Int): Int {
        var result = defaultValue
        try {
            // Int::class.java is the primitive int class matching getInt(String, int). For
            // example, getIntProperty("k", 5) returns 5 if the lookup throws or yields something
            // other than an Int.
            val params= arrayOf<Class<*>>(String::class.java, Int::class.java)
            val value = ReflectUtils2.invokeMethodWithParams(null, "android.os.SystemProperties",
                "getInt", params, arrayOf(key, defaultValue))

            if(value is Int) {
                result = value
            }
        } catch (e: Exception) {
            Logger.w(TAG, "getInt exception. key:$key, exception:$e")
        }
        return result
    }

    companion object {
        private const val TAG = "SystemPropertiesCompatVL"
    }
}
