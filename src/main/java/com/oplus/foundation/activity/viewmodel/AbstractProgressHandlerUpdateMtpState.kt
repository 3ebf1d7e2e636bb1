/*
 * Routes an MTP state pair: a pair whose second value is 2 reaches only the speed flow, and any
 * other pair reaches the progress flow, then the speed flow.
 */
package com.oplus.foundation.activity.viewmodel

internal suspend fun updateMtpState(handler: AbstractProgressHandler, statePair: Pair<Int, Int>) {
    if (statePair.second == 2) handler.speedStateFlow.emit(statePair)
    else {
        handler.progressStateFlow.emit(statePair)
        handler.speedStateFlow.emit(statePair)
    }
}
