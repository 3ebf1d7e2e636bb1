package com.oplus.backuprestore.compat.hardware.usb

import android.hardware.usb.UsbDevice
import usb.Default

/**
 * When no compat is passed, the delegate comes from Default(); each call forwards
 * to it unchanged.
 */
class UsbManagerCompatProxy(private val compat: IUsbManagerCompat = Default()) :
    IUsbManagerCompat {

    override fun setMode(mode: Int) {
        compat.setMode(mode)
    }

    override fun grantPermission(usbDevice: UsbDevice, pkgName: String) {
        compat.grantPermission(usbDevice, pkgName)
    }
}
