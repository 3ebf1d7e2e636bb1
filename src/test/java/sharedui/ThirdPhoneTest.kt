package sharedui

import android.Manifest
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.settingitem.ThirdSettingConfig
import app.util.CloneCacheUtils
import com.google.zxing.client.android.CaptureActivity
import com.oplus.melsaren.MelsaRenMainActivity
import com.oplus.melsaren.msg.MessageFactory
import com.oplus.third.activity.main.fragment.ThirdFragment
import com.oplus.third.activity.main.fragment.ThirdMainFragment
import com.realme.backuprestore.R
import handler.SettingsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import screens.Phone
import screens.shown

/**
 * J12: an old phone of another maker runs the transfer from ThirdFragment's main page
 * (ThirdMainFragment): its start button leads through the Wi-Fi guidance (the generic tip for a
 * brand the app does not know, then the prompt to turn Wi-Fi on) to the QR scan of J7; with an
 * app-data server installed, to the app-data check page first.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ThirdPhoneTest {

    @Test
    fun startButtonGuidesThroughWifiToTheQrScan() {
        ShadowBuild.setBrand("acme")
        ShadowBuild.setManufacturer("Acme")
        Phone.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS
        )
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.setWifiEnabled(false)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MelsaRenMainActivity::class.java, launch).setup().get()
        idle()
        // The main page's place (BaseMainFragment.createFragment) taken by ThirdFragment.
        val fm = activity.supportFragmentManager
        fm.beginTransaction().remove(fm.findFragmentByTag("MainFragment")!!)
            .add(R.id.container_layout, ThirdFragment(), "MainFragment").commitNow()
        idle()
        val main = fm.findFragmentByTag("ThirdMainFragment") as ThirdMainFragment
        assertTrue(main.isVisible)
        val title = main.requireView().requireViewById<TextView>(R.id.tv_main_tips).shown()
        assertEquals(app.getString(R.string.phone_clone_main_tips), title.text.toString())
        val start = main.requireView().requireViewById<TextView>(R.id.btn_phone_clone_third).shown()
        assertEquals(app.getString(R.string.ui_btn_phone_clone_third), start.text.toString())

        start.performClick()
        idle()
        latestDialog(R.string.i_love_freedom).getButton(DialogInterface.BUTTON_POSITIVE).shown().performClick()
        idle()
        latestDialog(R.string.open_wlan_tip)
        assertNull(shadowOf(activity).nextStartedActivity)

        wifi.setWifiEnabled(true)
        start.performClick()
        idle()
        val scan = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CaptureActivity::class.java.name, scan.component!!.className)

        // Once an app-data server (the backup service's action) is installed, the check page
        // (ThirdCheckAppDataFragment) comes instead of the scan, and back returns to the main page.
        val server = ComponentName("org.acme.mover", "org.acme.mover.BackupService")
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = server.packageName
            applicationInfo = ApplicationInfo().apply { packageName = server.packageName; enabled = true }
        })
        pm.addServiceIfNotPresent(server)
        pm.addIntentFilterForService(server, IntentFilter(SettingsManager.ACTION_BACKUP_SERVICE))
        start.performClick()
        idle()
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        val check = fm.findFragmentByTag("ThirdCheckFragment")!!
        assertTrue(check.isVisible && main.isHidden)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(main.isVisible && check.isHidden)
    }

    @Test
    fun settingMappedWithItsDependentItemIsReadForTheNewPhone() {
        ShadowBuild.setBrand("acme")
        Phone.start()
        val app = RuntimeEnvironment.getApplication()
        Settings.System.putString(app.contentResolver, "screen_mode", "1")
        Settings.System.putString(app.contentResolver, "screen_level", "5")
        // the new phone's setting-item config (command 1056): "screen_mode" 1 maps to "auto" while "screen_level" is 5
        val config = """<config><settingItemEntity id="7" desc="screen"><supportVersions>
            <settingItem name="screen_mode" category="System" valueType="int"><valueMapTable tableName="mode">
            <mapItem mapName="auto" mapValue="1" dependentSettingItem="screen_level" dependentValue="5"/></valueMapTable>
            <dependentSettingItem name="screen_level" category="System" valueType="int"/></settingItem>
            </supportVersions></settingItemEntity></config>"""
        assertEquals("[ResultEntity{id:7, desc:screen, result:ResultValueEntity{tableName:mode, value:auto}}]", readWithConfig(config))
    }

    @Test
    fun nfcItemOnAPhoneWithoutNfcIsLeftOutAndTheOtherItemsAreStillRead() {
        ShadowBuild.setBrand("acme")
        Phone.start()
        val app = RuntimeEnvironment.getApplication()
        Settings.System.putString(app.contentResolver, "screen_level", "5")
        // the NFC item (function id 1000) next to a plain one; this phone has no NFC adapter
        val config = """<config><settingItemEntity id="1000" desc="nfc"><supportVersions>
            <settingItem name="nfc" category="function" valueType="int"/></supportVersions></settingItemEntity>
            <settingItemEntity id="7" desc="screen"><supportVersions>
            <settingItem name="screen_level" category="System" valueType="int"/></supportVersions></settingItemEntity></config>"""
        assertEquals("[ResultEntity{id:7, desc:screen, result:ResultValueEntity{tableName:null, value:5}}]", readWithConfig(config))
    }

    /** The new phone sends its setting-item config (command 1056) and the old phone reads those items. */
    private fun readWithConfig(config: String): String {
        val settings = ThirdSettingConfig.instance
        settings.onSettingResult(MessageFactory.INSTANCE.createArrayCommand(1056,
            arrayOf(CloneCacheUtils.getBase64EncodeString("acme", true, true) + ";", CloneCacheUtils.encodeString(config, false, false))))
        val read = settings.collectSettingItemResults(settings.getSettingItemMap()).toString()
        settings.clear()
        return read
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun latestDialog(title: Int): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val shown = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.shown().text.toString()
        assertEquals(RuntimeEnvironment.getApplication().getString(title), shown)
        return dialog
    }
}
