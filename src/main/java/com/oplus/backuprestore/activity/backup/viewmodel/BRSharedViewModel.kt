/*
 * Tracks the storage root path and OTG removal. A plugin filter fills rootPath from the first
 * PluginInfo that carries one. An SDCardReceiver listener emits on otgRemovedFlow when the
 * unmounted path lies within rootPath. Each register call has a matching unregister.
 */
package com.oplus.backuprestore.activity.backup.viewmodel

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.backuprestore.SDCardReceiver
import com.oplus.foundation.activity.viewmodel.AbstractProgressSharedViewModel
import app.filter.BaseFilter
import app.filter.FilterChain
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.log.Logger

abstract class BRSharedViewModel(state: SavedStateHandle) : AbstractProgressSharedViewModel(state) {

    companion object {
        private const val TAG = "BRSharedViewModel"
    }

    /**
     * Starts empty, so the plugin filter treats it as unset and fills it.
     */
    var rootPath: String? = ""
    /**
     * With no replay and no buffer, only collectors active at that moment receive the removal.
     */
    var otgRemovedFlow = MutableSharedFlow<Boolean>(0, 0)
        private set
    private var otgListener: SDCardReceiver.SDCardStatusChangedListener? = null

    fun registerOTGListener() {
        Logger.i(TAG, "registerOTGListener")
        otgListener = SDCardReceiver.SDCardStatusChangedListener { mount, otgPath ->
            Logger.i(TAG, "SDCardStatusChangedListener mount:$mount mRootPath $rootPath otgPath:$otgPath")
            val path = rootPath
            // Fires only on unmount with both paths non-empty and rootPath containing otgPath, so
            // removal of other storage is ignored.
            if (path != null && !mount && path.isNotEmpty() && otgPath.isNotEmpty()
                && path.contains(otgPath)) {
                viewModelScope.launch {
                    Logger.i(TAG, "SDCardStatusChangedListener otg removed")
                    otgRemovedFlow.emit(true)
                }
            }
        }
        SDCardReceiver.getInstance().registerListener(otgListener)
    }

    fun unregisterOTGListener() {
        Logger.i(TAG, "unregisterOTGListener")
        if (otgListener != null) {
            SDCardReceiver.getInstance().unregisterListener(otgListener)
        }
        otgListener = null
    }

    private val pluginFilter = object : BaseFilter() {
        override fun filter(
            filterDispatcher: FilterChain.FilterDispatcher?,
            data: PluginInfo?,
            config: Bundle?,
            context: Context?
        ) {
            super.filter(filterDispatcher, data, config, context)
            // Only the first non-null root path is taken; later plugins do not overwrite it unless
            // rootPath is emptied.
            if (rootPath.isNullOrEmpty() && data != null) {
                val path = data.rootPath
                path?.let {
                    rootPath = it
                }
            }
        }
    }

    fun registerPluginFilter() {
        // Removing the key first lets this run again without relying on how addFilter treats an
        // existing key.
        getPluginProcess().filterChain.remove("BRSharedViewModel-Filter")
        getPluginProcess().filterChain.addFilter("BRSharedViewModel-Filter", pluginFilter)
    }

    fun unregisterPluginFilter() {
        getPluginProcess().filterChain.remove("BRSharedViewModel-Filter")
    }
}
