package com.oplus.backuprestore.compat.nfc

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Wraps the NfcAdapter enable and disable calls so callers do not reach the non-public API
 * directly.
 */
interface INfcAdapterCompat: ReflectClassNameInstance {
    /**
     * adapt feature private api android.nfc.NfcAdapter.disable(), android.nfc.NfcAdapter.enable()
     *
     * @param enabled is need to enable NFC
     * @return result of the enable or disable call
     */
    fun setNfcEnabled(enabled: Boolean): Boolean
}
