/*
 * Holds one shared UsbManagerCompat that passes setMode and grantPermission straight to an
 * IUsbManagerCompat created from the UsbManagerCompatProxy class name. The holder object is
 * initialized on the first getInstance call, so the proxy is built then and reused by every later
 * call.
 */
package com.oplus.backuprestore.compat.hardware.usb

import android.hardware.usb.UsbDevice
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlin.jvm.JvmStatic

class UsbManagerCompat internal constructor(private val proxy: IUsbManagerCompat) : IUsbManagerCompat {

    companion object {
        @JvmStatic
        fun getInstance(): UsbManagerCompat = SingletonHolder.instance
    }

    private object SingletonHolder {
        private val proxy :IUsbManagerCompat = ReflectClassNameInstance.newInstanceByName<IUsbManagerCompat>(
            "com.oplus.backuprestore.compat.hardware.usb.UsbManagerCompatProxy"
        )

        val instance: UsbManagerCompat = UsbManagerCompat(proxy)
    }

    override fun setMode(mode: Int) {
        proxy.setMode(mode)
    }

    override fun grantPermission(usbDevice: UsbDevice, pkgName: String) {
        proxy.grantPermission(usbDevice, pkgName)
    }
}
