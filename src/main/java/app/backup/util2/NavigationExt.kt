/*
 * Wraps NavController.navigate so that an IllegalArgumentException, thrown when the destination
 * cannot be reached from the current one, is logged with its stack trace instead of crashing.
 * Other exceptions still propagate.
 */
package app.backup.util2

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import app.log.Logger

fun NavController.navigateSafely(
    @IdRes resId: Int,
    args: Bundle? = null,
    navOptions: NavOptions? = null
) {
    try {
        this.navigate(resId, args, navOptions)
    } catch (e: IllegalArgumentException) {
        Logger.w("NavigationExt", "navigate : resId = $resId args = $args $e ${Logger.formatStackTrace("NavigationExt", e.stackTrace)}")
    }
}
