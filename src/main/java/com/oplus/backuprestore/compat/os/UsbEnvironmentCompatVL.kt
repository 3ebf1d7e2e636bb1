/*
 * Answers USB and external storage queries by calling ExternalStorageUtils with the application
 * context. Every query except the mount point one catches any Throwable, logs it and returns a
 * fallback of false or null. The state name is a fixed path constant.
 */
package com.oplus.backuprestore.compat.os

import app.compat2.ExternalStorageUtils
import app.log.Logger
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import java.io.File

open class UsbEnvironmentCompatVL : IUsbEnvironmentCompat {
    companion object {
        private const val TAG = "UsbEnvironmentCompatVL"
        const val USB_PATHNAME = "/storage/emulated/999"
    }

    /**
     * Fetched on first use, so constructing this object does not touch the application context.
     */
    private val context by lazy {
        SdkCompatO2OSApplication.getAppContext()
    }

    override fun getUsbStateName(): String? {
        return USB_PATHNAME
    }

    /**
     * Returns whatever the external SD removal check reports, or false when that check throws.
     */
    override fun isUsbConnected(): Boolean {
        var isRemoved = false
        try {
            isRemoved = ExternalStorageUtils.isExternalSdRemoved(context)
        } catch (t: Throwable) {
            Logger.w(TAG, "isExternalSdRemoved exception:$t")
        }
        return isRemoved
    }

    override fun getUsbStorageDirectory(): File? {
        var result: File? = null
        try {
            result = ExternalStorageUtils.getExternalSdDirectory(context)
        } catch (t: Throwable) {
            Logger.w(TAG, "getExternalSdDirectory exception:$t")
        }
        return result
    }

    override fun getUsbFunctionName(): String? {
        var result: String? = null
        try {
            result = ExternalStorageUtils.getExternalPath(context)
        } catch (t: Throwable) {
            Logger.w(TAG, "getExternalPath exception:$t")
        }

        return result
    }

    /**
     * Null when the OTG path lookup throws, so callers must treat null as no result.
     */
    override fun getUsbMountPaths(): MutableList<String>? {
        var result: MutableList<String>? = null
        try {
            result = ExternalStorageUtils.getOtgPath(context)
        } catch (t: Throwable) {
            Logger.w(TAG, "getOtgPath exception:$t")
        }

        return result
    }

    /**
     * There is no try block here, so any exception from the lookup reaches the caller.
     */
    override fun getUsbMountPoint(): File? {
        return ExternalStorageUtils.getUsbMountPoint(context)
    }
}
