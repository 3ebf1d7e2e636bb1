/*
 * Contract for screens that host a COUI toolbar inside an AppBarLayout. It reports the toolbar
 * type, title, home-as-up style, transparency and visibility. It also lists view IDs whose top
 * margin or padding depends on the app bar's height.
 */
package app.ui

import android.graphics.drawable.Drawable
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.backuprestore.common.R

interface ToolbarHost {
    fun getToolbarType(): Int
    /**
     * Looked up by R.id.toolbar inside the app bar; null whenever getAppBarLayout returns null.
     */
    val toolbar: COUIToolbar?
        get() = getAppBarLayout()?.findViewById(R.id.toolbar)

    fun isHomeAsUpEnabled(): Boolean
    fun isCenterTitleStyle(): Boolean
    fun getCustomHomeAsUpIndicator(): Drawable?

    fun isTransparentToolbar(): Boolean

    fun getToolbarTitle(): String

    fun getAppBarLayout(): AppBarLayout?

    fun getShowAppBarLayout(): Boolean

    fun getMarginTopViewResIdArrayRelativeToAppBarHeight(): IntArray
    fun getPaddingTopViewResIdArrayRelativeToAppBarHeight(): IntArray
}
