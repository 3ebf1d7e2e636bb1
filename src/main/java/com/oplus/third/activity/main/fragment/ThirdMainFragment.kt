/*
 * Main page with a start button that runs clickCheck through a chain of gates: overlay permission
 * on Q and later, all-files access on R and later, a smart WLAN tip shown once per process, and
 * then Wi-Fi being on. A failing gate shows a dialog that cannot be cancelled, and its positive
 * button opens a settings screen through mLauncher. When that screen returns, the result callback
 * runs clickCheck again, so the chain restarts from the first gate. When every gate passes, it
 * calls onOldPhoneSelected. When the base class reports that all checks passed, the entry type
 * decides whether the parent ThirdFragment switches to its check page.
 */
package com.oplus.third.activity.main.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.compat.net.wifi.WifiManagerCompat
import com.oplus.backuprestore.databinding.MelsaRenThirdFragmentBinding
import com.oplus.foundation.utils.Version
import com.oplus.phoneclone.activity.main.fragment.BaseMainFragment
import handler.SettingsManager
import app.log.Logger
import app.log.SdkVersions
import app.log.SystemBarStyler
import com.realme.backuprestore.R

class ThirdMainFragment : BaseMainFragment<MelsaRenThirdFragmentBinding>() {
    companion object {

        private const val TAG: String = "ThirdMainFragment"
        /**
         * Being in the companion, the flag is shared by all instances and lasts for the process,
         * so the tip appears at most once until the process restarts.
         */
        private var smartWlanDialogShown = false


    }

    /**
     * Set by ThirdFragment.initFragments; while it is null, onAllCheckPass's switch to the check
     * page does nothing.
     */
    private var thirdFragment: ThirdFragment? = null

    fun setThirdFragment(fragment: ThirdFragment?) {
        thirdFragment = fragment
    }

    /**
     * Assigned in onCreate; launchAction reads it outside its try block, so no dialog action may
     * run before onCreate.
     */
    private lateinit var mLauncher: ActivityResultLauncher<Intent>


    /**
     * Any entry type other than 1 switches to the check page instead of running the base class
     * behaviour.
     */
    override fun onAllCheckPass() {
        if (SettingsManager.getInstance().getEntryType() != 1) {
            // 入口类型不为1时直接显示三方数据查看页
            thirdFragment?.showCheckAppDataFragment()
        } else {
            super.onAllCheckPass()
        }
    }

    private fun checkOverlayPermission(): Boolean {
        // Below Q this gate counts as passed without checking.
        if (!SdkVersions.isAtLeastQ()) {
            return true
        }
        Logger.d(TAG, "checkCanDrawOverlaysPermission")
        // Without a context the gate reports success, so clickCheck goes on without a dialog.
        val context = context ?: return true
        if (!Settings.canDrawOverlays(context)) {
            COUIAlertDialogBuilder(context).run {
                setTitle(R.string.runtime_manager_overlay_permission_title)
                setMessage(R.string.runtime_manager_overlay_permission_message)
                setNegativeButton(R.string.bt_cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                setPositiveButton(R.string.oplus_runtime_warning_dialog_ok) { _, _ ->
                    launchAction("android.settings.action.MANAGE_OVERLAY_PERMISSION") {
                        setData(Uri.parse("package:" + context.packageName))
                    }
                }
                setCancelable(false)
                create().show()
            }
            // Returning false stops clickCheck; the chain resumes only through mLauncher's
            // callback after the settings screen returns.
            return false
        }
        return true
    }

    private fun checkAllFilesPermission(): Boolean {
        if (!SdkVersions.isAtLeastR()) {
            return true
        }
        Logger.d(TAG, "checkManagerFilePermission")
        val context = context ?: return true
        // Below R this gate counts as passed; from R on, it asks
        // Environment.isExternalStorageManager whether all-files access is granted.
        if (!Environment.isExternalStorageManager()) {
            COUIAlertDialogBuilder(context).run {
                setTitle(R.string.runtime_manager_all_files_permission_title)
                setMessage(R.string.runtime_manager_all_files_permission_message)
                setNegativeButton(R.string.bt_cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                setPositiveButton(R.string.oplus_runtime_warning_dialog_ok) { _, _ ->
                    launchAction("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION") {
                        setData(Uri.parse("package:" + context.packageName))
                    }
                }
                setCancelable(false)
                create().show()
            }
            return false
        }
        return true
    }

    /**
     * 通过mLauncher打开指定action的页面，失败时只记录日志
     */
    private inline fun launchAction(action: String, setup: Intent.() -> Unit = {}) {
        // If the launch throws, for example ActivityNotFoundException, the error is only logged;
        // no result comes back, so clickCheck is not run again.
        val launcher = mLauncher
        try {
            val intent = Intent(action)
            intent.setup()
            launcher.launch(intent)
        } catch (e: Exception) {
            Logger.w("ACTIVITY_EXTS", "startActivity action: $action, error: ${e.message}")
        }
    }


    override fun initViews(savedInstanceState: Bundle?) {
        binding.startButton.setOnClickListener { clickCheck() }
        binding.mainPageAnimView.playAnimation()
        observeCheckState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SystemBarStyler.shouldEnforceNavContrast()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result code is ignored: any return runs the whole chain again and shows the same
        // dialog if the permission is still missing.
        mLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            clickCheck()
        }
    }

    /**
     * 显示时播放动画，隐藏时停止正在播放的动画
     */
    override fun onHiddenChanged(hidden: Boolean) {
        // The parent's hide/show transactions call this, so the animation runs only while the page
        // is shown.
        super.onHiddenChanged(hidden)
        if (!hidden) {
            binding.mainPageAnimView.playAnimation()
        } else {
            val lottieAnim = binding.mainPageAnimView
            // Stops the animation only if isAnimating reports true.
            if (lottieAnim.isAnimating) {
                lottieAnim.cancelAnimation()
            }
        }
    }

    override fun getLayoutId(): Int =
        R.layout.phone_clone_third_fragment
    /**
     * app检查是否全部通过状态位
     */
    private fun observeCheckState() {
        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        melsaRenViewModel.getCheckPassEvent().observe(viewLifecycleOwner, ::onCheckStateChanged)
    }

    private fun onCheckStateChanged(passed: Boolean?) {
        // Only an explicit false reacts; true and null are ignored.
        if (passed == false) {
            onPermissionNotGranted()
        }
    }

    /**
     * 检查权限与WLAN等校验项
     */
    private fun clickCheck() {
        if (checkOverlayPermission() && checkAllFilesPermission()) {
            // The flag is set before the tip is shown, so the clickCheck from its OK button goes
            // to the else branch. A first click with permissions granted shows the tip, and OK
            // then moves on to the Wi-Fi check.
            if (!smartWlanDialogShown) {
                smartWlanDialogShown = true
                Logger.w(TAG, "clickCheck createAndShowSmartWLANDialog ")
                val res = Version.detectBrand()
                showSmartWlanDialog(res)
            } else {
                val wifiManagerCompat = WifiManagerCompat.getInstance()
                // The open-WLAN dialog is shown only on Q and later; below Q the flow goes
                // straight to onOldPhoneSelected even when Wi-Fi is off.
                if (!wifiManagerCompat.isWifiEnabled() && SdkVersions.isAtLeastQ()) {
                    showOpenWlanDialog()
                } else {
                    onOldPhoneSelected()
                }
            }
        }
    }



    private fun showOpenWlanDialog() {
        Logger.d(TAG, "createAndShowOpenWlanDialog")
        val context = context ?: return
        COUIAlertDialogBuilder(context).run {
            setTitle(R.string.open_wlan_tip)
            setNegativeButton(R.string.bt_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            setPositiveButton(R.string.dialog_setting_ok) { _, _ ->
                launchAction("android.settings.WIFI_SETTINGS")
            }
            setCancelable(false)
            create().show()
        }
    }

    private fun showSmartWlanDialog(brand: Version.Brand) {
        val tip: String

        // Each brand picks its own fragment, formatted into smart_wlan_tip or smart_wlan_tip_all;
        // only the CHRYSANTHEMUM_DAD and CHRYSANTHEMUM_SON text passes through handleRtlLayout.
        when (brand) {
            Version.Brand.CHRYSANTHEMUM_DAD, Version.Brand.CHRYSANTHEMUM_SON -> {
                val brandTip = getString(R.string.smart_wlan_tip_h)
                tip = getString(R.string.smart_wlan_tip_all, handleRtlLayout(brandTip))
            }

            Version.Brand.MI -> {
                tip = getString(R.string.smart_wlan_tip_all, getString(R.string.smart_wlan_tip_m_all))
            }

            Version.Brand.OPLUS_RED -> {
                tip = getString(R.string.smart_wlan_tip, getString(R.string.smart_wlan_tip_op))
            }

            Version.Brand.BLUE_V -> {
                tip = getString(R.string.smart_wlan_tip_all, getString(R.string.smart_wlan_tip_ov_all))
            }

            Version.Brand.THREE_STAR -> {
                tip = getString(R.string.smart_wlan_tip, getString(R.string.smart_wlan_tip_sm))
            }
            else -> {
                tip = getString(R.string.i_love_freedom)
            }
        }

        // With an empty tip no dialog is shown, but the flag is already set, so the next click
        // goes to the Wi-Fi check.
        if (TextUtils.isEmpty(tip)) return

        val activity = activity ?: return
        COUIAlertDialogBuilder(activity).run {
            setTitle(tip)
            // OK runs clickCheck again before dismissing, which continues the chain past the tip.
            setPositiveButton(R.string.btn_ok) { dialog, _ ->
                clickCheck()
                dialog.dismiss()
            }
            setCancelable(false)
            create().show()
        }
    }
    /**
     * In an RTL layout a trailing '+' moves to the front: "abc+" becomes "+abc". A lone "+", which
     * has length 1, and any LTR text come back unchanged.
     */
    fun handleRtlLayout(display: String): String {
        // 获取当前区域配置
        val configuration = resources.configuration
        return if (display.length > 1 && configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL && display[display.length - 1] == '+') {
            // 从右到左布局时，将末尾的'+'放在最前面
            "+" + display.substring(0, display.length - 1)
        } else {
            // 其他情况原样显示
            display
        }
    }
}
