/*
 * Shows the continue-restore progress screen and decides whether an interrupted restore can still
 * go on. On first creation it adds ContinueRestoreFragment under a fixed tag and rebuilds the
 * shared selection in RestoreUIViewModel from the intent extras. When the activity is recreated,
 * the fragment is found by its tag, so both of those steps are skipped. onCreate then leaves for
 * MelsaRenMainActivity if the view model is not marked as a continued restore. It also leaves if
 * the activity is being restored from saved state without having been opened from the
 * notification. onResume cancels the notification each time the screen comes to the front.
 */
package com.oplus.backuprestore.activity.restore

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.oplus.backuprestore.activity.fragment.ContinueRestoreFragment
import com.oplus.backuprestore.activity.restore.viewmodel.RestoreUIViewModel
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.foundation.activity.NotificationManager
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.foundation.service.ForeGroundService
import com.oplus.foundation.utils.Version
import com.oplus.melsaren.MelsaRenMainActivity
import com.realme.backuprestore.R
import app.log.Logger
import app.backup.util2.VersionUtils

private const val TAG = "ContinueRestoreProgressActivity"

class ContinueRestoreProgressActivity : BaseStatusBarActivity() {
    val restoreUIViewModel: RestoreUIViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.restore_progress_activity)
        Logger.d(TAG, "onCreate $this  savedInstanceState:$savedInstanceState extra:${intent.extras}, selectedData:${restoreUIViewModel.selectedData} ")
        // The tag lookup stops a second fragment being added after recreation, and it limits
        // handleIntent to the first creation so the selection lists are not appended to twice.
        val restoreFragment = supportFragmentManager.findFragmentByTag("continue_restore_fragment")
        if (restoreFragment == null) {
            supportFragmentManager.beginTransaction().add(
                R.id.restore_progress_fragment,
                ContinueRestoreFragment(),
                "continue_restore_fragment"
            ).commit()
            handleIntent(intent)
        }
        Logger.d(TAG, "onCreate restoreUIViewModel sharedSelectedInfo :${restoreUIViewModel.selectedData}")
        // Because handleIntent is skipped once the fragment exists, after recreation this flag
        // reflects only what the view model still holds. Any non-null savedInstanceState is enough
        // to leave unless the intent carries start_from_notification set to true.
        if (!restoreUIViewModel.selectedData.isContinueRestore
            || (savedInstanceState != null && !intent.getBooleanExtra("start_from_notification", false))
        ) {
            Logger.d(TAG, "onCreate , the activity may be killed in background , goto MainActivity")
            // The foreground service and the plugin process's stop2 are called before the main
            // activity is started and this one finishes. The return ends onCreate there.
            stopService(Intent(this, ForeGroundService::class.java))
            restoreUIViewModel.getPluginProcess().stop2()
            startActivity(Intent(this, MelsaRenMainActivity::class.java))
            finish()
            return
        }
    }

    // Restores the selection saved when the restore was interrupted
    fun handleIntent(intent: Intent) {
            val folderName = intent.getStringExtra("folderName")
            if (folderName != null) {
                // This replaces the whole selection object, so the lists below fill a fresh
                // selection. Without folderName they append to whatever selection the view model
                // already held.
                restoreUIViewModel.selectedData = SharedSelectedData(restorePath = folderName)
            }
            val breakRestoreInfo = intent.getBundleExtra("break_restore_data")
            if (breakRestoreInfo != null) {

                val selectApps = breakRestoreInfo.getStringArrayList("selected_app_packages")
                // Each missing key leaves its list unchanged, and present values are appended, not
                // substituted.
                selectApps?.toList()?.let {
                    restoreUIViewModel.selectedData.selectedPackages.addAll(it)
                }
                val selectApkList = breakRestoreInfo.getStringArrayList("selected_apk_path")
                selectApkList?.toList()?.let {
                    restoreUIViewModel.selectedData.selectedFilePaths.addAll(it)
                }
                val selectTypes = breakRestoreInfo.getStringArrayList("selected_type")
                selectTypes?.toList()?.let {
                    restoreUIViewModel.selectedData.selectedTypes.addAll(it)
                }
                val selectApkLabelList = breakRestoreInfo.getStringArrayList("selected_app_label")
                selectApkLabelList?.toList()?.let {
                    restoreUIViewModel.selectedData.selectedApplicationLabels.addAll(it)
                }
                var pairedVersionName = breakRestoreInfo.getString("paired_version")


                // A missing or empty paired_version leaves the current paired version as it was.
                pairedVersionName?.takeUnless { it.isEmpty() }?.also {
                    VersionUtils.setPairedVersion(Version().parse(it))
                }

                // The flag is set only when the break_restore_data bundle is present. Without it,
                // the check in onCreate sends the user to the main activity.
                restoreUIViewModel.selectedData.isContinueRestore = true
            }
    }

    override fun onResume() {
        super.onResume()
        NotificationManager.cancelNotification()
    }
}
