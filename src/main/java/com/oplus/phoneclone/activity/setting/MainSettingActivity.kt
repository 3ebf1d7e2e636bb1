package com.oplus.phoneclone.activity.setting

import android.os.Bundle
import android.widget.TextView
import app.log.Logger
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.foundation.utils.PrivacyStatementHelper
import com.realme.backuprestore.R

/**
 * The settings page of the main screen's menu: the app version and the privacy policy entry.
 */
class MainSettingActivity : BaseStatusBarActivity() {

    companion object {
        private const val TAG = "MainSettingActivity"
    }

    override fun getToolbarTitle(): String = getString(R.string.system_setting)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_setting)
        val versionName = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            Logger.w(TAG, "getPackageInfo ${e.message}")
            null
        }
        findViewById<TextView>(R.id.setting_version)?.text = getString(R.string.setting_version, versionName ?: "")
        findViewById<TextView>(R.id.setting_privacy)?.setOnClickListener {
            PrivacyStatementHelper.openStatementPage(this)
        }
    }
}
