/*
 * Always returns OtgCompatVL, whatever the SDK level.
 */
package app.otg

import com.oplus.backuprestore.compat.usb.otg.IOtgCompat
import com.oplus.backuprestore.compat.usb.otg.OtgCompatVL

fun createOtgCompat(): IOtgCompat {
    return OtgCompatVL()
}
