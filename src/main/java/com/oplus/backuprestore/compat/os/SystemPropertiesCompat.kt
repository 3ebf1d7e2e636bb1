/*
 * Exposes system property reads and writes through one shared facade. The companion lazily builds
 * a single instance around an ISystemPropertiesCompat created from a class name. Each method
 * passes its arguments to that wrapped object and returns its result unchanged.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * [ISystemPropertiesCompat] system properties compat class
 *
 */
class SystemPropertiesCompat(private val proxy: ISystemPropertiesCompat) : ISystemPropertiesCompat {
    companion object {
        /** The facade itself, reached by callers as proxy. */
        @get:JvmName("proxyValue")
        val proxy: SystemPropertiesCompat get() = getInstance()
        @JvmStatic
        fun getInstance() : SystemPropertiesCompat {
            return SingletonHolder.instance
        }
        /**
         * The getter is renamed for the JVM because its default name would clash with the
         * getInstance function above.
         */
        @get:JvmName("instanceValue")
        val instance: SystemPropertiesCompat get() = getInstance()

        object SingletonHolder {
            private val proxy: ISystemPropertiesCompat = ReflectClassNameInstance.Loader.newInstance(
                "com.oplus.backuprestore.compat.os.SystemPropertiesCompatProxy") as ISystemPropertiesCompat

            val instance: SystemPropertiesCompat = SystemPropertiesCompat(proxy)
        }
    }

    /**
     * Inside member methods, the constructor's proxy takes precedence over the companion property
     * of the same name. Calls therefore go to the wrapped implementation, not back to this facade.
     */
    override fun getProperty(key: String, defaultValue: String): String {
        return proxy.getProperty(key, defaultValue)
    }

    /**
     * Passes an empty default, so callers get a non-null String even when the property is unset.
     */
    fun getStringOrEmpty(key: String): String {
        return getProperty(key, "")
    }

    override fun getBooleanProperty(key: String, defaultValue: Boolean): Boolean {
        return proxy.getBooleanProperty(key, defaultValue)
    }

    override fun setProperty(key: String, `val`: String?) {
        proxy.setProperty(key, `val`)
    }

    override fun getIntProperty(key: String, defaultValue: Int): Int {
        return proxy.getIntProperty(key, defaultValue)
    }
}
