/*
 * Exposes one shared IOSCompatBase. Through Kotlin class delegation it forwards every call to an
 * OSCompatBaseProxy created by reflection from its class name.
 */
package com.oplus.backuprestore.compat

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class OSCompatBase(private val proxy: IOSCompatBase) : IOSCompatBase by proxy {
    /**
     * 伴生对象单例模式（线程安全）
     */
    companion object {
        @JvmStatic
        fun getInstance(): OSCompatBase {
            return SharedHolder.sharedInstance
        }
        @get:JvmName("instanceValue")
        val instance: OSCompatBase get() = getInstance()

        /**
         * The JVM initializes this holder on first access, so the reflective creation runs once,
         * when the instance is first requested.
         */
        object SharedHolder {
            private val proxy: IOSCompatBase =
                ReflectClassNameInstance.newInstanceByName(
                    "com.oplus.backuprestore.compat.OSCompatBaseProxy"
                ) as IOSCompatBase
            private val r = OSCompatBase(proxy)
            val sharedInstance: OSCompatBase
                get() = r
        }
    }

}
