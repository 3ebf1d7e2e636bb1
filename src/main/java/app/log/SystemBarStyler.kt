/*
 * Sets status-bar and navigation-bar colors and system UI visibility flags for a window. The
 * values depend on API level, night mode, a boolean resource, whether the device runs Oplus OS,
 * and a navigation state. applyBarStyle does the work, applyActivityBarStyle feeds it an
 * activity's window with isLight fixed to true, and SystemBarStyler exposes three helpers as
 * static methods.
 */
package app.log

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.coui.appcompat.darkmode.COUIDarkModeUtil
import com.oplus.backuprestore.common.R
import com.oplus.backuprestore.common.utils.NavigationState
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat

/*
 * Applies backup-restore system-bar and navigation-bar visuals.
 */

fun applyBarStyle(
    context: Context?,
    window: Window?,
    isLight: Boolean,
    navigationState: NavigationState
) {
    if (context == null || window == null) {
        return
    }
    val decorView = window.decorView
    if (SdkVersions.isAtLeastLollipop()) {
        if (isLight) {
            // This is an assignment, not an OR, so every flag already on the decor view is
            // replaced by layout-fullscreen alone before the merging below reads the flags back.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        window.statusBarColor = Color.TRANSPARENT
        val navigationBarColor = if (SdkVersions.isAtLeastOreo()) {
            ContextCompat.getColor(context, R.color.color_navigation_bar_color)
        } else {
            Color.BLACK
        }
        window.navigationBarColor = navigationBarColor
    }

    val isStatusWhite = context.resources.getBoolean(R.bool.is_status_white)
    var systemUiVisibility = decorView.systemUiVisibility
    if (DeviceUtilCompat.instance.isOplusOs()) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // Night mode clears both light-bar flags. Otherwise, on Marshmallow and later, a status
        // bar that is not white gets the light-status flag, plus the light-navigation flag on Oreo
        // and later.
        systemUiVisibility = if (COUIDarkModeUtil.isNightMode(context)) {
            (systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()) and
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        } else if (SdkVersions.isAtLeastMarshmallow()) {
            var mergedVisibility = systemUiVisibility
            if (!isStatusWhite) {
                mergedVisibility = mergedVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                if (SdkVersions.isAtLeastOreo()) {
                    mergedVisibility = mergedVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }
            } else {
                mergedVisibility = mergedVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
            mergedVisibility
        } else {
            // Below Marshmallow the light-navigation flag is ORed in whatever isStatusWhite says.
            systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }

        // shouldEnforceNavContrast only checks for Android Q, so the isAtLeastQ test inside this
        // branch is always true. A non-NORMAL state lays content out under a transparent
        // navigation bar with contrast enforcement off, while the other branch clears that layout
        // flag again.
        systemUiVisibility = if (navigationState != NavigationState.NORMAL && shouldEnforceNavContrast()) {
            val transparentChecked = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            if (SdkVersions.isAtLeastQ()) {
                window.isNavigationBarContrastEnforced = false
            }
            window.navigationBarColor = Color.TRANSPARENT
            transparentChecked
        } else {
            val transparentUnchecked = systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv()
            if (SdkVersions.isAtLeastQ()) {
                window.isNavigationBarContrastEnforced = true
            }
            transparentUnchecked
        }

        // Nothing reaches the decor view until this single write, so every merge above must finish
        // first.
        decorView.systemUiVisibility = systemUiVisibility
    } else {
        // Off Oplus OS the status bar turns black, overriding the transparent color set on
        // Lollipop and later.
        window.statusBarColor = Color.BLACK
    }
}

fun applyNavigationBarColor(activity: Activity, isLight: Boolean) {
    // For example, on Oreo with isLight true the bar takes the white resource color, while below
    // Oreo it is black whatever isLight is.
    val color = if (SdkVersions.isAtLeastOreo()) {
        if (isLight) {
            ContextCompat.getColor(activity, R.color.coui_color_white)
        } else {
            ContextCompat.getColor(activity, R.color.color_navigation_bar_color)
        }
    } else {
        Color.BLACK
    }
    activity.window.navigationBarColor = color
}

fun applyActivityBarStyle(
    activity: Activity?,
    navigationState: NavigationState
) {
    if (activity == null) {
        return
    }
    applyBarStyle(activity, activity.window, true, navigationState)
}

fun supportsSystemBarTint(): Boolean = DeviceUtilCompat.instance.isGestureNavigation()

fun shouldEnforceNavContrast(): Boolean = SdkVersions.isAtLeastQ()

/** Callers reach these functions as SystemBarStyler.xxx. */
object SystemBarStyler {
    // Each wrapper names its top-level target by full package path, because an unqualified call
    // inside the object would resolve to the member itself and recurse forever.
    @JvmStatic
    fun applyNavigationBarColor(activity: Activity, isLight: Boolean) = app.log.applyNavigationBarColor(activity, isLight)

    @JvmStatic
    fun supportsSystemBarTint(): Boolean = app.log.supportsSystemBarTint()

    @JvmStatic
    fun shouldEnforceNavContrast(): Boolean = app.log.shouldEnforceNavContrast()
}
