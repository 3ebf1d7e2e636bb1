package compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiConfiguration
import android.os.Looper
import com.oplus.backuprestore.common.base.BaseApplication
import com.oplus.backuprestore.common.utils.FileUtilsCompat
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompat
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompatVO
import com.oplus.exsystemservice.appdata.AppDataService
import com.oplus.exsystemservice.appdata.IOplusAppDataService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowServiceManager
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermissions

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTetheringManager::class, ShadowHotspotWifiManager::class])
class WifiAndFileCompatTest {

    @Before
    fun attach() {
        BaseApplication.attachApplication(RuntimeEnvironment.getApplication())
    }

    @Test
    fun hotspotGoesOnAndOffThroughTheWifiFacade() {
        val wifi = WifiManagerCompat.getInstance()
        val states = mutableListOf<Int>()
        RuntimeEnvironment.getApplication().registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                states += intent.getIntExtra("wifi_state", 14)
            }
        }, IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"))
        var started = false
        val config = WifiConfiguration().apply { SSID = "clone-ap"; preSharedKey = "12345678" }

        assertFalse(wifi.isWifiApEnabled(true))
        // From Pie on the configuration is applied, then tethering starts the hotspot.
        assertTrue(wifi.setWifiApEnabled(config, true, object : ConnectivityManagerCompat.TetheringCallback {
            override fun onTetheringStarted() { started = true }
            override fun onTetheringFailed() {}
        }))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(started)
        assertTrue(wifi.isWifiApEnabled(false))
        assertEquals("clone-ap", wifi.getSimpleApConfig(wifi.getWifiApConfiguration())?.ssid)

        // Turning it off skips the configuration step and reports false, as the facade documents.
        assertFalse(wifi.setWifiApEnabled(null, false, null))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(wifi.isWifiApEnabled(true))
        assertEquals(listOf(13, 11), states)
    }

    @Test
    fun wifiFacadePicksTheTetheringImplementationOnThisSdk() {
        val proxy = WifiManagerCompat::class.java.getDeclaredField("proxy")
            .apply { isAccessible = true }.get(WifiManagerCompat.getInstance())
        val compat = proxy.javaClass.getDeclaredField("compat").apply { isAccessible = true }.get(proxy)
        assertTrue(compat is WifiManagerCompatVO)
        WifiManagerCompat.getInstance().setWifiEnabled(false)
        assertFalse(WifiManagerCompat.getInstance().isWifiEnabled(true))
    }

    @Test
    fun fileUtilsChmodGoesThroughTheAppDataServiceWhenFuseIsOn() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "perm.txt").apply { writeText("x") }
        ShadowServiceManager.addBinderService(
            AppDataService.SERVICE_NAME, IOplusAppDataService::class.java, AppDataService()
        )
        assertEquals(0, FileUtilsCompat.getInstance().chmod(file.path, "600".toInt(8), -1, -1))
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())))
    }
}
