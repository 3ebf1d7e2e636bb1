package app.log

import android.os.SystemClock

/**
 * Guards against a second tap arriving before the first one has been handled.
 */
object ViewUtils {
    private const val DOUBLE_CLICK_INTERVAL_MS = 500L
    private var lastClickTime = -DOUBLE_CLICK_INTERVAL_MS

    /**
     * True when this call comes within 500 ms of the previous one; each call counts as a click.
     */
    @JvmStatic
    fun isDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val isDouble = now - lastClickTime in 0 until DOUBLE_CLICK_INTERVAL_MS
        lastClickTime = now
        return isDouble
    }
}
