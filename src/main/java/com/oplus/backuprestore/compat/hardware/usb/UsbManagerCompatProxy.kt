package com.oplus.backuprestore.compat.hardware.usb

import android.hardware.usb.UsbDevice
import usb.UsbManagerFactory

/**
 * When no compat is passed, the delegate comes from UsbManagerFactory.create(); each call forwards
 * to it unchanged.
 */
class UsbManagerCompatProxy(private val compat: IUsbManagerCompat = UsbManagerFactory.create()) :
    IUsbManagerCompat {

    override fun setMode(mode: Int) {
        compat.setMode(mode)
    }

    override fun grantPermission(usbDevice: UsbDevice, pkgName: String) {
        compat.grantPermission(usbDevice, pkgName)
    }
}
