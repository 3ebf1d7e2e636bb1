package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

interface IUsbEnvironmentCompat: ReflectClassNameInstance {
    /**
     * getUsbStateName
     *
     * @return getUsbStateName
     */
    fun getUsbStateName(): String?

    /**
     * isUsbConnected
     *
     * @return isUsbConnected
     */
    fun isUsbConnected(): Boolean

    /**
     * Returns null when no USB storage directory can be resolved.
     */
    fun getUsbStorageDirectory(): File?

    /**
     * getUsbFunctionName
     *
     * @return usb function name
     */
    fun getUsbFunctionName(): String?

    /**
     * getUsbMountPaths
     *
     * @return getUsbMountPaths
     */
    fun getUsbMountPaths(): MutableList<String>?

    /**
     * getUsbMountPoint
     *
     * @return File
     */
    fun getUsbMountPoint(): File?
}
