/*
 * Single-method callback, usable as a lambda, receiving each connection status change.
 */
package connect

import com.oplus.melsaren.connect.base.ConnectStatus

fun interface ConnectStatusCallback {
    /**
     * 收到连接状态变化
     *
     * @param status 连接状态
     */
    fun onConnectStatus(
        status: ConnectStatus
    )
}
