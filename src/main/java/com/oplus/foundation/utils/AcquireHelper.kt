/*
 * Handles an acquire request from another app. parseAcquireInfo checks the caller's action and the
 * target package of the return intent, then stores the titles and a stripped return intent in
 * AcquireStore. When the old phone is selected, handleOldPhoneSelected makes sure usage-stats
 * access is granted and then shows a confirmation dialog; the user's answer becomes
 * AcquireStore.state. forwardAcquireResult sends that state back by starting the stored return
 * intent, so nothing is sent until parseAcquireInfo has stored one. The object also keeps its own
 * acquireState, which is separate from AcquireStore.state and changes only through its setter and
 * reset.
 */
package com.oplus.foundation.utils

import acquire.AcquireStore
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.common.dialog.DialogManager
import com.oplus.backuprestore.common.utils.SharedPrefManager
import com.oplus.backuprestore.compat.OSCompatBase
import com.oplus.foundation.BackupRestoreApplication
import com.realme.backuprestore.R
import app.backup.util2.PackageSkipFilter
import app.log.IntentUtils
import app.log.Logger
import app.log.SdkVersions
import java.lang.ref.WeakReference

object AcquireHelper {
    /**
     * Starts at 1 and returns to 1 on reset, and isAcquireGranted treats only 2 as granted. Only
     * setAcquireState and resetAcquireState write it.
     */
    private var acquireState = 1

    fun resetAcquireState() {
        acquireState = 1
    }

    fun getAcquireState() = acquireState

    fun isAcquireGranted() = acquireState == 2

    @JvmStatic
    fun <T : ComponentActivity> startAcquire(activity: T) {
        // Acts only while AcquireStore.state is 0. It answers with 1 straight away without showing
        // the dialog, then resets the store.
        if (AcquireStore.state == 0) {
            AcquireStore.state = 1
            forwardAcquireResult(activity) // 直接发送结果回原包
            AcquireStore.reset() // 重置状态
        }
    }

    @JvmStatic
    private fun <T : ComponentActivity> showAcquire(activity: T) {
        Logger.d("AcquireHelper", "activity[$activity] showStatement")
        // The activity is held through a WeakReference, so a click after the activity is gone
        // neither changes the state nor sends anything. Agree maps to 2 and decline maps to 1, and
        // the activity is finished after the result is sent.
        val acquireCallback = { ref: WeakReference<T>, agreed: Boolean ->
            ref.get()?.let {
                AcquireStore.state = if (agreed) 2 else 1
                forwardAcquireResult(it) // 直接发送结果回原包
                it.finish()
            }
        }
        DialogManager.showDialog(activity, 2067) {
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_acquire_layout, null)
            val txtAcquireContent = view.findViewById<TextView>(R.id.txt_acquire_content)
            txtAcquireContent?.text = activity.getString(R.string.acquire_content, AcquireStore.appName)
            val txtAcquireNotClose = view.findViewById<TextView>(R.id.txt_acquire_not_close)
            txtAcquireNotClose?.text = activity.getString(R.string.acquire_content_hint_not_close, AcquireStore.appName)

            // The dialog is not cancelable, so back presses and outside taps cannot dismiss it and
            // only the two buttons settle the request.
            COUIAlertDialogBuilder(activity)
                .setTitle(R.string.backup_hint)
                .setPositiveButton(R.string.backup_sure) { _, _ ->
                    acquireCallback(WeakReference(activity), true)
                }
                .setNegativeButton(R.string.bt_cancel) { _, _ ->
                    acquireCallback(WeakReference(activity), false)
                }
                .setCancelable(false)
                .setView(view)
                .create()
        }
    }

    @JvmStatic
    fun <T : ComponentActivity> handleOldPhoneSelected(activity: T): Boolean {
        // Returns true whenever a request is pending (state 0), even though the answer arrives
        // later through callbacks. A false result lets the caller carry on as normal.
        if (AcquireStore.state == 0) {
            val runtimePermissionAlert = RuntimePermissionAlert.getInstance(activity, 1)
            // App ops are granted up front when the shared preference says they are not yet
            // granted.
            if (SharedPrefManager.getDefaultSP().isAppOpsGranted().not()) {
                OSCompatBase.getInstance().grantAppOps(activity.applicationContext)
            }
            val isAllowToGetUsageStats = runtimePermissionAlert.isUsageStatsGranted()
            Logger.d("AcquireHelper", "onOldPhoneSelected, isAllowToGetUsageStats: $isAllowToGetUsageStats")
            if (isAllowToGetUsageStats.not()) {
                // The first callback shows the dialog only if usage access is now granted;
                // otherwise nothing is sent and the activity stays open. The second callback
                // answers 1 and finishes the activity.
                runtimePermissionAlert.checkPackageUsageStatsPermission({
                    if (runtimePermissionAlert.isUsageStatsGranted()) {
                        showAcquire(activity)
                    }
                }, {
                    AcquireStore.state = 1
                    forwardAcquireResult(activity)
                    activity.finish()
                })
                return true
            }
            showAcquire(activity)
            return true
        }
        return false
    }

    /**
     * 发送结果给原包
     * @param activity 当前Activity, 用于启动Intent
     */
    private fun forwardAcquireResult(activity: Activity) {
        val intent = AcquireStore.backIntent
        // With no stored return intent, nothing is sent. The extras carry the current store state,
        // a fixed impl_version of 0, and is_support set to true on API 28 and above.
        if (intent != null) {
            val resultStatus: Int = AcquireStore.state
            intent.putExtra("acquire_result", resultStatus)
            intent.putExtra("impl_version", 0)
            intent.putExtra("is_support", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            try {
                // A failure to start the target is logged and swallowed, so callers still go on to
                // finish the activity or reset the store.
                activity.startActivity(intent)
            } catch (e: Exception) {
                Logger.w("ACTIVITY_EXTS", "startActivity intent :$intent")
            }
        }
    }

    /**
     * 校验屏反包组件名合法性
     */
    private fun isBackPackageLegal(packageName: String?): Boolean {
        // A null name gives false; otherwise the result is whatever
        // PackageSkipFilter.shouldSkipPackage returns for this package.
        val isPackageLegal = if (packageName == null) false else {
            val context = BackupRestoreApplication.getAppContext()
            PackageSkipFilter.shouldSkipPackage(context, packageName)
        }
        Logger.d("AcquireHelper", "checkBackIntentLegal verify PackageName:$packageName is $isPackageLegal")
        return isPackageLegal
    }

    /**
     * 校验调用方的IntentAction有效性
     */
    private fun isCallerLegal(intent: Intent): Boolean {
        val action = intent.action
        // Only the exact action com.mov.action.acquire passes; any other action, including null,
        // fails.
        val result = if (action == "com.mov.action.acquire") true else {
            Logger.d("AcquireHelper", "checkCallerLegal action:$action is not legal")
            false
        }
        Logger.d("AcquireHelper", "checkCallerLegal result:$result")
        return result
    }

    /**
     * 获取反包PackageName
     */
    private fun getBackPackageName(intent: Intent?): String? {
        var packageNameVal: String? = null
        try {
            val packageNameFromComponent = intent?.component?.packageName
            val packageNameFromIntent: String? = intent?.`package`
            // Blank counts as unset. If both the package and the component are a.b, the result is
            // a.b; if they are a.b and c.d, the result is null. If only one is set, that one is
            // returned, and if both are blank the result is null.
            if (!packageNameFromIntent.isNullOrBlank() && !packageNameFromComponent.isNullOrBlank()) {
                // 都为非空才进行比较
                if (packageNameFromComponent != packageNameFromIntent) {
                    // 都为非空且不相等，这种场景为异常场景，直接返回null
                    Logger.d("AcquireHelper", "getBackPackageName packageNameFromComponent:${packageNameFromComponent} ,packageNameFromIntent:${packageNameFromIntent}, error so return null")
                    packageNameVal = null
                } else {
                    // 都为非空且相等，直接返回
                    packageNameVal = packageNameFromComponent
                }
            } else if (!packageNameFromIntent.isNullOrBlank()) {
                packageNameVal = packageNameFromIntent
            } else if (!packageNameFromComponent.isNullOrBlank()) {
                packageNameVal = packageNameFromComponent
            }
        } catch (ex: Throwable) {
            Logger.e("AcquireHelper", "getBackPackageName ${ex.message}")
        }
        Logger.d("AcquireHelper", "getBackPackageName packageName:$packageNameVal")
        return packageNameVal
    }

    /**
     * 根据调用方Intent信息构造反包Intent
     */
    private fun buildBackIntent(intent: Intent, backPackageName: String): Intent {
        // The caller's intent is changed in place and returned, so the stored return intent is the
        // same object that was read from the extras.
        intent.setPackage(backPackageName)
        // 清除选择器，确保只解析到反包
        intent.selector = null
        // 移除调用方Intent中的URI授权标志
        if (SdkVersions.isAtLeastOreo()) {
            intent.removeFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            intent.removeFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            // Before Oreo, the four grant bits are cleared with a mask. Read 0x1, write 0x2,
            // persistable 0x40 and prefix 0x80 combine to 0xC3, so flags of 0x10000003 become
            // 0x10000000.
            intent.flags = intent.flags and (Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION or
                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION).inv()
        }
        return intent
    }

    /**
     * 从调用方Intent信息中解析出设备名称、应用名称、反包Intent
     */
    fun parseAcquireInfo(intent: Intent) {
        // Each failed check returns early and leaves AcquireStore untouched. Any throwable is
        // logged and swallowed, so an invalid caller simply ends up with no stored request.
        try {
            if (isCallerLegal(intent).not()) {
                // 调用方非法
                return
            }
            val backIntent: Intent = IntentUtils.getParcelable(intent, "param_acquire_intent") as Intent?
                ?: return
            val backPackageName: String = getBackPackageName(backIntent) ?: return
            if (isBackPackageLegal(backPackageName).not()) {
                // 反包PackageName非法
                return
            }
            var deviceTitle: String? = IntentUtils.getStringExtra(intent, "device_title")
            var appTitle: String? = IntentUtils.getStringExtra(intent, "app_title")

            // Missing titles become empty strings, so setAcquireInfo is never passed a null title.
            if (deviceTitle == null) {
                deviceTitle = ""
                Logger.e("AcquireHelper", "parseAcquireInfo deviceTitle NULL")
            }
            if (appTitle == null) {
                appTitle = ""
                Logger.e("AcquireHelper", "parseAcquireInfo appTitle NULL")
            }
            AcquireStore.setAcquireInfo(
                deviceTitle, appTitle, buildBackIntent(backIntent, backPackageName)
            )
        } catch (ex: Throwable) {
            Logger.e("AcquireHelper", "parseAcquireInfo ${ex.message}")
        }
    }

    /**
     * There is no range check, so any Int may be stored, but only 2 makes isAcquireGranted return
     * true.
     */
    fun setAcquireState(state: Int) {
        this.acquireState = state
    }
}
