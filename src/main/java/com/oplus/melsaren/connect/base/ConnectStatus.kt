/*
 * Lists Wi-Fi and socket connection states; each constant holds one shared, mutable ip and ssid.
 */
package com.oplus.melsaren.connect.base

enum class ConnectStatus {
    INIT,
    WIFI_CONNECTED,
    WIFI_DISCONNECT,
    WIFI_CONNECT_TIMEOUT,
    WIFI_CONNECT_FAILED,
    SOCKET_CONNECTED,
    SOCKET_EXCEPTION,
    SOCKET_CREATE_FAILED,
    SOCKET_CLOSED,
    SOCKET_CONNECT_TIMEOUT;

    var ip: String? = ""

    var ssid: String? = ""
}
