/*
 * Drives the new-phone waiting screen while the old phone connects: it shows connecting text,
 * starts a timeout coroutine and a text-change coroutine, and listens to hotspot callbacks and
 * four flows on the activity-scoped view model. Commands from the selected-data flow can re-check
 * the paired version, install an app filter, open a verify-code screen, or, once the selected data
 * arrives, navigate to the receive-progress screen. Hotspot callbacks, connection state 3 and
 * verify result 2 all lead to handleClientDisconnect, which cancels the pending jobs and shows the
 * failure state. Setup happens in initViews and is undone in onDestroyView, so the hotspot
 * callback and prepare-data filter last only as long as the view.
 */
package com.oplus.phoneclone.activity.newphone.fragment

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
import androidx.annotation.UiThread
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.oplus.backuprestore.common.dialog.DialogManager
import com.coui.appcompat.contextutil.COUIContextUtil
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.compat.broadcast.BroadcastCompat
import com.oplus.backuprestore.compat.ui.UICompat
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.foundation.utils.CloudBackupUtil
import com.oplus.foundation.utils.DialogUtils
import com.oplus.mtp.MTPManager
import com.oplus.melsaren.MelsaRenIncompatibleTipsActivity
import com.oplus.melsaren.MelsaRenMainActivity
import com.oplus.phoneclone.activity.base.AbstractPhoneCloneUIActivity
import com.oplus.phoneclone.activity.base.PhoneCloneBaseConnectFragment
import com.oplus.melsaren.activity.newphone.MelsaRenVerifyCodeCheckActivity
import com.oplus.melsaren.activity.newphone.viewmodel.MelsaRenReceiveUIViewModel
import com.oplus.melsaren.connect.WifiAp
import com.oplus.melsaren.filter.PriorityInstallApkFilter
import com.oplus.melsaren.msg.MessageFactory
import com.oplus.melsaren.usb.MtpAntiConnectedPanel
import com.oplus.melsaren.utils.StatisticsUtils
import com.realme.backuprestore.R
import connect.ConnectStateAdapter
import app.dialog3.DialogFactory
import app.extensions.setTextResource
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.log.Logger
import app.melsaren.MelsaRenHelper
import app.settingitem.SettingItemsRestoreManager
import melsaren.statistics.NewPhoneStatisticsFilter
import app.transfer.protocol.FileServer
import app.backup.util.StatisticsHelper
import app.backup.util.StorageSizeUtils
import app.backup.util2.VersionUtils

class PrepareRestoreFragment : PhoneCloneBaseConnectFragment() {

    /**
     * Counts onResume calls on this instance; only calls after the first resend the local version
     * to the peer.
     */
    private var resumeCount = 0

    /**
     * Job for the 60-second connect timeout, cancelled once connection state 1 arrives or a
     * disconnect is handled.
     */
    private var checkJob: Job? = null
    /**
     * Job that shows the failure UI; it is replaced on each disconnect and cancelled by the
     * hotspot onPause callback or connection state 1.
     */
    private var clientDisconnectJob: Job? = null
    /**
     * Job that switches to the ready text after 1.5 seconds; connection state 1 does not cancel
     * it, only a disconnect does.
     */
    private var changeTextJob: Job? = null

    /**
     * Registered in initLauncher during initViews, so handleCommandMessage must not run for code
     * 1045 before initViews.
     */
    private lateinit var mLauncher: ActivityResultLauncher<Intent>

    /**
     * Both dialog factory overrides below delegate to this object unchanged.
     */
    private val stateListener = DialogFactory

    /**
     * Lazily built and handed to the base class through getBackPressCallback; gesture back marks
     * the dialog as folded.
     */
    private val mBackPressCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Logger.info("PrepareRestoreFragment", "back by gesture")
                handleBackPress(true)
            }
        }
    }

    /**
     * onStart and onResume both run the disconnect handling, while onPause only cancels a pending
     * failure job.
     */
    private val wifiApListener = object : ConnectStateAdapter() {
        override fun onStart() {
            Logger.info("PrepareRestoreFragment", "onApEnableFailed")
            handleClientDisconnect()
        }

        override fun onPause() {
            Logger.info("PrepareRestoreFragment", "onHotspotClientConnected")
            clientDisconnectJob?.cancel()
        }

        override fun onResume() {
            Logger.info("PrepareRestoreFragment", "onHotspotClientDisconnected")
            handleClientDisconnect()
        }
    }

    /**
     * Scoped to the activity, so the flags kept on prepareDataFilter (reminded, rollbackChecked)
     * survive when this fragment is recreated.
     */
    private val receiveViewModel: MelsaRenReceiveUIViewModel by activityViewModels()

    override fun getBackPressCallback(): OnBackPressedCallback {
        return mBackPressCallback
    }

    private fun getViewModel(): MelsaRenReceiveUIViewModel {
        return receiveViewModel
    }

    override fun createDialog(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((dialog: DialogInterface, which: Int) -> Unit)?,
        negativeCallback: ((dialog: DialogInterface, which: Int) -> Unit)?,
        cancelCallback: ((dialog: DialogInterface) -> Unit)?,
        vararg args: Any,
    ): Dialog? {
        return stateListener.createDialog(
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
        positiveCallback: ((dialog: DialogInterface, which: Int) -> Unit)?,
        negativeCallback: ((dialog: DialogInterface, which: Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any,
    ): COUIAlertDialogBuilder? {
        return stateListener.createFollowHandDialogBuilder(
            activity,
            dialogID,
            positiveCallback,
            negativeCallback,
            anchorView,
            *args
        )
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Sends the processor start broadcast before the base class builds the view and binding.
        BroadcastCompat.getInstance().sendProcessorStartBroadcast()
        super.initViews(savedInstanceState)
        Logger.info("PrepareRestoreFragment", "initView")
        CloudBackupUtil.sendPauseBroadcast(true)
        UICompat.getInstance().setIgnoreHotSpotAnimation(requireActivity())
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Paired with removeCallback in onDestroyView; without that removal the listener would
        // keep calling into a fragment whose view is gone.
        WifiAp.getInstance().addCallback(wifiApListener)
        binding.connectingTitle.setTextResource(R.string.phone_clone_connecting_title)
        binding.exitConnectButton.setOnClickListener(::onCancelClick)
        binding.reconnectButton.setOnClickListener(::onRetryClick)
        binding.connectButton.setOnClickListener(::onBackButtonClick)
        toolbar?.setNavigationOnClickListener(::onToolbarBackClick)
        // The statistics filter is removed and then added under its own name, so repeated
        // initViews calls leave exactly one instance in the chain rather than stacking duplicates.
        val processor = getViewModel().getPluginProcess()
        val filterChain = processor.filterChain
        if (filterChain != null) {
            Logger.info("PrepareRestoreFragment", "initView,  add filter")
            val statisticsFilter = NewPhoneStatisticsFilter(processor, null)
            val filterName = statisticsFilter.getFilterName()
            filterChain.remove(filterName)
            filterChain.add(filterName, statisticsFilter)
        }
        // The launcher is registered before the observers start, because a code 1045 command
        // collected afterwards launches it.
        initLauncher()
        initDelayJobs()
        checkMelsaRenVersion()
        intDataObserve()
    }

    private fun initLauncher() {
        mLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                handleVerifyResult(result)
            }
    }

    /**
     * With no result data the method returns silently; a missing extra reads as -1 and falls into
     * the logging branch.
     */
    private fun handleVerifyResult(result: ActivityResult) {
        Logger.info("PrepareRestoreFragment", "registerForActivityResult activityResult")
        val data: Intent = result.data ?: return
        val verifyResult = data.getIntExtra("verify_code_result", -1)
        when (verifyResult) {
            0 -> {
                // Code 0 waits 300 ms before switching to the fail UI, which also tears down the
                // file server and hotspot.
                lifecycleScope.launch {
                    delay(300L)
                    showVerifyCodeFail()
                }
            }

            // Code 1 tears down the file server and hotspot, then leaves for the main screen.
            1 -> {
                deleteServerAndApDestroy()
                returnToMain()
            }

            2 -> {
                handleClientDisconnect()
            }

            else -> {
                Logger.info(
                    "PrepareRestoreFragment",
                    "registerForActivityResult activityResult, verifyResult:$verifyResult"
                )
            }
        }
    }

    /**
     * Runs from changeTextJob 1.5 seconds after initViews unless a disconnect cancels that job
     * first.
     */
    @UiThread
    private fun setConnectSuccessText() {
        Logger.info("PrepareRestoreFragment", "setConnectSuccessText")
        binding.connectingTitle.setTextResource(R.string.change_over_prepare_ready)
        binding.connectingTips.setTextResource(R.string.select_data_in_old_phone)
        playConnectAnimation(2, false)
        StatisticsHelper.reportEvent(
            requireContext(),
            "new_phone_connect_success"
        )
    }

    @UiThread
    private fun showVerifyCodeFail() {
        Logger.info("PrepareRestoreFragment", "showVerifyCodeFail")
        binding.connectingTitle.setTextResource(R.string.verify_code_fail)
        binding.connectingTips.visibility = View.INVISIBLE
        binding.exitRetryLayout.visibility = View.VISIBLE
        // Hiding connectButton also changes back handling: handleBackPress then goes straight to
        // returnToMain instead of showing the stop dialog.
        binding.connectButton.visibility = View.GONE
        playConnectAnimation(3, false)
        deleteServerAndApDestroy()
    }

    private fun onBackButtonClick(view: View) {
        Logger.info("PrepareRestoreFragment", "back by button")
        // The pressed button becomes the anchor for the stop dialog, and isFolded is cleared,
        // unlike gesture back, which sets it.
        headerView = view
        isFolded = false
        showStopDialog()
    }

    // Re-shows the stop dialog after a configuration change if it was visible
    private fun dismissConnectDialog() {
        // Dialog 2030 is the stop dialog that showStopDialog opens.
        if (DialogUtils.isDialogShowing(this, 2030)
        ) {
            DialogUtils.dismissDialog(
                this,
                2030
            )
            showStopDialog()
        }
    }

    private fun onToolbarBackClick(view: View) {
        Logger.info("PrepareRestoreFragment", "back by toolbar back")
        handleBackPress(false, view)
    }

    private fun onRetryClick(view: View) {
        // Reopens the main activity with CLEAR_TOP, asking it to create a QR code again for the
        // same old-phone type, then finishes this activity.
        val intent = Intent(
            requireContext(),
            MelsaRenMainActivity::class.java
        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(
            "direct_intent_create_qr_code", true
        ).putExtra("old_phone_type", getViewModel().oldPhoneTypeFlow.value)
        startActivity(intent)
        requireActivity().overridePendingTransition(
            R.anim.activity_close_slide_enter,
            com.oplus.sauaar.R.anim.coui_close_slide_exit
        )
        Logger.info("PrepareRestoreFragment", "onClick RetryButton, finish")
        requireActivity().finish()
    }

    override fun dispatchConfigurationChange(newConfig: Configuration) {
        Logger.info("PrepareRestoreFragment", "onInternalConfigurationChanged")
        super.dispatchConfigurationChange(newConfig)
        // Posted to the decor view, so the stop dialog is rebuilt only after super has finished
        // handling the configuration change and the layout it now anchors to exists.
        activity?.window?.decorView?.post {
            dismissConnectDialog()
        }
        // Dialogs 2032, 2035 and 2063 are re-shown through DialogUtils; 2032 comes from
        // checkMelsaRenVersion and 2063 from the MTP panel in intDataObserve.
        DialogUtils.reshowDialogIds(
            this,
            this,
            intArrayOf(
                2032,
                2035,
                2063
            )
        )
    }

    override fun applyStatusBar() {
        Logger.info("PrepareRestoreFragment", "switchNightOperation")
        super.applyStatusBar()
        // Theme colors are read again after super.applyStatusBar so the texts follow a day/night
        // switch; the buttons are refreshed for the same reason.
        binding.connectingTitle.setTextColor(
            COUIContextUtil.getAttrColor(
                requireContext(),
                com.oplus.sauaar.R.attr.couiColorPrimaryNeutral
            )
        )
        binding.connectingTips.setTextColor(
            COUIContextUtil.getAttrColor(
                requireContext(),
                com.oplus.sauaar.R.attr.couiColorSecondNeutral
            )
        )
        binding.exitConnectButton.refresh()
        binding.connectButton.refresh()
    }

    /**
     * Only a non-null view replaces the stored anchor, so gesture back keeps whatever anchor was
     * set earlier.
     */
    private fun handleBackPress(isGestureBack: Boolean, view: View? = null) {
        isFolded = isGestureBack
        if (view != null) {
            headerView = view
        }
        // connectButton stays visible until a failure hides it; while it is visible, back asks for
        // confirmation instead of leaving at once.
        if (binding.connectButton.visibility == View.VISIBLE) {
            showStopDialog()
        } else {
            returnToMain()
        }
    }

    /**
     * Called from initViews and again on command 1000, so a version that was null or had
     * transferVersion 0 at startup is checked once it arrives.
     */
    private fun checkMelsaRenVersion() {
        val version = VersionUtils.getPairedVersion()
        if (version != null) {
            // A transferVersion of 0 means the paired version is not filled in yet, so the check
            // is skipped.
            if (version.transferVersion == 0) {
                Logger.info(
                    "PrepareRestoreFragment",
                    "checkMelsaRenVersion, paired version not init"
                )
                return
            }
            val isPairedSupport = VersionUtils.isPairedSupportFusion()
            Logger.info("PrepareRestoreFragment", "isPairedSupportFusion = $isPairedSupport")
            // An unsupported peer leads to remindNotSupportFusion, which finishes this activity.
            if (isPairedSupport.not()) {
                remindNotSupportFusion()
            } else {
                // rollbackChecked is set before the dialog is shown, so the hotspot teardown and
                // dialog 2032 happen at most once per prepareDataFilter; for example
                // transferVersion 1011 triggers them once, while 1012 or higher does not.
                if (!getViewModel().prepareDataFilter.rollbackChecked) {
                    if (version.transferVersion < 1012) {
                        getViewModel().prepareDataFilter.rollbackChecked = true
                        WifiAp.getInstance().destroy()
                        DialogUtils.showDialog(
                            this,
                            this,
                            2032
                        )
                    }
                }
            }
        }
    }

    private fun initDelayJobs() {
        Logger.info("PrepareRestoreFragment", "initCheckJobs")
        // 60s连接超时检查
        checkJob = lifecycleScope.launch {
            delay(60000L)
            Logger.info(
                "PrepareRestoreFragment", "initCheckJobs, CHECK_CONNECT_TIMEOUT"
            )
            // After 60 seconds with no cancel, the failure UI is shown only if the file server
            // still reports no connection.
            val isConnected = FileServer.getInstance(getViewModel().getPluginProcess()).isConnected()
            if (!isConnected) {
                showConnectFailed()
            }
        }
        // 延迟改变文案
        changeTextJob = lifecycleScope.launch {
            delay(1500L)
            Logger.info(
                "PrepareRestoreFragment", "initCheckJobs, CHANGE_TEXT"
            )
            setConnectSuccessText()
        }
    }

    /**
     * Both timed jobs and any earlier failure job are cancelled first, so showConnectFailed is not
     * run twice for one disconnect.
     */
    private fun handleClientDisconnect() {
        Logger.info(
            "PrepareRestoreFragment",
            "handleClientDisconnect"
        )
        checkJob?.cancel()
        changeTextJob?.cancel()
        clientDisconnectJob?.cancel()
        // Launched on lifecycleScope so the UI work runs on the main thread even when a callback
        // fires elsewhere, and so a later hotspot onPause can cancel it.
        clientDisconnectJob = lifecycleScope.launch {
            showConnectFailed()
        }
    }

    @UiThread
    private fun showConnectFailed() {
        Logger.warn("PrepareRestoreFragment", "showConnectFailed")
        MTPManager.getInstance().stopDataTransfer()
        binding.connectingTitle.setTextResource(R.string.phone_clone_connect_failed_title)
        binding.connectingTips.setTextResource(R.string.connect_timeout)
        binding.exitRetryLayout.visibility = View.VISIBLE
        binding.connectButton.visibility = View.GONE
        // Closes an open stop dialog, because its confirm action would tear down a server that is
        // already destroyed here.
        DialogUtils.dismissDialog(
            this,
            2030
        )
        playConnectAnimation(3, false)
        deleteServerAndApDestroy()
        SettingItemsRestoreManager.getInstance().reset()
        StatisticsHelper.reportEvent(
            requireContext(),
            "new_phone_connect_fail"
        )
        StatisticsUtils.errorEnd()
    }

    private fun deleteServerAndApDestroy() {
        Logger.info("PrepareRestoreFragment", "closeWifiApAndFileServer")
        // The file server is destroyed before the hotspot; showStopDialog, showConnectFailed,
        // showVerifyCodeFail, code 1 and remindNotSupportFusion all reach this method.
        FileServer.getInstance(getViewModel().getPluginProcess()).destroy()
        WifiAp.getInstance().destroy()
    }

    /**
     * The confirm callback tears down the connection and leaves; headerView is the anchor set by
     * the last button, toolbar or gesture back.
     */
    private fun showStopDialog() {
        DialogUtils.showDialog(
            this,
            this,
            2030, { dialog, which ->
                deleteServerAndApDestroy()
                returnToMain()
            },
            anchorView = headerView
        )
    }

    /**
     * Each collector runs in lifecycleScope for the fragment's whole lifetime, not just the
     * view's.
     */
    private fun intDataObserve() {
        val model = getViewModel()
        lifecycleScope.launch {
            model.oldPhoneTypeFlow.collect {
                Logger.info("PrepareRestoreFragment", "intDataObserve oldPhoneType:$it")
            }
        }
        lifecycleScope.launch {
            model.prepareDataFilter.connectionStateFlow.collect { state ->
                Logger.info("PrepareRestoreFragment", "intDataObserve connectState:$state")
                when (state) {
                    // State 1 stops the timeout and any pending failure job but leaves
                    // changeTextJob running, so the ready text still appears.
                    1 -> {
                        checkJob?.cancel()
                        clientDisconnectJob?.cancel()
                    }

                    3 -> {
                        handleClientDisconnect()
                    }

                    else -> {
                        Logger.info("PrepareRestoreFragment", "intDataObserve connect do nothing")
                    }
                }
            }
        }
        lifecycleScope.launch {
            model.prepareDataFilter.mtpConnectionFlow.collect {
                Logger.info("PrepareRestoreFragment", "intDataObserve mtpConnectState:$it")
                // The pair from the flow is passed through with dialog ID 2063, the same ID
                // re-shown on configuration change.
                MtpAntiConnectedPanel.showUIForMtpState(
                    requireActivity(), it.first,
                    it.second,
                    2063,
                    4
                )
            }
        }
        lifecycleScope.launch {
            model.prepareDataFilter.selectedDataFlow.collect {
                Logger.info("PrepareRestoreFragment", "intDataObserve commandMessage")
                handleCommandMessage(it.first, it.second)
            }
        }
    }

    private fun handleCommandMessage(what: Int, data: Any?) {
        when (what) {
            // CommandMessage.OLD_ONE_PLUS_VERSION
            2020 -> {
                Logger.debug(
                    "PrepareRestoreFragment",
                    "handleCommandMessage CommandMessage.OLD_ONE_PLUS_VERSION"
                )
                remindNotSupportFusion()
            }

            // CommandMessage.INIT_COUNT_MAP
            10 -> {
                // The cast throws if the payload is not SharedSelectedData.
                val info = data as SharedSelectedData
                Logger.debug(
                    "PrepareRestoreFragment",
                    "handleCommandMessage CommandMessage.INIT_COUNT_MAP sharedSelectedInfo :\n$info"
                )
                getViewModel().selectedData = info
                // Relaunches the hosting activity's own intent with LAUNCH_SELF_KEY set before
                // asking for navigation.
                startActivity(
                    requireActivity().intent.putExtra(
                        AbstractPhoneCloneUIActivity.LAUNCH_SELF_KEY,
                        true
                    )
                )
                lifecycleScope.launch {
                    getViewModel().eventFlow.emit(
                        R.id.action_prepareRestoreFragment_to_receiveDataProgressFragment
                    )
                }
                // The prepare-data filter is unregistered once the selected data has been handed
                // over; onDestroyView unregisters it again.
                getViewModel().unRegisterPrepareDataFilter()
            }

            // CommandMessage.VERSION
            1000 -> {
                Logger.debug("PrepareRestoreFragment", "handleCommandMessage CommandMessage.VERSION")
                checkMelsaRenVersion()
            }

            // CommandMessage.APP_SELECT_PACKAGE
            7 -> {
                // When both versions report flag64 the default app handling is kept and no filter
                // is installed.
                if (VersionUtils.bothHaveFlag64(VersionUtils.getLocalVersion(), VersionUtils.getPairedVersion())) {
                    return
                }
                Logger.info("PrepareRestoreFragment", "handleCommandMessage CommandMessage.APP_SELECT_PACKAGE, not supportCustomAppData")
                val localProcessor = getViewModel().getPluginProcess()
                // 获取选中包名
                val newPrepareAppFilter =
                    PriorityInstallApkFilter(localProcessor).apply {
                        // The payload must be a List; entries that are not Strings are dropped, so
                        // a list like ["a", 3] selects only "a".
                        setSelectedPackages((data as List<*>).filterIsInstance<String>())
                        setAppDataSupported(VersionUtils.bothSupport8192())
                    }
                // Removing before put keeps one PriorityInstallApkFilter in the chain when this
                // command repeats.
                localProcessor.filterChain.remove(newPrepareAppFilter.getFilterName())
                localProcessor.filterChain.put(newPrepareAppFilter.getFilterName(), newPrepareAppFilter)
            }
            // CommandMessage.CHECK_VERIFY_CODE
            1045 -> {
                Logger.debug("PrepareRestoreFragment", "handleCommandMessage CommandMessage.CHECK_VERIFY_CODE")
                // A payload that is not a String becomes null and is still sent as the extra; the
                // result comes back through handleVerifyResult.
                val cipher = data as? String
                // 开启业务页面做一次配对码校验
                mLauncher.launch(
                    Intent(
                        requireContext(),
                        MelsaRenVerifyCodeCheckActivity::class.java
                    ).putExtra(
                        "verify_code",
                        cipher
                    )
                )
            }
            // CommandMessage.OLD_PHONE_PREPARE_RECEIVE_OPTIMIZE_POLICY
            1080 -> {
                Logger.debug("PrepareRestoreFragment", "handleCommandMessage CommandMessage.OLD_PHONE_PREPARE_RECEIVE_OPTIMIZE_POLICY")
                getViewModel().sendNewPhoneAppOptimizePolicy()
            }
            else -> {}
        }
    }

    private fun remindNotSupportFusion() {
        // The reminded flag makes this run once per prepareDataFilter, even when both the version
        // check and command 2020 reach it.
        if (getViewModel().prepareDataFilter.reminded) {
            return
        }
        getViewModel().prepareDataFilter.reminded = true

        deleteServerAndApDestroy()
        startActivity(
            Intent().apply {
                putExtra("key_is_as_new_device", true)
                setClass(requireContext(), MelsaRenIncompatibleTipsActivity::class.java)
            }
        )
        requireActivity().finish()
        Logger.info("PrepareRestoreFragment", "remindNotSupportFusion, finish")
    }

    override fun onDestroy() {
        Logger.info("PrepareRestoreFragment", "onDestroy")
        super.onDestroy()
    }

    /**
     * Undoes the registrations from initViews; the timed jobs live on lifecycleScope and are not
     * cancelled here.
     */
    override fun onDestroyView() {
        Logger.info("PrepareRestoreFragment", "onDestroyView")
        super.onDestroyView()
        getViewModel().unRegisterPrepareDataFilter()
        WifiAp.getInstance().removeCallback(wifiApListener)
    }

    override fun onDetach() {
        Logger.info("PrepareRestoreFragment", "onDetach")
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        Logger.info("PrepareRestoreFragment", "onResume, last resumeTimes:$resumeCount")
        resumeCount += 1
        // The hotspot gets the current activity on every resume, including the first.
        WifiAp.getInstance().setActivity(requireActivity())
        // Resend the local version when returning to this page
        if (resumeCount > 1) {
            val processor = getViewModel().getPluginProcess()
            val localVersion = processor.getLocalVersion()
            localVersion?.let { version ->
                version.availableSize = StorageSizeUtils.getSdCardAvailableSize()
                val hasScreenLock = VersionUtils.isKeyguardSecure(requireContext())
                version.isFlagged = hasScreenLock
                processor.sendMessage(
                    MessageFactory.INSTANCE.createStringCommand(
                        1000, version.toCompactString(
                            true
                        )
                    )
                )
                Logger.info(
                    "PrepareRestoreFragment",
                    "onResume, sendMessage, CommandMessage.VERSION, hasScreenLock = $hasScreenLock"
                )
            }
        }
    }

    private fun returnToMain() {
        Logger.info("PrepareRestoreFragment", "returnToMain")
        MTPManager.getInstance().stopDataTransfer()
        // In embedded-activity mode no main activity is started and only this activity is
        // finished.
        val isActivityEmbedded =
            DialogManager.isActivityEmbedded2(requireActivity())
        if (isActivityEmbedded.not()) {
            // 不属于窗口分隔模式才需要回主页
            startActivity(
                (if (MelsaRenHelper.hasStartIntent()) {
                    MelsaRenHelper.getStartIntent()
                } else {
                    Intent(
                        requireContext(),
                        MelsaRenMainActivity::class.java
                    )
                }).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            )
        }
        requireActivity().overridePendingTransition(
            R.anim.activity_close_slide_enter,
            com.oplus.sauaar.R.anim.coui_close_slide_exit
        )
        requireActivity().finish()
    }

    /**
     * Finishes directly, without the teardown that returnToMain or the stop dialog perform.
     */
    private fun onCancelClick(view: View) {
        requireActivity().finish()
    }

    companion object {

    }
}
