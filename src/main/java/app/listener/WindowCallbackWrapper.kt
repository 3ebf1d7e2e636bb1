/*
 * Lets an optional touch observer see each touch event before the wrapped Window.Callback handles
 * it. Every other method passes its arguments through unchanged and returns exactly what the
 * wrapped callback returns, so the window behaves as if it were not wrapped.
 */
package app.listener

import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

/**
 * Wraps the [Window.Callback] of a dialog or a activity, and forwards all method calls to
 * it, except dispatchTouchEvent, which will tell the touch listener about the touch
 * events as well.
 */
class WindowCallbackWrapper(
    @JvmField val callback: Window.Callback,
    @JvmField val touchListener: TouchEventListener?
    ) : Window.Callback {

    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        return callback.dispatchGenericMotionEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return callback.dispatchKeyEvent(event)
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        return callback.dispatchKeyShortcutEvent(event)
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        return callback.dispatchPopulateAccessibilityEvent(event)
    }

    /**
     * The listener is told first and returns nothing, so it can observe the event but never
     * consume or change it. With a null listener only the wrapped callback runs, and its Boolean
     * alone decides whether the event counts as handled.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        touchListener?.dispatchTouchEvent(event)
        return callback.dispatchTouchEvent(event)
    }

    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        return callback.dispatchTrackballEvent(event)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        callback.onActionModeFinished(mode)
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        callback.onActionModeStarted(mode)
    }

    override fun onAttachedToWindow() {
        callback.onAttachedToWindow()
    }

    override fun onContentChanged() {
        callback.onContentChanged()
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        return callback.onCreatePanelMenu(featureId, menu)
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return callback.onCreatePanelView(featureId)
    }

    override fun onDetachedFromWindow() {
        callback.onDetachedFromWindow()
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        return callback.onMenuItemSelected(featureId, item)
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        return callback.onMenuOpened(featureId, menu)
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        callback.onPanelClosed(featureId, menu)
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        return callback.onPreparePanel(featureId, view, menu)
    }

    override fun onSearchRequested(): Boolean {
        return callback.onSearchRequested()
    }

    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        return callback.onSearchRequested(searchEvent)
    }

    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
        callback.onWindowAttributesChanged(attrs)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        callback.onWindowFocusChanged(hasFocus)
    }

    /**
     * The parameter named callback shadows the field, so this.callback is needed to reach the
     * wrapped window callback. Without the qualifier the name would refer to the
     * ActionMode.Callback argument instead.
     */
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return this.callback.onWindowStartingActionMode(callback)
    }

    /**
     * The same shadowing applies here, and the type argument is forwarded untouched.
     */
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int) : ActionMode? {
        return this.callback.onWindowStartingActionMode(callback, type)
    }
}
