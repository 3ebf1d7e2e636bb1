package com.oplus.melsaren.activity.oldphone.fragment

import com.oplus.phoneclone.activity.oldphone.fragment.MelsaRenPrepareDataFragment
import com.oplus.melsaren.activity.oldphone.viewmodel.MelsaRenPrepareDataViewModel

/**
 * Observe start state flow and dispatch the handling to the fragment.
 */
internal suspend fun MelsaRenPrepareDataViewModel.observeStartStateFlow(
    fragment: MelsaRenPrepareDataFragment
) {
    // Suspends until cancelled, forwarding each emitted state pair to the fragment in order.
    startStateFlow.collect(StartStateCollector(fragment))
}
