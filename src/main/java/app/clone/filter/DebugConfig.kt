package app.clone.filter

import android.content.Context

/**
 * Settings of the clone screens and the restore read from the clone filter config that
 * DebugFlags loads ("apps_melsaren_debug_flags").
 */
object DebugConfig {

    /** Debug level logging is on. */
    @JvmStatic
    val isDebug: Boolean
        get() = DebugFlags.debug

    /** Packages left out of the restorable app list. */
    @JvmStatic
    fun isExcluded(packageName: String?): Boolean = DebugFlags.inList("excluded_packages", packageName)

    /** Updated system packages that the restorable app list takes in. */
    @JvmStatic
    fun isIncluded(packageName: String?): Boolean = DebugFlags.inList("included_packages", packageName)

    /** Media type of a received file (see MediaTypeList). */
    @JvmStatic
    fun getFileType(context: Context, path: String?): Int = MediaTypeList.getMediaType(context, path)

    /** The progress screen may dim and rest during a long transfer. */
    @JvmStatic
    fun isSupportRest(context: Context?): Boolean = DebugFlags.bool("support_rest")

    /** Milliseconds before the progress screen dims; 0 or less means the screen's default. */
    @JvmStatic
    fun getDarkTime(context: Context?): Long = DebugFlags.value("dark_time")?.toLongOrNull() ?: 0L

    /** Milliseconds before the progress screen rests; 0 or less means the screen's default. */
    @JvmStatic
    fun getRestTime(context: Context?): Long = DebugFlags.value("rest_time")?.toLongOrNull() ?: 0L

    /** The progress screen keeps the screen on while data moves. */
    @JvmStatic
    fun isKeepScreenOnEnabled(): Boolean = DebugFlags.bool("keep_screen_on", true)
}
