/*
 * Runs the old phone's send-progress screen on top of AbstractMelsaRenProgressFragment by
 * supplying its view models, adapter, titles, type codes and a click listener that turns operation
 * codes into retry, stop, cancel and return actions. Stop actions send string commands through the
 * view model's fileFilterSource, cast to BaseSendProcessor. When updateMainUIView reports a
 * successful transfer, flags from OplusAccountServiceHelper decide whether the wallet item
 * (fifthItem), the account-logout item (sixthItem) or a plain completion tip is shown, and the
 * spacing is then adjusted. The account helper is initialised in initViews only on first creation,
 * and its receiver is unregistered in onDestroyView.
 */
package com.oplus.melsaren.activity.oldphone.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.backup.util.StatisticsHelper
import app.backup.util2.VersionUtils
import app.listener.ViewClickListener
import app.log.Logger
import app.receive.AbstractMelsaRenUIFilter
import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.AccountAgentClient
import com.heytap.usercenter.accountsdk.AccountSDKConfig
import com.oplus.backuprestore.compat.status.StatusManagerCompat
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.adapter.DataProgressAdapter
import com.oplus.foundation.activity.viewmodel.MainUIData
import com.oplus.foundation.utils.PluginFilter
import com.oplus.melsaren.MelsaRenMainActivity
import com.oplus.melsaren.activity.newphone.fragment.AbstractMelsaRenProgressFragment
import com.oplus.phoneclone.activity.oldphone.adapter.SendDataProgressAdapter
import com.oplus.melsaren.activity.oldphone.viewmodel.MelsaRenSendUIViewModel
import com.oplus.melsaren.activity.oldphone.viewmodel.SendDataProgressViewModel
import com.oplus.melsaren.msg.MessageFactory
import com.oplus.melsaren.statistics.wifiEvent.WifiStatisticsManager
import com.oplus.melsaren.utils.OplusAccountServiceHelper
import com.oplus.melsaren.utils.StatisticsUtils
import com.realme.backuprestore.R
import melsaren.send.BaseSendProcessor

class SendDataProgressFragment : AbstractMelsaRenProgressFragment() {
    /**
     * Returned as isNotificationFinished, so that property is always true.
     */
    private val hasResultPanel = true

    /**
     * Shared by notificationId and notificationArg, so both report 1.
     */
    private val progressType = 1
    private val layoutType = 3

    /**
     * Built lazily because requireContext only works once the fragment is attached.
     */
    private val mProgressAdapter: SendDataProgressAdapter by lazy {
        SendDataProgressAdapter(
            requireContext()
        )
    }
    private val sendDataViewModel: SendDataProgressViewModel by viewModels()
    /**
     * Activity-scoped, so this instance is shared with other fragments of the same activity,
     * unlike sendDataViewModel.
     */
    private val sendUIViewModel: MelsaRenSendUIViewModel by activityViewModels()
    /**
     * Exposed as processController. Codes map to 1 retry, 2 return, 3 stop click, 4 stop cancel
     * and 5 stop confirm; any other code does nothing.
     */
    private val mUIClickListener: ViewClickListener by lazy {
        object : ViewClickListener {
            override fun onClick(view: View?, operationType: Int) {
                when (operationType) {
                    1 -> {
                        // Runs the retry runnable directly on the thread that delivered the click.
                        viewModel.taskRunner.retryRunnable.run()
                    }

                    4 -> {
                        onStopCancelAction()
                    }

                    3 -> {
                        onStopClickAction(view)
                    }

                    5 -> {
                        onStopYesAction()
                    }

                    2 -> {
                        onReturnAction()
                    }
                }
            }
        }
    }
    /**
     * Returned unchanged by getDialogId.
     */
    private val dialogId = 2062

    /**
     * Used from onResume after a cancel. With cloud sync off, the logout item is hidden and the
     * completion tip is shown, unless card data hides it as well.
     */
    private fun updateAccountTipsView() {
        if (OplusAccountServiceHelper.getCloudSyncOn()) {
            showLogOutOplusAccountView()
        } else {
            progressTipsBinding?.sixthItem?.root?.visibility = View.GONE
            showTransmissionCompleteTips()
        }
    }

    private fun onAccountClick(view: View?) {
        // updateMainUIView sets the same flag when it shows the item, so this click event is
        // recorded only while the flag is still false.
        if (!viewModel.hasShownOplusAccountView()) {
            StatisticsHelper.onEvent(requireContext(), "user_click_log_out_text")
            viewModel.setHasShownOplusAccountView(true)
        }
        // A failure to open account settings is only logged; the screen stays as it is.
        try {

            AccountAgent.startAccountSettingActivity(
                requireActivity(),
                requireContext().packageName
            )
        } catch (e: Exception) {
            Logger.e(TAG, "startUserAccountPage: exception:" + e.message)
        }
    }

    private fun onWalletClick(view: View?) {
        jumpToWallet()
    }

    private fun jumpToWallet() {
        Logger.d(TAG, "jumpToWallet")
        // With no wallet link, nothing is launched.
        val walletLink = OplusAccountServiceHelper.walletLink ?: return
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(walletLink)
                // Needed so the link can open as a new task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (e: Exception) {
            Logger.w("ACTIVITY_EXTS", "startActivity action: ${Intent.ACTION_VIEW}, error: ${e.message}")
        }
    }

    /**
     * Sends command 1016. The cast throws ClassCastException if fileFilterSource is not a
     * BaseSendProcessor.
     */
    private fun onStopCancelAction() {
        (viewModel.fileFilterSource as BaseSendProcessor)
            .sendMessage(MessageFactory.INSTANCE.createStringCommand(1016, "OldPhoneStopCancel"))
    }

    /**
     * Sends command 1015, then records operation 215 in both statistics stores and saves the key
     * through the processor's context.
     */
    private fun onStopYesAction() {
        (viewModel.fileFilterSource as BaseSendProcessor)
            .sendMessage(MessageFactory.INSTANCE.createStringCommand(1015, "OldPhoneStopYes"))

        // 点击【是】埋点
        WifiStatisticsManager.getInstance().recordOperation(215)
        StatisticsUtils.addOp(StatisticsUtils.OpFlow(215).setIsKeyOp(true))
        StatisticsUtils.saveKey(viewModel.fileFilterSource.getContext())
    }

    private fun onReturnAction() {
        val uiFilter: AbstractMelsaRenUIFilter? =
            viewModel.taskRunner as? AbstractMelsaRenUIFilter
        // The interaction flag is switched off only when the task runner is an
        // AbstractMelsaRenUIFilter; otherwise this step is skipped.
        uiFilter?.setInteractive(false)
        // CLEAR_TOP brings back the main activity and removes the activities above it, and the
        // extra is passed to that activity.
        val i = Intent(requireContext(), MelsaRenMainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("direct_intent_create_capture", true)
        }
        startActivity(i)

        //切页动画
        requireActivity().overridePendingTransition(
            R.anim.activity_close_slide_enter,
            com.oplus.sauaar.R.anim.coui_close_slide_exit
        )
        // The paired version is cleared before this activity finishes.
        VersionUtils.setPairedVersion(null)
        requireActivity().finish()
    }

    private fun onStopClickAction(view: View?) {
        Logger.d(TAG, "onStopClicked, inProgressState:${viewModel.isPaused}")
        // When paused, stopping goes through the base class's cancel/back handling. Otherwise it
        // confirms the stop and tears down the task.
        if (viewModel.isPaused) {
            Logger.d(TAG, "back by stop button")
            cancelOrBackPress(false, view)
        } else {
            // Command 1015 goes out before the broadcast and the finish, so it is issued while the
            // activity is still alive.
            onStopYesAction()
            PluginFilter.checkBackupSuccess(
                viewModel.isTransferring,
                BackupRestoreApplication.getAppContext()
            )
            LocalBroadcastManager.getInstance(requireContext())
                .sendBroadcast(Intent("oplus.intent.action.LOCAL_BACKUP_RESTORE_MAIN_FINISH"))
            doBeforeFinish()
            // Also removes the task from recents, unlike onReturnAction, which only finishes.
            requireActivity().finishAndRemoveTask()
        }
    }

    /**
     * The tip appears only when neither guide item applies. For example, hasCardData true gives
     * GONE no matter what the cloud sync state is.
     */
    private fun showTransmissionCompleteTips() {
        binding.transferCompleteTip.apply {
            if (OplusAccountServiceHelper.hasCardData || OplusAccountServiceHelper.getCloudSyncOn()) {
                visibility = View.GONE
                // Leaves only the apply block, so the text is not changed in the hidden case.
                return@apply
            }

            text = getString(R.string.confirm_data_transmission_complete_tips)
            visibility = View.VISIBLE
        }
    }

    private fun showLogOutOplusAccountView() {
        Logger.d(TAG, "showLogOutOplusAccountView")
        // Does nothing when the tips binding is null.
        progressTipsBinding?.apply {
            sixthItem.root.apply {
                visibility = View.VISIBLE
                sixthItem.panelItemIcon.setImageResource(R.drawable.ic_oplus_account)
                sixthItem.panelItemTitle.setText(R.string.logout_oplus_account_suggest_title)
                sixthItem.panelItemSummary.setText(R.string.logout_oplus_account_suggest_detail)
            }
        }
    }

    private fun showWalletGuideView() {
        Logger.d(TAG, "showWalletGuideView")
        progressTipsBinding?.apply {
            fifthItem.root.apply {
                visibility = View.VISIBLE
                fifthItem.panelItemIcon.setImageResource(R.drawable.ic_wallet_data)
                fifthItem.panelItemTitle.setText(R.string.nfc_card_data_suggest_title)
                fifthItem.panelItemSummary.setText(R.string.nfc_card_data_suggest_detail)
            }
        }
    }

    override fun onBeforeProcess() {
        super.onBeforeProcess()
        // Runs after the base setup and marks the changeover status as "2".
        StatusManagerCompat.getInstance().setChangeoverStatus("2")
    }

    override fun loadSuccessUITips(showGuide: Boolean) {
        super.loadSuccessUITips(showGuide)
        progressTipsBinding?.apply {
            // Listeners are attached after the base class has loaded the tips, so both items exist
            // when they are set.
            sixthItem.root.setOnClickListener { onAccountClick(it) }
            fifthItem.root.setOnClickListener { onWalletClick(it) }
        }
    }

    override fun updateMainUIView(mainUIData: MainUIData) {
        super.updateMainUIView(mainUIData)
        // Only a successful transfer changes the guide items. For example, hasCardData true and
        // cloud sync on makes both items visible, leaves the completion tip alone and adds
        // spacing, while both false hide both items and show the tip.
        if (mainUIData.isTransferSuccess) {
            // 迁移成功：展示相应的结果引导
            initFinishedAnimation(4)
            binding.bottomDivider.apply {
                visibility = View.GONE
            }

            if (OplusAccountServiceHelper.hasCardData) {
                showWalletGuideView()
            } else {
                progressTipsBinding?.fifthItem?.root?.visibility =
                    View.GONE
            }
            val openCloudSync = OplusAccountServiceHelper.getCloudSyncOn()
            if (openCloudSync) {
                if (!viewModel.hasShownOplusAccountView()) {
                    StatisticsHelper.onEvent(
                        requireContext(), "show_log_out_oplus_account_tip"
                    )
                    viewModel.setHasShownOplusAccountView(true)
                }
                showLogOutOplusAccountView()
            } else {
                progressTipsBinding?.sixthItem?.root?.visibility =
                    View.GONE
            }
            // Repeats the check made inside showTransmissionCompleteTips, so the tip shows only
            // when no guide item is visible.
            if (!OplusAccountServiceHelper.hasCardData && !openCloudSync) {
                showTransmissionCompleteTips()
            }

            // Must run after the visibilities above are set, because it reads them.
            adaptResultGuidePanel()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        Logger.d(TAG, "initView")
        // A null bundle means first creation. On recreation, both SDK setups are skipped.
        if (savedInstanceState == null) {
            OplusAccountServiceHelper.init(requireActivity())
            try {
                AccountAgentClient.get().init(
                    AccountSDKConfig.Builder()
                        .context(requireContext().applicationContext).create()
                )
            } catch (e: Exception) {
                Logger.e(TAG, "AccountAgentClient init, error:" + e.message)
            }
        } else {
            Logger.d(TAG, "onCreate: recreate, get data from bundle")
        }
    }

    override fun onDestroyView() {
        Logger.d(TAG, "onDestroyView")
        // The receiver is released before the base view teardown.
        OplusAccountServiceHelper.unregisterReceiver()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Only a cancelled transfer re-reads the cloud sync state on each resume.
        if (viewModel.isCancelled) {
            updateAccountTipsView()
        }
    }

    override fun applyStatusBar() {
        super.applyStatusBar()
        // A hidden list means the result state is showing, so the finished animation is re-applied
        // with the extra flag.
        if (binding.recyclerView.visibility == View.GONE) {
            initFinishedAnimation(4, true)
        }
        val drawable = ResourcesCompat
            .getDrawable(resources, R.drawable.phone_clone_report_tip_panel, null)
        // One drawable instance becomes the background of both items; if it is null, the
        // backgrounds are left unchanged.
        drawable?.let {
            progressTipsBinding?.run {
                fifthItem.root.background = it
                sixthItem.root.background = it
            }
        }
    }

    //两个引导项都展示时，按面板排列方向为钱包引导项补充间距
    private fun adaptResultGuidePanel() {
        Logger.d(TAG, "adaptResultGuidePanel")
        progressTipsBinding?.apply {
            // Throws ClassCastException if separator is not a LinearLayout.
            val guidePanel = separator as LinearLayout
            val orientation = guidePanel.orientation
            if (sixthItem.root.visibility == View.VISIBLE &&
                fifthItem.root.visibility == View.VISIBLE
            ) {
                // The item's current params are changed and reassigned so the new margin takes
                // effect.
                val layoutParams: LinearLayout.LayoutParams =
                    fifthItem.root.layoutParams as LinearLayout.LayoutParams
                if (orientation == LinearLayout.HORIZONTAL) {
                    layoutParams.marginEnd =
                        resources.getDimensionPixelOffset(R.dimen.transfer_result_panel_item_margin_horizontal)
                } else {
                    // setMargins also resets the start, top and end margins to 0, whereas the
                    // horizontal branch changes only marginEnd.
                    layoutParams.setMargins(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.transfer_result_panel_item_margin_vertical))
                }
                fifthItem.root.layoutParams = layoutParams
            }
        }
    }

    companion object {
        private const val TAG = "SendDataProgressFragment"
    }

    override val viewModel: SendDataProgressViewModel
        get() = sendDataViewModel

    override val sharedViewModel: MelsaRenSendUIViewModel
        get() = sendUIViewModel

    override val taskType: Int
        // The task type is layoutType (3), not progressType; progressType (1) is returned as
        // the notification argument.
        get() = layoutType

    override val notificationId: Int
        get() = progressType

    override val subTitle: String
        get() = ""

    override val mainTitle: String
        get() = getString(R.string.phone_clone_backup_data_transmitting)

    override val dataProgressAdapter: DataProgressAdapter
        get() = mProgressAdapter

    /**
     * Hard-coded to 3, separate from layoutType even though the value is the same.
     */
    override val fragmentType: Int
        get() = 3

    override val processController: ViewClickListener
        get() = mUIClickListener

    override val isNotificationFinished: Boolean
        get() = hasResultPanel

    override val notificationArg: Int
        get() = progressType

    override fun getDialogId(): Int {
        return dialogId
    }
}
