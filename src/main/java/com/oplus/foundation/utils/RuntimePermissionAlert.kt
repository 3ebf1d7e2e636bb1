/*
 * Drives runtime and special-access permission requests for one ComponentActivity and shows the
 * dialogs that explain them or send the user to settings. getInstance caches one instance per
 * activity, and the constructor registers it as a lifecycle observer. On ON_CREATE it registers
 * the activity-result launchers, so the request methods only launch after that point; a launcher
 * that is still null just skips the launch. Runtime requests go from checkAndRequestPermissions or
 * requestBackgroundLocation through the multiple-permissions launcher into handlePermissionResult,
 * which runs the stored callback, opens the guide-to-settings dialog or finishes the activity.
 * Special accesses (overlay, write settings, all-files access) are checked synchronously, and when
 * one is missing its dialog opens a settings screen whose result reruns the same check. The
 * pending callback and the quit-on-deny flag are shared by all requests, so a newer request
 * replaces the callback of an older one.
 */
package com.oplus.foundation.utils

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.common.dialog.DialogManager
import com.oplus.backuprestore.common.utils.SharedPrefManager
import com.oplus.backuprestore.compat.OSCompatBase
import com.oplus.backuprestore.compat.app.AppOpsManagerCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.realme.backuprestore.R
import app.extensions.isPermissionDenied
import app.extensions.isPermissionGranted
import app.backup.util2.DeviceSetupState
import app.log.IntentUtils
import app.log.Logger
import app.log.SdkVersions
import java.util.WeakHashMap
import kotlin.concurrent.thread
import kotlin.jvm.JvmStatic

/**
 * Keeps a strong reference to its activity, and onDestroy removes it from the cache. Instances
 * come only from getInstance, so type is fixed by the first call for a given activity.
 */
@SuppressLint("StaticFieldLeak")
class RuntimePermissionAlert private constructor(val activity: ComponentActivity, val type: Int) :
    LifecycleObserver {

    /**
     * Reads the usage-stats app-op for this app's uid. MODE_ALLOWED means granted, MODE_DEFAULT
     * falls back to whether PACKAGE_USAGE_STATS is granted as a permission, and any other mode,
     * such as ignored or errored, means not granted. Before Oreo it reports granted without
     * checking.
     */
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.O)
    fun isUsageStatsGranted(): Boolean {
        if (!SdkVersions.isAtLeastOreo()) {
            return true
        }

        var granted = true
        val mode =
            AppOpsManagerCompat.getProxy()
                .checkOp2(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.packageName)
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = activity.isPermissionGranted(Manifest.permission.PACKAGE_USAGE_STATS)
        } else if (mode != AppOpsManager.MODE_ALLOWED) {
            granted = false
        }
        return granted
    }

    /**
     * Run when a permission-launcher result comes back all granted, and whenever the usage-access
     * screen returns. Each request method that launches something overwrites it, so only the
     * latest caller is notified.
     */
    private var permissionCallBack: () -> Unit = DefaultPermissionCallBack
    /**
     * When set, a denied runtime request that does not lead to the guide dialog finishes the
     * activity, and the guide dialog's cancel button finishes it too.
     */
    private var quitOnDeny = false
    /**
     * All launchers stay null until onCreate registers them, and every launch goes through ?., so
     * calling a request method earlier quietly does nothing.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    private var writeSettingsLauncher: ActivityResultLauncher<Intent>? = null
    private var manageFilesLauncher: ActivityResultLauncher<Intent>? = null
    private var usageStatsLauncher: ActivityResultLauncher<Intent>? = null
    private var overlayLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Permissions last shown in the guide dialog, kept so checkLastUnGrantedPermissions can
     * recheck them after the user visits settings.
     */
    private var rejectedPermissions: MutableList<String> = mutableListOf()
    /**
     * Denied subset of the most recent checkAndRequestPermissions call; it is what the launcher
     * actually requests.
     */
    private var pendingPermissions: MutableList<String> = mutableListOf()

    /**
     * Adding the observer replays lifecycle events up to the activity's current state, so onCreate
     * runs right here if the activity is already created. registerForActivityResult then throws if
     * the activity has already reached STARTED.
     */
    init {
        // 自动监听生命周期
        activity.lifecycle.addObserver(this)
    }

    /**
     * Returns false without reading preferences when the remote package is available, either
     * isOplusBuild() or isAosp holds, and the SDK is at least Tiramisu. Otherwise type 1 reads
     * showMelsaRenPrivacyFlag2 and any other type reads showBRPrivacyFlag2.
     */
    fun needShowPrivacyDialog(): Boolean {
        if (DeviceUtilCompat.getInstance().isRemotePackageAvailable()
            && (OSVersionCompat.getProxy().isOplusBuild()
                    || DeviceUtilCompat.isAosp)
            && SdkVersions.isAtLeastTiramisu()
        ) {
            Logger.d(
                TAG,
                "isNeedShowPrivacyDialog, oversea version above os13 not show privacyDialog"
            )
            return false
        }
        val isNeedShowPrivacyDialog = if (type == 1) {
            SharedPrefManager.getLocalConfigSP().showMelsaRenPrivacyFlag2
        } else {
            SharedPrefManager.getLocalConfigSP().showBRPrivacyFlag2
        }
        Logger.d(TAG, "isNeedShowPrivacyDialog, isNeedShowPrivacyDialog = $isNeedShowPrivacyDialog")
        return isNeedShowPrivacyDialog
    }

    /**
     * Looks up the package including disabled components, so a disabled app is still found; if the
     * lookup throws, it logs and shows nothing. Under dialog key 2054 it builds a prompt naming
     * appName, and its positive button opens the system app-details screen for that package in a
     * new task.
     */
    fun showEnabledAppDialog(packageName: String, appName: String) {
        Logger.d(TAG, "showEnabledAppDialog")
        val applicationInfo: ApplicationInfo?
        try {
            applicationInfo = PackageManagerCompat.getProxy().getApplicationInfo2(
                packageName,
                PackageManager.MATCH_DISABLED_COMPONENTS
            )
        } catch (e: Exception) {
            Logger.e(TAG, "showEnabledAppDialog, getPackageManager exception: ${e.message}")
            return
        }
        DialogManager.showDialog(activity, 2054) {
            val builder = COUIAlertDialogBuilder(activity)
                .setTitle(
                    String.format(
                        activity.getString(R.string.dialog_app_forbidden_title),
                        appName
                    )
                )
                .setMessage(
                    String.format(
                        activity.getString(R.string.dialog_app_forbidden_detail),
                        appName, activity.getString(R.string.app_name)
                    )
                )
            // The settings screen opens only when the looked-up info has a package name. An
            // exception from startActivity is logged, not rethrown.
            builder.setPositiveButton(R.string.keyboard_position_disable_hint_setting) { dialog, _ ->
                applicationInfo?.packageName?.let {
                    try {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.data = Uri.fromParts("package", it, null)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        Logger.w(
                            "ACTIVITY_EXTS",
                            "startActivity action: ${Settings.ACTION_APPLICATION_DETAILS_SETTINGS}, error: ${e.message}"
                        )
                    }
                }
            }
                .setNegativeButton(R.string.bt_cancel, null)
                .setCancelable(false)
                .create()
        }
    }

    /**
     * Shows, under dialog key 2055, a dialog naming the permissions in list and offering the
     * app-details settings screen. list replaces rejectedPermissions first, so a later
     * checkLastUnGrantedPermissions rechecks exactly these.
     */
    fun showGuideSettingsDialog(list: List<String>) {
        Logger.d(TAG, "showGuideSettingsDialog")
        rejectedPermissions.clear()
        rejectedPermissions.addAll(list)

        DialogManager.showDialog(activity, 2055) {
            // Type 1 uses app_name and type 2 uses main_label; any other type leaves the name
            // blank in the texts below.
            var appName = ""
            when (type) {
                1 -> {
                    appName = activity.getString(R.string.app_name)
                }

                2 -> {
                    appName = activity.getString(R.string.main_label)
                }
            }

            var titleText: String
            val nameString = appName
            val messageString: SpannableStringBuilder = SpannableStringBuilder()
            if (list.isNotEmpty()) {
                val length = list.size
                // One permission: the title names it and the message is its tip text formatted
                // with the app name. A permission missing from the maps gets a blank name and an
                // empty message.
                if (list.size == 1) {
                    val nameStringId = permissionNameMap[list[0]]
                    val mName = nameStringId?.let { activity.getString(it) } ?: ""
                    titleText =
                        activity.getString(
                            R.string.open_target_permission,
                            mName
                        )
                    val resId = permissionTipMap[list[0]]
                    messageString.append(resId?.let { activity.getString(it, nameString) } ?: "")
                } else {
                    // Several permissions: a general title, then the statement and one block per
                    // distinct permission name, with the name in bold and its function text below.
                    titleText =
                        activity.getString(R.string.open_permission_title)
                    messageString.append(
                        activity.getString(
                            R.string.app_need_permission_statement,
                            nameString
                        )
                    )
                    messageString.append('\n')
                    for (i in 0 until length) {
                        // Permissions missing from permissionNameMap are only logged. Several
                        // permissions share one name resource, both contact permissions for
                        // example, so the contains check keeps one block per name. The check also
                        // skips a name that already occurs anywhere in the text built so far.
                        if (list[i].isNotEmpty() && permissionNameMap.containsKey(list[i])) {
                            val nameStringId = permissionNameMap[list[i]]
                            val mName = nameStringId?.let { activity.getString(it) } ?: ""
                            if (!messageString.toString().contains(mName)) {
                                val mFunctionId =
                                    permissionFunctionMap[list[i]]
                                val mFunction = if (permissionFunctionMap.containsKey(list[i])) {
                                    mFunctionId?.let { activity.getString(it) }
                                } else {
                                    ""
                                }
                                messageString.append('\n').append(mName).append('\n')
                                // The name sits just before the trailing newline. Example: text of
                                // length 40 plus '\n', a 6-character name and '\n' gives length
                                // 48, so start is 48 - 6 - 1 = 41 and end is 47, covering the name
                                // only.
                                val start: Int = messageString.length - mName.length - 1
                                val end: Int = start + mName.length
                                messageString.setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    start,
                                    end,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                                messageString.append(mFunction).append('\n')
                            }
                        } else {
                            Logger.i(
                                TAG,
                                "showGuideSettingsDialog PERMISSION_NAME_MAP not contain " + list[i]
                            )
                        }
                    }
                }
            } else {
                // An empty list yields a blank title and an empty message.
                titleText = ""
            }

            // On AOSP builds the dialog uses the bottom-assignment style; elsewhere it uses the
            // builder's default style.
            val builder = if (DeviceUtilCompat.isAosp) {
                COUIAlertDialogBuilder(
                    activity,
                    com.oplus.sauaar.R.style.COUIAlertDialog_BottomAssignment
                )
            } else {
                COUIAlertDialogBuilder(activity)
            }
            // Positive opens settings and dismisses. Negative dismisses and also finishes the
            // activity when quitOnDeny is set. setCancelable(false) keeps back and outside touches
            // from closing it.
            val alertDialog = builder.setTitle(titleText)
                .setMessage(messageString)
                .setPositiveButton(R.string.system_setting) { dialog, _ ->
                    try {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        // Unlike showEnabledAppDialog, this opens the details of this app itself
                        // and adds no new-task flag.
                        intent.data = Uri.fromParts("package", activity.packageName, null)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        Logger.w(
                            "ACTIVITY_EXTS",
                            "startActivity action: ${Settings.ACTION_APPLICATION_DETAILS_SETTINGS}, error: ${e.message}"
                        )
                    }
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.bt_cancel) { dialog, _ ->
                    dialog.dismiss()
                    if (quitOnDeny) {
                        activity.finish()
                    }
                }
                .setCancelable(false)
                .create()

            // Centers the message. If the view cannot be found or is not a TextView, the gravity
            // stays unchanged.
            val messageView = alertDialog.findViewById<View?>(android.R.id.message)
            val view = messageView as? TextView
            view?.gravity = Gravity.CENTER_HORIZONTAL
            alertDialog
        }
    }

    /**
     * Stores the callback and clears quitOnDeny. Then it either shows the explanatory dialog 2059,
     * when the permission is missing and the system says a rationale should be shown, or launches
     * the request directly. The result goes through handlePermissionResult, which calls the
     * callback only if the permission is granted.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun requestBackgroundLocation(permissionGrantedCallBack: () -> Unit) {
        permissionCallBack = permissionGrantedCallBack
        quitOnDeny = false
        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
            && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        ) {
            showBackgroundLocationDialog()
        } else {
            // Also taken when the permission is already granted; the launcher then reports it
            // granted and the callback runs from the result.
            permissionLauncher?.launch(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
        }
    }

    /**
     * Below Q, or when overlay drawing is already allowed, this returns true. Otherwise it asks
     * DialogManager for dialog 2069 and returns false at once. The user's answer arrives later
     * through overlayLauncher, whose result runs this check again and requests the dialog again
     * until access is granted or the activity is finished.
     */
    fun checkCanDrawOverlaysPermission(): Boolean {
        return if (SdkVersions.isAtLeastQ() && !Settings.canDrawOverlays(activity)) {
            Logger.d(TAG, "checkCanDrawOverlaysPermission")
            DialogManager.showDialog(activity, 2069) {
                // Cancel and the back key both finish the activity, because the dialog is not
                // cancelable and the key listener consumes back.
                COUIAlertDialogBuilder(activity)
                    .setTitle(R.string.runtime_manager_overlay_permission_title)
                    .setMessage(R.string.runtime_manager_overlay_permission_message)
                    .setPositiveButton(R.string.oplus_runtime_warning_dialog_ok) { _, _ ->
                        var action: String = "oplus.intent.action.settings.MANAGE_APP_OVERLAY_PERMISSION"
                        // Uses the settings package's own overlay action only when that package
                        // resolves it; otherwise it uses the standard
                        // ACTION_MANAGE_OVERLAY_PERMISSION.
                        if (!IntentUtils.isActionSupported(
                                activity,
                                "oplus.intent.action.settings.MANAGE_APP_OVERLAY_PERMISSION",
                                "com.android.settings"
                            )
                        ) {
                            action = Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                        }
                        // Return to this page after finish
                        overlayLauncher?.apply {
                            // A failed launch is only logged; the check then runs again only when
                            // some caller invokes it.
                            try {
                                val intent = Intent(action)
                                intent.data = Uri.parse("package:" + activity.packageName)
                                launch(intent)
                            } catch (e: Exception) {
                                Logger.w("ACTIVITY_EXTS", "startActivity action: $action, error: ${e.message}")
                            }
                        }
                    }
                    .setNegativeButton(R.string.oplus_runtime_warning_dialog_cancel) { _, _ ->
                        activity.finish()
                    }
                    .setOnKeyListener(OverlayKeyListener(this))
                    .setCancelable(false)
                    .create()
                    .apply {
                        (findViewById<View?>(android.R.id.message) as? TextView)?.gravity = Gravity.CENTER_HORIZONTAL
                    }
            }
            false
        } else {
            true
        }
    }

    /**
     * All five launchers are registered here, once per activity. Registering them later than
     * ON_CREATE would throw.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(){
        Logger.d(TAG, "RuntimePermissionManager($this) onCreate, mActivity: $activity ")
        // 在 onCreate 中一次性注册回调
        permissionLauncher =
            activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
                Logger.d(TAG, "requestPermissionResult: $result")
                // Reads permissionCallBack when the result arrives, not at registration, so the
                // callback set by the most recent request receives it.
                handlePermissionResult(result, permissionCallBack)
            }
        // Whatever the settings screen returned, the write-settings check runs again. Its boolean
        // is discarded, so returning with the access granted notifies no caller.
        writeSettingsLauncher =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // 权限检查逻辑复用
                checkRuntimeWriteSettingsPermission()
            }
        // Same loop for all-files access. When the access is now granted, the check starts the
        // DebugFlags refresh thread.
        manageFilesLauncher =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                checkManagerFilePermission()
            }
        // Same loop for overlay drawing, with the result likewise discarded.
        overlayLauncher =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                checkCanDrawOverlaysPermission()
            }

        // Calls the stored callback on any return from the usage-access screen, granted or not;
        // callers that care can test isUsageStatsGranted.
        usageStatsLauncher =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                permissionCallBack.invoke()
            }
    }

    /**
     * Removing the cache entry means a recreated activity gets a fresh instance with fresh
     * launchers instead of this one.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // 销毁时移除观察者并清理缓存实例
        Logger.d(TAG, "RuntimePermissionManager($this) onDestroy, mActivity: $activity ")
        activity.lifecycle.removeObserver(this)
        instances.remove(activity)
    }

    /**
     * Rechecks rejectedPermissions. If all are granted now, it dismisses guide dialog 2055 when
     * that dialog is showing. If some remain denied, it replaces the dialog with one listing only
     * those. Example: rejected [CAMERA, READ_SMS] with CAMERA now granted rebuilds the dialog in
     * its single-permission form for READ_SMS. An empty list does nothing, and the list is not
     * cleared after success.
     */
    fun checkLastUnGrantedPermissions() {
        Logger.d(TAG, "checkLastUnGrantedPermissions, mRejectedPermissions = $rejectedPermissions")
        if (rejectedPermissions.isNotEmpty()) {
            val deniedPermissions = mutableListOf<String>()
            rejectedPermissions.forEach { permission ->
                if (activity.isPermissionDenied(permission)) {
                    deniedPermissions.add(permission)
                }
            }

            val isGranted = deniedPermissions.isEmpty()
            if (isGranted && DialogManager.isDialogShowing(
                    activity,
                    2055
                )
            ) {
                // All permissions granted, close the guide dialog
                DialogManager.dismissDialog(activity, 2055)
            }

            if (!isGranted) {
                DialogManager.dismissDialog(activity, 2055)
                showGuideSettingsDialog(deniedPermissions)
            }
        }
    }

    /**
     * On R and later without all-files access, it asks for dialog 2057 and returns false, and the
     * settings screen result reruns this check. Otherwise, when access is granted or the SDK is
     * below R, every call starts a new thread running ManageFilesRestartCallback and returns true.
     */
    fun checkManagerFilePermission(): Boolean {
        return if (SdkVersions.isAtLeastR() && !Environment.isExternalStorageManager()) {
            DialogManager.showDialog(activity, 2057) {
                COUIAlertDialogBuilder(activity)
                    .setTitle(R.string.runtime_manager_all_files_permission_title)
                    .setMessage(R.string.runtime_manager_all_files_permission_message)
                    .setPositiveButton(R.string.oplus_runtime_warning_dialog_ok) { _, _ ->
                        manageFilesLauncher?.apply {
                            try {
                                val intent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                                intent.data = Uri.parse("package:" + activity.packageName)
                                launch(intent)
                            } catch (e: Exception) {
                                Logger.w(
                                    "ACTIVITY_EXTS",
                                    "startActivity action: android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, error: ${e.message}"
                                )
                            }
                        }
                    }
                    .setNegativeButton(R.string.oplus_runtime_warning_dialog_cancel) { _, _ ->
                        activity.finish()
                    }
                    .setOnKeyListener(ManageFilesKeyListener(this))
                    .setCancelable(false)
                    .create()
                    .apply {
                        (findViewById<View?>(android.R.id.message) as? TextView)?.gravity =
                            Gravity.CENTER_HORIZONTAL
                    }
            }
            false
        } else {
            thread(block = ManageFilesRestartCallback)
            true
        }
    }

    /**
     * Below Oreo it returns without calling either callback. Otherwise it stores the granted
     * callback and always asks for dialog 2058, without first checking whether usage access is
     * already on. The stored callback runs when the settings screen returns.
     */
    @SuppressLint("StringFormatMatches")
    @RequiresApi(Build.VERSION_CODES.O)
    fun checkPackageUsageStatsPermission(
        permissionGrantedCallBack: () -> Unit,
        requestPermissionCancelCallback: (() -> Unit)?
    ) {
        if (!SdkVersions.isAtLeastOreo()) {
            return
        }

        permissionCallBack = permissionGrantedCallBack
        DialogManager.showDialog(activity, 2058) {
            val message = activity.getString(R.string.turn_application_usage_on_tip)
            val messageWithParams = String.format(
                message,
                activity.getString(R.string.app_name)
            )
            // Cancel calls requestPermissionCancelCallback only when one was given, and leaves the
            // stored callback in place.
            COUIAlertDialogBuilder(activity)
                .setTitle(R.string.turn_application_usage_on)
                .setMessage(messageWithParams)
                .setPositiveButton(R.string.system_setting) { _, _ ->
                    // 尝试跳转到系统授权页面
                    try {
                        // The first attempt targets this package. If it throws, the fallback
                        // launches the same action without a package Uri, and a second failure is
                        // only logged.
                        usageStatsLauncher?.launch(
                            Intent(
                                Settings.ACTION_USAGE_ACCESS_SETTINGS,
                                Uri.parse("package:" + activity.packageName)
                            )
                        )
                    } catch (e: Exception) {
                        // 备用方案：跳转到使用情况页面
                        usageStatsLauncher?.apply {
                            try {
                                val intent = Intent("android.settings.USAGE_ACCESS_SETTINGS")
                                launch(intent)
                            } catch (ex: Exception) {
                                Logger.w(
                                    "ACTIVITY_EXTS",
                                    "startActivity action: android.settings.USAGE_ACCESS_SETTINGS, error: ${ex.message}"
                                )
                            }
                        }
                    }
                }
                .setNegativeButton(R.string.bt_cancel) { _, _ ->
                    requestPermissionCancelCallback?.invoke()
                }
                .setCancelable(false)
                .create()
                .apply {
                    (findViewById<View?>(android.R.id.message) as? TextView)?.gravity =
                        Gravity.CENTER_HORIZONTAL
                }
        }
    }

    /**
     * On M and later without WRITE_SETTINGS, it asks for dialog 2056, formatted with the app name
     * and the write-settings label, and returns false. Below M, or when writing is allowed, it
     * returns true.
     */
    fun checkRuntimeWriteSettingsPermission(): Boolean {
        return if (SdkVersions.isAtLeastMarshmallow() && !Settings.System.canWrite(activity)) {
            DialogManager.showDialog(activity, 2056) {
                val appName = activity.getString(R.string.app_name)
                val title = activity.getString(R.string.oplus_runtime_warning_dialog_title, appName)
                val message = activity.getString(
                    R.string.oplus_runtime_warning_dialog_disc,
                    appName,
                    activity.getString(R.string.oplus_runtime_write_settings)
                )
                // Cancel and the back key finish the activity. OK opens
                // ACTION_MANAGE_WRITE_SETTINGS for this package through writeSettingsLauncher, so
                // returning reruns this check.
                COUIAlertDialogBuilder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.oplus_runtime_warning_dialog_ok) { _, _ ->
                        writeSettingsLauncher?.apply {
                            try {
                                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                intent.data = Uri.parse("package:" + activity.packageName)
                                launch(intent)
                            } catch (e: Exception) {
                                Logger.w(
                                    "ACTIVITY_EXTS",
                                    "startActivity action: ${Settings.ACTION_MANAGE_WRITE_SETTINGS}, error: ${e.message}"
                                )
                            }
                        }
                    }
                    .setNegativeButton(R.string.oplus_runtime_warning_dialog_cancel) { _, _ ->
                        activity.finish()
                    }
                    .setOnKeyListener(WriteSettingsKeyListener(this))
                    .setCancelable(false)
                    .create()
                    .apply {
                        (findViewById<View?>(android.R.id.message) as? TextView)?.gravity =
                            Gravity.CENTER_HORIZONTAL
                    }
            }
            false
        } else {
            true
        }
    }

    /**
     * Queries key 2055, the same key showGuideSettingsDialog shows under.
     */
    fun isGuideDialogShowing(): Boolean {
        return DialogManager.isDialogShowing(
            activity,
            2055
        )
    }

    /**
     * Shown only when the system asks for a rationale. Its positive button launches the same
     * background-location request, and cancel closes it without touching the callback or
     * quitOnDeny.
     */
    private fun showBackgroundLocationDialog() {
        DialogManager.showDialog(activity, 2059) {
            COUIAlertDialogBuilder(activity)
                .setTitle(R.string.permission_background_location_name)
                .setMessage(
                    activity.getString(
                        R.string.app_need_permission_background_location,
                        activity.getString(R.string.app_name)
                    )
                )
                .setPositiveButton(R.string.system_setting) { _, _ ->
                    permissionLauncher?.launch(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                }
                .setNegativeButton(R.string.bt_cancel, null)
                .setCancelable(false)
                .create()
        }
    }

    /**
     * Same as checkPackageUsageStatsPermission with no cancel callback.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun requestPackageUsageStats(permissionGrantedCallBack: () -> Unit) {
        checkPackageUsageStatsPermission(permissionGrantedCallBack, null)
    }

    /**
     * While showDefaultFlag is false, every call first grants app ops through OSCompatBase. All
     * three checks run every time, in overlay, write-settings, all-files order, so up to three
     * dialogs may be requested together. The callback runs only when all three return true in this
     * call, and only then is showDefaultFlag set.
     */
    fun checkAllPermissions(permissionGrantedCallBack: () -> Unit) {
        val hasPreGrantedPermission = SharedPrefManager.getDefaultSP().showDefaultFlag
        if (!hasPreGrantedPermission) {
            OSCompatBase.getInstance().grantAppOps(activity.applicationContext)
        }
        val overlaysPermission = checkCanDrawOverlaysPermission()
        val runtimeWriteSettingsPermission = checkRuntimeWriteSettingsPermission()
        val managerFilePermission = checkManagerFilePermission()
        Logger.d(
            TAG,
            "checkoutPermission, hasPreGrantedPermission $hasPreGrantedPermission " +
                    "checkRuntimeWriteSettingsPermission $runtimeWriteSettingsPermission " +
                    "checkManagerFilePermission $managerFilePermission " +
                    "checkCanDrawOverlaysPermission $overlaysPermission"
        )
        // Nothing else calls permissionGrantedCallBack. Returning from a settings screen reruns
        // only that one check, so notification needs another call to checkAllPermissions.
        if (runtimeWriteSettingsPermission && managerFilePermission && overlaysPermission) {
            permissionGrantedCallBack()
            if (!hasPreGrantedPermission) {
                SharedPrefManager.getDefaultSP().showDefaultFlag = true
            }
        }
    }

    // 权限请求结果回调
    private fun handlePermissionResult(
        result: Map<String, Boolean>,
        permissionGrantedCallBack: () -> Unit
    ) {
        // Splits the launcher result into granted and denied. Example: {CAMERA=true,
        // READ_SMS=false} gives granted [CAMERA], so isAllGranted is false (1 of 2) and the denied
        // list is [READ_SMS].
        val grantedResults: MutableMap<String, Boolean> = mutableMapOf()
        result.forEach { (perms, granted) ->
            if (granted) {
                grantedResults[perms] = granted
            }
        }

        val grantedPermissions = mutableListOf<String>()
        grantedResults.forEach { (perms, _) ->
            grantedPermissions.add(perms)
        }
        // An empty result map counts as all granted, since 0 equals 0, so the callback runs.
        val isAllGranted = grantedPermissions.size == result.size
        // Subtracting the granted key set leaves only the denied entries.
        val blockedPermissions = result - grantedPermissions.toSet()
        val deniedPermissions = mutableListOf<String>()
        blockedPermissions.forEach { (permission, _) -> deniedPermissions.add(permission) }

        // A denied permission for which the system no longer wants a rationale lands here. The
        // guide dialog then lists every denied permission, not only these.
        val noLongerAsk = mutableListOf<String>()
        deniedPermissions.forEach { permission ->
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    permission
                )
            ) {
                noLongerAsk.add(permission)
            }
        }

        // 用户选择了“不再询问”
        val isMoreThanOnce = DeviceSetupState.isSetupIncomplete(activity)
        // The guide dialog is never shown while device setup is incomplete. When the dialog is
        // shown, the activity is not finished here even with quitOnDeny; the dialog's cancel
        // button does that instead. Otherwise any denial with quitOnDeny finishes the activity.
        if (noLongerAsk.isNotEmpty() && !isMoreThanOnce) {
            showGuideSettingsDialog(deniedPermissions)
        } else if (!isAllGranted && quitOnDeny) {
            activity.finish()
        }

        // 所有权限都通过
        if (isAllGranted) {
            permissionGrantedCallBack.invoke()
        }
    }

    /**
     * 校验权限列表
     */
    fun checkAndRequestPermissions(
        needPermissions: Array<String>,
        quitOnDeny: Boolean,
        permissionGrantedCallBack: () -> Unit
    ) {
        // An empty list reports success at once without checking or requesting anything. So does
        // device setup that is still incomplete after two counted calls. deniedCount counts calls
        // made during incomplete setup: the first two such calls raise it to 1 and 2 and still
        // request, and the third and later ones return at once.
        if (needPermissions.isEmpty() || (deniedCount == 2 && DeviceSetupState.isSetupIncomplete(activity))) {
            permissionGrantedCallBack.invoke()
            return
        }
        if (DeviceSetupState.isSetupIncomplete(activity)) {
            deniedCount++
        }

        // Stored before the request so handlePermissionResult and the guide dialog's cancel button
        // see it. It stays set for later requests until another call changes it.
        this.quitOnDeny = quitOnDeny

        // 1. Collect currently missing permissions
        val deniedPermissions = mutableListOf<String>()
        needPermissions.forEach { permission ->
            if (activity.isPermissionDenied(permission)) {
                deniedPermissions.add(permission)
            }
        }

        val isGranted = deniedPermissions.isEmpty()

        // Only the denied subset is requested, so permissions already granted never appear in the
        // result map.
        pendingPermissions.clear()
        pendingPermissions.addAll(deniedPermissions)
        Logger.d(
            TAG,
            "checkSelfPermission , permission: ${needPermissions.contentToString()}," +
                    "hasAllPermission: $isGranted"
        )

        // 2. Only trigger the request when the authority is missing
        if (isGranted) {
            // When nothing is missing, the callback runs directly and permissionCallBack keeps its
            // previous value.
            permissionGrantedCallBack.invoke()
        } else {
            // Below M nothing is requested and the callback is not run.
            if (SdkVersions.isAtLeastMarshmallow()) {
                permissionCallBack = permissionGrantedCallBack

                permissionLauncher?.launch(pendingPermissions.toTypedArray())
            }
        }
    }

    companion object {
        private const val TAG = "RuntimePermissionAlert"

        /**
         * Shared by every instance and activity; within this class only checkAndRequestPermissions
         * changes it, and nothing here resets it.
         */
        var deniedCount = 0

        /**
         * The three arrays are parallel: index i in each belongs to the same permission group, and
         * the maps below store these resource ids by permission string. A new group needs an entry
         * at the same index in all three arrays and a put in all three maps, or the guide dialog
         * drops or blanks its text.
         */
        private val permissionTipResIds = intArrayOf(
            R.string.app_need_permission_camera,
            R.string.app_need_permission_location,
            R.string.app_need_permission_contact,
            R.string.app_need_permission_storage,
            R.string.app_need_permission_phone_state,
            R.string.app_need_permission_sms,
            R.string.app_need_permission_call_log,
            R.string.app_need_permission_calendar,
            R.string.app_need_permission_get_installed_app_tip,
            R.string.app_need_notification_permission_denied_tips
        )

        private val permissionNameResIds = intArrayOf(
            R.string.permission_camera_name,
            R.string.permission_location_name,
            R.string.permission_contact_name,
            R.string.permission_storage_name,
            R.string.permission_phone_name,
            R.string.permission_sms_name,
            R.string.permission_call_log_name,
            R.string.permission_calendar_name,
            R.string.permission_get_installed_app_name,
            R.string.app_need_notification_permission_name
        )

        private val permissionFunctionResIds = intArrayOf(
            R.string.permission_camera_function,
            R.string.permission_location_function,
            R.string.permission_contact_function,
            R.string.permission_storage_function,
            R.string.permission_phone_function,
            R.string.permission_sms_function,
            R.string.permission_call_log_function,
            R.string.permission_calendar_function,
            R.string.permission_function_get_installed_app_name,
            R.string.app_need_notification_permission_desc
        )

        /**
         * Several permissions map to one index, for example fine and background location both to
         * 1, so the guide dialog shows them as one group.
         */
        private val permissionTipMap = HashMap<String, Int>().apply {
            put(Manifest.permission.CAMERA, permissionTipResIds[0])

            put(Manifest.permission.ACCESS_FINE_LOCATION, permissionTipResIds[1])
            put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, permissionTipResIds[1])

            put(Manifest.permission.WRITE_CONTACTS, permissionTipResIds[2])
            put(Manifest.permission.READ_CONTACTS, permissionTipResIds[2])

            put(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionTipResIds[3])
            put(Manifest.permission.READ_EXTERNAL_STORAGE, permissionTipResIds[3])
            put(Manifest.permission.ACCESS_MEDIA_LOCATION, permissionTipResIds[3])

            put(Manifest.permission.READ_PHONE_STATE, permissionTipResIds[4])

            put(Manifest.permission.READ_SMS, permissionTipResIds[5])

            put(Manifest.permission.READ_CALL_LOG, permissionTipResIds[6])
            put(Manifest.permission.WRITE_CALL_LOG, permissionTipResIds[6])

            put(Manifest.permission.READ_CALENDAR, permissionTipResIds[7])
            put(Manifest.permission.WRITE_CALENDAR, permissionTipResIds[7])

            put("com.android.permission.GET_INSTALLED_APPS", permissionTipResIds[8])

            put(Manifest.permission.POST_NOTIFICATIONS, permissionTipResIds[9])
        }

        /**
         * Same keys as permissionTipMap. The multi-permission dialog lists a permission only if it
         * has a key here.
         */
        private val permissionNameMap = HashMap<String, Int>().apply {
            put(Manifest.permission.CAMERA, permissionNameResIds[0])

            put(Manifest.permission.ACCESS_FINE_LOCATION, permissionNameResIds[1])
            put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, permissionNameResIds[1])

            put(Manifest.permission.WRITE_CONTACTS, permissionNameResIds[2])
            put(Manifest.permission.READ_CONTACTS, permissionNameResIds[2])

            put(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionNameResIds[3])
            put(Manifest.permission.READ_EXTERNAL_STORAGE, permissionNameResIds[3])
            put(Manifest.permission.ACCESS_MEDIA_LOCATION, permissionNameResIds[3])

            put(Manifest.permission.READ_PHONE_STATE, permissionNameResIds[4])

            put(Manifest.permission.READ_SMS, permissionNameResIds[5])

            put(Manifest.permission.READ_CALL_LOG, permissionNameResIds[6])
            put(Manifest.permission.WRITE_CALL_LOG, permissionNameResIds[6])

            put(Manifest.permission.READ_CALENDAR, permissionNameResIds[7])
            put(Manifest.permission.WRITE_CALENDAR, permissionNameResIds[7])

            put("com.android.permission.GET_INSTALLED_APPS", permissionNameResIds[8])

            put(Manifest.permission.POST_NOTIFICATIONS, permissionNameResIds[9])
        }

        /**
         * Same keys again; supplies the line printed under each bold name.
         */
        private val permissionFunctionMap = HashMap<String, Int>().apply {
            put(Manifest.permission.CAMERA, permissionFunctionResIds[0])

            put(Manifest.permission.ACCESS_FINE_LOCATION, permissionFunctionResIds[1])
            put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, permissionFunctionResIds[1])

            put(Manifest.permission.WRITE_CONTACTS, permissionFunctionResIds[2])
            put(Manifest.permission.READ_CONTACTS, permissionFunctionResIds[2])

            put(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionFunctionResIds[3])
            put(Manifest.permission.READ_EXTERNAL_STORAGE, permissionFunctionResIds[3])
            put(Manifest.permission.ACCESS_MEDIA_LOCATION, permissionFunctionResIds[3])

            put(Manifest.permission.READ_PHONE_STATE, permissionFunctionResIds[4])

            put(Manifest.permission.READ_SMS, permissionFunctionResIds[5])

            put(Manifest.permission.READ_CALL_LOG, permissionFunctionResIds[6])
            put(Manifest.permission.WRITE_CALL_LOG, permissionFunctionResIds[6])

            put(Manifest.permission.READ_CALENDAR, permissionFunctionResIds[7])
            put(Manifest.permission.WRITE_CALENDAR, permissionFunctionResIds[7])

            put("com.android.permission.GET_INSTALLED_APPS", permissionFunctionResIds[8])

            put(Manifest.permission.POST_NOTIFICATIONS, permissionFunctionResIds[9])
        }
        // 缓存实例，防止重复创建
        private val instances = WeakHashMap<Activity, RuntimePermissionAlert>()

        /**
         * Returns the cached instance for activity, creating it on the first call. A later call
         * with a different type still returns the first instance unchanged. The entry stays until
         * that activity's onDestroy.
         */
        @JvmStatic
        fun getInstance(activity: ComponentActivity, type: Int): RuntimePermissionAlert {
            return instances.getOrPut(activity) {
                RuntimePermissionAlert(activity, type)
            }
        }

        /**
         * Returns true when isAtLeastTarget holds. Otherwise R and later requires all-files
         * access, and below R it needs the WRITE_EXTERNAL_STORAGE grant.
         */
        @JvmStatic
        fun hasStoragePermission(context: Context): Boolean {
            return if (OSVersionCompat.getProxy().isAtLeastTarget()) {
                true
            } else if (SdkVersions.isAtLeastR()) {
                Environment.isExternalStorageManager()
            } else {
                context.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }

        /** The name CloneCacheUtils calls [hasStoragePermission] by. */
        @JvmStatic
        fun isStoragePermissionGranted(context: Context): Boolean = hasStoragePermission(context)

        /**
         * False whenever needCheckPermissionStatement is false. Otherwise type 101 needs only
         * showOldPhonePermFlag2, and every other type needs both showOldPhonePermFlag2 and
         * showNewPhonePermFlag2.
         */
        fun isNeedShowPermissionStatement2(type: Int): Boolean {
            var isNeedShowPermissionStatement = false
            if (needCheckPermissionStatement()) {
                isNeedShowPermissionStatement = if (type == 101) {
                    SharedPrefManager.getLocalConfigSP().showOldPhonePermFlag2
                } else {
                    (SharedPrefManager.getLocalConfigSP().showOldPhonePermFlag2
                            && SharedPrefManager.getLocalConfigSP().showNewPhonePermFlag2)
                }
                Logger.d(
                    TAG,
                    "isNeedShowPermissionStatement($type) $isNeedShowPermissionStatement"
                )
            }
            return isNeedShowPermissionStatement
        }

        /**
         * True only when the remote package is unavailable, the device is not a tablet and
         * isOplusBuild() holds; every other case logs and returns false.
         */
        fun needCheckPermissionStatement(): Boolean {
            return if (!DeviceUtilCompat.getInstance().isRemotePackageAvailable()
                && !DeviceUtilCompat.isTablet()
                && OSVersionCompat.getProxy().isOplusBuild()
            ) {
                true
            } else {
                Logger.d(
                    TAG,
                    "needCheckPermissionStatement, oversea version, tablet or below os13 " +
                            "not show permission statement"
                )
                false
            }
        }

        /**
         * The vendor OS 13 line and later: the same build check that decides whether the
         * permission statement is shown ("below os13 not show permission statement").
         */
        @JvmStatic
        fun isOs13OrLater(): Boolean = OSVersionCompat.getProxy().isOplusBuild()

        /**
         * Ignores context and always returns false after logging.
         */
        @JvmStatic
        fun checkGetInstalledAppsPermission(context: Context): Boolean {
            Logger.d(TAG, "checkGetInstalledAppsPermissionDefinedInSystem: should not be defined in export version")
            return false
        }
    }
}
