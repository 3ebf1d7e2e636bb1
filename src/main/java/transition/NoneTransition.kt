package transition

import coil.annotation.ExperimentalCoilApi
import coil.request.ErrorResult
import coil.request.ImageResult
import coil.request.SuccessResult

/** A [Transition] that just sets the image. */
@ExperimentalCoilApi
object NoneTransition : Transition {

    /**
     * A result that is neither a SuccessResult nor an ErrorResult leaves the target untouched.
     */
    override suspend fun transition(target: TransitionTarget, result: ImageResult) {
        if (result is SuccessResult) {
            target.onSuccess(result.drawable)
        } else if (result is ErrorResult) {
            target.onError(result.drawable)
        }
    }

    /**
     * Reports the fully qualified name so log output matches the library's own naming.
     */
    override fun toString(): String = "coil.transition.NoneTransition"
}
