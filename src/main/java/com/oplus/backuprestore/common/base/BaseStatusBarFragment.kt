/*
 * Abstract base fragment that inflates a data-binding layout, sets up the app bar through
 * AppBarHelper with itself as both ToolbarHost and AppBarListener, and reacts to configuration,
 * responsive-UI and fold changes. onViewCreated records the starting uiMode and screen width, sets
 * up the toolbar, then calls the subclass's initViews. Configuration, UI-config and fold callbacks
 * each defer their work with binding.root.post, so they need binding to be set first. The
 * ToolbarHost getters supply defaults that subclasses override: no app bar and no options menu, a
 * back arrow, an empty title and toolbar type 0.
 */
package com.oplus.backuprestore.common.base

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.coui.appcompat.toolbar.COUIToolbar
import com.coui.responsiveui.config.UIConfig
import com.google.android.material.appbar.AppBarLayout
import com.oplus.backuprestore.common.R
import app.ui.ToolbarHost
import app.log.AppBarHelper
import app.log.AppBarListener
import app.log.Logger
import app.log.ScreenUtil

/**
 * Base fragment with consistent StatusBar / AppBar management.
 */
abstract class BaseStatusBarFragment<BD : ViewDataBinding> :
    BaseUIConfigObserverFragment(), ToolbarHost, AppBarListener {

    /**
     * Holds the last seen screen width in dp; -1 until onViewCreated so the
     * first real width always counts as a change.
     */
    private var screenWidthDp: Int = -1

    /**
     * Last seen uiMode; only its night bits are compared, and it is replaced after each deferred
     * configuration dispatch.
     */
    private var uiMode: Int = Configuration.UI_MODE_NIGHT_UNDEFINED

    var isFolded: Boolean = false

    var customView: View? = null

    lateinit var binding: BD

    /**
     * Created disabled (false), so it does not take back presses until a subclass enables it.
     */
    private val mBackPressCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                // Default implementation is a no-op.
            }
        }
    }

    /**
     * Read once in onAttach; overriding it swaps in a subclass callback.
     */
    open fun getBackPressCallback(): OnBackPressedCallback = mBackPressCallback

    abstract fun getLayoutId(): Int

    abstract fun initViews(savedInstanceState: Bundle?)

    fun getDefaultView(): View? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as LifecycleOwner, so the dispatcher drops the callback
        // when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, getBackPressCallback())
    }

    /**
     * Final, so subclasses hook dispatchConfigurationChange instead; the guard skips changes that
     * arrive before onCreateView has set binding, since dispatch posts on binding.root.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!this::binding.isInitialized) return
        dispatchConfigurationChange(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Options menu participation follows getShowAppBarLayout, which is false by default.
        setHasOptionsMenu(getShowAppBarLayout())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to container
        // itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Let the activity handle the back press.
            requireActivity().onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        uiMode = resources.configuration.uiMode
        // Replaces the -1 start value, so later width checks compare against this reading.
        screenWidthDp = ScreenUtil.getScreenWidthDp(requireActivity())
        initToolbar()
        initViews(savedInstanceState)
    }

    open fun initToolbar() {
        AppBarHelper.setUpActionBarForFragment(this, getToolbarType(), this)
    }

    open fun onFoldStatusChange(isFolded: Boolean) {}

    override fun onAppBarMeasured(height: Int) {}

    /**
     * Re-applies the toolbar setup to the hosting activity, e.g. after a day/night change.
     */
    @CallSuper
    open fun applyStatusBar() {
        // The cast throws ClassCastException if the hosting activity is not an AppCompatActivity.
        AppBarHelper.setupToolbar(requireActivity() as AppCompatActivity, this)
    }

    fun checkScreenChange() {

        // Example: stored 411, new reading 600, so the stored width becomes 600 and onScreenChange
        // runs once; a repeated 600 reading does nothing.
        val newScreenHeight = ScreenUtil.getScreenWidthDp(requireActivity())
        newScreenHeight
            .takeIf { it != screenWidthDp }
            ?.let {
                screenWidthDp = it
                onScreenChange()
            }
    }

    /**
     * Called when the screen width changes.
     */
    open fun onScreenChange() {
        Logger.d(TAG, "onScreenChange")
    }

    /**
     * Example: 0x21 masked with 0x30 gives 0x20 and 0x11 gives 0x10, so the result is true; a
     * change in the type bits alone gives false.
     */
    fun isUiModeChanged(oldUIMode: Int, newUIMode: Int): Boolean =
        (oldUIMode and Configuration.UI_MODE_NIGHT_MASK) !=
                (newUIMode and Configuration.UI_MODE_NIGHT_MASK)

    @CallSuper
    open fun dispatchConfigurationChange(newConfig: Configuration) {
        // The posted block runs after the current message, by which time the fragment may be
        // detached, hence the isAdded check.
        binding.root.post {
            if (!isAdded) return@post

            // Screen size / orientation may change.
            checkScreenChange()

            // UI mode changed (day/night).
            if (isUiModeChanged(uiMode, newConfig.uiMode)) {
                applyStatusBar()
            }
            // Stored after the comparison, so the next change is compared against this value.
            uiMode = newConfig.uiMode
        }

    }

    open fun onUIConfigChangeDelayed(config: UIConfig?, newConfig: UIConfig) {}

    /**
     * Final and overriding the parent's version, so the parent's UNFOLD comparison does not run
     * here; the change only reaches onUIConfigChangeDelayed, after a post.
     */
    final override fun onUIConfigChanged(config: UIConfig?, newConfig: UIConfig) {
        binding.root.post {
            onUIConfigChangeDelayed(config, newConfig)
        }
    }

    /**
     * Hands the new fold state to onFoldStatusChange after a post, on the main thread.
     */
    final override fun onFoldStatusChanged(folded: Boolean) {
        binding.root.post {
            onFoldStatusChange(folded)
        }
    }

    companion object {
        private const val TAG = "BaseStatusBarFragment"
    }

    override fun getAppBarLayout(): AppBarLayout? {
        // Returns null if the layout has no view with id appBarLayout.
        return binding.root.findViewById(R.id.appBarLayout)
    }

    /**
     * Empty by default, so no view margins are offset by the app bar height.
     */
    override fun getMarginTopViewResIdArrayRelativeToAppBarHeight(): IntArray {
        return intArrayOf()
    }

    override fun getPaddingTopViewResIdArrayRelativeToAppBarHeight(): IntArray {
        return intArrayOf()
    }

    override fun getCustomHomeAsUpIndicator(): Drawable? {
        return ContextCompat.getDrawable(requireContext(), R.drawable.coui_back_arrow)
    }

    override fun getShowAppBarLayout(): Boolean {
        return false
    }

    override fun isTransparentToolbar(): Boolean {
        return false
    }

    override fun getToolbarTitle(): String {
        return ""
    }

    override fun isHomeAsUpEnabled(): Boolean {
        return true
    }

    override fun getToolbarType(): Int {
        return 0
    }

    override fun isCenterTitleStyle(): Boolean {
        return false
    }

    override val toolbar: COUIToolbar?
        get() = super.toolbar
}
