/*
 * Runs the new phone's receiving screen. The inherited base shows the progress list, and this
 * fragment reacts to the MainUIData states passed to updateMainUIView. Once the finished state
 * arrives it records the finish time, fills the result panels (counts, report link, optional
 * questionnaire, tips and guide items) and moves the codebook tip. Clicks from the base layout
 * reach processController by an integer type, and the stop or finish path ends in screen-lock
 * verification or doJumpActivityWhenFinishSelf. initViews must run first: it registers the
 * overheat callback, which onDestroyView removes, and assigns both result launchers that later
 * clicks use.
 */
package com.oplus.melsaren.activity.newphone.fragment

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.backup.util2.DeviceSetupState
import app.backup.util2.PluginTypeUtils
import app.backup.util2.SoftDataCache
import app.backup.util2.VersionUtils
import com.oplus.backuprestore.compat.broadcast.BroadcastCompat
import com.oplus.backuprestore.compat.codebook.CodeBookCompat
import com.oplus.backuprestore.compat.feature.FeatureCompat
import com.oplus.backuprestore.compat.status.StatusManagerCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.databinding.CodebookTipLayoutBinding
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.adapter.DataProgressAdapter
import com.oplus.foundation.activity.viewmodel.MainUIData
import com.oplus.foundation.activity.viewmodel.SubTitle
import com.oplus.foundation.manager.ReceiverManager
import com.oplus.foundation.utils.DialogUtils
import com.oplus.foundation.utils.PluginFilter
import com.oplus.melsaren.MelsaRenMainActivity
import com.oplus.melsaren.activity.newphone.MelsaRenReportActivity
import com.oplus.melsaren.activity.newphone.QuestionnaireActivity
import com.oplus.melsaren.activity.newphone.WCGuideActivity
import com.oplus.melsaren.activity.newphone.fragment.adapter.ReceiveDataProgressAdapter
import com.oplus.melsaren.activity.newphone.viewmodel.MelsaRenReceiveUIViewModel
import com.oplus.melsaren.activity.newphone.viewmodel.ReceiveDataProgressViewModel
import com.oplus.melsaren.connect.WifiAp
import com.oplus.melsaren.statistics.wifiEvent.WifiStatisticsManager
import com.oplus.melsaren.utils.StatisticsUtils
import com.realme.backuprestore.R
import app.itemmodel.isFailed
import app.listener.ViewClickListener
import app.log.Logger
import app.log.ViewUtils
import app.prepare.HandlerCallback
import app.receive.AbstractMelsaRenUIFilter
import app.remaintime.RemainTimeManager
import app.backup.util.StatisticsHelper
import app.util.RiskyAppUtil
import java.util.Date
import java.util.Locale

class ReceiveDataProgressFragment : AbstractMelsaRenProgressFragment() {

    companion object {
        private const val TAG = "ReceiveDataProgressFragment"

        /**
         * Used both to show the overheat dialog and to re-show it in dispatchConfigurationChange,
         * so the two calls must keep the same id.
         */
        private const val DIALOG_ID_OVERHEAT = 2050
    }

    /**
     * Set only from the questionnaire launcher result. Once true, shouldShowQuestionnaire returns
     * false and the questionnaire panel stays hidden.
     */
    private var questionnaireSubmitted = false
    /**
     * Stays 0 until showFinishedResult stamps it. The report click listener is only attached after
     * that stamp, so the report always receives a real time.
     */
    private var finishTime = 0L
    /**
     * Set when the guide activity is opened, and suppresses the completion event in
     * onStopOrFinishClicked.
     */
    private var wechatMigrateOpened = false

    /**
     * Both launchers are lateinit and assigned in initViews, so using either before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCodeBookLauncher: ActivityResultLauncher<Intent>
    private lateinit var mQuestionnaireLauncher: ActivityResultLauncher<Intent>

    override val viewModel: ReceiveDataProgressViewModel by viewModels()
    /**
     * Lazy because requireContext only works once the fragment is attached, so the first access
     * must come after attach.
     */
    override val dataProgressAdapter: DataProgressAdapter by lazy {
        ReceiveDataProgressAdapter(requireContext())
    }

    /**
     * Activity-scoped, so the old phone type and plugin process read from it are shared with the
     * other screens of the same activity.
     */
    private val receiveUiViewModel: MelsaRenReceiveUIViewModel by activityViewModels()

    override val sharedViewModel: MelsaRenReceiveUIViewModel
        get() = receiveUiViewModel

    override val isNotificationFinished: Boolean = true

    override val notificationArg: Int = 2

    /**
     * Mirrors notificationArg, so both report 2.
     */
    override val notificationId: Int
        get() = notificationArg

    override val taskType: Int = 4

    override val processController: ViewClickListener by lazy {
        // Maps each click type to its handler, and any type not listed is ignored.
        object : ViewClickListener {
            override fun onClick(v: View?, clickType: Int) {
                when (clickType) {
                    2 -> onRetryClicked()
                    5 -> onNeutralConfirmClicked()
                    4 -> onNegativeConfirmClicked()
                    // Type 1 asks the file filter source to skip.
                    1 -> viewModel.fileFilterSource.let {
                        it.skip()
                    }
                    3 -> onStopOrFinishClicked(v)
                }
            }
        }
    }

    private val dialogId: Int = 2063

    override fun getDialogId(): Int = dialogId

    /**
     * Evaluated once on first use by combining a VersionUtils brand check with a FeatureCompat
     * flag, and it decides whether the fourth tips item is shown.
     */
    private val mNeedShowVendorView by lazy {
        VersionUtils.isHuaweiBrand() && FeatureCompat.getInstance().isSupportA300mAbility()
    }

    private val mOverheatCallback: HandlerCallback by lazy {
        object : HandlerCallback {
            override fun onAction(action: String?, vararg args: Any?) {
                // Only this action string opens the overheat dialog, and every other action is
                // dropped.
                if (action == "com.oplus.melsaren.action_prompt_device_overheating") {
                    DialogUtils.showDialog(this@ReceiveDataProgressFragment,
                        this@ReceiveDataProgressFragment, DIALOG_ID_OVERHEAT)
                }
            }
        }
    }

    private fun onRetryClicked() {
        // Switches off interaction on the task runner first, but only when it is an
        // AbstractMelsaRenUIFilter.
        Logger.info(TAG, "onRetryClicked")
        (viewModel.taskRunner as? AbstractMelsaRenUIFilter)?.setInteractive(false)
        val intent = Intent(requireContext(), MelsaRenMainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // A stopped transfer restarts the main activity with retry_restore. Otherwise it passes
        // the old phone type and asks the main activity to create a QR code directly.
        if (viewModel.isStopped) {
            intent.putExtra("retry_restore", true)
        } else {
            intent.putExtra(
                "old_phone_type",
                receiveUiViewModel.oldPhoneTypeFlow.value
            )
            intent.putExtra("direct_intent_create_qr_code", true)
        }
        startActivity(intent)
        requireActivity().overridePendingTransition(
            R.anim.activity_close_slide_enter, com.oplus.sauaar.R.anim.coui_close_slide_exit
        )
        // Clears the paired version before this activity finishes, so the restarted flow starts
        // without one.
        VersionUtils.setPairedVersion(null)
        requireActivity().finish()
    }

    /**
     * Records operation 212 and stores the stop time and current speed sum. It runs for the
     * dialog's neutral button and again inside onStopOrFinishClicked.
     */
    private fun onNeutralConfirmClicked() {
        StatisticsUtils.addOp(
            StatisticsUtils.OpFlow(212).setIsKeyOp(true).setTag(
                "${TAG} createConfirmDialog Click NeutralButton"
            )
        )
        WifiStatisticsManager.getInstance().recordOperation(212)
        StatisticsUtils.putExtInfo(
            "NEW_PHONE_STOP_TIME",
            System.currentTimeMillis().toString()
        )
        StatisticsUtils.putExtInfo(
            "SPEED_AT_NEW_PHONE_STOP",
            "" + RemainTimeManager.getWirelessAndMtpSpeedSum()
        )
    }

    private fun onNegativeConfirmClicked() {
        StatisticsUtils.addOp(
            StatisticsUtils.OpFlow(211).setIsKeyOp(true).setTag(
                "${TAG} createConfirmDialog Click NegativeButton"
            )
        )
    }

    private fun onStopOrFinishClicked(view: View?) {
        Logger.info(TAG, "onStopOrFinishClicked")
        // When paused, the button acts as back and returns early, so no completion event or stop
        // statistics are recorded.
        if (viewModel.isPaused) {
            Logger.info(TAG, "back by stop button")
            cancelOrBackPress(false, view)
            return
        }
        if (!wechatMigrateOpened) {
            StatisticsHelper.reportEvent(requireContext(), "phone_clone_complete_in_new_phone")
        }
        onNeutralConfirmClicked()
        // A full receive goes through screen-lock verification, which finishes the page itself
        // later. A partial one checks backup success and finishes right away.
        if (viewModel.isAllDataReceived()) {
            verifyScreenLockForCodebook()
        } else {
            // isTransferring is passed in as the wifi-connected flag.
            val isWifiConnected = viewModel.isTransferring
            val context = BackupRestoreApplication.getAppContext()
            PluginFilter.checkBackupSuccess(isWifiConnected, context)
            doJumpActivityWhenFinishSelf()
        }
    }

    private fun shouldShowQuestionnaire(): Boolean {
        val deviceUtil = DeviceUtilCompat.getInstance()
        // All five conditions must hold. For example, a non-tablet phone in zh/CN without the
        // remote package returns true until the questionnaire comes back with RESULT_OK.
        return !deviceUtil.isRemotePackageAvailable()
                && !DeviceUtilCompat.isTablet()
                && Locale.getDefault().language == "zh"
                && Locale.getDefault().country == "CN"
                && !questionnaireSubmitted
    }

    private fun shouldShowUseTips(): Boolean {
        // Same locale, tablet and package checks as the questionnaire, but it also needs deep-link
        // support and completed device setup instead of the submission flag.
        return mSupportTipsDeepLink
                && !DeviceUtilCompat.getInstance().isRemotePackageAvailable()
                && !DeviceUtilCompat.isTablet()
                && Locale.getDefault().language == "zh"
                && Locale.getDefault().country == "CN"
                && !DeviceSetupState.isSetupIncomplete(context)
    }

    override fun doJumpActivityWhenFinishSelf(isStopTransfer: Boolean) {
        // Marks the task runner finished before the base class navigates away.
        viewModel.taskRunner.setFinished(true, true)
        super.doJumpActivityWhenFinishSelf(isStopTransfer)
    }

    override val mainTitle: String
        get() = this.getString(R.string.phone_clone_restore_data_receiving)

    override val subTitle: String
        get() = ""

    override val fragmentType: Int = 4

    private fun showFinishedResult(summary: SubTitle?) {
        // Called on every finished update from updateMainUIView, and each call stamps finishTime
        // again.
        val result = summary?.getTitle(requireContext())
        Logger.info(TAG, "showFinishedResult, result:$result")

        // Save the time in which process finished.
        finishTime = Date().time
        // Passes 4, the same value used for fragmentType and taskType.
        initFinishedAnimation(4)
        binding.bottomDivider.isGone = true

        // Set the review report to open this page with summary data.
        progressTipsBinding?.secondItem?.root?.setOnClickListener {
            // The summary is captured by the listener and passed on to the report activity.
            openTransferReport(summary)
        }
        showTransferItemCount()
        showTabletInvalidPluginDialog()
    }

    /**
     * Only tablets check this. The received plugin ids are compared with the paired version's
     * supported plugins, and any non-zero result shows dialog 2065.
     */
    private fun showTabletInvalidPluginDialog() {
        if (DeviceUtilCompat.isTablet()) {
            val pluginIds = ArrayList<String>()
            // A null plugin list leaves pluginIds empty, and the empty list is still compared.
            viewModel.fileFilterSource.getPluginList()?.forEach {
                pluginIds.add(it.uniqueID)
            }
            val pluginValidType = PluginTypeUtils.getPluginValidType(
                pluginIds,
                VersionUtils.getPairedVersion().getSupportPlugins()
            )
            Logger.info(TAG, "showTabletInvalidPluginDialog, pluginValidType = $pluginValidType")
            if (pluginValidType != 0) {
                DialogUtils.showDialog(
                    this, this, 2065,
                    positiveCallback = { dialog, _ ->
                        dialog.dismiss()
                        if (pluginValidType == 1) {
                            Logger.warn(TAG, "all plugin invalid, finish")
                            requireActivity().finish()
                        }
                    }
                )
            }
        }
    }

    private fun updateCodeBookUI(isFinished: Boolean) {
        // The tip is shown only when all data was received, the same condition that routes the
        // finish button through screen-lock verification.
        val containCodebook = viewModel.isAllDataReceived()
        Logger.info(TAG, "updateCodeBookUI, containCodebook:$containCodebook")
        if (!containCodebook) {
            return
        }
        // Inflates the stub once, and later calls reuse the inflated binding.
        if (!binding.textViewStub.isInflated) {
            binding.textViewStub.viewStub?.inflate()
        }
        val codebookBinding = binding.textViewStub.binding as? CodebookTipLayoutBinding
        // Gives up quietly if the inflated binding is not the codebook layout.
        codebookBinding ?: return
        codebookBinding.rootLayout.setOnClickListener { verifyScreenLockForCodebook() }

        // In the finished state the completion animation and result scroll view are anchored below
        // tip_layout. Otherwise the recycler view is anchored below the codebook root and its top
        // padding is set to zero.
        if (isFinished) {
            val completedParams = binding.completeAnimParent.layoutParams as? RelativeLayout.LayoutParams
            // addRule replaces the existing anchor for the same verb, so repeated calls do not
            // pile up. Assigning layoutParams back makes the view lay out again.
            completedParams?.addRule(RelativeLayout.BELOW, R.id.tip_layout)
            completedParams?.let {
                binding.completeAnimParent.layoutParams = it
            }

            val scrollViewParams = binding.resultScrollView?.layoutParams as? RelativeLayout.LayoutParams
            scrollViewParams?.addRule(RelativeLayout.BELOW, R.id.tip_layout)
            scrollViewParams?.let {
                binding.resultScrollView?.layoutParams = it
            }
        } else {
            (binding.recyclerView.layoutParams as? RelativeLayout.LayoutParams)?.let {
                it.addRule(RelativeLayout.BELOW, codebookBinding.rootLayout.id)
                binding.recyclerView.setPaddingRelative(
                    binding.recyclerView.paddingStart,
                    0,
                    binding.recyclerView.paddingEnd,
                    binding.recyclerView.paddingBottom
                )
                binding.recyclerView.layoutParams = it
            }
        }
    }

    private fun updateQuestionnairePanel() {
        // Refreshes only the visibility of the questionnaire item. It is called after a
        // questionnaire result and after a configuration change.
        progressTipsBinding?.let {
            it.firstItem.root.isVisible = shouldShowQuestionnaire()
        }
    }

    override fun onBeforeProcess() {
        super.onBeforeProcess()
        // Sets the changeover status to "1" after the base class has run its own preparation.
        StatusManagerCompat.getInstance().setChangeoverStatus("1")
    }

    private fun showTransferItemCount() {
        Logger.info(TAG, "showTransferItemCount")
        binding.resultScrollView?.scrollTo(0, 0)

        // The success count starts at the number of groups and drops per group, while the failed
        // count adds up child items. Example: a checked group with 1 of 4 children failed, a
        // checked group with both children failed, and an unchecked failed group give 1 succeeded
        // and 4 failed.
        var successCount = viewModel.getProgressGroupItems().size
        var failedCount = 0
        viewModel.getProgressGroupItems().forEach { groupItem ->
            if (groupItem.isGroupChecked) {
                val itemFailCount = groupItem.childItems.count { it.isFailed() }
                failedCount += itemFailCount
                // A checked group with no children also counts as not succeeded, because 0
                // failures equals 0 children.
                if (itemFailCount == groupItem.childItems.size) {
                    successCount--
                }
            } else if (groupItem.isFailed()) {
                failedCount++
                successCount--
            }
            // On arm64 CPUs, children of the group whose id is "16" with state 4 are added to the
            // need-update list. That list's size becomes the third count.
            if ((RiskyAppUtil.isCpuSupportArm64()) && groupItem.id == "16") {
                groupItem.childItems.forEach {
                    if (it.state == 4) {
                        RiskyAppUtil.addToNeedUpdateApps(it.packageName)
                    }
                }
            }
        }

        val incompatibleAppCount = RiskyAppUtil.getNeedUpdateApps().size
        // Numbers are formatted with the default locale so their digits match the surrounding
        // localized strings.
        val succeedItem = String.format(Locale.getDefault(), "%d", successCount)
        val succeedItemString = this.getString(R.string.item_succeed, succeedItem)

        val failedItem = String.format(Locale.getDefault(), "%d", failedCount)
        val failedItemString = this.getString(R.string.item_fail, failedItem)

        val needUpdateItem = String.format(Locale.getDefault(), "%d", incompatibleAppCount)
        val itemNeedUpdateString = this.getString(R.string.item_need_update, needUpdateItem)

        // The three phrases are joined by one container string. The color spans below find each
        // phrase by its first occurrence in that string.
        val showString = this.getString(
            R.string.phone_clone_report_details_container, succeedItemString, failedItemString,
            itemNeedUpdateString
        )
        val spannable = SpannableString(showString)
        // Failed and need-update phrases are colored only when their count is above zero, and the
        // success phrase is never colored.
        if (failedCount > 0) {
            val start = showString.indexOf(failedItemString, 0, false)
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.report_tips_color
                    )
                ),
                start, start + failedItemString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        if (incompatibleAppCount > 0) {
            val start = showString.indexOf(itemNeedUpdateString, 0, false)
            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.report_tips_color
                    )
                ),
                start, start + itemNeedUpdateString.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }

        // The report item is always shown here. The guide, questionnaire and tips items each
        // depend on their own check, and each shown item reports its own event.
        progressTipsBinding?.apply {
            val transferResultReport = secondItem
            transferResultReport.panelItemSummary.text = spannable
            transferResultReport.root.isVisible = true
            if (mNeedShowVendorView) {
                val fourthItem = fourthItem
                fourthItem.root.isVisible = true
                fourthItem.root.setOnClickListener {
                    openWeChatGuide()
                }
            }
            if (shouldShowQuestionnaire()) {
                // The text size is set to 14dp before the item is made visible.
                firstItem.panelItemSummary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
                val firstItem = firstItem
                firstItem.root.isVisible = true
                firstItem.root.setOnClickListener { openQuestionnaire() }
                StatisticsHelper.reportEvent(requireContext(), "phone_clone_questionnaire_show")
            }
            if (shouldShowUseTips()) {
                val thirdItem = thirdItem
                StatisticsHelper.reportEvent(BackupRestoreApplication.getAppContext(), "phone_clone_show_use_tips")
                thirdItem.root.isVisible = true
                thirdItem.root.setOnClickListener { openUseTips() }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Hands WifiAp the current activity on every resume.
        WifiAp.getInstance().setActivity(requireActivity());
    }

    /**
     * Verifies the screen lock before the codebook data is restored.
     * Without a screen lock the codebook is told to clear its data and the page finishes.
     */
    private fun verifyScreenLockForCodebook() {
        val keyguardManager =
            requireContext().getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        // Returns without finishing if the keyguard service is unavailable.
        keyguardManager ?: return
        if (keyguardManager.isKeyguardSecure) {
            Logger.info(TAG,"verifyScreenLockForCodebook, have screen lock")
            // The launcher's callback finishes the page whatever the result code is, so cancelling
            // the verification also leaves the page.
            val launcher = mCodeBookLauncher
            val screenLockAction = CodeBookCompat.getInstance().getVerifyAction()
            try {
                val intent = Intent(screenLockAction)
                intent.putExtra("verify_from", 1)
                launcher.launch(intent)
            } catch (e: Exception) {
                Logger.warn("ACTIVITY_EXTS", "startActivity action: $screenLockAction, error: ${e.message}")
            }
        } else {
            Logger.info(TAG,"verifyScreenLockForCodebook, not set screen lock , notify codebook to clear data")
            // Sends the pre-restore broadcast before finishing.
            BroadcastCompat.getInstance().onPreRestore()
            doJumpActivityWhenFinishSelf()
        }
    }

    override fun updateMainUIView(mainUIData: MainUIData) {
        super.updateMainUIView(mainUIData)
        // A hidden-codebook state applies the in-progress layout. A finished state shows the
        // results and then the finished layout, and both can apply to the same update.
        if (mainUIData.isCodebookHidden()) {
            updateCodeBookUI(isFinished = false)
        }
        if (mainUIData.isFinishedState()) {
            showFinishedResult(mainUIData.getFinishedSubTitle())
            updateCodeBookUI(isFinished = true)
        }
    }

    /**
     * Computed once, on the first shouldShowUseTips call, and reused for the fragment's lifetime.
     */
    private val mSupportTipsDeepLink by lazy { isSupportTipsDeeplink() }

    /**
     * Reads an integer from the manual package's metadata and returns true only from 439 upward. A
     * missing package, null metadata or any other error is caught, and an absent key reads as 0,
     * so all of these give false.
     */
    private fun isSupportTipsDeeplink(): Boolean {
        try {
            val pm: PackageManager = BackupRestoreApplication.getAppContext().packageManager
            val information = pm.getApplicationInfo(
                "com.coloros.operationManual",
                PackageManager.GET_META_DATA
            )
            val meta = information.metaData.getInt("support_deeplink_version")
            val result: Boolean = meta > 0 && meta >= 439
            Logger.info(TAG, "isSupportTipsDeeplink, meta version: $meta, result:$result")
            return result
        } catch (throwable: Throwable) {
            Logger.error(TAG, "isSupportTipsDeeplink, error: ${throwable.message}")
        }
        Logger.error(TAG, "isSupportTipsDeeplink, result: false")
        return false
    }

    /**
     * Sends a VIEW intent restricted to the manual package as a new task. A missing target or
     * other failure is only logged.
     */
    private fun jumpToTipsDp(deeplink: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(deeplink)
            intent.setPackage("com.coloros.operationManual")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            Logger.debug(TAG, "jumpToTipsDp $deeplink")
            requireContext().startActivity(intent)
        } catch (throwable: Throwable) {
            Logger.error(TAG, "jumpToTipsDp, error: ${throwable.message}")
        }
    }

    private fun openUseTips() {
        // A double-click guard stops two quick taps from opening the deep link twice.
        if (!ViewUtils.isDoubleClick()) {
            Logger.info(TAG, "newPhoneUseTips click ${VersionUtils.getBrandBase64()}")
            StatisticsHelper.reportEvent(BackupRestoreApplication.getAppContext(), "phone_clone_use_tips_click")
            jumpToTipsDp("fat://fb/home?target=backuprestore&brand=${VersionUtils.getBrandName()}")
        }
    }

    private fun openWeChatGuide() {
        // Sets wechatMigrateOpened so that a later finish click skips the completion event.
        startActivity(Intent(requireActivity(), WCGuideActivity::class.java))
        wechatMigrateOpened = true
        StatisticsHelper.reportEvent(requireContext(), "view_wechat_migrate_page")
        requireActivity().overridePendingTransition(
            R.anim.activity_open_slide_enter, R.anim.activity_open_slide_exit
        )
    }

    private fun openQuestionnaire() {
        val intent = Intent(requireContext(), QuestionnaireActivity::class.java)
        StatisticsHelper.reportEvent(requireContext(), "phone_clone_questionnaire_click")
        // Launched through mQuestionnaireLauncher, so its result can update questionnaireSubmitted
        // and the panel.
        mQuestionnaireLauncher.launch(intent)
    }

    private fun openTransferReport(summary: SubTitle?) {
        val reportIntent = Intent(requireActivity(), MelsaRenReportActivity::class.java)
        val data = Bundle()
        data.putLong("finishTime", finishTime)
        data.putParcelable("transferSummary", summary)
        // The group item list goes through SoftDataCache under "groupItemLists" instead of the
        // bundle, while the other values ride in reportBundle.
        SoftDataCache.instance.saveData(
            "groupItemLists",
            viewModel.getProgressGroupItems()
        )
        data.putStringArrayList(
            "transferAppDataPackages",
            receiveUiViewModel.getPluginProcess().getAppDataPackages()
        )
        reportIntent.putExtra("reportBundle", data)
        startActivity(reportIntent)
    }

    override fun dispatchConfigurationChange(newConfig: Configuration) {
        super.dispatchConfigurationChange(newConfig)
        // Asks DialogUtils to re-show the overheat dialog after the configuration change.
        DialogUtils.reshowDialogIds(
            this, this,
            intArrayOf(DIALOG_ID_OVERHEAT)
        )
        // Only an inflated codebook tip is refreshed. Its title is set to complete_tip2 and its
        // background is reloaded for the new configuration.
        if (binding.textViewStub.isInflated) {
            val codebookBinding = binding.textViewStub.binding as? CodebookTipLayoutBinding
            codebookBinding?.let {
                it.tipTitle.setText(R.string.clone_codebook_complete_tip2)
                it.tipsLayout.background = ContextCompat.getDrawable(requireContext(), R.drawable.phone_clone_report_tip_panel)
            }
        }
        // Re-checks the questionnaire item because the locale may have changed.
        updateQuestionnairePanel()
    }

    override fun applyStatusBar() {
        super.applyStatusBar()
        // Reloads the panel backgrounds. If the report item is already visible, the finished
        // animation is re-run with the extra true argument.
        val tipsPanel = ContextCompat.getDrawable(requireContext(), R.drawable.phone_clone_report_tip_panel)
        progressTipsBinding?.apply {
            val transferResultReport = secondItem
            transferResultReport.root.background = tipsPanel
            if (transferResultReport.root.isVisible) {
                initFinishedAnimation(4, true)
            }
            val fourthItem = fourthItem
            fourthItem.root.background = tipsPanel
            val questionnairePanel = ContextCompat.getDrawable(requireContext(), R.drawable.phone_clone_questionnaire_background)
            val firstItem = firstItem
            firstItem.reportTipsPanel.background = questionnairePanel
        }
    }

    override fun onDetach() {
        Logger.info(TAG, "onDetach")
        super.onDetach()
    }

    override fun onDestroyView() {
        Logger.info(TAG, "onDestroyView")
        // Removes the overheat callback that initViews registered, so it no longer fires for a
        // destroyed view.
        ReceiverManager.getInstance().unregister(mOverheatCallback)
        super.onDestroyView()
    }

    override fun onDestroy() {
        Logger.info(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        Logger.info(TAG, "initView")
        // Registers the overheat callback under id 2. The matching unregister in onDestroyView
        // must stay paired with this call.
        ReceiverManager.getInstance().register(2, mOverheatCallback)
        RiskyAppUtil.init(requireContext().applicationContext)
        // Both launchers are registered here. AndroidX rejects registerForActivityResult once the
        // fragment is past CREATED, so initViews must run before that point.
        mCodeBookLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                doJumpActivityWhenFinishSelf()
            }
        mQuestionnaireLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                Logger.info(TAG, "commit questionnaire $it")
                // Only RESULT_OK counts as submitted. The view then scrolls to the top and the
                // panel is refreshed, which hides the questionnaire.
                this.questionnaireSubmitted = it.resultCode == Activity.RESULT_OK
                if (questionnaireSubmitted) {
                    binding.resultScrollView?.scrollTo(0, 0)
                }
                updateQuestionnairePanel()
            }
        val backButton = binding.appbarLayout.backButton
        // INVISIBLE hides the back button but keeps its space in the app bar.
        backButton.visibility = View.INVISIBLE
    }
}
