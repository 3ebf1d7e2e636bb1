package sharedui

import android.app.Activity
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.melsaren.activity.newphone.QuestionnaireActivity
import com.realme.backuprestore.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/**
 * J11: after the transfer the new phone offers the questionnaire (QuestionnaireActivity): it loads
 * its local page, and the page's submission (a POST to api/report) is answered on the phone, so
 * going back hands RESULT_OK to the receive page's launcher; its policy link opens the app's own
 * statement page, and leaving without submitting hands RESULT_CANCELED.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class QuestionnairePageTest {

    @Test
    fun questionnaireLoadsItsPageAndAnswersTheSubmission() {
        val controller = Robolectric.buildActivity(QuestionnaireActivity::class.java).setup()
        val activity = controller.get()
        val web = activity.findViewById<WebView>(R.id.questionnaire_view)!!
        assertEquals("file:///android_asset/questionnaire/index.html", shadowOf(web).lastLoadedUrl)
        val page = activity.assets.open("questionnaire/index.html").bufferedReader().readText()
        assertTrue(page.contains("function getWenjuanPostData()"))

        // What the page does in a browser: Start calls questionJs, Submit posts to api/report.
        val js = shadowOf(web).getJavascriptInterface("questionJs") as QuestionnaireActivity.QuestionJsKit
        js.onUserClickedStart()
        val answer = shadowOf(web).webViewClient.shouldInterceptRequest(web, post("https://localhost/api/report"))!!
        assertEquals("{\"code\":0,\"data\":{\"wenjuan-v1\":{\"1\":501651}}}", answer.data.bufferedReader().readText())
        val image = shadowOf(web).webViewClient.shouldInterceptRequest(web, post("https://localhost/static/success.png"))!!
        assertEquals("image/png", image.mimeType)
        activity.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
    }

    @Test
    fun policyLinkOpensTheStatementPageAndLeavingUnsubmittedCancels() {
        val controller = Robolectric.buildActivity(QuestionnaireActivity::class.java).setup()
        val activity = controller.get()
        val web = activity.findViewById<WebView>(R.id.questionnaire_view)!!
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, post("https://localhost/policy/")))
        val statement = shadowOf(activity).nextStartedActivity
        assertEquals(ConstantCompat.getInstance().getStatementPageClass(), statement.action)
        assertEquals(2, statement.getIntExtra("statement_intent_flag", 0))
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, post("https://localhost/next.html")))

        activity.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        controller.pause().stop().destroy()
    }

    private fun post(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "POST"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }
}
