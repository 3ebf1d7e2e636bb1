package transition

import coil.annotation.ExperimentalCoilApi
import coil.request.ErrorResult as e_2
import coil.request.ImageResult as h_2
import coil.request.SuccessResult as k_2

/** A [Transition] that just sets the image. */
@ExperimentalCoilApi
object NoneTransition : Transition {

    /**
     * A result that is neither k_2 nor e_2 leaves the target untouched.
     */
    override suspend fun transition(target: TransitionTarget, result: h_2) {
        if (result is k_2) {
            target.onSuccess(result.drawable)
        } else if (result is e_2) {
            target.onError(result.drawable)
        }
    }

    /**
     * Reports the fully qualified name so log output matches the library's own naming.
     */
    override fun toString(): String = "coil.transition.NoneTransition"
}
