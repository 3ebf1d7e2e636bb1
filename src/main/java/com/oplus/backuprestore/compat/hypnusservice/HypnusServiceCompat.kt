/*
 * Shares one HypnusServiceCompat that forwards setBoost to an IHypnusServiceCompat built from the
 * HypnusServiceCompatProxy class name on first access.
 */
package com.oplus.backuprestore.compat.hypnusservice

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlin.jvm.JvmStatic

class HypnusServiceCompat internal constructor(private val proxy: IHypnusServiceCompat) : IHypnusServiceCompat {
    override fun setBoost(type: Int, value: Int) {
        // this.proxy means the constructor delegate, not the companion property, so the call
        // reaches the reflected implementation rather than this facade again.
        this.proxy.setBoost(type, value)
    }

    companion object {
        /** The facade itself, reached by callers as proxy. */
        @get:JvmName("proxyValue")
        val proxy: HypnusServiceCompat get() = getInstance()
        @JvmStatic
        fun getInstance(): HypnusServiceCompat = SingletonHolder.instance
    }


    private object SingletonHolder {
        private val proxy :IHypnusServiceCompat = ReflectClassNameInstance.newInstanceByName<IHypnusServiceCompat>(
            "com.oplus.backuprestore.compat.hypnusservice.HypnusServiceCompatProxy"
        )

        val instance: HypnusServiceCompat = HypnusServiceCompat(proxy)
    }
}
