/*
 * Lets the user pick a basic-only path or a full path that needs a separate server app, and runs
 * overlay, all-files-access and Wi-Fi checks before either path continues to onOldPhoneSelected.
 * Each button tap sets onlyBasicItem and calls checkPermissionsAndProceed. A failed check opens a
 * dialog whose settings screen is launched through the one launcher, and returning from it re-runs
 * the same check, so the chain repeats until everything passes. In onAllCheckPass, the basic path
 * records acquire state 1, while the full path either starts the acquire activity or opens the
 * download page, depending on the view model's serverState. onAcquireResult then starts the backup
 * task and the QR scanner, or shows a failure snackbar.
 */
package com.oplus.third.activity.main.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.coui.appcompat.snackbar.COUISnackBar
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompat
import com.oplus.backuprestore.databinding.ThirdCheckAppDataFargmentBinding
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.utils.AcquireHelper
import com.oplus.foundation.utils.TaskExecutorManager
import com.oplus.phoneclone.activity.main.fragment.BaseMainFragment
import com.realme.backuprestore.R
import handler.SettingsManager
import app.log.Logger
import app.log.SdkVersions
import app.log.SystemBarStyler
import app.log.ViewUtils

class ThirdCheckAppDataFragment : BaseMainFragment<ThirdCheckAppDataFargmentBinding>() {

    companion object {
        private const val TAG = "ThirdCheckAppDataFragment"
        private const val TAG_ACTIVITY_EXTS = "ACTIVITY_EXTS"
    }

    /**
     * Set in onCreate and shared by all three settings screens. Whichever screen returns goes to
     * onSettingsResult, which re-runs the whole permission chain.
     */
    private lateinit var launcher: ActivityResultLauncher<Intent>
    /**
     * Records which button was tapped last. It is read only later in onAllCheckPass, after the
     * checks, which may include trips to the settings screens, have finished.
     */
    private var onlyBasicItem: Boolean = false

    private val viewModel: ThirdCheckFragmentViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, before the fragment is started, as the Activity Result API
        // requires. The dialog buttons call launcher.launch and rely on this lateinit already
        // being set.
        launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onSettingsResult(result)
        }
    }

    override fun getMarginTopViewResIdArrayRelativeToAppBarHeight(): IntArray {
        return intArrayOf(R.id.ll_backup_item_detail)
    }

    override fun getLayoutId(): Int =
        R.layout.third_check_app_data_fargment

    override fun isHomeAsUpEnabled(): Boolean {
        return true
    }

    override fun getToolbarType(): Int {
        return 4
    }

    override fun getShowAppBarLayout(): Boolean {
        return true
    }

    // init view, data, listener
    override fun initViews(savedInstanceState: Bundle?) {
        // Both buttons lead into the same checkPermissionsAndProceed. They differ only in the
        // onlyBasicItem flag they set first.
        binding.btnOnlyBasic.setOnClickListener { v -> onBasicItemClick(v) }
        binding.btnToAppCheck.setOnClickListener { v -> onFullItemClick(v) }
        // Observing with the fragment as owner keeps the full-path button text in step with every
        // value the view model posts, including changes after a package install or update.
        viewModel.serverState.observe(this) { serverState ->
            updateButtonText(serverState)
        }
        // Loads the first server state and starts the package listener. The button text therefore
        // fills in without any tap.
        viewModel.startListening()
        binding.tvOpenCheckLabel.text =
            getString(R.string.open_app_to_check, SettingsManager.getInstance().getInstallAppName(activity))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SystemBarStyler.shouldEnforceNavContrast()
    }
    // override function

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Logger.info(TAG, "onCreateOptionsMenu")
    }

    /**
     * 根据服务器状态，更新底部按钮的文案
     */
    private fun updateButtonText(serverState: Int) {
        // Example: a serverState of 3 gives install_to_app_check, formatted with the install app
        // name from SettingsManager.
        binding.btnToAppCheck.text = getStateText(serverState)
    }

    // private function
    private fun getStateText(stateCode: Int): String {
        // 2: the server app needs an update, 3: the server app is not installed
        val installTextId = when (stateCode) {
            2 ->  R.string.update_to_app_check
            3 -> R.string.install_to_app_check
            else -> R.string.to_app_check
        }
        return getString(installTextId, SettingsManager.getInstance().getInstallAppName(activity))
    }

    private fun showOpenWlanDialog() {
        Logger.info(TAG, "createAndShowOpenWlanDialog")
        val context = context ?: return
        // Not cancelable, so the user must pick a button. Cancel only dismisses the dialog, and OK
        // opens the Wi-Fi settings through the launcher.
        COUIAlertDialogBuilder(context)
            .setTitle(R.string.open_wlan_tip)
            .setNegativeButton(R.string.bt_cancel, this::dismissWlanDialog)
            .setPositiveButton(R.string.dialog_setting_ok, this::startWlanSettings)
            .setCancelable(false)
            .create()
            .show()
    }

    private fun startAllFilesAccessSettings(
        context: Context,
        dialogInterface: DialogInterface,
        i: Int
    ) {
        // The launch is wrapped so that a missing settings activity, or any other exception, is
        // only logged. When it fails, the check is not re-run, because onSettingsResult is never
        // reached.
        try {
            val intent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
            intent.data = Uri.parse("package:${context.packageName}")
            launcher.launch(intent)
        } catch (e: Exception) {
            Logger.w(
                TAG_ACTIVITY_EXTS,
                "startActivity action: android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, error: ${e.message}"
            )
        }
    }

    private fun startOverlayPermissionSettings(
        context: Context,
        dialogInterface: DialogInterface,
        i: Int
    ) {
        try {
            val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION")
            intent.data = Uri.parse("package:${context.packageName}")
            launcher.launch(intent)
        } catch (e: Exception) {
            Logger.w(
                TAG_ACTIVITY_EXTS,
                "startActivity action: android.settings.action.MANAGE_OVERLAY_PERMISSION, error: ${e.message}"
            )
        }
    }


    /**
     * The result of this screen also comes back through onSettingsResult, so the Wi-Fi state is
     * checked again after the user returns.
     */
    private fun startWlanSettings(dialogInterface: DialogInterface, i: Int) {
        try {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            launcher.launch(intent)
        } catch (e: Exception) {
            Logger.w(TAG_ACTIVITY_EXTS, "startActivity action: android.settings.WIFI_SETTINGS, error: ${e.message}")
        }
    }

    /**
     * The result code is ignored. The fragment re-checks the real permission and Wi-Fi state
     * instead of trusting what the settings screen returned.
     */
    private fun onSettingsResult(result: ActivityResult) {
        checkPermissionsAndProceed()
    }

    private fun onBasicItemClick(view: View) {
        // Taps that ViewUtils reports as double clicks are dropped. This stops one gesture from
        // starting the chain or its dialogs twice.
        if (ViewUtils.isDoubleClick()) {
            return
        }
        onlyBasicItem = true
        checkPermissionsAndProceed()
    }

    private fun onFullItemClick(view: View) {
        if (ViewUtils.isDoubleClick()) {
            return
        }
        onlyBasicItem = false
        checkPermissionsAndProceed()
    }

    override fun onAllCheckPass() {
        // The basic path never looks at serverState, so it works whether the server app is missing
        // or out of date.
        if (onlyBasicItem) {
            AcquireHelper.setAcquireState(1)
            Logger.info(TAG, "onAllCheckPass onlyBasicItem")
            super.onAllCheckPass()
        } else {
            // only state 0 lets the acquire start, any other state needs the server app first
            when (viewModel.serverState.value) {
                0 -> {
                    startAcquire()
                }
                else -> {
                    // When there is no activity, nothing is opened. A null or non-zero state, such
                    // as one not yet loaded, goes to the download page.
                    activity?.apply {
                        viewModel.openDownloadPage(this)
                    }
                }
            }
        }
    }

    private fun checkPermissionsAndProceed() {
        // Only one dialog can appear at a time. The file check runs only when the overlay check
        // passed, because && short-circuits, and the Wi-Fi check runs only when both passed.
        val hasOverlayPermission = checkCanDrawOverlaysPermission()
        if (hasOverlayPermission && checkManagerFilePermission()) {
            // Below Android Q, Wi-Fi counts as usable whatever its state, so the WLAN dialog
            // appears only on Q and later.
            val useWlan =
                WifiManagerCompat.getInstance().isWifiEnabled() || !SdkVersions.isAtLeastQ()
            if (!useWlan) {
                showOpenWlanDialog()
            } else {
                onOldPhoneSelected()
            }
        }
    }

    private fun showAcquireFailureSnackBar(activity: FragmentActivity) {
        // 1500 is the duration passed to COUISnackBar.make. The bottom margin comes from the
        // third_toast_margin_bottom dimension.
        val snackBar = COUISnackBar.make(
            binding.snackBarContainer,
            getString(R.string.acquire_failure_title),
            1500,
            resources.getDimensionPixelSize(R.dimen.third_toast_margin_bottom)
        )
            .also { sn ->
                val snackbarLayout =
                    sn.findViewById<RelativeLayout>(com.oplus.sauaar.R.id.snack_bar)
                // When the snack_bar view exists, its content is replaced: it becomes wrap-content
                // and centered, its background is cleared, and the third_toast layout is inflated
                // into it. The result looks like a custom toast. When the view is not found, the
                // default snackbar is shown unchanged.
                snackbarLayout?.apply {
                    layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                    }
                    removeAllViews()
                    background = null
                    activity.layoutInflater.inflate(R.layout.third_toast, this)
                }
            }
        snackBar.show()
    }

    private fun checkCanDrawOverlaysPermission(): Boolean {
        // Below Android Q the overlay check is skipped and counts as granted.
        if (!SdkVersions.isAtLeastQ()) {
            return true
        }
        Logger.info(TAG, "checkCanDrawOverlaysPermission")
        // With no attached context, the check counts as passed and no dialog is shown.
        val context = context ?: return true
        val canDrawOverlays = Settings.canDrawOverlays(context)
        // When the permission is missing, the dialog is shown and false is returned right away.
        // The chain stops here until the settings screen returns and onSettingsResult runs it
        // again.
        if (!canDrawOverlays) {
            COUIAlertDialogBuilder(context)
                .setTitle(R.string.runtime_manager_overlay_permission_title)
                .setMessage(R.string.runtime_manager_overlay_permission_message)
                .setNegativeButton(R.string.bt_cancel) { dialog, _ ->
                    dialog.dismiss()
                }.setPositiveButton(R.string.oplus_runtime_warning_dialog_ok) {
                    dialogInterface, i -> startOverlayPermissionSettings(context, dialogInterface, i)
                }
                .setCancelable(false)
                .create()
                .show()
        }
        return canDrawOverlays
    }

    // Check file management permissions
    private fun checkManagerFilePermission(): Boolean {
        // All-files access exists only on Android R and later, so older versions pass this check.
        if (!SdkVersions.isAtLeastR()) {
            return true
        }
        Logger.info(TAG, "checkManagerFilePermission")
        val isExternalStorageManager = Environment.isExternalStorageManager()
        if (!isExternalStorageManager) {
            // The context is read only after the permission is known to be missing. If the
            // fragment is detached at that point, the method returns true, even though access was
            // not granted.
            val context = context ?: return true
            COUIAlertDialogBuilder(context)
                .setTitle(R.string.runtime_manager_all_files_permission_title)
                .setMessage(R.string.runtime_manager_all_files_permission_message)
                .setNegativeButton(R.string.bt_cancel) { dialog, _ ->
                    dialog.dismiss()
                }.setPositiveButton(R.string.oplus_runtime_warning_dialog_ok) { dialogInterface, i ->
                    startAllFilesAccessSettings(context, dialogInterface, i)
                }
                .setCancelable(false)
                .create()
                .show()
        }
        return isExternalStorageManager
    }


    private fun startAcquire() {
        // Runs off the main thread. It reads the server state again from SettingsManager instead
        // of the LiveData, and quietly returns if that state is not 0 or the fragment has no
        // activity.
        TaskExecutorManager.runInBackground {
            val activity = activity ?: return@runInBackground
            if (SettingsManager.getInstance().getServerState() != 0) {
                return@runInBackground
            }
            val backupEngine = SettingsManager.getInstance().getBackupEngine(activity.applicationContext)
            // The running backup task is stopped before the acquire activity starts.
            // onAcquireResult starts it again, but only when the acquire succeeded.
            backupEngine.stopBackupTask()
            // Building the intent and starting the activity are moved back onto the UI thread. The
            // intent targets the app's own package, with the acquire action and CLEAR_TOP.
            activity.runOnUiThread {
                val intent = Intent()
                intent.setPackage(BackupRestoreApplication.getGlobalContext().packageName)
                intent.action = "com.mov.action.acquire"
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // targetOS comes from the device_name string and souceOS from app_name. Both are
                // read through the global application context.
                val targetOS = BackupRestoreApplication.getGlobalContext().getString(
                    R.string.device_name
                )
                val souceOS = BackupRestoreApplication.getGlobalContext().getString(
                    R.string.app_name
                )
                backupEngine.startAcquireActivity(activity, intent, targetOS, souceOS)
            }
        }
    }

    private fun dismissWlanDialog(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

    /**
     * The result is stored in AcquireHelper before it is logged, so the log shows the stored
     * value.
     */
    fun onAcquireResult(result: Int) {
        AcquireHelper.setAcquireState(result)
        Logger.info(TAG, "onAcquireResult ${AcquireHelper.getAcquireState()}")
        // 2: acquire succeeded
        if (result == 2) {
            // The backup task is restarted in the background through the application context.
            // launchQrScanner is called right away on the calling thread and does not wait for
            // that restart.
            TaskExecutorManager.runInBackground {
                activity?.application?.let {
                    SettingsManager.getInstance().getBackupEngine(it).startBackupTask()
                }
            }
            launchQrScanner()
        } else {
            activity?.apply {
                // Shown 200 ms later, posted through the snackbar container. Nothing is shown when
                // the fragment has no activity at call time.
                binding.snackBarContainer.postDelayed(
                    { showAcquireFailureSnackBar(this) }, 200L)
            }
        }
    }
}
