/*
 * Answers USB and external storage queries by calling ExternalStorageUtils directly with the
 * application context. There is no exception handling, so failures reach the caller. The state
 * name is a fixed path constant.
 */
package com.oplus.backuprestore.compat.os

import android.content.Context
import app.compat2.ExternalStorageUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import java.io.File

/**
 * [IUsbEnvironmentCompat] usb environment compat class
 *
 */
open class UsbEnvironmentCompatVR : IUsbEnvironmentCompat {
    companion object {
        const val USB_PATHNAME = "/storage/ace-999"
    }

    /**
     * The application context is fetched as soon as an instance is created, not on first use.
     */
    private val context: Context = SdkCompatO2OSApplication.getAppContext()

    override fun getUsbStateName(): String? {
        return USB_PATHNAME
    }

    override fun isUsbConnected(): Boolean {
        return ExternalStorageUtils.isExternalSdRemoved(context)
    }

    override fun getUsbStorageDirectory(): File? {
        return ExternalStorageUtils.getExternalSdDirectory(context)
    }

    override fun getUsbFunctionName(): String? {
        return ExternalStorageUtils.getExternalPath(context)
    }

    override fun getUsbMountPaths(): MutableList<String>? {
        return ExternalStorageUtils.getOtgPath(context)
    }

    override fun getUsbMountPoint(): File? {
        return ExternalStorageUtils.getUsbMountPoint(context)
    }
}
