/*
 * Exposes one process-wide NFC facade that forwards every call, by delegation, to an
 * implementation built from a class name on first use.
 */
package com.oplus.backuprestore.compat.nfc

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class NfcAdapterCompat(private val proxy: INfcAdapterCompat): INfcAdapterCompat by proxy {
    /**
     * The proxy getter and getInstance both return the same holder instance.
     */
    companion object{
        /** The facade itself, reached by callers as proxy. */
        @get:JvmName("proxyValue")
        val proxy: NfcAdapterCompat get() = getInstance()
        @JvmStatic
        fun getInstance(): NfcAdapterCompat {
            return SingletonHolder.instance
        }
    }
    /**
     * The JVM initializes this object only on first access, so the reflective creation and cast
     * run once. A created object that is not an INfcAdapterCompat throws ClassCastException at
     * that point.
     */
    private object SingletonHolder {
        internal val proxy: INfcAdapterCompat = ReflectClassNameInstance.newInstanceByName(
            "com.oplus.backuprestore.compat.nfc.NfcAdapterCompatProxy") as INfcAdapterCompat
        internal val instance = NfcAdapterCompat(proxy)
    }
}
