package com.oplus.phoneclone.activity.main.fragment

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Patterns
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.google.zxing.client.android.CaptureActivity
import com.oplus.backuprestore.common.base.BaseStatusBarFragment
import com.oplus.backuprestore.common.utils.FollowHandCompat
import com.oplus.backuprestore.compat.app.appencrypt.AppEncryptCompat
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.compat.utils.FollowHandUtils
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.utils.CloudBackupUtil
import com.oplus.foundation.utils.DialogUtils
import com.oplus.foundation.utils.PrivacyStatementHelper
import com.oplus.foundation.utils.RuntimePermissionAlert
import com.oplus.melsaren.MelsaRenIncompatibleTipsActivity
import com.oplus.melsaren.activity.main.fragment.MelsaRenMainFragment
import com.oplus.phoneclone.activity.main.viewmodel.MelsaRenViewModel
import com.oplus.phoneclone.activity.oldphone.MelsaRenSendUIActivity
import com.oplus.phoneclone.activity.setting.MainSettingActivity
import com.oplus.melsaren.connect.WifiAp
import com.oplus.melsaren.file.scan.FileScannerManager
import com.oplus.third.activity.main.fragment.ThirdFragment
import com.realme.backuprestore.R
import app.backup.util.StatisticsHelper
import app.util.CloneCacheUtils
import app.util.MelsaRenReceiveBreakRestoreUtils
import app.backup.util2.VersionUtils
import app.melsaren.VersionCodeInfo
import app.extensions.isFinishingOrDestroyed
import app.extensions.isPermissionDenied
import app.dialog2.AlertDialogFactory
import app.log.Logger
import app.log.SdkVersions
import app.remaintime.RemainTimeManager
import work.AppKeepAliveManager
import app.dialog.DialogProvider

/**
 * 主界面基类
 * @see MelsaRenMainFragment
 * @see ThirdFragment
 */
abstract class BaseMainFragment<BD : ViewDataBinding> : BaseStatusBarFragment<BD>(), DialogProvider {
    companion object {
        private const val TAG = "BaseMainFragment"

        @JvmStatic
        fun createFragment(): Fragment =
            if (DeviceUtilCompat.instance.isTabletLayoutAllowed()) ThirdFragment() else MelsaRenMainFragment()
    }

    private val mDialogManager: AlertDialogFactory = AlertDialogFactory
    val melsaRenViewModel: MelsaRenViewModel by activityViewModels()
    private lateinit var mLauncher: ActivityResultLauncher<Intent>

    private val requiredPermissions: Array<String>
        get() {
            val runtimePermissionList = ArrayList<String>().apply {
                addAll(ConstantCompat.getInstance().getRequiredPermissions())
                add(Manifest.permission.CAMERA)
                // This equality test adds the permission on API 29 only, not on later releases.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    add(Manifest.permission.ACCESS_MEDIA_LOCATION)
                }
                if (!SdkVersions.isAtLeastR()) {
                    add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                if (RuntimePermissionAlert.checkGetInstalledAppsPermission(requireContext())) {
                    add("com.android.permission.GET_INSTALLED_APPS")
                }
                if (SdkVersions.isAtLeastTiramisu()) {
                    add(Manifest.permission.POST_NOTIFICATIONS)
                }
                // Phones request fine location up front. Tablets leave it out here, and
                // requestOldPhoneRuntimePermission asks for it separately with its own dialog
                // afterwards.
                if (!DeviceUtilCompat.instance.isTabletLayoutAllowed()) {
                    add(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }.filter {
                requireContext().isPermissionDenied(it)
            }
            return runtimePermissionList.toTypedArray()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The launcher is registered in onCreate because result callbacks must be registered
        // before the fragment is started. launchQrScanner relies on this lateinit being set.
        mLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            StatisticsHelper.recordEvent(activity, "change_scan_success_3.0")
            Logger.i(TAG, "registerForActivityResult activityResult")
            val data = activityResult.data
            // A cancelled scan usually returns no data intent, so nothing further happens.
            if (data == null) {
                Logger.w(TAG, "onActivityResult : data = null, return")
                return@registerForActivityResult
            }
            onQrCodeScanned(data)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.setting) {
            // Failures in starting settings or recording the event are caught and logged. The item
            // is still reported as handled.
            try {
                val intent = Intent(activity, MainSettingActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                if (FollowHandUtils.isContainFollowHandClass()) {
                    startActivity(intent, FollowHandCompat.instance.bundle)
                } else {
                    startActivity(intent)
                }

                val mapEventValues: MutableMap<String, String> = HashMap()
                mapEventValues["intent_from"] = "1"
                StatisticsHelper.recordEventWithParams(
                    context,
                    "phone_clone_enter_common_setting_page", mapEventValues
                )
            } catch (e: Exception) {
                Logger.e(TAG, "e:" + e.message)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * 5. 新旧手机交互页面刷新
     */
    //region==========新旧手机交互页面刷新===========
    protected open fun onPermissionNotGranted() {}

    private fun checkNewPhonePermissions(permissionGrantedCallBack: (() -> Unit)?) {
        // GET_INSTALLED_APPS权限
        val runtimePermissionList = ArrayList<String>().apply {
            if (RuntimePermissionAlert.checkGetInstalledAppsPermission(BackupRestoreApplication.getAppContext())) {
                add("com.android.permission.GET_INSTALLED_APPS")
            }
            if (SdkVersions.isAtLeastTiramisu()) {
                add(Manifest.permission.POST_NOTIFICATIONS)
            }
            addAll(ConstantCompat.getInstance().getRequiredPermissions())
        }.toTypedArray()

        Logger.i(TAG, "checkNewPhoneNeedPermission :$runtimePermissionList")
        RuntimePermissionAlert.getInstance(requireActivity(), 1)
            .checkAndRequestPermissions(
                runtimePermissionList,
                quitOnDeny = false,
                permissionGrantedCallBack = {
                    permissionGrantedCallBack?.invoke()
                }
            )
    }

    private fun checkNewPhoneNextStep() {
        // 1. 检查是否可以接力
        val intent = MelsaRenReceiveBreakRestoreUtils.buildContinueRestoreIntent(requireContext())
        // A null intent means there is no interrupted restore to continue. The checks below then
        // run in order, and the first one that shows a dialog ends the flow.
        if (intent == null) {
            // 1.1 检查 com.oplus.appplatform 是否可用
            if (PackageManagerCompat.instance.isAppDisabled("com.oplus.appplatform")) {
                RuntimePermissionAlert.getInstance(requireActivity(), 1).
                    showEnabledAppDialog("com.oplus.appplatform",
                        getString(R.string.app_platform_title))
                return
            }
            // 1.2 弹出低电量提示
            if (CloneCacheUtils.canRunNoMediaJob(requireContext())) {
                DialogUtils.showDialog(this, this, 2051)
                return
            }
            // 1.3 不满足接力恢复的条件
            if (isVisible && !requireActivity().isFinishingOrDestroyed) {
                onPermissionNotGranted()
            }
            VersionUtils.setPairedVersion(null)
            RemainTimeManager.reset()
        } else {
            // 2. 满足接力恢复的条件
            DialogUtils.showDialog(this, this, 2033,
                { dialog, _ ->
                    // 2.1 根据冲突类型调用 CloudBackupUtil.pause
                    when (CloudBackupUtil.getConflictType()) {
                        2 -> CloudBackupUtil.pause(0)
                        4 -> CloudBackupUtil.pause(1)
                        else -> CloudBackupUtil.pause(-1)
                    }
                    // 2.2 进入接力恢复页面
                    Logger.d(TAG, "onNewPhoneSelected, startActivity: $intent")
                    startActivity(intent)
                    // 2.3 清除接力恢复数据
                    MelsaRenReceiveBreakRestoreUtils.clearRestoreData(requireContext())
                    dialog.dismiss()
                },
                { dialog, _ ->
                    MelsaRenReceiveBreakRestoreUtils.clearRestoreData(requireContext())
                    dialog.dismiss()
                    Logger.d(TAG, "onNewPhoneSelected, selectPhoneEvent: true")
                    // postValue delivers the value on the main thread later, so observers see it
                    // after this dialog has been dismissed.
                    melsaRenViewModel.booleanEvent.postValue(true)
                }
            )
        }
    }
    //endregion


    /**
     * 3. 新旧手机交互页面相关函数
     */
    //region==========新旧手机交互页面相关函数==========
    fun launchQrScanner() {
        FileScannerManager.instance.scan()
        VersionUtils.setPairedMode()
        StatisticsHelper.recordEvent(activity, "change_over_click_old_phone")
        // The scanner is launched before the transition is overridden. overridePendingTransition
        // affects only the activity start that has just been requested.
        mLauncher.launch(Intent(activity, CaptureActivity::class.java))
        requireActivity().overridePendingTransition(
            R.anim.activity_open_slide_enter,
            R.anim.activity_open_slide_exit
        )
        // Any existing Wi-Fi hotspot is torn down when this side starts scanning.
        WifiAp.getInstance().destroy()
        if (!DeviceUtilCompat.instance.isTabletLayoutAllowed()) {
            AppEncryptCompat.instance.initialize(requireContext().applicationContext)
        }
    }

    /**
     * Subclasses may override this, but launching the QR scanner happens only through this default
     * body.
     */
    protected open fun onAllCheckPass() {
        Logger.i(TAG, "onAllCheckPass")
        launchQrScanner()
    }

    // 新建-打开新手机
    fun onNewPhoneSelected() {
        StatisticsHelper.trackEvent(requireContext(), "change_over_click_new_phone")
        // When the permission statement still needs checking, permissions are not requested here
        // and the next step runs directly. Otherwise the next step runs only from the grant
        // callback.
        if (RuntimePermissionAlert.needCheckPermissionStatement()) {
            checkNewPhoneNextStep()
        } else {
            checkNewPhonePermissions { checkNewPhoneNextStep() }
        }
    }


    // 选择旧手机
    fun onOldPhoneSelected() {
        Logger.i(TAG, "onOldPhoneSelected")
        if (isVisible) {
            if (CloneCacheUtils.canRunNoMediaJob(requireContext())) {
                Logger.i(TAG, "onOldPhoneSelected, showDialog DLG_LOW_BATTERY")
                DialogUtils.showDialog(this, this, 2051)
                return
            } else {
                val alert = RuntimePermissionAlert.getInstance(
                    requireActivity(),
                    1
                )
                val isAllowToGetUsageStats = alert.isUsageStatsGranted()
                Logger.i(TAG, "onOldPhoneSelected, isAllowToGetUsageStats: $isAllowToGetUsageStats")

                if (!isAllowToGetUsageStats) {
                    // openOldPhone runs only if usage access is actually granted when the request
                    // returns. A denial simply ends the flow.
                    alert.requestPackageUsageStats {
                        if (alert.isUsageStatsGranted()) {
                            openOldPhone()
                        }
                    }
                } else {
                    openOldPhone()
                }
            }
        }

        // 选择了旧手机，重置连接版本的信息
        VersionUtils.setPairedVersion(null)
    }

    //endregion

    /**
     * 4. 新旧手机交互页-操作结果处理
     */
    //region==========新旧手机交互页-操作结果处理==========
    private fun onQrCodeScanned(data: Intent) {
        var content: String? = null
        try {
            content = data.getStringExtra("SCAN_RESULT")
        } catch (e: Exception) {
            Logger.warn(TAG, "onQRSuccess : exception = ${e.message}")
        }

        // Both a missing and an empty scan result end here. Nothing is parsed, no dialog is shown,
        // and only a warning is logged.
        if (content == null || content.isEmpty()) {
            Logger.warn(TAG, "onQRSuccess : content = null,return")
            return
        }
        Logger.i(TAG, "onQRSuccess content", content)

        val versionCodeInfo = VersionCodeInfo()
        // A non-null version means the content parsed as a pairing code. A null version sends the
        // content on to the URL check or the unrecognized-code dialog below.
        val version = versionCodeInfo.parse(content).version

        if (version != null) {
            val transferVersion = version.transferVersion
            Logger.i(TAG, "scan paired transferVersion = $transferVersion")
            // The paired version is stored before the local version is initialized and compared.
            // comparePairedVersion and isPairedSupportFusion read this stored value, so moving
            // this line later would make them compare against a stale or null pairing.
            VersionUtils.setPairedVersion(version)
            // 如果此时还没有设置本机传输版本，则在此前设置下！
            if (VersionUtils.getLocalVersion() == null) {
                VersionUtils.initVersion(requireContext().applicationContext)
            }
            Logger.i(TAG, "checkTransferVersion", VersionUtils.comparePairedVersion().toString())
            // The fusion check comes before the transfer-version threshold. A peer that fails both
            // checks gets the incompatible-tips screen, not the version dialog.
            if (!VersionUtils.isPairedSupportFusion()) {
                requireContext().startActivity(
                    Intent().putExtra(
                        "key_is_as_new_device",
                        false
                    )
                        .setClass(
                            requireContext(),
                            MelsaRenIncompatibleTipsActivity::class.java
                        )
                )
                return
            }
            // 对方传输版本低于1012时提示
            if (transferVersion < 1012) {
                DialogUtils.showDialog(this, this, 2032)
                return
            }
            startConnectingActivity(versionCodeInfo)
        } else {
            // 判断识别条形码为网址
            if (Patterns.WEB_URL.matcher(content).matches()) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(content)
                    startActivity(intent)
                } catch (e: Exception) {
                    Logger.w(
                        "ACTIVITY_EXTS",
                        "startActivity action: " + Intent.ACTION_VIEW + ", error: " + e.message
                    )
                }
            } else {
                DialogUtils.showDialog(this, this, 2031)
                StatisticsHelper.recordEvent(context, "change_over_unrecognized_qrcode")
            }
        }
    }

    private fun startConnectingActivity(versionCodeInfo: VersionCodeInfo) {
        Logger.warn(TAG, "startConnectingActivity")
        val appKeepAliveManager = AppKeepAliveManager
        // The UUID is saved before the keep-alive work starts, so that work can read it.
        appKeepAliveManager.saveUuid()
        appKeepAliveManager.startKeepWork()
        val startIntent = Intent(requireContext(), MelsaRenSendUIActivity::class.java)
        val bundle = Bundle()
        bundle.putString(
            "apName",
            versionCodeInfo.summary
        )
        bundle.putString(
            "apKey",
            versionCodeInfo.detail
        )
        // summary, detail and isEnabled come from the parsed QR content. They are passed as the AP
        // name, the AP key and the 5G flag.
        bundle.putBoolean("support_5g", versionCodeInfo.isEnabled)
        startIntent.putExtras(bundle)
        // NEW_TASK starts the send screen in its own task rather than stacking it on this one.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(startIntent)
    }
    //endregion

    fun openOldPhone() {
        Logger.i(TAG, "openOldPhone click")
        // 检查 com.oplus.appplatform 是否可用
        if (PackageManagerCompat.instance.isAppDisabled("com.oplus.appplatform")) {
            RuntimePermissionAlert.getInstance(requireActivity(), 1)
                .showEnabledAppDialog(
                    "com.oplus.appplatform",
                    getString(R.string.app_platform_title)
                )
            return
        }
        // The getter rebuilds and refilters the list on every access. It is read once here so the
        // size that is logged, the emptiness check and the requested array all agree.
        val permissionArray = requiredPermissions
        Logger.i(TAG, "openOldPhone permissionArray.size=${permissionArray.size}")
        if (RuntimePermissionAlert.isNeedShowPermissionStatement2(101)
            && permissionArray.isNotEmpty()) {
            PrivacyStatementHelper.showPermissionStatement(
                requireActivity(),
                101
            ) { actWeakRef ->
                if (actWeakRef.get() != null) {
                    requestOldPhoneRuntimePermission(permissionArray)
                }
            }
        } else {
            requestOldPhoneRuntimePermission(permissionArray)
        }
    }

    private fun requestOldPhoneRuntimePermission(permissionArray: Array<String>) {
        RuntimePermissionAlert
            .getInstance(requireActivity(), 1)
            .checkAndRequestPermissions(permissionArray, quitOnDeny = false) {
                // LOCATION_MODE_OFF is the default, so a missing setting is treated as location
                // being off.
                val locationMode = Settings.Secure.getInt(
                    requireActivity().contentResolver,
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF
                )
                Logger.i(TAG, "checkSelfPermission locationMode $locationMode")
                // On Pie and later, with location mode off, the flow stops at the settings dialog.
                // onAllCheckPass is not called, so the user must select the old phone again after
                // turning location on.
                if (SdkVersions.isAtLeastPie() && locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                    DialogUtils.showDialog(this, this, 2044, { _, _ ->
                        try {
                            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        } catch (e: Exception) {
                            Logger.w(
                                "ACTIVITY_EXTS",
                                "startActivity action: " + Settings.ACTION_LOCATION_SOURCE_SETTINGS + ", error: " + e.message
                            )
                        }
                    })
                } else if (DeviceUtilCompat.instance.isTabletLayoutAllowed() &&
                    requireActivity().isPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
                ) {
                    // 平板 且 未开启Manifest.permission.ACCESS_FINE_LOCATION权限 提示用户打开
                    DialogUtils.showDialog(this, this, 2068, { _, _ ->
                        RuntimePermissionAlert.getInstance(requireActivity(), 1).checkAndRequestPermissions(
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            quitOnDeny = false
                        ) {
                            Logger.i(TAG, "checkSelfPermission ACCESS_FINE_LOCATION granted")
                            onAllCheckPass()
                        }
                    })
                } else {
                    onAllCheckPass()
                }
            }
    }

    override fun getShowAppBarLayout(): Boolean {
        return true
    }

    override fun isTransparentToolbar(): Boolean {
        return true
    }

    override fun isHomeAsUpEnabled(): Boolean {
        return false
    }

    /**
     * Only tv_main_tips is offset by the app bar height.
     */
    override fun getMarginTopViewResIdArrayRelativeToAppBarHeight(): IntArray {
        val arrays = IntArray(1)
        arrays[0] = R.id.tv_main_tips
        return arrays
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The toolbar menu is cleared first so that repeated calls do not inflate duplicate
        // setting items. The passed menu is not used.
        getToolbar()?.menu?.clear()
        getToolbar()?.inflateMenu(R.menu.menu_setting)
    }

    override fun createDialog(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        cancelCallback: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? {
        return mDialogManager.createDialog(
            activity,
            dialogID,
            positiveCallback,
            negativeCallback,
            cancelCallback,
            *args
        )
    }

    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? {
        return mDialogManager.createFollowHandDialogBuilder(
            activity,
            dialogID,
            positiveCallback,
            negativeCallback,
            anchorView,
            *args
        )
    }
}
