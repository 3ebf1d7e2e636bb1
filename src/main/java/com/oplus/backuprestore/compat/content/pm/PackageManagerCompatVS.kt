/*
 * For Android S, replaces hasRelativePathFile with a reflective call to fixupAppData on the object
 * from getOplusPackageManager, passing the package name, relative path and flags. The call is
 * skipped when DeviceUtilCompat allows tablet layout. Any exception or non-Boolean answer leaves
 * the result false.
 */
package com.oplus.backuprestore.compat.content.pm

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import app.log.Logger
import app.log.ReflectUtils2

@TargetApi(Build.VERSION_CODES.S)
open class PackageManagerCompatVS(context: Context) : PackageManagerCompatV113(context) {

    companion object {
        private const val TAG = "PackageManagerCompatVS"
    }

    override fun hasRelativePathFile(pkgName: String, relativePath: String, flags: Int): Boolean {
        var result = false
        if (DeviceUtilCompat.getInstance().isTabletLayoutAllowed()) {
            // the third part mobile is no need to use this method
            Logger.warn(TAG, "fixupAppData, is third phone")
            return result
        } else {
            try {
                // Kotlin Int::class.java is the primitive int class, so the method is matched with
                // the signature (String, String, int).
                val hasResource = ReflectUtils2.invokeMethodWithParams(
                    getOplusPackageManager(), "android.content.pm.OplusPackageManager",
                    "fixupAppData", arrayOf(
                        kotlin.String::class.java, kotlin.String::class.java,
                        kotlin.Int::class.java
                    ), arrayOf(pkgName, relativePath, flags)
                ) as? Boolean
                // A null return, or one that is not a Boolean, becomes null through as? and keeps
                // false.
                hasResource?.let {
                    result = it
                }
            } catch (e: Exception) {
                Logger.error(TAG, "fixupAppData exception: $e")
                return result
            }
        }
        return result
    }

}
