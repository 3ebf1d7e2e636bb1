/*
 * Base for connection managers. It tracks a connected flag and a CopyOnWriteArrayList of
 * listeners, skipping any listener already present. Subclasses implement start and stop.
 */
package connect

import java.util.concurrent.CopyOnWriteArrayList

abstract class ConnectionManager {
    var isConnected: Boolean = false
    val listeners = CopyOnWriteArrayList<NetworkListener>()

    fun addListener(listener: NetworkListener) {
        if (listeners.contains(listener)) return
        listeners.add(listener)
    }

    fun removeListener(listener: NetworkListener) {
        listeners.remove(listener)
    }

    abstract fun start()

    abstract fun stop()
}
