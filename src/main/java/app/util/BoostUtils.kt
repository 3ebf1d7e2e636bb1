package app.util

import app.clone.filter.DebugFlags

/**
 * Whether the app may ask the performance service for a CPU boost while it scans or runs plugins;
 * the "disable_boost" debug flag turns the boost off.
 */
object BoostUtils {
    @JvmStatic
    fun isBoostDisabled(): Boolean = DebugFlags.bool("disable_boost")
}
