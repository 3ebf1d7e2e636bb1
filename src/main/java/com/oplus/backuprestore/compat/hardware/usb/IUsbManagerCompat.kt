/*
 * Declares the USB operations that compat classes implement: setting a mode and granting a package
 * access to a device.
 */
package com.oplus.backuprestore.compat.hardware.usb

import android.hardware.usb.UsbDevice
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IUsbManagerCompat :ReflectClassNameInstance {
    fun setMode(mode: Int)
    fun grantPermission(usbDevice: UsbDevice, pkgName: String)
}
