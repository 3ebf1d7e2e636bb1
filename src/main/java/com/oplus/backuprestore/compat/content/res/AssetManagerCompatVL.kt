/*
 * Reaches hidden AssetManager members through reflection. getAssetManager calls the no-argument
 * constructor of android.content.res.AssetManager, and addAssetPath invokes addAssetPath(String)
 * on the given manager, discarding its return value.
 */
package com.oplus.backuprestore.compat.content.res

import android.annotation.TargetApi
import android.content.res.AssetManager
import android.os.Build
import app.log.Logger
import app.log.ReflectUtils2
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

/**
 * Android 5.0(Api Level 21)
 *
 */
@TargetApi(
    Build.VERSION_CODES.LOLLIPOP
)
class AssetManagerCompatVL : IAssetManagerCompat {
    companion object {
        private const val TAG = "AssetManagerCompatVL"
    }

    override fun getAssetManager(): AssetManager? {
        var assetManager: AssetManager? = null

        try {
            val manager =
                ReflectUtils2.invokeConstructorWithNoParams("android.content.res.AssetManager")
            // A result that is not an AssetManager leaves assetManager null instead of failing, so
            // callers must check for null.
            if (manager is AssetManager) {
                assetManager = manager
            }
        } catch (e: Exception) {
            Logger.w(TAG, "createAssetManager exception:$e")
        }
        return assetManager
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun addAssetPath(manager: AssetManager?, archiveFilePath: String) {
        try {
            // A null manager is only logged, so passing a failed getAssetManager result adds
            // nothing and throws nothing.
            if (manager != null) {
                ReflectUtils2.invokeMethod(
                    manager,
                    AssetManager::class.java,
                    "addAssetPath",
                    arrayOf(String::class.java),
                    arrayOf(
                        archiveFilePath
                    )
                )
            } else {
                Logger.w(TAG,"addAssetPath assetManager is null")
            }
        } catch (e: Exception) {
            // Any exception from the reflective call, such as a missing method, reaches callers
            // wrapped in this type.
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}
