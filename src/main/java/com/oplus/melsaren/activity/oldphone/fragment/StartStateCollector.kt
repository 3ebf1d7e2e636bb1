/*
 * Unpacks each (StartState, payload) pair and passes both parts to the fragment's
 * handleStartState; the payload may be null and is passed on unchecked.
 */
package com.oplus.melsaren.activity.oldphone.fragment

import com.oplus.phoneclone.activity.oldphone.fragment.MelsaRenPrepareDataFragment
import com.oplus.melsaren.activity.oldphone.viewmodel.StartState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for start state updates.
 */
internal class StartStateCollector(
    private val fragment: MelsaRenPrepareDataFragment
) : FlowCollector<Pair<StartState, Any?>> {
    override suspend fun emit(value: Pair<StartState, Any?>) {
        fragment.handleStartState(value.first, value.second)
    }
}
