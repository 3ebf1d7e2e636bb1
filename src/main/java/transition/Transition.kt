package transition

import androidx.annotation.MainThread
import coil.annotation.ExperimentalCoilApi
import kotlin.jvm.JvmField
import coil.request.ImageResult

/**
 * An interface for transitioning a request result into a [TransitionTarget].
 *
 * Be sure to make your implementation of [transition] [MainThread] safe as transitions are
 * only run on the main thread.
 */
@ExperimentalCoilApi
interface Transition {

    /**
     * Transition the result into [target].
     *
     * This method must be [MainThread] safe.
     *
     * @param target A [TransitionTarget] that receives the result.
     * @param result The result returned by the request.
     */
    @MainThread
    suspend fun transition(target: TransitionTarget, result: ImageResult)

    /**
     * DEFAULT is NoneTransition, so requests without an explicit transition set the result
     * directly on the main thread.
     */
    companion object {
        /** A [Transition] that just sets the result without transitioning. */
        @JvmField val DEFAULT: Transition = NoneTransition
    }
}
