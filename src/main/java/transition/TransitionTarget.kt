package transition

import coil.annotation.ExperimentalCoilApi
import o.b

/** A target that may additionally support [Transition]s. */
@ExperimentalCoilApi
interface TransitionTarget : b
