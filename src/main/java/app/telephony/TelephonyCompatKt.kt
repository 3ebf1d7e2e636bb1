package app.telephony

import app.log.SdkVersions
import com.oplus.backuprestore.compat.telephony.ITelephonyManagerCompat
import com.oplus.backuprestore.compat.telephony.TelephonyManagerCompatVL
import com.oplus.backuprestore.compat.telephony.TelephonyManagerCompatVO

/**
 * Returns a new instance on each call: the VO implementation from Oreo onward, otherwise the VL
 * one.
 */
fun createTelephonyManagerCompat(): ITelephonyManagerCompat {
    return if (SdkVersions.isAtLeastOreo()) {
        TelephonyManagerCompatVO()
    } else {
        TelephonyManagerCompatVL()
    }
}
