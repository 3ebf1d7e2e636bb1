/*
 * True once the Activity is finishing or already destroyed.
 */
package app.extensions

import android.app.Activity

val Activity.isFinishingOrDestroyed: Boolean
    get() = isFinishing || isDestroyed
