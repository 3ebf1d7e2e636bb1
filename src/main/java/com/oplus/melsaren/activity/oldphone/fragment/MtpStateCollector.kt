/*
 * Logs both states of each emitted pair (mtpState, newState), then forwards them to
 * MtpAntiConnectedPanel.showUIForMtpState with the hosting activity and the fixed arguments 2062
 * and 3.
 */
package com.oplus.melsaren.activity.oldphone.fragment

import com.oplus.phoneclone.activity.oldphone.fragment.MelsaRenPrepareDataFragment
import app.log.Logger
import com.oplus.melsaren.usb.MtpAntiConnectedPanel
import kotlinx.coroutines.flow.FlowCollector

internal class MtpStateCollector(
    private val fragment: MelsaRenPrepareDataFragment
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (mtpState, newState) = value
        Logger.d(
            "MelsaRenPrepareDataFragment",
            "intDataObserve mtpConnectState:$mtpState newState:$newState"
        )
        // requireActivity throws if the fragment has detached, so collection must stop before
        // detachment.
        val activity = fragment.requireActivity()
        MtpAntiConnectedPanel.showUIForMtpState(
            activity,
            mtpState,
            newState,
            2062,
            3
        )
    }
}
