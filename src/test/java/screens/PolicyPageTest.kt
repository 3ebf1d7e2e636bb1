package screens

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.ixlalor.backuprestore.activity.LocalWebBrowserActivity
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.phoneclone.activity.setting.MainSettingActivity
import com.realme.backuprestore.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/**
 * J17: the privacy row of the settings page (the main screen's menu opens it) leads to the
 * statement page action, LocalWebBrowserActivity, which shows the policy page the app bundles when
 * the phone is offline.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PolicyPageTest {

    @Test
    fun settingsPrivacyRowOpensBundledPolicyPageWhenOffline() {
        val app = RuntimeEnvironment.getApplication()
        // What the Application does at start for the compat module.
        SdkCompatO2OSApplication().attachContext(app)
        val settings = Robolectric.buildActivity(MainSettingActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.system_setting), settings.toolbarTitle().text.toString())
        settings.requireViewById<TextView>(R.id.setting_privacy).shown().performClick()
        val intent = shadowOf(settings).nextStartedActivity
        val resolved = app.packageManager.resolveActivity(intent, 0)
        assertEquals(LocalWebBrowserActivity::class.java.name, resolved?.activityInfo?.name)

        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(LocalWebBrowserActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val container = activity.requireViewById<ViewGroup>(R.id.container_layout)
        // the page's title, and below it the page (the host's WebView is not measured: its frame is)
        assertEquals(app.getString(R.string.privacy_name_for_phone_clone), activity.toolbarTitle().text.toString())
        val webView = container.shown().getChildAt(0) as WebView
        val url = shadowOf(webView).lastLoadedUrl
        assertEquals("file:///android_asset/privacy/policy.html", url)
        // The page it points at ships with the app.
        val page = app.assets.open("privacy/policy.html").bufferedReader().use { it.readText() }
        assertTrue(page.contains("<html", ignoreCase = true))
    }
}
