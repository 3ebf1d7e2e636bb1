/*
 * Forwards both IAssetManagerCompat calls to an AssetManagerCompatVL created on first use, so its
 * results and exceptions reach callers unchanged.
 */
package com.oplus.backuprestore.compat.content.res

import android.content.res.AssetManager
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

class AssetManagerCompatProxy : IAssetManagerCompat {

    private val impl: AssetManagerCompatVL by lazy {
                 AssetManagerCompatVL()
    }
    override fun getAssetManager(): AssetManager? {
        return impl.getAssetManager()
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun addAssetPath(manager: AssetManager?,archiveFilePath:String) {
        impl.addAssetPath(manager,archiveFilePath)
    }
}
