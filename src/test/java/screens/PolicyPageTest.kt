package screens

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.ixlalor.backuprestore.activity.LocalWebBrowserActivity
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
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
 * J17: the statement page action opens LocalWebBrowserActivity, which shows the policy page the
 * app bundles when the phone is offline.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PolicyPageTest {

    @Test
    fun statementActionOpensBundledPolicyPageWhenOffline() {
        val app = RuntimeEnvironment.getApplication()
        // What the Application does at start for the compat module.
        SdkCompatO2OSApplication().attachContext(app)
        val intent = Intent("com.oplus.bootreg.activity.statementpage").setPackage(app.packageName)
        val resolved = app.packageManager.resolveActivity(intent, 0)
        assertEquals(LocalWebBrowserActivity::class.java.name, resolved?.activityInfo?.name)

        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(LocalWebBrowserActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val container = activity.findViewById<ViewGroup>(R.id.container_layout)!!
        val webView = container.getChildAt(0) as WebView
        val url = shadowOf(webView).lastLoadedUrl
        assertEquals("file:///android_asset/privacy/policy.html", url)
        // The page it points at ships with the app.
        val page = app.assets.open("privacy/policy.html").bufferedReader().use { it.readText() }
        assertTrue(page.contains("<html", ignoreCase = true))
    }
}
