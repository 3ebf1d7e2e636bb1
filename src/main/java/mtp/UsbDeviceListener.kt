package mtp

import android.hardware.usb.UsbDevice

/**
 * The phone's USB settings the cable transfer switches (the application supplies them through
 * MTPManager.Callback): MTP mode, the charge switch and the OTG switch.
 */
interface UsbDeviceListener {
    /** The phone was unplugged from the peer as a host: back to the plain USB mode. */
    fun onDetached()

    fun setUsbReady(status: Boolean)

    /** The OTG switch state ("true" when on). */
    val deviceName: String

    /** The charge switch state. */
    val deviceSerial: String?

    fun setMtpEnabled(enabled: Boolean)

    /** Grants this app the attached device. */
    fun onDeviceAttached(device: UsbDevice, serialNumber: String)
}
