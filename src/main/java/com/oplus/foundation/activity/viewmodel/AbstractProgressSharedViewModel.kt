/*
 * Holds progress state in a ViewModel and keeps the selection and navigation destination in a
 * SavedStateHandle. Subclasses supply the plugin processor. The live data, event flow, navigator
 * and lock are public fields with no logic of their own here.
 */
package com.oplus.foundation.activity.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.oplus.foundation.activity.navigator.NoStacksNavigator
import kotlinx.coroutines.flow.MutableSharedFlow
import app.log.Logger
import plugin.process.AbsPluginProcessor

abstract class AbstractProgressSharedViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    val liveData = MutableLiveData<Int>()
    /**
     * replay = 1 hands the latest event to a collector that subscribes late, and the extra slot
     * lets one more emission buffer instead of suspending the emitter.
     */
    val eventFlow = MutableSharedFlow<Int>(replay = 1, extraBufferCapacity = 1)
    var navigator: NoStacksNavigator? = null
    var lock = Any()

    abstract fun getPluginProcess(): AbsPluginProcessor

    var selectedData: SharedSelectedData
        get() {
            // A missing entry is replaced by a new SharedSelectedData, which is stored so that
            // later reads return the same object.
            var obj: SharedSelectedData? = savedStateHandle.get(SAVED_SELECTED_DATA_KEY)
            if (obj == null) {
                obj = SharedSelectedData()
                savedStateHandle.set(SAVED_SELECTED_DATA_KEY, obj)
            }
            return obj
        }
        set(value) {
            savedStateHandle.set(SAVED_SELECTED_DATA_KEY, value)
        }

    /**
     * Null until a destination id has been set.
     */
    var naviDestinationId: Int?
        get() = savedStateHandle.get(NAVI_DESTINATION_ID_KEY)
        set(id) = ((savedStateHandle.set(NAVI_DESTINATION_ID_KEY, id)))

    companion object {
        private const val SAVED_SELECTED_DATA_KEY = "saved_selected_data"
        private const val NAVI_DESTINATION_ID_KEY = "navi_destination_id"
    }

    init {
        Logger.d("AbstractProgressSharedViewModel", "create viewModel")
    }

    override fun onCleared() {
        Logger.d("AbstractProgressSharedViewModel", "onCleared")
        super.onCleared()
    }
}
