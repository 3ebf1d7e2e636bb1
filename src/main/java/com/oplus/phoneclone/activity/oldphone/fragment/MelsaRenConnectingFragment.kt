/*
 * Runs the old phone's connecting screen: it joins the new phone's hotspot, shows progress or
 * failure, and moves on to data preparation once the connection succeeds. initViews registers the
 * scanner launcher, starts collecting the connect-state flow and, on first creation only, calls
 * connect with the launch Intent's extras. Each state from the view model goes either to
 * onConnectSuccess or to showConnectFailView. The flags mUserCanceled and mPrepareDataStarted keep
 * a cancel and a success from both taking effect. Rescanning goes through CaptureActivity and
 * doReConnectResult, which calls connect again.
 */
package com.oplus.phoneclone.activity.oldphone.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.backup.util.StatisticsHelper
import app.backup.util2.VersionUtils
import app.dialog3.DialogFactory
import app.extensions.setTextResource
import app.log.Logger
import app.melsaren.VersionCodeInfo
import com.coui.appcompat.contextutil.COUIContextUtil
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.google.zxing.client.android.CaptureActivity
import com.oplus.backuprestore.compat.broadcast.BroadcastCompat
import com.oplus.backuprestore.compat.status.StatusManagerCompat
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.utils.CloudBackupUtil
import com.oplus.foundation.utils.DialogUtils
import com.oplus.melsaren.MelsaRenMainActivity
import com.oplus.phoneclone.activity.base.AbstractPhoneCloneUIActivity
import com.oplus.phoneclone.activity.base.PhoneCloneBaseConnectFragment
import com.oplus.melsaren.activity.oldphone.viewmodel.MelsaRenConnectingViewModel
import com.oplus.melsaren.activity.oldphone.viewmodel.MelsaRenSendUIViewModel
import com.oplus.melsaren.utils.StatisticsUtils
import com.realme.backuprestore.R
import connect.HotspotInfo
import connect2.ConnectManager
import kotlinx.coroutines.launch

class MelsaRenConnectingFragment : PhoneCloneBaseConnectFragment() {
    /**
     * Assigned in initViews, so onRescanClick must not run before initViews; each scan result is
     * routed to onScanResult.
     */
    private lateinit var mLauncher: ActivityResultLauncher<Intent>
    /**
     * DialogFactory object that both createDialog and createFollowHandDialogBuilder forward to
     * unchanged.
     */
    private val mInitialState: DialogFactory = DialogFactory
    /**
     * Set only by doStop; onConnectSuccess checks it so that a success arriving after the user
     * cancelled does not navigate forward.
     */
    private var mUserCanceled:Boolean = false
    /**
     * Set only by onConnectSuccess; after that, doStop returns early, so confirming the stop
     * dialog late cannot destroy the connection.
     */
    private var mPrepareDataStarted:Boolean = false
    /**
     * Scoped to this fragment; its connectStateFlow drives intDataObserve and onBackPress.
     */
    private val mConnectingViewModel by viewModels<MelsaRenConnectingViewModel>()
    /**
     * Scoped to the host activity, so other fragments of that activity see the timing and
     * navigation events written here.
     */
    private val mSendViewModel by activityViewModels<MelsaRenSendUIViewModel>()
    /**
     * Set by connect and read by onConnectSuccess; for example, a start at 1000 and a success at
     * 4500 store "3500".
     */
    private var mConnectStartTime:Long = 0

    companion object {
        private const val TAG = "MelsaRenConnectingFragment"
    }


    /**
     * Opens the QR scanner through mLauncher; the scanned text comes back through onScanResult
     * into doReConnectResult.
     */
    @Suppress("DEPRECATION")
    private fun onRescanClick(view: View) {
        mLauncher.launch(Intent(requireContext(), CaptureActivity::class.java))
        requireActivity().overridePendingTransition(
            R.anim.activity_open_slide_enter,
            R.anim.activity_open_slide_exit
        )
        StatisticsHelper.report(
            requireContext(),
            "phone_clone_old_click_rescan",
            null
        )
    }

    /**
     * Wired to connectButton. Unlike onBackPress, it always opens the stop dialog, anchored to the
     * clicked view.
     */
    private fun onBackButtonClick(view: View) {
        Logger.i(TAG, "back by button")
        headerView = view
        isFolded = false
        showStopConnectingDialog()
    }

    private fun onToolbarBackClick(view: View) {
        Logger.i(TAG, "back by toolbar back")
        onBackPress(false, view)
    }

    /**
     * The stop dialog is dismissed and shown again so it is rebuilt for the new configuration,
     * still anchored to headerView.
     */
    private fun recheckStopDialog() {
        //配置变化后，若停止连接的Dialog正在显示，则关闭并重新弹出
        if (DialogUtils.isDialogShowing(this, 2030)) {
            DialogUtils.dismissDialog(this, 2030)
            showStopConnectingDialog()
        }
    }

    /**
     * folded is true from the back gesture and false from the toolbar. headerView is only replaced
     * when one is passed, so a gesture keeps the previous anchor.
     */
    fun onBackPress(folded: Boolean, headerView: View? = null) {
        isFolded = folded
        if (headerView != null) {
            this.headerView = headerView
        }
        Logger.i(TAG, "onBackPress")
        // 连接失败状态(1)时直接返回主界面，否则弹出停止连接的Dialog
        when {
            (getConnectingViewModel().connectStateFlow.value == 1)
                ->returnToMainActivity()
            else -> showStopConnectingDialog()
        }
    }

    /**
     * A null bundle only logs an error. Only the "apName" and "apKey" extras are read here.
     */
    fun connect(bundle: Bundle?) {
        if (bundle != null) {
            Logger.i(TAG, "connect")
            showConnectingView()
            val hotspotInfo = HotspotInfo(bundle.getString("apName"), bundle.getString("apKey"))
            getConnectingViewModel().connectToWifi(hotspotInfo)
            // The start time is taken after the Wi-Fi request, and onConnectSuccess measures from
            // it.
            mConnectStartTime = System.currentTimeMillis()
            StatusManagerCompat.getInstance()
                .setChangeoverStatus(
                    "3"
                )

        } else {
            Logger.e(TAG, "connect bundle = null")
        }
    }


    /**
     * Missing result data does nothing. Any exception from parsing or from the steps after it is
     * logged and swallowed, leaving the screen as it was.
     */
    fun doReConnectResult(result: ActivityResult) {
        result.data?.let {
            try {
                val content = it.getStringExtra("SCAN_RESULT")
                Logger.d(TAG, "doReConnectResult content $content")
                val versionCodeInfo = VersionCodeInfo()
                versionCodeInfo.parse(content)
                val version = versionCodeInfo.version
                if (version != null) {
                    VersionUtils.setPairedVersion(version)
                    // The local version is initialised only when none has been set yet.
                    if (VersionUtils.getLocalVersion() == null){
                        VersionUtils.initVersion(requireActivity().applicationContext)
                    }
                    var transferVersion:Int = version.transferVersion
                    Logger.v(TAG, "checkTransferVersion:${VersionUtils.comparePairedVersion()}")
                    // For example, a transferVersion of 1011 shows dialog 2032 and stops there,
                    // while 1012 goes on to connect.
                    if(transferVersion < 1012){
                        DialogUtils.showDialog(
                            this, this, 2032
                        )
                    } else{
                        // Uses the same keys that connect reads, so the scanned hotspot follows
                        // the same path as the launch Intent.
                        val bundle = Bundle().also { bundle ->
                            bundle.putString("apName", versionCodeInfo.summary)
                            bundle.putString("apKey", versionCodeInfo.detail)
                            bundle.putBoolean("support_5g", versionCodeInfo.isEnabled)
                        }
                        showConnectingView()
                        connect(bundle)
                        // Restarts the connecting animation after the failure animation that
                        // showConnectFailView played.
                        playConnectAnimation(1, true)
                    }

                } else {
                    DialogUtils.showDialog(
                        this, this, 2031
                    )
                }
            } catch (e: Exception) {
                Logger.v(TAG, "doReConnectResult : content = null,return. ")
            }
        }
    }

    /**
     * Positive action of the stop dialog; it is ignored once data preparation has started.
     */
    @Suppress("CheckResult")
    fun doStop() {
        if (mPrepareDataStarted) {
            Logger.w(TAG, "PrepareDataActivity has started, needn't execute dialog click action.")
            return
        }
        mUserCanceled = true
        Logger.i(TAG, "doStop")
        // The main screen is started first, then the connection manager is torn down.
        returnToMainActivity()
        ConnectManager.getInstance()
            .destroy()
    }

    /**
     * Collects for the fragment's lifecycleScope. The value 0 leads to onConnectSuccess and 1 to
     * the failure view; any other value is only logged.
     */
    private fun intDataObserve() {
        val model = getConnectingViewModel()
        lifecycleScope.launch {
            // 0: 连接成功, 1: 连接失败
            model.connectStateFlow.collect {
                Logger.i(TAG, "intDataObserve connectState:$it")
                if (it == 0) {
                    onConnectSuccess()
                } else if (it == 1) {
                    showConnectFailView()
                }

            }
        }
    }

    /**
     * Records the time cost, closes any open stop dialog, relaunches the host activity with
     * LAUNCH_SELF_KEY and emits the navigation event to the data-preparation fragment.
     */
    private fun onConnectSuccess() {
        // 如果用户已经取消连接，则直接返回，不跳转到'Prepare Data Page'
        if (mUserCanceled) {
            Logger.w(TAG, "onConnectSuccess, but user has canceled. so return.")
            return
        }

        // The elapsed milliseconds are stored as a string in the shared send view model.
        getSendViewModel().savedSelectedData = (System.currentTimeMillis() - mConnectStartTime).toString()
        Logger.i(TAG, "onConnectSuccess connectTimeCost  "+getSendViewModel().savedSelectedData+" ms")
        mPrepareDataStarted = true
        // Closes the stop dialog so it cannot be confirmed after success; doStop would also return
        // early because of the flag set above.
        DialogUtils.dismissDialog(this, 2030)

        startActivity(requireActivity().intent.putExtra(AbstractPhoneCloneUIActivity.LAUNCH_SELF_KEY, true))
        lifecycleScope.launch {
            getSendViewModel().eventFlow.emit(R.id.action_connectingFragment_to_prepareDataFragment)
        }
        // The safe cast skips finishMelsaRenActivity if the global context is not a
        // BackupRestoreApplication.
        val application = BackupRestoreApplication.getGlobalContext() as? BackupRestoreApplication
        application?.finishMelsaRenActivity()
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing MelsaRenMainActivity;
     * the current activity is then finished.
     */
    private fun returnToMainActivity() {
        startActivity(Intent(requireContext(),MelsaRenMainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        requireActivity().finish()

    }

    /**
     * Commits the statistics, sets the changeover status back to "0" and switches the layout:
     * connectButton is hidden, and the exit/retry layout holding the exit and rescan buttons is
     * shown.
     */
    private fun showConnectFailView() {

        Logger.i(TAG, "showConnectFailView")
        // 埋点
        StatisticsUtils.addOp(StatisticsUtils.OpFlow(391).setIsKeyOp(true))
        StatisticsUtils.saveKey(BackupRestoreApplication.getGlobalContext())
        StatisticsUtils.stopAndCommit(BackupRestoreApplication.getGlobalContext())
        StatusManagerCompat.getInstance().setChangeoverStatus("0")
        //修改connectTitle header
        binding.connectingTitle.setTextResource(R.string.phone_clone_connect_failed_title)
        binding.connectingTips.setTextResource(R.string.connect_timeout)
        //播放连接失败动画
        playConnectAnimation(3, false)
        binding.connectButton.visibility=View.GONE
        binding.exitRetryLayout.visibility= View.VISIBLE

    }
    /**
     * 显示连接中页面
     */
    private fun showConnectingView() {

        Logger.v(TAG, "showConnectingView")
        binding.connectingTitle.setTextResource(R.string.phone_clone_connecting_title)
        binding.connectingTips.setTextResource(R.string.connection_building)
        binding.connectButton.visibility=View.VISIBLE
        binding.exitRetryLayout.visibility=View.GONE
        toolbar?.menu?.clear()
    }

    /**
     * Dialog 2030, whose positive button runs doStop; it is anchored to the last stored
     * headerView.
     */
    private fun showStopConnectingDialog() {
        DialogUtils.showDialog(
            this, this, 2030,
            { _, _ -> doStop() }, anchorView = headerView
        )
    }


    override fun initViews(savedInstanceState: Bundle?) {
        Logger.i(TAG, "initView:$savedInstanceState")
        CloudBackupUtil.disconnectIfConflict()
        CloudBackupUtil.sendPauseBroadcast(true)
        // The screen stays on while the connection is being built.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        BroadcastCompat.getInstance().sendProcessorStartBroadcast()

        super.initViews(savedInstanceState)

        binding.exitConnectButton.setOnClickListener { onExitClick(it) }
        binding.reconnectButton.setOnClickListener { onRescanClick(it) }
        binding.connectButton.setOnClickListener { onBackButtonClick(it) }
        toolbar?.setNavigationOnClickListener { onToolbarBackClick(it) }

        // Registered inside initViews; Activity Result registrations must happen before the
        // fragment reaches STARTED.
        mLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { scanResult ->
                onScanResult(scanResult)
            }

        intDataObserve()
        // 仅在首次创建时根据启动Intent发起连接
        requireActivity().intent?.takeIf { savedInstanceState == null }?.let {
            connect(it.extras)
        }


    }

    override fun getBackPressCallback(): OnBackPressedCallback = backPressCallback

    /**
     * One lazy instance. The JvmName keeps this property's generated getter from clashing with
     * getBackPressCallback.
     */
    @get:JvmName("backPressCallbackValue")
    private val backPressCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Logger.i(TAG, "back by gesture")
                onBackPress(true)
            }

        }
    }


    /**
     * The recheck is posted to the decor view so it runs after the configuration pass. Dialogs
     * 2032 and 2031 are closed and not shown again.
     */
    override fun dispatchConfigurationChange(newConfig: Configuration) {
        super.dispatchConfigurationChange(newConfig)
        activity?.window?.decorView?.post {
            recheckStopDialog()
        }
        intArrayOf(2032, 2031).forEach { DialogUtils.dismissDialog(this, it) }
    }
    /**
     * Reapplies the title colour from the theme attribute and refreshes both buttons, so they
     * follow a night-mode switch.
     */
    override fun applyStatusBar() {
        super.applyStatusBar()
        Logger.i(TAG, "switchNightOperation")
        binding.connectingTitle.setTextColor(
            COUIContextUtil.getAttrColor(
                requireContext(),
                com.oplus.sauaar.R.attr.couiColorPrimaryNeutral
            )
        )
        binding.connectButton.refresh()
        binding.exitConnectButton.refresh()

    }

    /**
     * finishAffinity closes this activity and the ones below it with the same affinity.
     */
    private fun onExitClick(view: View) {
        requireActivity().finishAffinity()
    }

    private fun onScanResult(scanResult: ActivityResult) {
        doReConnectResult(scanResult)
    }


    internal fun getConnectingViewModel(): MelsaRenConnectingViewModel {
        return  mConnectingViewModel
    }

    fun getSendViewModel(): MelsaRenSendUIViewModel {
        return  mSendViewModel
    }



    /**
     * Hands dialog creation for each ID, such as 2030, 2031 and 2032, to DialogFactory without
     * change.
     */
    override fun createDialog(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        cancelCallback: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? {
        return mInitialState.createDialog(
            activity,
            dialogID,
            positiveCallback,
            negativeCallback,
            cancelCallback,
            *args
        )
    }

    /**
     * Builds anchored dialogs, such as the stop dialog with its anchorView, through the same
     * factory.
     */
    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? {
        return mInitialState.createFollowHandDialogBuilder(
            activity,
            dialogID,
            positiveCallback,
            negativeCallback,
            anchorView,
            *args
        )
    }
}
