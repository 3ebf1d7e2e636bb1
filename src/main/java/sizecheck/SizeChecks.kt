package sizecheck

import app.backup.util2.VersionUtils
import com.oplus.melsaren.activity.base.bean.PrepareMainUIData

/**
 * The free-space checks of the old phone's prepare page: the space this phone needs for the
 * selected data, and the space the new phone needs to receive it, against the free space each
 * phone reported in its version.
 */
object SizeChecks {

    /** This phone has less free space than the selection needs. */
    @JvmStatic
    fun isLocalNotEnough(data: PrepareMainUIData): Boolean {
        val local = VersionUtils.getLocalVersion() ?: return false
        return local.availableSize < data.minSizeRequired
    }

    /** The new phone has less free space than receiving the selection needs. */
    @JvmStatic
    fun isPairedNotEnough(data: PrepareMainUIData): Boolean {
        val paired = VersionUtils.getPairedVersion() ?: return false
        return paired.availableSize < data.sizePairedRequired
    }
}
