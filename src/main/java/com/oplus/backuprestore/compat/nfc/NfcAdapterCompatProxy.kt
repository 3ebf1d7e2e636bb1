/*
 * Forwards every NFC call to the provider-created implementation, unless another is passed in.
 */
package com.oplus.backuprestore.compat.nfc

import app.nfccompat.NfcAdapterCompatProvider

class NfcAdapterCompatProxy(private val compat: INfcAdapterCompat = NfcAdapterCompatProvider.create()):
    INfcAdapterCompat by compat
