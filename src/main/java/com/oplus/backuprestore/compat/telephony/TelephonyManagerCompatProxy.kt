/*
 * Forwards both data calls to compat, which defaults to createTelephonyManagerCompat(). That
 * default is evaluated once, when the proxy is constructed.
 */
package com.oplus.backuprestore.compat.telephony

import app.telephony.createTelephonyManagerCompat
/**
 * 在Proxy中持有实现类，调用方能够透明获取
 */
class TelephonyManagerCompatProxy(private val compat: ITelephonyManagerCompat = createTelephonyManagerCompat()
)
    : ITelephonyManagerCompat {
    override fun isDataEnabled2(): Boolean = compat.isDataEnabled2()

    override fun setDataEnabled2(enable: Boolean) = compat.setDataEnabled2(enable)
}
