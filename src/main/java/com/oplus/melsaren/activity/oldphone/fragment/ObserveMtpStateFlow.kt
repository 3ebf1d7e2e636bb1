package com.oplus.melsaren.activity.oldphone.fragment

import com.oplus.melsaren.activity.oldphone.viewmodel.MelsaRenPrepareDataViewModel

internal suspend fun MelsaRenPrepareDataViewModel.observeMtpStateFlow(
    fragment: MelsaRenPrepareDataFragment
) {
    // Suspends for as long as the flow keeps emitting; cancel the calling scope to stop observing.
    mtpStateFlow.collect(MtpStateCollector(fragment))
}
