/*
 * Returns a new UsbManagerCompatVL on each call as the IUsbManagerCompat.
 */
package usb

import com.oplus.backuprestore.compat.hardware.usb.IUsbManagerCompat
import com.oplus.backuprestore.compat.hardware.usb.UsbManagerCompatVL

/**
 *  Create IUsbManagerCompat instance
 */
fun Default(): IUsbManagerCompat {
    return UsbManagerCompatVL()
}
