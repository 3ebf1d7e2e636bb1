/*
 * Shows a privacy policy page in a WebView placed in the layout's container. onCreate sets the
 * layout, then initViews builds the WebView, picks the address and attaches it. When the proxy
 * reports the remote package, the address depends on a network check read once through a lazy
 * value; otherwise a second string resource is used. Bar heights reported later pad the container
 * top and the WebView bottom, and onDestroy detaches and destroys the view.
 */
package com.ixlalor.backuprestore.activity

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.oplus.backuprestore.brand.base.R
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.common.utils.NavigationState
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import app.log.SystemBarStyler

class LocalWebBrowserActivity : BaseStatusBarActivity() {
    companion object {}

    private var webView: WebView? = null
    private var containerLayout: FrameLayout? = null
    /**
     * Evaluated on first access only, so the network state seen by initViews stays fixed for this
     * activity's life.
     */
    private val networkAvailableLazy: Lazy<Boolean> = lazy {
        isNetworkAvailable()
    }

    @SuppressLint("MissingPermission")
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info: NetworkInfo? = connectivityManager.activeNetworkInfo
        // No active network gives a null info, which counts as unavailable.
        return info?.isAvailable ?: false
    }

    fun isNetworkAvailableCached(): Boolean {
        return networkAvailableLazy.value
    }

    fun initViews() {
        containerLayout = findViewById(R.id.container_layout)
        webView = WebView(this).apply {
            val proxy = DeviceUtilCompat.getProxy()
            // Online policy page when a network is available, bundled path otherwise
            val privacyPolicyUrl = if (proxy.isRemotePackageAvailable()) {
                if (isNetworkAvailableCached()) {
                    "https://www.phonemaker.example/global/legal/privacy-policy"
                } else {
                    getString(R.string.op_privacy_policy_path)
                }
            } else {
                getString(R.string.op_privacy_policy_path_h2)
            }
            webViewClient = WebViewClient()
            loadUrl(privacyPolicyUrl)

            // Zero is fully transparent, so the activity background shows behind the page.
            setBackgroundColor(0)
            isHorizontalScrollBarEnabled = false
        }

        webView?.settings?.apply {
            javaScriptEnabled = true
            // Page scripts and DOM storage are enabled, while file and content access through the
            // view are turned off.
            allowFileAccess = false
            domStorageEnabled = true
            allowContentAccess = false
        }

        containerLayout?.addView(webView)
    }

    override fun getToolbarType(): Int {
        return 0
    }

    override fun getToolbarTitle(): String {
        return title.toString()
    }

    override fun getNavigationState(): NavigationState {
        return if (SystemBarStyler.supportsSystemBarTint()) {
            NavigationState.TRANSPARENT
        } else {
            NavigationState.NORMAL
        }
    }

    override fun onAppBarMeasured(topViewHeight: Int) {
        // Top padding becomes the measured app bar height so the page starts below the bar; the
        // other sides keep their padding.
        findViewById<ViewGroup?>(R.id.container_layout)?.apply {
            setPadding(paddingLeft, topViewHeight, paddingRight, paddingBottom)
        }
    }

    override fun updateListPadding(bottomViewHeight: Int) {
        webView?.apply {
            setPadding(paddingLeft, paddingTop, paddingRight, bottomViewHeight)
            // Lets the page scroll into the bottom padding instead of being clipped there.
            clipToPadding = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, or findViewById returns null and the safe call skips
        // attaching the WebView.
        setContentView(R.layout.op_local_web_browser_activity_layout)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is taken out of its container before it is stopped and destroyed.
        containerLayout?.removeAllViews()
        webView?.apply {
            clearView()
            stopLoading()
            removeAllViews()
            destroy()
        }
    }
}
