/*
 * Bundles the nullable NetworkInfo, LinkProperties and Network that describe one network, so it
 * can be passed to NetworkListener. Builder sets any of the three; a field left unset stays null.
 * Two wrappers are equal when all three fields are equal, with null equal to null.
 */
package connect

import android.net.LinkProperties
import android.net.Network
import android.net.NetworkInfo

class NetworkWrapper internal constructor(
    var networkInfo: NetworkInfo?,
    var linkProperties: LinkProperties?,
    var network: Network?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NetworkWrapper) return false
        if (networkInfo != other.networkInfo) return false
        if (linkProperties != other.linkProperties) return false
        return network == other.network
    }

    /**
     * A null field contributes 0, so a wrapper with all fields null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = networkInfo?.hashCode() ?: 0
        result = 31 * result + (linkProperties?.hashCode() ?: 0)
        result = 31 * result + (network?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NetworkWrapper(networkInfo=$networkInfo, linkProperties=$linkProperties, network=$network)"
    }

    class Builder {

        private var networkInfo: NetworkInfo? = null
        private var linkProperties: LinkProperties? = null
        private var network: Network? = null

        fun build() = NetworkWrapper(networkInfo = networkInfo, linkProperties = linkProperties, network = network)

        fun setLinkProperties(linkProperties: LinkProperties?) = apply { this.linkProperties = linkProperties }
        fun setNetwork(network: Network?) = apply { this.network = network }
        fun setNetworkInfo(networkInfo: NetworkInfo?) = apply { this.networkInfo = networkInfo }
    }
}
