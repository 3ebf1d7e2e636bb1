/*
 * Receives the ConnectStatus current when a connection succeeds or fails.
 */
package connect

import com.oplus.melsaren.connect.base.ConnectStatus

interface ConnectStatusListener {
    fun onConnectSuccess(currentStatus: ConnectStatus)
    fun onConnectFailed(currentStatus: ConnectStatus)
}
