/*
 * Facade for mobile data. A singleton, created on first use, wraps a TelephonyManagerCompatProxy
 * that ClassInstanceFactory makes from its class name, and forwards both calls to it.
 */
package com.oplus.backuprestore.compat.telephony

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 *  手机相关信息定义（原子兼容）
 */
class TelephonyManagerCompat(private val proxy: ITelephonyManagerCompat) : ITelephonyManagerCompat {

    companion object {
        /** The facade itself, reached by callers as proxy. */
        @get:JvmName("proxyValue")
        val proxy: TelephonyManagerCompat get() = getInstance()
        @JvmStatic
        fun getInstance(): TelephonyManagerCompat = SingletonHolder.instance
    }

    /**
     * 使用静态内部类使实例在第一次使用时才初始化
     */
    private object SingletonHolder {
        val proxyImpl: ITelephonyManagerCompat = ReflectClassNameInstance.ClassInstanceFactory.newInstanceByName("com.oplus.backuprestore.compat.telephony.TelephonyManagerCompatProxy") as ITelephonyManagerCompat

        val instance : TelephonyManagerCompat = TelephonyManagerCompat(proxyImpl)
    }

    /**
     * Inside the class, proxy resolves to the private constructor property rather than the
     * companion's proxy, so calls go to the wrapped implementation and not back to the facade.
     */
    override fun isDataEnabled2(): Boolean= proxy.isDataEnabled2()

    override fun setDataEnabled2(enable: Boolean) =proxy.setDataEnabled2(enable)
}
