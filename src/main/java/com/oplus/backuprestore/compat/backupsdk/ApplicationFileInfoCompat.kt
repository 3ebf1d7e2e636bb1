/*
 * Gives one shared delegate for reading application file info from a Bundle, and both methods pass
 * their arguments and results through unchanged to a proxy. The proxy is built by class name
 * through ReflectClassNameInstance when the private holder object is first initialized on a
 * getInstance call. It must implement IApplicationFileInfoCompat, or the cast fails.
 */
package com.oplus.backuprestore.compat.backupsdk

import android.os.Bundle
import com.oplus.backup.sdk.common.utils.ApplicationFileInfoWrapper
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class ApplicationFileInfoCompat(
    private val proxy: IApplicationFileInfoCompat
) : IApplicationFileInfoCompat {

    override fun getApplicationFileInfos(bundle: Bundle?, bundleKey: String?): List<ApplicationFileInfoWrapper>? {
        return proxy.getApplicationFileInfos(bundle, bundleKey)
    }

    override fun getApplicationFileInfo(bundle: Bundle?, bundleKey: String?): ApplicationFileInfoWrapper? {
        return proxy.getApplicationFileInfo(bundle, bundleKey)
    }

    companion object {
        @JvmStatic
        fun getInstance(): ApplicationFileInfoCompat = SingletonHolder.instance

        private object SingletonHolder {
            private val proxy = ReflectClassNameInstance.ClassInstanceFactory.newInstanceByName(
                "com.oplus.backuprestore.compat.backupsdk.ApplicationFileInfoCompatProxy"
            ) as IApplicationFileInfoCompat
            val instance = ApplicationFileInfoCompat(proxy)
        }
    }
    
}
