package app.log

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.ui.ToolbarHost
import utils.StatusBarUtil

/**
 * Sets up a screen's app bar: the toolbar as the support action bar (title, home button), the bar
 * below the status bar, and the views that must start below the bar once its height is known.
 */
object AppBarHelper {
    private const val TAG = "AppBarHelper"

    /**
     * Makes the host's toolbar the activity's action bar with the host's title and home button;
     * hides the app bar when the host shows none.
     */
    @JvmStatic
    fun setupToolbar(activity: AppCompatActivity, host: ToolbarHost) {
        val appBarLayout = host.getAppBarLayout()
        if (!host.getShowAppBarLayout()) {
            appBarLayout?.visibility = View.GONE
            return
        }
        appBarLayout?.visibility = View.VISIBLE
        val toolbar = host.toolbar ?: return
        if (host.isTransparentToolbar()) {
            appBarLayout?.setBackgroundColor(Color.TRANSPARENT)
            toolbar.setBackgroundColor(Color.TRANSPARENT)
        }
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.apply {
            title = host.getToolbarTitle()
            setDisplayHomeAsUpEnabled(host.isHomeAsUpEnabled())
            host.getCustomHomeAsUpIndicator()?.let { setHomeAsUpIndicator(it) }
        }
    }

    /**
     * [applyAppBarTopInset] for a fragment's app bar, below the status bar of its activity.
     */
    @JvmStatic
    fun setUpActionBarForFragment(fragment: Fragment, toolbarType: Int, listener: AppBarListener?) {
        val activity = fragment.activity as? AppCompatActivity ?: return
        val host = fragment as? ToolbarHost ?: return
        applyAppBarTopInset(activity, host, toolbarType, listener, StatusBarUtil.getStatusBarHeight(activity), true)
    }

    /**
     * Puts the app bar [marginTop] below the top of the window, sets up its toolbar, and once the
     * bar is laid out gives its height to the host's views listed as starting below it and to
     * [listener]. With [force] the toolbar is set up again even if it already is the action bar.
     */
    @JvmStatic
    fun applyAppBarTopInset(
        activity: AppCompatActivity,
        host: ToolbarHost,
        toolbarType: Int,
        listener: AppBarListener?,
        marginTop: Int,
        force: Boolean
    ) {
        val appBarLayout = host.getAppBarLayout()
        if (appBarLayout == null) {
            Logger.d(TAG, "applyAppBarTopInset: no app bar, type $toolbarType")
            return
        }
        appBarLayout.setPadding(appBarLayout.paddingLeft, marginTop, appBarLayout.paddingRight, appBarLayout.paddingBottom)
        if (force || activity.supportActionBar == null) {
            setupToolbar(activity, host)
        }
        appBarLayout.post {
            val height = if (appBarLayout.visibility == View.VISIBLE) appBarLayout.height else 0
            val root = appBarLayout.rootView
            host.getMarginTopViewResIdArrayRelativeToAppBarHeight().forEach { id ->
                root.findViewById<View>(id)?.let { view ->
                    (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                        it.topMargin = height
                        view.layoutParams = it
                    }
                }
            }
            host.getPaddingTopViewResIdArrayRelativeToAppBarHeight().forEach { id ->
                root.findViewById<View>(id)?.let { view ->
                    view.setPadding(view.paddingLeft, height, view.paddingRight, view.paddingBottom)
                }
            }
            listener?.onAppBarMeasured(height)
        }
    }
}
