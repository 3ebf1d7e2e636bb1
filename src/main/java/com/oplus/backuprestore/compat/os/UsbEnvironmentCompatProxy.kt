/*
 * Forwards each USB and storage query to an IUsbEnvironmentCompat, by default the one from
 * UsbEnvironmentCompatProvider, so it can be built with no arguments. Results, nulls and
 * exceptions pass straight through with no handling of its own.
 */
package com.oplus.backuprestore.compat.os

import app.compat2.UsbEnvironmentCompatProvider
import java.io.File

class UsbEnvironmentCompatProxy(
private val compat: IUsbEnvironmentCompat = UsbEnvironmentCompatProvider.create()
) : IUsbEnvironmentCompat {
    override fun getUsbStateName(): String? =
        compat.getUsbStateName()

    override fun isUsbConnected(): Boolean =
        compat.isUsbConnected()

    override fun getUsbStorageDirectory(): File? =
        compat.getUsbStorageDirectory()

    override fun getUsbFunctionName(): String? =
        compat.getUsbFunctionName()

    override fun getUsbMountPaths(): MutableList<String>? =
        compat.getUsbMountPaths()

    override fun getUsbMountPoint(): File? =
        compat.getUsbMountPoint()
}
