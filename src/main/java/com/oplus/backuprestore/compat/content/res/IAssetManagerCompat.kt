/*
 * Contract implemented by AssetManagerCompatProxy and AssetManagerCompatVL; getAssetManager may
 * return null, and addAssetPath accepts a null manager.
 */
package com.oplus.backuprestore.compat.content.res

import android.content.res.AssetManager
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

interface IAssetManagerCompat : ReflectClassNameInstance {
    fun getAssetManager(): AssetManager?
    @Throws(LocalUnSupportedApiVersionException::class)
    fun addAssetPath(manager: AssetManager?,archiveFilePath:String);
}
