/*
 * Drives the preparation steps that come before sending data. Each call is delegated to a
 * PrepareSendDataHandler cached in PrepareDataHandlerManager under key 1, and that handler's
 * progress, state and start-state flows are exposed unchanged. Two values are kept in
 * SavedStateHandle so they survive process recreation: whether to check the system screen lock
 * (default true) and how many times checkEnoughSize has run (default 0). retryStartProgress polls
 * until the plugin is ready, then moves the start state forward.
 */
package com.oplus.melsaren.activity.oldphone.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.filter.AbstractSender
import app.filter.BaseFilter
import app.filter.Filter
import app.log.Logger
import app.prepare.PrepareDataHandlerManager
import com.oplus.foundation.activity.viewmodel.AbstractPrepareDataViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MelsaRenPrepareDataViewModel(
    state: SavedStateHandle
) : AbstractPrepareDataViewModel(), Filter by BaseFilter() {

    private val savedStateHandle: SavedStateHandle = state

    /**
     * This is created lazily, but the three flow properties below read it during construction, so
     * in practice it is fetched or cached as soon as the view model exists.
     */
    override val dataHandler: PrepareSendDataHandler by lazy {
        PrepareDataHandlerManager.cacheHandler(
            1,
            PrepareSendDataHandler()
        ) as PrepareSendDataHandler
    }

    val progressFlow = dataHandler.getProgressFlow()
    val stateFlow = dataHandler.getStateFlow()
    val startStateFlow = dataHandler.getStartStateFlow()

    var isCheckSystemScreenLock: Boolean
        set(value) {
            savedStateHandle["check_system_screen_lock"] = value
        }
        get() = savedStateHandle["check_system_screen_lock"] ?: true

    var resumeTimes: Int
        set(value) {
            savedStateHandle["resume_times"] = value
        }
        get() = savedStateHandle["resume_times"] ?: 0

    fun checkEnoughSize() {
        Logger.d(TAG, "checkEnoughSize:$resumeTimes")
        // The first call only counts. From the second call on, for example when resumeTimes goes
        // from 1 to 2, the handler's size check runs.
        resumeTimes++
        if (resumeTimes <= 1) {
            return
        }
        dataHandler.checkEnoughSize()
    }

    fun dispatchStartState(state: StartState = StartState.CHECK_WECHAT) {
        dataHandler.dispatchStartState(state)
    }

    fun resetPrepareData() {
        dataHandler.resetPrepareData()
    }

    fun isPluginReady(): Boolean {
        return dataHandler.isPluginReady()
    }

    fun retryStartProgress() {
        viewModelScope.launch {
            // Polls the plugin state 400 ms apart; reports state 3 if it never became ready
            val maxRetry = 5
            var isSuccess = false
            // Once a poll finds the plugin ready, the remaining polls are skipped, so
            // CHECK_HIGHER_VERSION is dispatched only once.
            repeat(maxRetry) {
                if (isSuccess) return@repeat
                delay(400)
                if (isPluginReady()) {
                    isSuccess = true
                    dispatchStartState(StartState.CHECK_HIGHER_VERSION)
                }
            }
            if (!isSuccess) {
                // This is reached after five polls, about 2 s in total, without the plugin ever
                // becoming ready.
                dataHandler.getStateFlow().emit(3)
            }
        }
    }

    fun cancelPrepareData() {
        dataHandler.cancelPrepareData()
    }

    suspend fun checkPrepareReady(): Boolean? = dataHandler.checkPrepareReady()

    fun startPrepareSend() {
        dataHandler.startPrepareSend()
    }

    suspend fun checkSendReady(): Boolean? = dataHandler.checkSendReady()

    fun onPrepareMessage(msg: AbstractSender) {
        dataHandler.onPrepareMessage(msg)
    }

    companion object {
        private const val TAG = "MelsaRenPrepareDataViewModel"
    }
}
