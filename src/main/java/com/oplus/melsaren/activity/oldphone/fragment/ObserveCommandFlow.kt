/*
 * Suspends collecting the view model's stateFlow, handing each value to a CommandCollector bound
 * to the fragment, until collection ends or is cancelled.
 */
package com.oplus.melsaren.activity.oldphone.fragment

import com.oplus.phoneclone.activity.oldphone.fragment.MelsaRenPrepareDataFragment
import com.oplus.melsaren.activity.oldphone.viewmodel.MelsaRenPrepareDataViewModel

internal suspend fun MelsaRenPrepareDataViewModel.observeCommandFlow(
    fragment: MelsaRenPrepareDataFragment
) {
    stateFlow.collect(CommandCollector(fragment))
}
