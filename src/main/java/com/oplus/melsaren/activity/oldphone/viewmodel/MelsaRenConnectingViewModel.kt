/*
 * Connects to a given hotspot through the shared ConnectManager and turns the resulting callbacks
 * into values on connectStateFlow. connectToWifi configures the manager with 5 GHz off and a
 * direct socket connection, registers this view model as its listener, and starts the connection.
 * onConnectSuccess and onConnectFailed then emit into the flow from viewModelScope. The listener
 * is removed again in onCleared.
 */
package com.oplus.melsaren.activity.oldphone.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.extensions.getInvalidInt
import app.log.Logger
import com.oplus.melsaren.connect.base.ConnectStatus
import com.oplus.melsaren.statistics.wifiEvent.WifiStatisticsManager
import connect.ConnectProperties
import connect.ConnectStatusListener
import connect.HotspotInfo
import connect2.ConnectManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class MelsaRenConnectingViewModel : ViewModel(), ConnectStatusListener {

    // 0 = socket connected, 1 = connect failed
    internal val connectStateFlow = MutableStateFlow(getInvalidInt())

    internal fun connectToWifi(apInfo: HotspotInfo) {
        ConnectManager.getInstance()
            .configure(
                ConnectProperties.Builder()
                    .setIs5GConnect(false)
                    .setConnectSocketDirectly(true)
                    .build()
            )
            .addCallback(this)
            .addConnectFilter()
            .connectWifi(apInfo)
    }

    override fun onCleared() {
        super.onCleared()
        Logger.d(TAG, "onCleared")
        // The singleton manager holds this listener from addCallback, so it must be removed here
        // or the manager would keep calling a cleared view model.
        ConnectManager.getInstance().removeCallback(this)
    }

    override fun onConnectFailed(status: ConnectStatus) {
        Logger.d(TAG, "onConnectFailed $status")
        WifiStatisticsManager.getInstance().recordEvent(391)
        // On failure the manager is torn down before the flow reports 1.
        ConnectManager.getInstance().destroy()
        viewModelScope.launch { connectStateFlow.emit(1) }
    }

    override fun onConnectSuccess(status: ConnectStatus) {
        Logger.d(TAG, "onConnectSuccess $status")
        // Other success statuses are ignored, so 0 is emitted only once the socket itself is
        // connected.
        if (status == ConnectStatus.SOCKET_CONNECTED) {
            viewModelScope.launch { connectStateFlow.emit(0) }
        }
    }

    internal companion object {
        private const val TAG = "MelsaRenConnectingViewModel"
    }
}
