package wlan

import app.log.SdkVersions
import com.oplus.backuprestore.compat.net.wifi.IWifiManagerCompat
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatVL
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatVO

object CompatProvider {
    /**
     * From Pie on the hotspot is started through tethering (VO); before, through the Wi-Fi manager.
     */
    @JvmStatic
    fun provide(): IWifiManagerCompat = if (SdkVersions.isAtLeastPie) WifiManagerCompatVO() else WifiManagerCompatVL()
}
