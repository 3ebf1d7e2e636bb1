package com.oplus.backuprestore.common.base

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.log.AppBarHelper
import app.log.AppBarListener
import app.log.Logger
import app.log.ScreenUtil
import app.log.applyActivityBarStyle
import app.ui.ToolbarHost
import com.google.android.material.appbar.AppBarLayout
import com.oplus.backuprestore.common.R
import com.oplus.backuprestore.common.utils.NavigationState

/**
 * Base activity with consistent status bar, navigation bar and app bar handling: the bars are
 * styled for [getNavigationState], the toolbar of the layout becomes the action bar, and width and
 * day/night changes are passed on to [onScreenChange] and [switchNightOperation].
 */
abstract class BaseStatusBarActivity : BaseUIConfigObserverActivity(), ToolbarHost, AppBarListener {

    private var screenWidthDp: Int = -1

    private var uiMode: Int = Configuration.UI_MODE_NIGHT_UNDEFINED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uiMode = resources.configuration.uiMode
        screenWidthDp = ScreenUtil.getScreenWidthDp(this)
        applyActivityBarStyle(this, getNavigationState())
        // Content drawn under a transparent navigation bar needs the bar's height as bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
            if (getNavigationState() != NavigationState.NORMAL) {
                updateListPadding(insets.systemWindowInsetBottom)
            }
            ViewCompat.onApplyWindowInsets(view, insets)
        }
    }

    override fun onContentChanged() {
        super.onContentChanged()
        AppBarHelper.setupToolbar(this, this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newWidthDp = ScreenUtil.getScreenWidthDp(this)
        if (newWidthDp != screenWidthDp) {
            screenWidthDp = newWidthDp
            onScreenChange()
        }
        if ((uiMode and Configuration.UI_MODE_NIGHT_MASK) != (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK)) {
            uiMode = newConfig.uiMode
            switchNightOperation()
        }
        uiMode = newConfig.uiMode
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * How the navigation bar is drawn; an opaque bar unless a screen draws under it.
     */
    open fun getNavigationState(): NavigationState = NavigationState.NORMAL

    /**
     * Called when the screen width changes.
     */
    open fun onScreenChange() {
        Logger.d(TAG, "onScreenChange")
    }

    /**
     * Called after a day/night switch: the bars and the toolbar take the new colours.
     */
    open fun switchNightOperation() {
        applyActivityBarStyle(this, getNavigationState())
        AppBarHelper.setupToolbar(this, this)
    }

    /**
     * The bottom padding a list needs to end above the navigation bar.
     */
    open fun updateListPadding(padding: Int) {}

    open fun setToolbarTitle(title: CharSequence) {
        supportActionBar?.title = title
    }

    override fun onAppBarMeasured(appBarHeight: Int) {}

    override fun getToolbarType(): Int = 0

    override fun isHomeAsUpEnabled(): Boolean = true

    override fun isCenterTitleStyle(): Boolean = false

    override fun getCustomHomeAsUpIndicator(): Drawable? =
        ContextCompat.getDrawable(this, R.drawable.coui_back_arrow)

    override fun isTransparentToolbar(): Boolean = false

    override fun getToolbarTitle(): String = title?.toString() ?: ""

    override fun getAppBarLayout(): AppBarLayout? = findViewById(R.id.appBarLayout)

    override fun getShowAppBarLayout(): Boolean = true

    override fun getMarginTopViewResIdArrayRelativeToAppBarHeight(): IntArray = intArrayOf()

    override fun getPaddingTopViewResIdArrayRelativeToAppBarHeight(): IntArray = intArrayOf()

    companion object {
        private const val TAG = "BaseStatusBarActivity"
    }
}
