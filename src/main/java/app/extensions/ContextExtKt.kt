/*
 * Holds small Context helpers for permission checks and toasts. The resource-id toast overloads
 * resolve the string first, then delegate to the CharSequence overloads. Those create and show the
 * toast at once.
 */
package app.extensions

import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * checkSelfPermission returns only GRANTED or DENIED, so this is always the negation of
 * isPermissionGranted for the same permission.
 */
fun Context.isPermissionDenied(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED
}

fun Context.isPermissionGranted(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

fun Context.showLongToast(@StringRes id: Int) {
    showLongToast(getString(id))
}

fun Context.showLongToast(text: CharSequence) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

fun Context.showShortToast(@StringRes id: Int) {
    showShortToast(getString(id))
}

fun Context.showShortToast(text: CharSequence) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
