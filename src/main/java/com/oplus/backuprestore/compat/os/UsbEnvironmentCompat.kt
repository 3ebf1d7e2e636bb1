/*
 * Provides one shared access point for USB and external storage queries. The companion lazily
 * creates a single instance around an IUsbEnvironmentCompat built from a class name. Each method
 * hands its call to that wrapped object and returns its result, including null, unchanged.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

/**
 * [IUsbEnvironmentCompat] usb environment compat class
 *
 */
class UsbEnvironmentCompat(private val proxy: IUsbEnvironmentCompat) : IUsbEnvironmentCompat {
    companion object {
        /** The facade itself, reached by callers as proxy. */
        @get:JvmName("proxyValue")
        val proxy: UsbEnvironmentCompat get() = getInstance()
        @JvmStatic
        fun getInstance(): UsbEnvironmentCompat {
            return SingletonHolder.instance
        }
        /**
         * Renamed for the JVM so the getter does not clash with the getInstance function.
         */
        @get:JvmName("instanceValue")
        val instance: UsbEnvironmentCompat get() = getInstance()

        object SingletonHolder {
            private val proxy: IUsbEnvironmentCompat = ReflectClassNameInstance.Loader.newInstance(
                "com.oplus.backuprestore.compat.os.UsbEnvironmentCompatProxy"
            ) as IUsbEnvironmentCompat

            // Both here and in the member methods, proxy resolves to the wrapped implementation,
            // not to the companion property that returns this facade.
            val instance: UsbEnvironmentCompat = UsbEnvironmentCompat(SingletonHolder.proxy)
        }
    }

    override fun getUsbStateName(): String? {
        return proxy.getUsbStateName()
    }

    override fun isUsbConnected(): Boolean {
        return proxy.isUsbConnected()
    }

    override fun getUsbStorageDirectory(): File? {
        return proxy.getUsbStorageDirectory()
    }

    override fun getUsbFunctionName(): String? {
        return proxy.getUsbFunctionName()
    }

    override fun getUsbMountPaths(): MutableList<String>? {
        return proxy.getUsbMountPaths()
    }

    override fun getUsbMountPoint(): File? {
        return proxy.getUsbMountPoint()
    }
}
