/*
 * Declares one callback that receives a window's touch events, which may be null.
 */
package app.listener

import android.view.MotionEvent

interface TouchEventListener {
    fun dispatchTouchEvent(event: MotionEvent?)
}
