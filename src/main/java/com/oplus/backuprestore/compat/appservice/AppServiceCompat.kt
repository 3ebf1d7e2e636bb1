/*
 * Gives one shared AppServiceCompat that passes each IAppServiceCompat call straight to a proxy.
 * The private holder object is initialized on the first getInstance call, so the proxy is built by
 * class name only then and is reused afterwards.
 */
package com.oplus.backuprestore.compat.appservice

import android.os.Bundle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class AppServiceCompat(
    private val proxy: IAppServiceCompat
) : IAppServiceCompat {

    companion object {

        @JvmStatic
        fun getInstance(): AppServiceCompat = SingletonHolder.instance

        private object SingletonHolder {
            /**
             * The cast fails on first use if the created object is not an IAppServiceCompat.
             */
            private val proxy = ReflectClassNameInstance.ClassInstanceFactory.newInstanceByName(
                "com.oplus.backuprestore.compat.appservice.AppServiceCompatProxy"
            ) as IAppServiceCompat
            val instance = AppServiceCompat(proxy)
        }

    }

    override fun prepare(bundleParam: Bundle?) {
        proxy.prepare(bundleParam)
    }

    override fun unbindService() {
        proxy.unbindService()
    }

    override fun waitForService() {
        proxy.waitForService()
    }

    override fun release() {
        proxy.release()
    }
}
