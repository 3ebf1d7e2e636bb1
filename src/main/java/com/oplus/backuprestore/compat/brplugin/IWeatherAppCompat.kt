/*
 * Declares weather-app queries. needsWeatherRestore defaults to true when the app is installed or
 * supported, using the extension in WeatherAppDefaults.
 */
package com.oplus.backuprestore.compat.brplugin

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IWeatherAppCompat : ReflectClassNameInstance {
    fun isWeatherInstalled(): Boolean

    fun isWeatherAppSupported(): Boolean

    fun getWeatherPackageName(): String?

    fun getWeatherPluginName(pkgName: String?): String?

    fun needsWeatherRestore(): Boolean = with(WeatherAppDefaults) { isWeatherRestorable() }

    object WeatherAppDefaults {
        fun IWeatherAppCompat.isWeatherRestorable(): Boolean {
            // isWeatherAppSupported is called only when isWeatherInstalled returns false.
            return isWeatherInstalled() || isWeatherAppSupported()
        }
    }
}
