/*
 * A process-wide singleton that starts and stops tethering by forwarding to a proxy. The proxy is
 * created by class name through reflection when getInstance is first called.
 */
package com.oplus.backuprestore.compat.net

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class ConnectivityManagerCompat(private val proxy: IConnectivityManagerCompat) : IConnectivityManagerCompat {
    companion object {
        /**
         * Initialised on first access to getInstance, so the reflective lookup and cast run only
         * once. A failure surfaces from that first call.
         */
        object Holder {
            private val proxyInstance: IConnectivityManagerCompat =
                ReflectClassNameInstance.newInstanceByName("com.oplus.backuprestore.compat.net.ConnectivityManagerCompatProxy") as IConnectivityManagerCompat
            val instance: ConnectivityManagerCompat = ConnectivityManagerCompat(proxyInstance)
        }

        @JvmStatic
        fun getInstance(): ConnectivityManagerCompat {
            return Holder.instance
        }
    }

    override fun startTethering(
        type: Int,
        showProvisioningUi: Boolean,
        callback: TetheringCallback?
    ) {
        proxy.startTethering(type, showProvisioningUi, callback)
    }

    override fun stopTethering(type: Int) {
        proxy.stopTethering(type)
    }

    /**
     * Receives the outcome of startTethering, and callers implement it without depending on
     * platform callback classes.
     */
    interface TetheringCallback {
        fun onTetheringFailed()

        fun onTetheringStarted()
    }
}
