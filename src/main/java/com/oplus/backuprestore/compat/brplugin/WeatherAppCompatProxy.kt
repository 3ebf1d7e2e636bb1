/*
 * Answers weather queries by looking up the weather package through PackageManagerCompat. These
 * lookups happen only on Android 13 (Tiramisu) or later; on older releases the install, name and
 * plugin queries give false or null. isWeatherAppSupported is always false, and
 * needsWeatherRestore uses the interface default.
 */
package com.oplus.backuprestore.compat.brplugin

import app.log.SdkVersions
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat

class WeatherAppCompatProxy : IWeatherAppCompat {

    override fun isWeatherAppSupported(): Boolean {
        return false
    }

    override fun isWeatherInstalled(): Boolean {
        return if (SdkVersions.isAtLeastTiramisu()) {
            (PackageManagerCompat.getInstance().getApplicationInfo("net.oneplus.weather") != null)
        } else {
            false
        }
    }

    override fun getWeatherPackageName(): String? {
        return if (SdkVersions.isAtLeastTiramisu()) {
            PackageManagerCompat.getInstance().firstInstalledPackage("net.oneplus.weather")
        } else {
            null
        }
    }

    override fun needsWeatherRestore(): Boolean {
        return super.needsWeatherRestore()
    }

    override fun getWeatherPluginName(pkgName: String?): String? {
        // Gives back the passed name only when it equals the weather package on Tiramisu or later.
        // Any other name, including null, gives null.
        return if (SdkVersions.isAtLeastTiramisu() && "net.oneplus.weather" == pkgName) {
            pkgName
        } else {
            null
        }
    }

    companion object
}
