/*
 * Derives vendor OS checks from the vendor API level, which is read once at construction. The
 * checks compare it against a base level of 22, and most also require Android R. The ROM version
 * name is read from a system property only once, and only when the target check passes.
 */
package com.oplus.backuprestore.compat.utils

import android.os.Build
import app.log.SdkVersions
import com.oplus.backuprestore.compat.os.IOSVersionCompat
import com.oplus.backuprestore.compat.os.SystemPropertiesCompat
import com.oplus.os.OplusBuild

class OSVersionCompatProxy : IOSVersionCompat {

    companion object {
        private const val BASE_SDK_VERSION: Int = 22
        private const val RO_BUILD_VERSION_OPLUSROM = "ro.build.version.oplusrom"
    }

    /**
     * The vendor OS API level; 0 where the vendor build class is missing, and then every API level
     * check below is false.
     */
    private var sdkVersion: Int = runCatching { OplusBuild.getOplusOSVERSION() }.getOrDefault(0)

    private val romVersionLazy = lazy {
        if (isAtLeastTarget()) {
            SystemPropertiesCompat.instance.getStringOrEmpty(RO_BUILD_VERSION_OPLUSROM)
        } else {
            ""
        }
    }

    override fun isOplusOs(): Boolean {
        // Needs a level above 22, while isAtLeastTarget accepts 22 itself: on R with level 22,
        // this is false and isAtLeastTarget is true.
        return SdkVersions.isAtLeastR && getApiLevel() > BASE_SDK_VERSION
    }

    override fun isOplusBuild(): Boolean {
        return getApiLevel() >= Build.VERSION_CODES.O
    }

    override fun isColorOs(): Boolean {
        return isAtLeastTarget()
    }

    override fun isAtLeastTarget(): Boolean {
        return SdkVersions.isAtLeastR && getApiLevel() >= BASE_SDK_VERSION
    }

    override fun getApiLevel(): Int {
        return sdkVersion
    }

    override fun getOsVersionName(): String {
        return getRomVersionProp()
    }

    private fun getRomVersionProp(): String {
        return romVersionLazy.value
    }
}
