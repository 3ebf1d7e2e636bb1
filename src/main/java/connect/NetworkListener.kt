/*
 * A listener decides whether to accept each network and is notified when networks change.
 */
package connect

interface NetworkListener {
    fun shouldAcceptNetwork(networkWrapper: NetworkWrapper): Boolean
    fun onNetworkChanged()
}
