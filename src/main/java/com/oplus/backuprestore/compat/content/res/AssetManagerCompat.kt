/*
 * Provides one shared AssetManagerCompat that forwards both calls to an IAssetManagerCompat built
 * from a class name. Callers normally get a manager from getAssetManager, which may be null, and
 * then pass it with an archive path to addAssetPath.
 */
package com.oplus.backuprestore.compat.content.res

import android.content.res.AssetManager
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

class AssetManagerCompat {

    /**
     * Built on first access; if the object created from the name is not an IAssetManagerCompat,
     * the cast throws ClassCastException at that point.
     */
    private val proxy: IAssetManagerCompat by lazy {
        ReflectClassNameInstance.newInstanceByName("com.oplus.backuprestore.compat.content.res.AssetManagerCompatProxy") as IAssetManagerCompat
    }
    companion object {
        /**
         * 返回一个静态的 AssetManagerCompat 对象
         *
         * @return 一个静态的 AssetManagerCompat 对象
         */
        @JvmStatic
        fun getInstance(): AssetManagerCompat = InstanceHolder.instance

        /**
         * The nested object is initialized on first use, so the single instance is made on the
         * first getInstance call.
         */
        private object InstanceHolder{
            val instance = AssetManagerCompat()
        }
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    fun addAssetPath(manager: AssetManager?,archiveFilePath:String){
        proxy.addAssetPath(manager,archiveFilePath)
    }

    fun getAssetManager(): AssetManager?{
        return proxy.getAssetManager()
    }
}
