/*
 * Gives the shared send-progress view model its send processor and keeps the user's selected data
 * as a string in SavedStateHandle. The processor is created lazily by PluginProcessFactory from
 * the application context and argument 0.
 */
package com.oplus.melsaren.activity.oldphone.viewmodel

import androidx.lifecycle.SavedStateHandle
import app.log.Logger
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.viewmodel.AbstractProgressSharedViewModel
import melsaren.send.BaseSendProcessor
import melsaren.send.PluginProcessFactory

class MelsaRenSendUIViewModel(state: SavedStateHandle) : AbstractProgressSharedViewModel(state) {

    private val savedStateHandle2: SavedStateHandle = state

    /**
     * The JvmName keeps this property's generated getter from clashing with the getPluginProcess()
     * override below.
     */
    @get:JvmName("pluginProcessValue")
    private val pluginProcess by lazy {
        PluginProcessFactory.create(BackupRestoreApplication.getGlobalContext(), 0)
    }

    override fun getPluginProcess(): BaseSendProcessor = pluginProcess

    var savedSelectedData: String
        get() {
            // If the key is missing, toString on the null value yields the text "null" rather than
            // a Kotlin null.
            return savedStateHandle2.get<Any>("saved_selected_data").toString()
        }
        set(value) {
            savedStateHandle2["saved_selected_data"] = value
            Logger.d(TAG, "set connect time cost $value")
        }

    companion object {
        private const val TAG = "MelsaRenSendUIViewModel"
    }
}
