/*
 * Keeps the current page index in the saved-state handle so it survives recreation, and turns each
 * new index into a consumable event through a switch map.
 */
package com.oplus.phoneclone.activity.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.oplus.backuprestore.common.event.ConsumableLiveEvent
import app.log.Logger

class MelsaRenViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    /**
     * Backed by the "pageIndex" key with default 0; writes to that key update this LiveData.
     */
    val pageIndex: LiveData<Int> = savedStateHandle.getLiveData("pageIndex", 0)

    /**
     * Each index change swaps in a fresh event built by createPageEvent.
     */
    val switchedPageEvent: LiveData<Int> = Transformations.switchMap(pageIndex) { pageIndex ->
        createPageEvent(pageIndex)
    }

    val integerEvent: ConsumableLiveEvent<Int> = ConsumableLiveEvent()

    val booleanEvent: ConsumableLiveEvent<Boolean> = ConsumableLiveEvent()

    /**
     * Result of the old-phone checks of the tablet page; false shows the checks' failed state.
     */
    private val checkPassedEvent: ConsumableLiveEvent<Boolean> = ConsumableLiveEvent()

    /**
     * Exposed only as LiveData, so callers cannot post results.
     */
    fun getCheckPassEvent(): LiveData<Boolean> = checkPassedEvent

    fun setCurrentPageIndex(index: Int) {
        Logger.d(TAG, "setCurrentPageIndex index: $index ,current: ${pageIndex.value}")
        // Skipping an equal index stops the switch map from building another event for the same
        // page.
        if (index != pageIndex.value) {
            savedStateHandle.set("pageIndex", index)
        }
    }

    companion object {
        private const val TAG = "MelsaRenViewModel"

        private fun createPageEvent(pageIndex: Int): LiveData<Int> {
            return ConsumableLiveEvent(pageIndex, 2)
        }
    }
}
