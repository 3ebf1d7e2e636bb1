/*
 * Stateless device checks, each answering one yes/no question from reflection, a system property
 * or PackageManager. None of them throws to the caller: a failed lookup is logged or caught and
 * ends as false.
 */
package device

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import app.log.Logger
import app.log.ReflectUtils2
import app.log.SdkVersions
import com.oplus.backuprestore.compat.os.SystemPropertiesCompat

object OplusDevice {

    /**
     * o2 check
     */
    fun isO2(): Boolean {
        return try {
            // Static call (null receiver) with one int-array argument; the as? cast turns a null
            // or non-Boolean return into false.
            val method =
                ReflectUtils2.invokeMethodWithParams(
                    null,
                    "android.util.OpFeatures",
                    "isSupport",
                    arrayOf(IntArray::class.java),
                    arrayOf(intArrayOf(1))
                )
            (method as? Boolean) ?: false
        } catch (e: Exception) {
            Logger.w("OplusDevice", "isO2, Exception: $e")
            false
        }
    }

    fun hasOneplusFeature(context: Context): Boolean =
        context.packageManager.hasSystemFeature("com.ixlalor.software.oos")

    fun isOnePlusRom(context: Context): Boolean {
        val romBuild =
            SystemPropertiesCompat.getInstance().getStringOrEmpty("persist.sys.version.ota")
        Logger.o("OplusDevice", "romBuild = $romBuild")
        // False only when the property is empty or holds neither marker and the feature is also
        // absent; otherwise the SDK level decides. For example, an empty property with the feature
        // present still returns true on Nougat MR1 or newer.
        return if ((TextUtils.isEmpty(romBuild) ||
                (!romBuild.contains("OnePlus") && !romBuild.contains("P7819"))) &&
            !hasOneplusFeature(context)
        ) {
            false
        } else SdkVersions.isAtLeastNougatMr1()
    }

    /**
     * 判断远端服务是否下载
     */
    fun isRemoteServiceInstalled(context: Context): Boolean {
        // A package that is not installed throws NameNotFoundException, which is caught and gives
        // false.
        try {
            val packageInfo =
                context.packageManager.getApplicationInfo("com.ixlalor.backuprestore.remoteservice", 0)
            if (packageInfo != null) {
                return true
            }
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return false
    }
}
