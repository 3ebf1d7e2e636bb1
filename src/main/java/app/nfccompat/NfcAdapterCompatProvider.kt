package app.nfccompat

import com.oplus.backuprestore.compat.nfc.INfcAdapterCompat
import com.oplus.backuprestore.compat.nfc.NfcAdapterCompatVL

object NfcAdapterCompatProvider {
    @JvmStatic
    fun create(): INfcAdapterCompat = NfcAdapterCompatVL()
}
