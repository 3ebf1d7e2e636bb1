package com.oplus.backuprestore.compat.utils

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Implementations are created by class name, so each needs a no-argument constructor.
 */
interface IDeviceUtilCompat : ReflectClassNameInstance {

    fun isGestureNavigation(): Boolean

    fun isOplusOs(): Boolean

    fun isLegacyOs(): Boolean

    fun isFoldDevice(): Boolean

    fun isPadSupported(): Boolean

    fun isTabletLayoutAllowed(): Boolean

    fun getRegion(): String

    fun isRestricted(): Boolean

    fun isRemotePackageAvailable(): Boolean

    fun isOplusOsAtLeast(): Boolean

    /** Whether the phone is sold outside the home region ("CN"). */
    fun isOversea(): Boolean

    /** Whether the system sets the screen brightness itself (automatic brightness is on). */
    fun isBrightnessManagedBySystem(): Boolean

    /** Whether restored media files need no scan request (the media provider indexes them itself). */
    fun shouldSkipMediaScan(): Boolean
}
