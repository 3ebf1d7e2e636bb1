/*
 * Shows a questionnaire page bundled in the app assets inside a WebView and reports usage
 * statistics about it. The page calls back through the questionJs bridge when the user starts.
 * When the page requests a URL containing api/report, the client answers with a fixed JSON body,
 * reads the answers through getWenjuanPostData, reports them with the time spent filling in, and
 * sets the result to OK. On destroy, the started flag and resultCode decide which cancel event is
 * reported, and the total stay time is reported in every case.
 */
package com.oplus.melsaren.activity.newphone

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.content.res.AppCompatResources
import com.coui.appcompat.darkmode.COUIDarkModeUtil
import com.oplus.backuprestore.common.base.BaseApplication
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.common.utils.NavigationState
import com.oplus.foundation.utils.PrivacyStatementHelper
import com.realme.backuprestore.R
import app.backup.util.StatisticsHelper
import app.log.Logger
import app.log.SystemBarStyler
import java.io.ByteArrayInputStream

class QuestionnaireActivity : BaseStatusBarActivity() {
    companion object {
        private const val TAG = "QuestionnaireActivity"

        private const val QUESTIONNAIRE_FILE_PATH = "questionnaire/index.html"

    }

    private var webView: WebView? = null
    /**
     * Captured when the activity is constructed; it is the base for the stay time and the default
     * start of the write time.
     */
    private val createTime = System.currentTimeMillis()
    /**
     * Reset by onUserClickedStart; if the page never calls it, the write cost is measured from
     * creation.
     */
    private var clickStartTime = createTime
    /**
     * Set only by the JavaScript bridge, and read in onDestroy to tell an early exit from an
     * abandoned questionnaire.
     */
    private var started = false

    /**
     * Written from shouldInterceptRequest, which WebView runs off the main thread, and read on the
     * main thread in onBackPressed and onDestroy.
     */
    @Volatile
    private var resultCode: Int = Activity.RESULT_CANCELED

    override fun getToolbarType(): Int {
        return 1
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.info(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaire_activity)
        initView()
    }

    override fun onDestroy() {
        Logger.info(TAG, "onDestroy")
        super.onDestroy()
        // Torn down after super.onDestroy and then nulled, so a later switchNightOperation finds
        // no view and does nothing.
        webView?.apply {
            stopLoading()
            clearHistory()
            removeAllViewsInLayout()
            removeAllViews()
            destroy()
        }
        webView = null
        // At most one cancel event is sent: cancel_write if start was never clicked, or
        // cancel_submit if it was clicked but no submission set RESULT_OK; a submitted
        // questionnaire sends neither.
        if (!started) {
            // 点击填写按钮，但是没有点击开始，那就是进去后直接退出了
            StatisticsHelper.report(
                this,
                "phone_clone_questionnaire_cancel_write"
            )
        } else if (resultCode != Activity.RESULT_OK) {
            // 开始填写但没有提交
            StatisticsHelper.report(
                this,
                "phone_clone_questionnaire_cancel_submit"
            )
        }

        // 全程常规保底上报
        val dMap = hashMapOf<String, String>()
        // Whole seconds by integer division, for example 12,999 ms gives "12".
        dMap["phone_clone_questionnaire_stay_cost"] =
            ((System.currentTimeMillis() - createTime) / 1000).toString()
        StatisticsHelper.reportWithData(
            this,
            "phone_clone_questionnaire_stay_time",
            dMap
        )
    }

    override fun getNavigationState(): NavigationState {
        return if (SystemBarStyler.supportsSystemBarTint()) {
            NavigationState.TRANSPARENT
        } else {
            NavigationState.NORMAL
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        Logger.info(TAG, "initView")

        webView = findViewById(R.id.questionnaire_view)
        webView?.apply {
            // Pins the horizontal offset to 0 while keeping the vertical one, so the page cannot
            // be scrolled sideways.
            setOnScrollChangeListener { _, _, scrollY, _, _ ->
                scrollTo(0, scrollY)
            }
            setBackgroundColor(Color.TRANSPARENT)
            val webSettings: WebSettings = settings
            webSettings.javaScriptEnabled = true
            webSettings.allowFileAccess = true
            webSettings.allowContentAccess = false
            webSettings.loadWithOverviewMode = true
            webSettings.domStorageEnabled = true
            webSettings.databaseEnabled = true
            webSettings.textZoom = 100
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            WebView.setWebContentsDebuggingEnabled(false)
            // Exposed to the page as window.questionJs, which offers onUserClickedStart and
            // isNightMode.
            addJavascriptInterface(QuestionJsKit(), "questionJs")
            // Returning true consumes every long press, so the WebView's own long-press handling
            // never runs.
            setOnLongClickListener {
                true
            }
            webViewClient = object : WebViewClient() {
                @SuppressLint("JavascriptInterface")
                override fun shouldInterceptRequest(
                    view: WebView,
                    request: WebResourceRequest
                ): WebResourceResponse? {
                    // Any exception, such as a failed asset open, is logged and the request falls
                    // through to default loading.
                    try {
                        Logger.verbose(
                            TAG,
                            "url = ${request.url}, getMethod = ${request.method}, head = ${request.requestHeaders}"
                        )
                        // This is a substring match, so any URL that contains api/report is
                        // answered here and never reaches the network.
                        if (request.url.toString().contains("api/report")) {
                            val response = "{\"code\":0,\"data\":{\"wenjuan-v1\":{\"1\":501651}}}"
                            Logger.d(TAG, "set response = $response")
                            // evaluateJavascript must run on the UI thread, but this callback does
                            // not, so the call is posted to the view.
                            view.post {
                                view.evaluateJavascript("javascript:getWenjuanPostData()") { result ->
                                    commitSubmitData(result)
                                }
                            }
                            // Set before the response is returned, so a back press after
                            // submission hands RESULT_OK to the caller.
                            setResultCode(RESULT_OK)
                            val inputStream = ByteArrayInputStream(
                                response.toByteArray()
                            )
                            return WebResourceResponse(
                                "text/html",
                                "utf-8", inputStream
                            )
                        } else if (request.url.toString().contains("success.png")) {
                            // Any URL containing success.png is served from the bundled asset
                            // instead.
                            val inputStream =
                                resources.assets.open("questionnaire/static/success.png")
                            return WebResourceResponse(
                                "image/png",
                                "utf-8",
                                inputStream
                            )
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, "shouldInterceptRequest ${e.message}")
                    }
                    return super.shouldInterceptRequest(view, request)
                }

                @Suppress("OverridingDeprecatedMember")
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    val url = request.url.toString()
                    // Policy links open the native privacy statement screen, and returning true
                    // stops the WebView from navigating.
                    if (url.contains("/policy/")) {
                        PrivacyStatementHelper.openStatementPage(this@QuestionnaireActivity)
                        // 表示是我们页面就不进行URL跳转
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }
            }
            webChromeClient = WebChromeClient()
            loadUrl("file:///android_asset/$QUESTIONNAIRE_FILE_PATH")
            onResume()

            // Also reapplied in onConfigurationChanged so the toolbar stays transparent after a
            // configuration change.
            getAppBarLayout()?.background = AppCompatResources.getDrawable(
                this@QuestionnaireActivity,
                R.drawable.transparent_toolbar_bg
            )
        }
    }

    /**
     * result is the script's return value, which evaluateJavascript passes as JSON text, so a
     * string arrives wrapped in quotes; a Kotlin null skips both reports.
     */
    private fun commitSubmitData(result: String?) {
        Logger.info(TAG, "commitSubmitData")
        result?.also {

            val statisticsData = hashMapOf<String, String>()
            statisticsData["phone_clone_questionnaire_data"] = it
            StatisticsHelper.reportWithData(
                this,
                "phone_clone_questionnaire_commit",
                statisticsData
            )

            // 回答问卷总耗时
            val costData = hashMapOf<String, String>()
            // Seconds from the start click to submission, or from creation if start was never
            // clicked.
            val diff = ((System.currentTimeMillis() - clickStartTime) / 1000).toString()
            costData["phone_clone_questionnaire_write_cost"] = diff
            StatisticsHelper.reportWithData(
                this,
                "phone_clone_questionnaire_write_time",
                costData
            )
        }
    }

    override fun onBackPressed() {
        // The result is passed to the caller only on this back-press path.
        setResult(resultCode)
        super.onBackPressed()
    }

    private fun setResultCode(code: Int) {
        this.resultCode = code
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        getAppBarLayout()?.background =
            AppCompatResources.getDrawable(this, R.drawable.transparent_toolbar_bg)
    }

    override fun switchNightOperation() {
        super.switchNightOperation()
        // 把网页内部的浅色和深色模式也进行切换
        webView?.also {
            // The Boolean is written into the script as true or false, so the page receives the
            // current mode.
            val url = "javascript:nightModeChangeCallBack(${COUIDarkModeUtil.isNightMode(this)})"
            Logger.info(TAG, "switchNightOperation notice webView")
            it.loadUrl(url)
        }
    }

    inner class QuestionJsKit {
        @JavascriptInterface
        fun onUserClickedStart() {
            Logger.info(TAG, "onUserClickedStart")
            started = true
            clickStartTime = System.currentTimeMillis()
        }

        @JavascriptInterface
        fun isNightMode(): Boolean {
            // Reads night mode from the application instance instead of the activity.
            return COUIDarkModeUtil.isNightMode(BaseApplication.getInstance())
        }
    }
}
