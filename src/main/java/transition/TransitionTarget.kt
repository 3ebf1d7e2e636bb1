package transition

import coil.annotation.ExperimentalCoilApi
import coil.target.Target as b

/** A target that may additionally support [Transition]s. */
@ExperimentalCoilApi
interface TransitionTarget : b
