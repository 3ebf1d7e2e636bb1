/*
 * Adjusts an activity's window in two ways. One call re-applies a system UI visibility bit on the
 * decor view from the UI thread. The other sets the navigation bar colour from the theme's
 * background colour. A null activity or window leaves the window untouched.
 */
package com.oplus.backuprestore.compat.ui

import android.app.Activity
import android.view.View
import app.log.Logger

class UICompatProxy : IUICompat {

    /**
     * setIgnoreHotSpotAnimation
     * @param activity 需要操作的Activity
     */
    override fun setIgnoreHotSpotAnimation(activity: Activity?) {
        if (activity == null) {
            Logger.w(TAG, "setSystemUIIgnoreHotSpotAnimation activity  = null")
            return
        }
        val window = activity.window
        if (window == null) {
            Logger.w(TAG, "setSystemUIIgnoreHotSpotAnimation window  = null")
            return
        }
        val targetView = window.decorView
        // The log line below can run before this posted change is applied.
        activity.runOnUiThread {
            refreshSystemUiVisibility(targetView)
        }
        Logger.d(TAG, "setSystemUIIgnoreHotSpotAnimation activity = $activity")
    }

    override fun adaptNavigationBar(activity: Activity?) {
        val window = activity?.window ?: return
        val attrs = activity.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground))
        try {
            // If the theme has no colorBackground, the current navigation bar colour is kept.
            window.navigationBarColor = attrs.getColor(0, window.navigationBarColor)
        } finally {
            // The TypedArray is released even if reading the colour throws.
            attrs.recycle()
        }
    }

    companion object {
        private const val TAG = "UICompatProxy"

        /**
         * 先清除再重新设置 0x80 标志位
         */
        private fun refreshSystemUiVisibility(targetView: View) {
            // Clearing the bit before setting it makes the final write differ from the
            // intermediate value, even when the bit was already set.
            val currentVisibility = targetView.systemUiVisibility
            targetView.systemUiVisibility =
                (currentVisibility and 0x80.inv())
            @Suppress("DEPRECATION")
            targetView.systemUiVisibility =
                (targetView.systemUiVisibility or 0x80)
        }
    }
}
