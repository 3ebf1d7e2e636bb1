/*
 * Holds the flags for one connection attempt: 5G use, direct 5G, direct socket, AP switching and
 * reconnect. Builder collects them with chained setters and passes them to build. equals and
 * hashCode compare only is5GConnect, connect5GDirectly and connectSocketDirectly. Two instances
 * that differ only in switchAp or reconnect are therefore equal.
 */
package connect

class ConnectProperties internal constructor(
    var is5GConnect: Boolean = false,
    var connect5GDirectly: Boolean = false,
    var connectSocketDirectly: Boolean = true,
    var switchAp: Boolean = false,
    var reconnect: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConnectProperties) return false
        if (is5GConnect != other.is5GConnect) return false
        if (connect5GDirectly != other.connect5GDirectly) return false
        return connectSocketDirectly == other.connectSocketDirectly
    }

    override fun hashCode(): Int {
        var result = if (is5GConnect) 1 else 0
        result = 31 * result + (if (connect5GDirectly) 1 else 0)
        result = 31 * result + (if (connectSocketDirectly) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ConnectProperties(is5GConnect=$is5GConnect, connect5GDirectly=$connect5GDirectly, connectSocketDirectly=$connectSocketDirectly)"
    }

    class Builder {
        private var is5GConnect = false
        private var connect5GDirectly = false
        /**
         * Defaults match the constructor: a direct socket is on, and every other flag is off.
         */
        private var connectSocketDirectly = true
        private var switchAp = false
        private var reconnect = false

        /**
         * connect5GDirectly is always passed as false, because no Builder method sets it.
         */
        fun build() = ConnectProperties(
            is5GConnect,
            connect5GDirectly,
            connectSocketDirectly,
            switchAp,
            reconnect
        )

        fun setIs5GConnect(is5GConnect: Boolean) = apply { this.is5GConnect = is5GConnect }
        fun setConnectSocketDirectly(isDirectly: Boolean) = apply { this.connectSocketDirectly = isDirectly }
        fun setSwitchAp(switchAp: Boolean) = apply { this.switchAp = switchAp }
        fun setReconnect(reconnect: Boolean) = apply { this.reconnect = reconnect }
    }
}
