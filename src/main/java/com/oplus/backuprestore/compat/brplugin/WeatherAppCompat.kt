/*
 * Serves as the single shared entry point for weather-app queries. Each call is forwarded
 * unchanged to a proxy, which SingletonHolder creates by reflection from a class name. The holder
 * is initialised the first time getInstance is called, so the proxy is created lazily and only
 * once. The wrapper has no logic of its own, so results depend entirely on the loaded proxy.
 */
package com.oplus.backuprestore.compat.brplugin

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import kotlin.jvm.JvmStatic

/**
 * 天气 API 的引用入口.引用方式为：WeatherAppCompat.getInstance().xxx(...)
 *
 */
class WeatherAppCompat(private val proxy: IWeatherAppCompat) :
    IWeatherAppCompat {
    companion object {
        @JvmStatic
        fun getInstance(): WeatherAppCompat {
            return SingletonHolder.appCompat
        }

        private object SingletonHolder {
            /**
             * The `as` cast throws ClassCastException if the object built from this class name
             * does not implement IWeatherAppCompat.
             */
            private val proxy: IWeatherAppCompat = ReflectClassNameInstance.ClassInstanceFactory.newInstanceByName(
                "com.oplus.backuprestore.compat.brplugin.WeatherAppCompatProxy") as IWeatherAppCompat
            val appCompat = WeatherAppCompat(proxy)
        }
    }

    override fun isWeatherAppSupported(): Boolean {
        return proxy.isWeatherAppSupported()
    }

    override fun isWeatherInstalled(): Boolean {
        return proxy.isWeatherInstalled()
    }

    override fun getWeatherPackageName(): String? {
        return proxy.getWeatherPackageName()
    }

    override fun needsWeatherRestore(): Boolean {
        return proxy.needsWeatherRestore()
    }

    override fun getWeatherPluginName(pkgName: String?): String? {
        return proxy.getWeatherPluginName(pkgName)
    }
}
