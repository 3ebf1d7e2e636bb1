/*
 * Forwards each shortcuts query unchanged to a proxy that is created by reflection from a class
 * name. getInstance always returns the same instance. Because SingletonHolder is initialised on
 * its first access, the reflection runs once and only when getInstance is first called.
 */
package com.oplus.backuprestore.compat.brplugin

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlin.jvm.JvmStatic

class ShortcutsAppCompat(private val proxy: IShortcutsAppCompat)
    : IShortcutsAppCompat {

    companion object {
        @JvmStatic
        fun getInstance(): ShortcutsAppCompat {
            return SingletonHolder.appCompat
        }

        private object SingletonHolder {
            /**
             * The `as` cast throws ClassCastException if the created object does not implement
             * IShortcutsAppCompat. Such a failure shows up on the first getInstance call.
             */
            private val proxy = ReflectClassNameInstance.ClassInstanceFactory
                .newInstanceByName("com.oplus.backuprestore.compat.brplugin.ShortcutsAppCompatProxy")
                    as IShortcutsAppCompat
            val appCompat: ShortcutsAppCompat = ShortcutsAppCompat(proxy)
        }
    }

    override fun isShortcutsAppInstalled(pkgName: String?): Boolean {
        return proxy.isShortcutsAppInstalled(pkgName)
    }

    override fun isShortcutVersionSupported(
        restoredShortcutsPkgName: String?,
        restoredShortcutsApkVersionCode: Long
    ): Boolean {
        return proxy.isShortcutVersionSupported(
            restoredShortcutsPkgName,
            restoredShortcutsApkVersionCode
        )
    }
}
