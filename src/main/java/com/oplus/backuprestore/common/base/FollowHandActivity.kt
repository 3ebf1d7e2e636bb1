package com.oplus.backuprestore.common.base

import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.coui.appcompat.contextutil.COUIContextUtil
import com.oplus.backuprestore.common.R
import com.oplus.backuprestore.common.utils.FollowHandCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import app.ui.ToolbarHost
import app.log.AppBarHelper
import app.log.AppBarListener
import app.log.ScreenUtil
import utils.StatusBarUtil
import app.log.ViewUtils

/**
 * Activity supporting the follow-hand layout.
 */
abstract class FollowHandActivity : BaseStatusBarActivity() {
    /**
     * the activity which need follow hand function support.
     */
    var isFollowHand: Boolean = false

    /**
     * Skips the app bar setup on configuration and content changes.
     */
    var isSkipToolbar: Boolean = false

    /**
     * @return true if the follow-hand layout does not apply
     */
    fun isFollowHandNotApplicable(): Boolean {
        // True when the configuration is not followable, or tablet layout is allowed.
        return !FollowHandCompat.getInstance().isFollowableConfiguration(resources.configuration) ||
                DeviceUtilCompat.getInstance().isTabletLayoutAllowed()
    }

    /**
     * Sets up the toolbar height, top margin and type for the current layout.
     */
    fun setupAppBar(
        activity: AppCompatActivity,
        appBarConfig: ToolbarHost,
        appBarType: Int,
        appBarListener: AppBarListener?
    ) {
        var barHeight: Int
        var marginTop: Int
        var barType: Int = appBarType
        // Follow-hand layout uses a fixed toolbar height and margin and forces toolbar type 7;
        // otherwise the bar sits below the status bar and wraps its content.
        if (!isFollowHandNotApplicable()) {
            barHeight = activity.resources.getDimensionPixelSize(R.dimen.follow_hand_toolbar_height)
            marginTop = activity.resources.getDimensionPixelSize(R.dimen.follow_hand_toolbar_margin_top)
            barType = 7
        } else {
            marginTop = StatusBarUtil.getStatusBarHeight(activity)
            barHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val toolbar = appBarConfig.toolbar
        // Without a toolbar only the top inset is applied.
        if (toolbar != null) {
            val params = toolbar.layoutParams
            params.height = barHeight
            toolbar.layoutParams = params
        }
        AppBarHelper.applyAppBarTopInset(
            activity,
            appBarConfig,
            barType,
            appBarListener,
            marginTop,
            true
        )
    }

    /**
     * Applies the window and app bar background color for the current layout.
     */
    fun updateBackgroundColor() {
        var bgColor: Int
        if (!isFollowHandNotApplicable()) {
            // Use surface color instead of background color when in follow hand feature.
            bgColor = COUIContextUtil.getAttrColor(this, R.attr.couiColorSurfaceWithCard)
        } else {
            bgColor = COUIContextUtil.getAttrColor(this, R.attr.couiColorBackground)
        }
        // Window and app bar share one color so the bar blends into the background in both
        // layouts.
        this.getWindow().getDecorView()
            .setBackgroundColor(bgColor)
        val appBarLayout = getAppBarLayout()
        appBarLayout?.setBackgroundColor(bgColor)
    }

    /**
     * Shows the back arrow, or the close icon in the follow-hand layout.
     */
    fun updateHomeIndicator() {
        val actionBar = this.getSupportActionBar()
        // The close icon is used in the follow-hand layout, the back arrow otherwise.
        actionBar?.setHomeAsUpIndicator(
            if (isFollowHandNotApplicable()) ContextCompat.getDrawable(this, R.drawable.back) else ContextCompat.getDrawable(
                this,
                R.drawable.color_menu_ic_cancel_normal
            )
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Toolbar setup is re-run after each configuration or content change because the
        // follow-hand decision depends on the current configuration.
        if (!isSkipToolbar) {
            setupAppBar(this, this, getToolbarType(), this)
        }
        updateBackgroundColor()
    }

    override fun onContentChanged() {
        super.onContentChanged()
        if (!isSkipToolbar) {
            setupAppBar(this, this, getToolbarType(), this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Outside touches are handled in onTouchEvent rather than letting the system finish the
        // activity.
        setFinishOnTouchOutside(false)
    }

    override fun onResume() {
        super.onResume()
        updateBackgroundColor()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A release outside the decor view or an ACTION_OUTSIDE event dismisses the layout; both
        // are consumed even when a double click suppresses the dismissal.
        if ((event?.action == MotionEvent.ACTION_UP && ScreenUtil.isTouchOutsideWindow(
                this,
                event,
                this.getWindow().getDecorView()
            ))
            || (event?.action == MotionEvent.ACTION_OUTSIDE)
        ) {
            if (!ViewUtils.isDoubleClick()) {
                dismissFollowHand()
            }
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * Applies the follow-hand bottom margin to [view], or 0 when the follow-hand layout does not apply.
     *
     */
    fun resetBottomAndTopMargin(view: View) {
        // The top margin is always 0; only the bottom margin depends on the layout.
        ScreenUtil.setViewMarginTopBottom(
            view,
            0,
            if (!isFollowHandNotApplicable()) resources.getDimensionPixelOffset(R.dimen.follow_hand_margin_bottom) else 0
        )
    }

    /**
     * Called when the user touches outside the window.
     *
     */
    abstract fun dismissFollowHand()
}
