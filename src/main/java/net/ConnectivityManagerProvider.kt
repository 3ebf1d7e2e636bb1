package net

import com.oplus.backuprestore.compat.net.ConnectivityManagerCompatVO
import com.oplus.backuprestore.compat.net.IConnectivityManagerCompat

object ConnectivityManagerProvider {
    @JvmStatic
    fun getInstance(): IConnectivityManagerCompat = ConnectivityManagerCompatVO()
}
