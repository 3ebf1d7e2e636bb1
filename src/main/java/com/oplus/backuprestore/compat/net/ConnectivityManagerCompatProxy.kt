/*
 * Forwards tethering start and stop calls to an implementation from
 * ConnectivityManagerProvider.getInstance(). The default argument provides the no-argument
 * constructor that reflection needs.
 */
package com.oplus.backuprestore.compat.net

import net.ConnectivityManagerProvider

class ConnectivityManagerCompatProxy(private val compat: IConnectivityManagerCompat = ConnectivityManagerProvider.getInstance()) : IConnectivityManagerCompat {

    override fun startTethering(
        type: Int,
        showProvisioningUi: Boolean,
        callback: ConnectivityManagerCompat.TetheringCallback?
    ) {
        compat.startTethering(type, showProvisioningUi, callback)
    }

    override fun stopTethering(type: Int) {
        compat.stopTethering(type)
    }
}
