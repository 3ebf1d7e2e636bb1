/*
 * Base implementation whose two USB operations do nothing; subclasses may override them.
 */
package com.oplus.backuprestore.compat.hardware.usb

import android.hardware.usb.UsbDevice

open class UsbManagerCompatVL:IUsbManagerCompat {
    override fun setMode(mode: Int) = Unit

    override fun grantPermission(usbDevice: UsbDevice, pkgName: String) = Unit

}
