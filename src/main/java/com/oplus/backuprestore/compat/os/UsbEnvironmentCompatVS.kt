package com.oplus.backuprestore.compat.os

/**
 * [IUsbEnvironmentCompat] usb environment compat class
 *
 */
class UsbEnvironmentCompatVS : UsbEnvironmentCompatVR() {

    /**
     * Only the state name differs from the VR parent; all storage queries are inherited.
     */
    override fun getUsbStateName(): String {
        return "/storage/emulated/999"
    }
}
