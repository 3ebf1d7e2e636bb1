/*
 * Collects Boolean signals and ignores their values: each one waits refreshInterval, then
 * refreshes the handler's display data.
 */
package com.oplus.foundation.activity.viewmodel

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class RefreshDataCollector<T>(private val handler: AbstractProgressHandler) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        delay(handler.refreshInterval)
        handler.refreshDisplayData()
    }
}
