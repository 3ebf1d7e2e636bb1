/*
 * Changes a path's mode and owner. When the FUSE feature is reported, it goes through the app-data
 * service; otherwise it reflectively invokes the static FileUtils.setPermissions.
 */
package com.oplus.backuprestore.compat.os

import app.log.ReflectUtils2 as ReflectUtils
import com.oplus.backuprestore.common.utils.IFileUtilsCompat
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import com.oplus.backuprestore.compat.feature.FeatureCompat

open class FileUtilsCompatVL: IFileUtilsCompat {
    companion object {
    }

    override fun chmod(path: String, mode: Int, uid: Int, gid: Int): Int {
        var result: Int
        result = if (FeatureCompat.getInstance().supportFuseEnable()) {
            AppDataServiceCompat.getInstance().setFilePermission(path, mode, uid, gid)
        } else {
            val chmodClass = "android.os.FileUtils"
            val methodName = "setPermissions"
            val paramsTypes: Array<Class<*>?> = arrayOf(String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            val values: Array<Any?> = arrayOf<Any?>(path, mode, uid, gid)
            // The method is static, so the receiver is null. The parameter types must match the
            // String, int, int, int signature exactly.
            val ret = ReflectUtils.invokeMethodWithParams(null, chmodClass, methodName, paramsTypes, values)
            // Any result that is not an Int, null included, becomes -1.
            if (ret is Int) {
                ret
            }else null?: -1
        }
        return result
    }
}
