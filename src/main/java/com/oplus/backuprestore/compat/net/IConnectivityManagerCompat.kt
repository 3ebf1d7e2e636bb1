package com.oplus.backuprestore.compat.net

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * 开启关闭tethering
 */
interface IConnectivityManagerCompat : ReflectClassNameInstance {
    /**
     * Starts tethering of the provided type.
     * @param type the tethering type
     * @param showProvisioningUi a boolean indicating to show the provisioning app UI if there
     * is one.
     * @param callback a [ConnectivityManagerCompat.TetheringCallback] which will be called to notify the caller
     * of the result of trying to tether.
     */
    fun startTethering(type: Int, showProvisioningUi: Boolean, callback: ConnectivityManagerCompat.TetheringCallback?)

    /**
     * Stops tethering of the provided type.
     * @param type the tethering type
     */
    fun stopTethering(type: Int)
}
