package screens2

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.backup.util2.VersionUtils
import app.melsaren.VersionCodeInfo
import app.transfer.protocol.FileClient
import app.transfer.protocol.FileServer
import com.google.zxing.client.android.CaptureActivity
import com.oplus.melsaren.MelsaRenIncompatibleTipsActivity
import com.oplus.melsaren.MelsaRenMainActivity
import com.oplus.melsaren.activity.oldphone.MelsaRenVerifyCodeActivity
import com.oplus.melsaren.connect.base.ConnectStatus
import com.oplus.phoneclone.activity.oldphone.MelsaRenSendUIActivity
import com.oplus.phoneclone.activity.oldphone.fragment.MelsaRenPrepareDataFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.log.SizeFormatter
import com.realme.backuprestore.R
import connect.ConnectStatusListener
import connect2.ConnectManager
import melsaren.send.PluginProcessFactory
import org.junit.After
import com.oplus.melsaren.activity.newphone.viewmodel.PrepareRestoreDataFilter
import com.oplus.melsaren.activity.newphone.viewmodel.ReceiveDataProgressViewModel
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowWifiInfo
import screens.Phone
import screens.shown
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * J7: on the main screen the "old phone" card, its checks passed, opens the QR scan; the scanned
 * code of a new phone (its hotspot and version) opens the connecting screen, which joins that
 * hotspot and connects to the new phone's file server (SOCKET_CONNECTED), then shows the
 * prepare-data screen, whose Start (J9) leads through the start checks and the pairing code to
 * the send progress page and, once the new phone has taken the data, the completed page. A peer
 * whose transfer version predates fusion (1012) gets the incompatible-peer tips instead.
 * The host plays the phone's Wi-Fi: once the app asks to join the hotspot, the link comes up with
 * the DHCP server address of this machine's first non-loopback IPv4 address (a setting:
 * transfer.peer.address), where the new phone's server listens (it refuses loopback peers).
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@LooperMode(LooperMode.Mode.PAUSED)
// Its own sandbox (instrumentedPackages sets it apart; the app's classes are instrumented anyway),
// as a fresh app process: the app's process-wide singletons (WifiApManager, WifiApUtils, the
// compat managers) keep the system services of the first test that made them, while the host's
// Wi-Fi events reach this test's services.
@Config(instrumentedPackages = ["connect2"])
class OldPhoneConnectTest {

    private val app by lazy { RuntimeEnvironment.getApplication() }

    /** The user has given the app its permissions, usage access and location. */
    private fun userAllows() {
        Phone.start()
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*requested!!, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
    }

    /** The phone joins the hotspot the app asked for: its Wi-Fi link and DHCP server come up. */
    private fun wifiJoinsHotspot(ssid: String, server: InetAddress) {
        val wifi = shadowOf(app.getSystemService(WifiManager::class.java))
        assertTrue("the app never asked to join the hotspot", idleUntil(20) { wifi.lastEnabledNetwork != null })
        val netId = wifi.lastEnabledNetwork.first
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also {
            shadowOf(it).setSSID("\"$ssid\"")
            shadowOf(it).setNetworkId(netId)
            shadowOf(it).setFrequency(2437)
        })
        transfer.ClonePhone.dhcpServerIs(server)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val network = ShadowNetwork.newInstance(netId)
        shadowOf(cm).setLinkProperties(network, LinkProperties().apply { dhcpServerAddress = server as Inet4Address })
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
    }

    @After
    fun stop() {
        ConnectManager.getInstance().destroy()
        FileClient.getInstance(null)?.destroy()
        FileServer.sInstance?.stopInner()
    }

    /** The new phone's QR code: its hotspot and its version, here with [transferVersion]. */
    private fun newPhoneCode(transferVersion: Int? = null): String {
        VersionUtils.initVersion(app)
        val info = VersionCodeInfo().apply {
            setName("new phone")
            setSummary("co_ap_7A2F")
            setDetail("k3y-7A2F")
            setVersionCode(1)
            setVersion(VersionUtils.getLocalVersion())
        }
        // another peer: the version the code carries, read back and changed
        transferVersion?.let { info.setVersion(VersionCodeInfo().parse(info.serialize()).version.apply { setTransferVersion(it) }) }
        return info.serialize()
    }

    /** The main screen's "old phone" card, its checks passed, scans [code]; the next page opened. */
    private fun scan(code: String): Intent {
        userAllows()
        val main = Robolectric.buildActivity(MelsaRenMainActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // a tap, not a double tap (the last tap's time is kept process-wide)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        main.requireViewById<View>(R.id.id_ll_old_phone_card).performClick()
        idleUntil(1) { false }
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
        idleUntil(1) { false }
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun scannedCodeConnectsToTheNewPhoneServer() {
        // The new phone's server listens (as its QR page starts it); this phone has a contact and a call to offer.
        val newPhone = PluginProcessFactory.create(app, 1)
        val prepare = PrepareRestoreDataFilter(MainScope()).also { newPhone.filterChain.addFilterLast(it.filterName, it) }
        FileServer.getInstance(newPhone).start()
        Phone.withContactsAndCallLog()
        val send = scan(newPhoneCode())
        assertEquals(MelsaRenSendUIActivity::class.java.name, send.component!!.className)
        assertEquals("co_ap_7A2F", send.getStringExtra("apName"))
        val seen = CopyOnWriteArrayList<ConnectStatus>()
        ConnectManager.getInstance().addCallback(object : ConnectStatusListener {
            override fun onConnectSuccess(status: ConnectStatus) { seen.add(status) }
            override fun onConnectFailed(status: ConnectStatus) { seen.add(status) }
        })
        val connecting = Robolectric.buildActivity(MelsaRenSendUIActivity::class.java, send).setup().get()
        // while connecting: its texts and its stop button, none of the failed state's
        assertEquals(app.getString(R.string.phone_clone_connecting_title), connecting.requireViewById<TextView>(R.id.connecting_title).shown().text.toString())
        assertEquals(app.getString(R.string.connection_building), connecting.requireViewById<TextView>(R.id.connecting_tips).shown().text.toString())
        connecting.requireViewById<View>(R.id.btn_connect).shown()
        assertFalse(connecting.requireViewById<View>(R.id.btn_reconnect).isShown)

        wifiJoinsHotspot("co_ap_7A2F", transfer.ClonePhone.serverAddress())
        // the client's sockets come up on their own threads: wait for them, not for the page
        val end = System.currentTimeMillis() + 30_000
        while (ConnectStatus.SOCKET_CONNECTED !in seen && System.currentTimeMillis() < end) Thread.sleep(100)
        assertEquals(listOf(ConnectStatus.WIFI_CONNECTED, ConnectStatus.SOCKET_CONNECTED), seen.toList())
        assertTrue(FileClient.getInstance(null).isConnected())
        // the page goes on to the prepare-data screen
        val navHost = connecting.supportFragmentManager.findFragmentByTag("phone_clone_nav_host") as NavHostFragment
        assertTrue(idleUntil(10) { navHost.navController.currentDestination?.id == R.id.prepareDataFragment })
        val page = navHost.childFragmentManager.fragments.single { it is MelsaRenPrepareDataFragment } as MelsaRenPrepareDataFragment
        assertTrue(page.isResumed && page.requireView().isShown)
        // once the list has loaded: the list, its start button and the size of the selection
        assertTrue(idleUntil(30) { page.viewModel.mainUIData.value?.loadFinish == true })
        idleUntil(1) { false }
        connecting.requireViewById<RecyclerView>(R.id.recycler_view).shown().getChildAt(0).shown()
        connecting.requireViewById<View>(R.id.start_button).shown()
        val size = page.viewModel.mainUIData.value!!.selectTotalSize
        assertTrue("selected size $size", size > 0)
        assertEquals(app.getString(R.string.selected_size, SizeFormatter.formatSizeDefault(app, size)),
            connecting.requireViewById<TextView>(R.id.main_title).shown().text.toString())
        assertEquals(SizeFormatter.formatSizeShortParts(app, size, true)!!.number,
            connecting.requireViewById<TextView>(R.id.head_group_big_text).shown().text.toString())

        // Start: the checks pass (same system on both phones: no version warning), the pairing
        // code is confirmed, and the send progress page shows its list and its stop button
        shadowOf(app).clearNextStartedActivities()
        connecting.requireViewById<View>(R.id.start_button).performClick()
        idleUntil(2) { false }
        val verify = shadowOf(connecting).nextStartedActivityForResult
        assertEquals(MelsaRenVerifyCodeActivity::class.java.name, verify.intent.component!!.className)
        shadowOf(connecting).receiveResult(verify.intent, Activity.RESULT_OK, Intent().putExtra("verify_code_result", 0))
        assertTrue(idleUntil(10) { navHost.navController.currentDestination?.id == R.id.sendProgressFragment })
        idleUntil(1) { false }
        connecting.requireViewById<RecyclerView>(R.id.recycler_view).shown().getChildAt(0).shown()
        assertEquals(app.getString(R.string.phone_clone_connecting_btn), connecting.requireViewById<TextView>(R.id.btn_progress).shown().text.toString())
        assertEquals(app.getString(R.string.phone_clone_backup_data_transmitting), connecting.requireViewById<TextView>(R.id.head_group_main_title).shown().text.toString())

        // the new phone (its server's filters, as its pages start them) takes the selection and
        // restores it: the send ends on the completed page, Sent, its tip and Done
        assertTrue(idleUntil(60) { prepare.selectedDataFlow.value.first == 10 })
        ReceiveDataProgressViewModel().startBackupOrRestore(prepare.selectedData)
        assertTrue(idleUntil(120) { connecting.requireViewById<View>(R.id.btn_finish).isShown })
        idleUntil(1) { false }
        assertEquals(app.getString(R.string.send_complete), connecting.requireViewById<TextView>(R.id.pop_group_text).shown().text.toString())
        assertEquals(app.getString(R.string.confirm_data_transmission_complete_tips), connecting.requireViewById<TextView>(R.id.pop_group_sub_text).shown().text.toString())
        assertEquals(app.getString(R.string.btn_completed), connecting.requireViewById<TextView>(R.id.btn_finish).shown().text.toString())
    }

    /** Runs after the connect case (name order): it needs no Wi-Fi, so the shared sandbox is fine. */
    @Test
    fun scannedCodeOfAPeerWithoutFusionShowsIncompatibleTips() {
        // the first case tapped the card at this same moment of its clock: later, or it is a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = scan(newPhoneCode(transferVersion = 1011))
        assertEquals(MelsaRenIncompatibleTipsActivity::class.java.name, next.component!!.className)
        val tips = Robolectric.buildActivity(MelsaRenIncompatibleTipsActivity::class.java, next).setup().get()
        idleUntil(1) { false }
        // the tips name the other phone (the new one) as the one to update
        val shown = texts(tips.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf(
            app.getString(R.string.new_phone_clone_not_support_fusion_tips_title),
            app.getString(R.string.new_phone_clone_not_support_fusion_tips_summary)
        )))
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
