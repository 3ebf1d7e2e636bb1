/*
 * Gives one shared delegate for the paired phone OS version in an engine config Bundle, forwarding
 * both calls to a proxy. The proxy is built by class name on the first getInstance call and is
 * cast to IBREngineConfigCompat, which fails if the type does not match.
 */
package com.oplus.backuprestore.compat.backupsdk

import android.os.Bundle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class BREngineConfigCompat(
    private val proxy: IBREngineConfigCompat
) : IBREngineConfigCompat {

    override fun getPairedPhoneOsVersion(engineConfig: Bundle): Int {
        return proxy.getPairedPhoneOsVersion(engineConfig)
    }

    override fun setPairedPhoneOsVersion(engineConfig: Bundle, osversion: Int) {
        proxy.setPairedPhoneOsVersion(engineConfig, osversion)
    }

    companion object {
        @JvmStatic
        fun getInstance(): BREngineConfigCompat = SingletonHolder.instance

        private object SingletonHolder {
            private val proxy = ReflectClassNameInstance.ClassInstanceFactory.newInstanceByName(
                "com.oplus.backuprestore.compat.backupsdk.BREngineConfigCompatProxy"
            ) as IBREngineConfigCompat
            val instance = BREngineConfigCompat(proxy)
        }
    }
}
