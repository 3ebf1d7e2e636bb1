package animation

import android.view.View

/**
 * A view that plays the animation of a connection state (1 connecting, 2 connected, 3 failed,
 * 4 finished), once or in a loop.
 */
interface AnimationStateListener {
    fun updateAnimation(parentView: View, state: Int, loop: Boolean, isSending: Boolean)

    fun updateState(state: Int, loop: Boolean, isSending: Boolean)
}
