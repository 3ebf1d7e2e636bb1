package screens2

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.melsaren.VersionCodeInfo
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.transfer.protocol.FileClient
import app.transfer.protocol.FileServer
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.melsaren.activity.oldphone.viewmodel.SendDataProgressViewModel
import melsaren.send.PluginProcessFactory
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.oplus.melsaren.MelsaRenMainActivity
import com.oplus.melsaren.connect.WifiAp
import com.oplus.melsaren.connect.manager.WifiApUtils
import com.oplus.phoneclone.activity.newphone.MelsaRenReceiveUIActivity
import com.oplus.melsaren.activity.newphone.fragment.ReceiveDataProgressFragment
import com.oplus.melsaren.activity.newphone.MelsaRenReportActivity
import com.realme.backuprestore.R
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import screens.Phone
import screens.shown

/**
 * J6: on the main screen the "new phone" card, then "a phone of this brand", open the receive
 * screen; its QR page (QRCodeFragment) turns the hotspot on, starts the file server and shows a QR
 * code whose content is the VersionCodeInfo the old phone scans: the hotspot's SSID and password
 * and this phone's version; "connect manually" shows the SSID and password as text. When the old
 * phone joins the hotspot, the page moves on to the prepare-restore page; when its selection
 * comes (J10), on to the receive progress page, and once the data is restored, to the completed
 * page.
 * J7's first rule rides on it: VersionCodeInfo.parse reads the scanned text back.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class QrCodePageTest {

    private fun images(view: View): List<ImageView> = when (view) {
        is ImageView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { images(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The server and the hotspot are one per process: stop them, freeing the server's ports; the
     * next test starts as a fresh process, without the processors this transfer used.
     */
    @After
    fun stopServerAndHotspot() {
        FileClient.instance?.destroy()
        FileServer.sInstance?.stopInner()
        WifiAp.peekInstance()?.destroy(false)
        transfer.ClonePhone.freshProcess()
    }

    private fun qrImage(activity: android.app.Activity): ImageView? =
        images(activity.window.decorView).singleOrNull { it.id == R.id.qrcode_image && it.visibility == View.VISIBLE }

    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun newPhoneCardLeadsToQrPageWithHotspotAndServer() {
        Phone.start()
        val app = RuntimeEnvironment.getApplication()
        // the user grants what the new phone asks for
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = Robolectric.buildActivity(MelsaRenMainActivity::class.java, launch).setup().get()
        idleUntil(1) { false }
        main.requireViewById<View>(R.id.id_ll_new_phone_card).shown().performClick()
        idleUntil(1) { false }
        // the new phone asks which phone the data comes from: one of this brand
        main.requireViewById<View>(R.id.tv_select_old_phone).shown()
        main.requireViewById<View>(R.id.select_oplus).shown().performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MelsaRenReceiveUIActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(MelsaRenReceiveUIActivity::class.java, intent).setup().get()

        // The hotspot comes up on its own thread (the phone's Wi-Fi is turned off first), then
        // the server starts on its own (retrying while its ports are taken) and the code is drawn
        // off the main thread: run the main looper until the QR image shows and the server listens.
        val shown = idleUntil(40) {
            qrImage(activity)?.drawable is BitmapDrawable && FileServer.sInstance?.isServerRunning() == true
        }
        assertTrue("no QR code on the page or no server listening", shown)
        assertTrue(WifiApUtils.getInstance().isApEnabled())

        // The shown QR image (the page inflates its layout stub for this old phone type).
        val bitmap = (qrImage(activity)!!.shown().drawable as BitmapDrawable).bitmap

        val scanned = decode(bitmap)
        val info = VersionCodeInfo().parse(scanned)
        val ap = WifiAp.getInstance().getApCredentials()!!
        assertEquals(ap.ssid, info.summary)
        assertEquals(ap.password, info.detail)
        assertEquals(1, info.versionCode)
        assertNotNull(info.version)
        assertFalse(info.version.randomId.isNullOrEmpty())

        // "connect manually" shows the hotspot's name and password as text
        val tips = activity.requireViewById<TextView>(R.id.text_view_qrcode_tips_content_android_1).shown()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // a tap, not a double tap
        (tips.text as Spanned).getSpans(0, tips.text.length, ClickableSpan::class.java).single().onClick(tips)
        idleUntil(1) { false }
        val panel = ShadowDialog.getLatestDialog()
        assertEquals(ap.ssid, panel.findViewById<TextView>(R.id.ssid)!!.shown().text.toString())
        assertEquals(ap.password, panel.findViewById<TextView>(R.id.share_key)!!.shown().text.toString())

        // the old phone joins the hotspot (the system's default hotspot configuration, none set
        // here): the page moves on to the prepare-restore page
        panel.dismiss()
        app.sendBroadcast(Intent("android.net.wifi.WIFI_HOTSPOT_CLIENTS_CHANGED").putExtra("HotspotClientNum", 1))
        val connected = app.getString(R.string.change_over_prepare_ready)
        assertTrue(idleUntil(5) { activity.findViewById<TextView>(R.id.connecting_title)?.text?.toString() == connected })
        activity.requireViewById<TextView>(R.id.connecting_title).shown()
        activity.requireViewById<TextView>(R.id.connecting_tips).shown()

        // J10: the old phone (one contact) connects to this server and sends its selection; the
        // page moves on to the receive progress page, which lists the coming data and offers to stop
        transfer.ClonePhone.dhcpServerIs(transfer.ClonePhone.serverAddress())
        Phone.withContactsAndCallLog()
        FileClient.getInstance(PluginProcessFactory.create(app, 0)).connect()
        assertTrue(idleUntil(30) { FileClient.getInstance(null).isConnected() })
        SendDataProgressViewModel(SavedStateHandle()).startBackupOrRestore(SharedSelectedData(selectedTypes = arrayListOf("1"),
            selectedCountMap = hashMapOf("1" to 1), selectedSizeMap = hashMapOf("1" to 1000L), selectedTotalSize = 1000L))
        val navHost = activity.supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().single()
        assertTrue(idleUntil(30) { navHost.navController.currentDestination?.id == R.id.receiveDataProgressFragment })
        idleUntil(1) { false }
        activity.requireViewById<RecyclerView>(R.id.recycler_view).shown().getChildAt(0).shown()
        // the data has come and is restored: the completed page, the size received, the
        // report row with its summary, and Done
        assertTrue(idleUntil(90) { activity.requireViewById<View>(R.id.btn_finish).isShown })
        idleUntil(1) { false }
        assertEquals(app.getString(R.string.transfer_complete), activity.requireViewById<TextView>(R.id.pop_group_text).shown().text.toString())
        val received = activity.requireViewById<TextView>(R.id.pop_group_sub_text).shown().text.toString()
        assertTrue(received, received.contains(app.getString(R.string.recevie_data_cost_time, "", "").trim()))
        val report = navHost.childFragmentManager.fragments.filterIsInstance<ReceiveDataProgressFragment>().single().progressTipsBinding!!.secondItem
        assertEquals(app.getString(R.string.phone_clone_report), report.panelItemTitle.shown().text.toString())
        assertEquals("1 succeeded, 0 failed, 0 need updating", report.panelItemSummary.shown().text.toString())
        assertEquals(app.getString(R.string.btn_completed), activity.requireViewById<TextView>(R.id.btn_finish).shown().text.toString())
        // the report row opens the transfer report (J11)
        shadowOf(app).clearNextStartedActivities()
        report.root.performClick()
        assertEquals(MelsaRenReportActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun scannedTextMissingItsLastFieldsKeepsWhatWasRead() {
        // A code cut after the detail line (old peers): the name, SSID and password are read, the
        // version code stays at its default and no version is made.
        val info = VersionCodeInfo().parse("MyPhone\r\nAP-1234\r\nsecret99")
        assertEquals("MyPhone", info.name)
        assertEquals("AP-1234", info.summary)
        assertEquals("secret99", info.detail)
        assertEquals(0, info.versionCode)
        assertEquals(null, info.version)
        // A bad version code stops the parse there, keeping the fields before it.
        val bad = VersionCodeInfo().parse("n\r\ns\r\nd\r\nx1\r\n")
        assertEquals("d", bad.detail)
        assertEquals(-1, bad.flag)
    }
}

/** Idles the main looper while the app's threads run, until [done] or [seconds] have passed. */
internal fun idleUntil(seconds: Long, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}
