/*
 * Aligns the target view with the top of the list and scrolls at a fixed 0.2 ms per pixel,
 * whatever the display density.
 */
package com.oplus.melsaren.activity.oldphone.fragment

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

internal class TipsSmoothScroller(
    context: Context
) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int = SNAP_TO_START

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
        return 0.2f
    }
}
