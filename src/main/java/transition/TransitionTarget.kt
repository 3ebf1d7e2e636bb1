package transition

import coil.annotation.ExperimentalCoilApi
import coil.target.Target

/** A target that may additionally support [Transition]s. */
@ExperimentalCoilApi
interface TransitionTarget : Target
