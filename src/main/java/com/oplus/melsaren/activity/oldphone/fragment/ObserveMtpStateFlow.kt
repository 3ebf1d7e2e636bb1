/*
 * Suspends collecting the view model's progressFlow, passing each state pair to a
 * MtpStateCollector for the fragment, until collection ends or is cancelled.
 */
package com.oplus.melsaren.activity.oldphone.fragment

import com.oplus.phoneclone.activity.oldphone.fragment.MelsaRenPrepareDataFragment
import com.oplus.melsaren.activity.oldphone.viewmodel.MelsaRenPrepareDataViewModel

internal suspend fun MelsaRenPrepareDataViewModel.observeMtpStateFlow(
    fragment: MelsaRenPrepareDataFragment
) {
    progressFlow.collect(MtpStateCollector(fragment))
}
