/*
 * Resolves a user's external storage directory by reflectively constructing the platform's
 * per-user environment object and asking it for its directory. If no File comes back, it falls
 * back to the public default.
 */
package com.oplus.backuprestore.compat.os

import android.os.Environment
import app.log.Logger
import app.log.ReflectUtils2 as ReflectUtils
import java.io.File

open class EnvironmentCompatVL: IEnvironmentCompat {
    companion object {
        private const val TAG = "EnvironmentCompatVL"
    }

    override
    fun getExternalStorageDirectory(userId: Int): File? {
        var result: File? = null
        try {
            val userEnvClass = "android.os.Environment\$UserEnvironment"
            // javaPrimitiveType selects the constructor taking a primitive int, not Integer.
            val paramsTypes: Array<Class<*>?> = arrayOf(Int::class.javaPrimitiveType)
            val values: Array<Any?> = arrayOf<Any?>(userId)
            val obj = ReflectUtils.invokeConstructorWithParams(userEnvClass, paramsTypes, values)
            val dir = ReflectUtils.invokeMethodWithNoParams(obj, userEnvClass, "getExternalStorageDirectory")
            result = if (dir is File) {
                dir
            } else null
            // The fallback ignores userId and returns the calling process's own external storage
            // directory.
            if (result == null) {
                result = Environment.getExternalStorageDirectory()
            }
        } catch (e: Exception) {
            Logger.w(TAG, "getExternalStorageDirectory exception:$e")
        }
        return result
    }
}
