/*
 * Base progress screen for a transfer that dims the display or opens a rest screen after a stretch
 * without user activity, and reacts to transfer state. User activity (status-bar taps, certain
 * shared states, resume, channel-layout hiding) goes to resetClickTime, which after a 200 ms
 * debounce schedules one Timer task; that task later calls back into doRestJob or doDarkenJob,
 * which hop onto lifecycleScope. Pausing, transfer end and keep-screen-on restore system
 * brightness and cancel every pending timer and job. Observers of MTP state and channel-switching
 * state drive dialogs and swap the header layout. Back presses go through cancelOrBackPress, and a
 * successful transfer inflates the tips panel.
 */
package com.oplus.melsaren.activity.newphone.fragment

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.widget.TextViewCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.util.MelsaRenBreakResumeUtils
import com.coui.appcompat.contextutil.COUIContextUtil
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.coui.appcompat.statusbar.COUIStatusBarResponseUtil
import com.oplus.backuprestore.common.dialog.DialogManager
import com.oplus.backuprestore.compat.broadcast.BroadcastCompat
import com.oplus.backuprestore.compat.ui.UICompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.databinding.ViewDataProgressTipsBinding
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.CleanJobManager
import com.oplus.foundation.activity.AbstractProgressFragment
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.viewmodel.AbstractProgressViewModel
import com.oplus.foundation.activity.viewmodel.MainUIData
import com.oplus.foundation.utils.DialogUtils
import com.oplus.melsaren.MelsaRenMainActivity
import com.oplus.melsaren.activity.MelsaRenRestActivity
import com.oplus.melsaren.activity.adapter.HeaderAdapter
import com.oplus.melsaren.rest.RestScreenManager
import com.oplus.melsaren.statistics.wifiEvent.WifiStatisticsManager
import com.oplus.melsaren.usb.MtpAntiConnectedPanel
import com.realme.backuprestore.R
import app.log.Logger
import common.getFileNum
import common.updatePaddingStartEnd
import app.clone.filter.DebugConfig
import app.dialog3.DialogFactory
import app.extensions.invalidValue
import app.extensions.isValidValue
import app.extensions.setTextAndVisibility
import app.extensions.setTextColorRes
import app.melsaren.MelsaRenHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import screen.KeepScreenOnState
import app.backup.util2.AnimationLayoutUtils
import app.backup.util2.DeviceSetupState
import util.PhoneBrandUtils
import app.backup.util2.WakeLockManager
import java.util.Timer

@Suppress("MaxLineLength")
abstract class AbstractMelsaRenProgressFragment : AbstractProgressFragment<AbstractProgressViewModel>() {

    /**
     * Debounce coroutine of doRestOrDarkenJob; each call cancels and replaces it, so bursts of
     * activity end in a single timer schedule.
     */
    private var restOrDarkenJob: Job? = null
    /**
     * Two-hour coroutine started by prepareForBR; onDestroyView cancels it unless the transfer is
     * paused.
     */
    private var prepareForBrJob: Job? = null
    /**
     * Set only by updateTransmissionChannelSwitchingView; while true, doRestJob does nothing and
     * the cancel dialog uses toast id 0 and clears break-resume state on confirm.
     */
    private var transmissionChannelVisible = false

    private val delegate = DialogFactory

    /**
     * Stays null until loadSuccessUITips inflates the tips panel; updateTipTexts skips the panel
     * row while it is null.
     */
    var progressTipsBinding: ViewDataProgressTipsBinding? = null
        private set

    /** Anchor of the follow-hand cancel dialog: the view that asked to leave, if any. */
    var headerView: View? = null

    /**
     * Added at position 0 of concatAdapter only on fold devices; removed when its tip is tapped or
     * the transfer ends.
     */
    private val headerAdapter: HeaderAdapter by lazy {
        HeaderAdapter(2)
    }

    companion object {
        private const val TAG = "AbstractMelsaRenProgressFragment"
        private const val NORMAL_BRIGHTNESS = 0.0f
    }

    /**
     * A new Timer is made for every schedule because a cancelled Timer cannot take new tasks; its
     * tasks run on the Timer's own thread.
     */
    private var restTimer: Timer? = null
    private var darkenJob: Job? = null
    private var restJob: Job? = null
    /**
     * Gate for both setDarkenBrightness and resetBrightnessBySystem: true when rest is enabled or
     * the system does not manage brightness. Being lazy over requireContext, its first read must
     * happen while attached.
     */
    private val supportBrightnessChange: Boolean by lazy {
        requireContext().let {
            DebugConfig.isSupportRest(it) || !DeviceUtilCompat.getInstance().isBrightnessManagedBySystem()
        }
    }

    private val supportRest: Boolean by lazy {
        requireContext().let {
            DebugConfig.isSupportRest(it)
        }
    }

    /**
     * Non-positive configured values fall back to 60000 ms, e.g. 0 becomes 60000 while 45000 is
     * kept; read once per fragment instance.
     */
    private val darkTimeLazy: Long by lazy {
        val darkTime = requireContext().let {
            DebugConfig.getDarkTime(it)
        }.let {
            if (it <= 0) 60000L else it
        }
        Logger.d(TAG, "darkTime: $darkTime")
        darkTime
    }

    /**
     * Same fallback rule as darkTimeLazy, with a 30000 ms default.
     */
    private val restTimeLazy: Long by lazy {
        val restTime = requireContext().let {
            DebugConfig.getRestTime(it)
        }.let {
            if (it <= 0) 30000L else it
        }
        Logger.d(TAG, "restTime: $restTime")
        restTime
    }

    private val thermalReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val currentTemperature: Int? = intent?.getIntExtra("current_temperature", 0)
                Logger.d(
                    TAG,
                    "onCreate ThermalReceiver " +
                            "thermalLevel:${intent?.getIntExtra("thermal_level", 0)}, " +
                            "currentTemperature:$currentTemperature"
                )
            }
        }
    }
    /**
     * Assigned in initViews; onPause and onResume call into it, so it must be set before them.
     */
    private lateinit var mCOUIStatusBarResponseUtil: COUIStatusBarResponseUtil

    /**
     * The JvmName keeps the property getter from clashing on the JVM with the overriding
     * getBackPressCallback() function.
     */
    @get:JvmName("backPressCallbackValue")
    private val backPressCallback: OnBackPressedCallback by lazy {
        // Enabled from creation, so every back gesture is intercepted and goes to
        // cancelOrBackPress with foldFlag true and no anchor view.
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Logger.d(TAG, "back by gesture")
                cancelOrBackPress(true)
            }
        }
    }

    override val taskType: Int
        get() = 8

    /**
     * super runs first so binding and adapters exist; the observers are attached last, after the
     * views they update are set up.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        Logger.d(TAG, "initView")
        if (supportRest) {
            // Keeps the screen on while rest is supported so the rest/darken timer, not the system
            // timeout, decides what happens; cleared again at transfer end.
            requireActivity().window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        mCOUIStatusBarResponseUtil = COUIStatusBarResponseUtil(requireActivity())
        // A status-bar tap counts as user activity and restarts the rest/darken countdown.
        mCOUIStatusBarResponseUtil.setStatusBarClickListener {
            resetClickTime()
        }

        // Passes whether fragmentType is 3; onDestroyView stops the check.
        CleanJobManager.onCleanJobCheck(fragmentType == 3)
        WakeLockManager.getInstance(requireContext()).acquireWakeLocks()
        UICompat.getInstance().adaptNavigationBar(requireActivity())
        dataProgressAdapter.setOnItemClickListener { groupItem: IGroupItem ->
            viewModel.updateGroupItem(groupItem)
        }

        headerAdapter.setOnProgressTipClickListener {
            Logger.d(TAG, "progresstoptips click")
            headerAdapter.setTip(null)
            concatAdapter.removeAdapter(headerAdapter)
        }
        toolbar?.setNavigationOnClickListener {
            Logger.d(TAG, "back by toolbar back")
            cancelOrBackPress(false, it)
        }
        // The null-tip check keeps a second initViews from prepending the header twice.
        if (DeviceUtilCompat.getInstance().isFoldDevice() && headerAdapter.getTip() == null) {
            headerAdapter.setTip("header_type_progress_top_tips")
            concatAdapter.addAdapter(0, headerAdapter)
            // Scrolls up so the header just inserted at position 0 comes into view.
            binding.recyclerView.smoothScrollToPosition(0)
        }
        updateTipTexts()
        observeInnerData()
    }

    private fun observeInnerData() {
        sharedViewModel.liveData.observe(viewLifecycleOwner) {
            // Only shared states 0, 1 and 3 count as activity; other values leave the countdown
            // running.
            if (it == 0 || it == 1 || it == 3) {
                resetClickTime()
            }
        }
        viewModel.run {
            lifecycleScope.launch {
                // The collector is cancelled when the view drops below STARTED and restarted when
                // it returns, so the panel is only driven while visible.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    mtpState.collect { mtpState ->
                        with(mtpState) {
                            Logger.d(TAG, "intDataObserve, mtpState: oldState:$first newState:$second")
                            MtpAntiConnectedPanel.showUIForMtpState(
                                requireActivity(), first, second, getDialogId(), fragmentType
                            )
                        }
                    }
                }
            }

            lifecycleScope.launch {
                // collectLatest drops handling of an older pair when a new one arrives; only
                // newState 2 shows the panel, any other state dismisses the dialog with
                // getDialogId().
                mtpAntiState.collectLatest { (oldState, newState) ->
                    Logger.d(TAG, "intDataObserve, mtpAntiState: oldState:$oldState newState:$newState")
                    if (newState == 2) {
                        MtpAntiConnectedPanel.showUIForMtpState(
                            requireActivity(),
                            oldState,
                            newState,
                            getDialogId(),
                            fragmentType
                        )
                    } else {
                        DialogManager.dismissDialog(requireActivity(), getDialogId())
                    }
                }
            }
            // Content is set before visibility; a null pair is ignored. Hiding the layout also
            // restarts the countdown.
            transChannelSwitchingVisible.observe(viewLifecycleOwner) { transmissionChannelState: Pair<Int, Boolean>? ->
                transmissionChannelState?.let {
                    updateTransmissionChannelSwitchContent(it.first, it.second)
                    updateTransmissionChannelSwitchingView(it.second)
                }
            }
        }
    }

    /**
     * Gesture back passes true and toolbar back false into isFolded; a null view keeps the
     * previous anchor. When paused the confirm dialog is shown, otherwise the screen is left at
     * once.
     */
    fun cancelOrBackPress(foldFlag: Boolean, view: View? = null) {
        isFolded = foldFlag
        view?.let {
            headerView = it
        }
        Logger.d(TAG, "onBackPress, inProgressState:${viewModel.isPaused}")
        if (viewModel.isPaused) {
            showCancelConfirmDialog()
        } else {
            doJumpActivityWhenFinishSelf(true)
        }
    }

    /**
     * Called from DarkenTimerTask on the Timer thread; launching in lifecycleScope moves the
     * window change onto the main thread, and the previous darken job is cancelled first.
     */
    fun doDarkenJob() {
        Logger.d(TAG, "doDarkenJob")
        darkenJob?.cancel()
        darkenJob = lifecycleScope.launch {
            setDarkenBrightness()
        }
    }

    /**
     * Setup wizard wins first and reports the handler's success flag; with a start intent, a
     * completed transfer returns to the caller and closes all activities, otherwise the start
     * intent is relaunched; with neither, the main activity opens only when needActivity is true.
     */
    open fun doJumpActivityWhenFinishSelf(needActivity: Boolean = false) {
        val activity = requireActivity()
        if (DeviceSetupState.isInSetupWizard(activity)) {
            MelsaRenHelper.finishSetupWizard(activity, viewModel.handler.mIsSuccess)
        } else if (MelsaRenHelper.hasStartIntent()) {
            if (viewModel.isCompleted) {
                MelsaRenHelper.returnToCaller(activity, true)
                (activity.applicationContext as BackupRestoreApplication).finishAll()
            } else {
                activity.startActivity(
                    MelsaRenHelper.getStartIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            }
        } else {
            if (needActivity) {
                activity.startActivity(
                    Intent(activity, MelsaRenMainActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            }
        }
        // Runs after every branch, so the hosting activity always finishes.
        activity.finish()
    }

    /**
     * Example: three touches within 200 ms each cancel the previous launch, so only the last one
     * schedules, giving one RestTimerTask after restTimeLazy if rest is supported, else one
     * DarkenTimerTask after darkTimeLazy.
     */
    fun doRestOrDarkenJob() {
        Logger.d(TAG, "doRestOrDarkenJob mSupportRest:$supportRest")
        restOrDarkenJob?.cancel()
        restOrDarkenJob = lifecycleScope.launch {
            delay(200)
            Logger.d(TAG, "doRestOrDarkenJob delay finish:200")
            restTimer?.cancel()
            restJob?.cancel()
            darkenJob?.cancel()
            // false because true would also cancel restOrDarkenJob, the coroutine running this
            // line, before the new timer is scheduled.
            resetBrightnessBySystem(false)
            restTimer = Timer()
            if (supportRest) {
                Logger.d(TAG, "doRestOrDarkenJob, mRestTime:$restTimeLazy")
                restTimer?.schedule(RestTimerTask(this@AbstractMelsaRenProgressFragment), restTimeLazy)
            } else {
                restTimer?.schedule(DarkenTimerTask(this@AbstractMelsaRenProgressFragment), darkTimeLazy)
            }
        }
    }

    /**
     * Called from initViews, loadSuccessUITips and configuration changes; the panel row is only
     * titled once progressTipsBinding exists.
     */
    fun updateTipTexts() {
        val binding = this.binding.prepareFastTransmission
        binding.subTitle.setTextAndVisibility(getString(R.string.upgrade_transfer_channel_description))
        binding.mainTitle.setTextAndVisibility(getString(R.string.upgrading_transmission_channel_tips))
        progressTipsBinding?.apply {
            this.secondItem.panelItemTitle.setTextAndVisibility(getString(R.string.phone_clone_report))
        }
    }

    /**
     * Skips when stopped, completed or while the channel layout shows; it only opens the rest
     * activity when the page is resumed, and an IllegalStateException marks rest info false
     * instead of crashing.
     */
    fun doRestJob() {
        Logger.d(TAG, "doRestJob")
        restJob?.cancel()
        restJob = lifecycleScope.launch {
            if (viewModel.isStopped || viewModel.isCompleted || transmissionChannelVisible) {
                Logger.d(TAG, "doRestJob, return")
                return@launch
            }
            if (isPageResumed) {
                Logger.d(TAG, "doRestJob, start rest")
                try {
                    startActivity(Intent(requireContext(), MelsaRenRestActivity::class.java).putExtra("progress_type", fragmentType))
                    requireActivity().overridePendingTransition(R.anim.activity_alpha_enter, R.anim.activity_alpha_exit)
                    RestScreenManager.getInstance().updateRestInfo(true)
                    Logger.i(TAG, "doRestJob, start rest end")
                } catch (e: IllegalStateException) {
                    RestScreenManager.getInstance().updateRestInfo(false)
                    Logger.i(TAG, "doRestJob, start rest error:$e")
                }
            }
        }
    }

    /**
     * Overrides must call super. The delay is 2 × 60 × 60 × 1000 = 7,200,000 ms, two hours, and a
     * second call restarts that countdown from zero.
     */
    @CallSuper
    open fun prepareForBR() {
        prepareForBrJob?.cancel()
        prepareForBrJob = lifecycleScope.launch {
            delay(2 * 60 * 60 * 1000)
            BroadcastCompat.getInstance().sendProcessorStartBroadcast()
        }
    }

    @CallSuper
    open fun loadSuccessUITips(canJump: Boolean = false) {
        Logger.d(TAG, "loadSuccessUITips")
        // Clearing first keeps repeated calls, e.g. from onScreenChange, from stacking panels,
        // since the inflate below attaches to this container.
        binding.transferResultPanel.removeAllViews()
        // Placeholders are hidden only on a fold device that is unfolded; everything else shows
        // them.
        if (DeviceUtilCompat.getInstance()
                .isFoldDevice() && isUnfoldStatus()
        ) {
            binding.receivePlaceHolderAbove.visibility = View.GONE
            binding.receivePlaceHolderBelow.visibility = View.GONE
        } else {
            binding.receivePlaceHolderAbove.visibility = View.VISIBLE
            binding.receivePlaceHolderBelow.visibility = View.VISIBLE
        }
        progressTipsBinding =
            DataBindingUtil.inflate(
                layoutInflater,
                R.layout.view_data_progress_tips,
                binding.transferResultPanel,
                true
            )
        // The new rows get their titles (initView set them before any rows existed).
        updateTipTexts()

        // Each of the four rows is filled and then set GONE, so the panel is inflated with every
        // row hidden.
        progressTipsBinding?.fourthItem?.run {
            this.panelItemIcon.setImageResource(R.drawable.phone_clone_wechat_guide_icon)
            this.panelItemTitle.text = getString(R.string.wechat_chat_record_method)
            this.panelItemSummary.visibility = View.GONE
            this.root.visibility = View.GONE

        }

        progressTipsBinding?.firstItem?.run {
            this.panelItemIcon.visibility = View.GONE
            this.phoneCloneQuestionnaire.visibility = View.VISIBLE
            this.panelItemTitle.text = getString(R.string.phone_clone_satisfaction_title)
            this.panelItemSummary.text = getString(R.string.phone_clone_satisfaction_desc)
            this.panelItemSummary.setTextColor(resources.getColor(R.color.satisfactionView_text_color))
            this.reportTipsPanel.background = ContextCompat.getDrawable(
                requireContext(), R.drawable.phone_clone_questionnaire_background
            )
            this.root.visibility = View.GONE
        }

        progressTipsBinding?.thirdItem?.run {
            this.panelItemIcon.setImageResource(R.drawable.phone_clone_use_tips_icon)
            // Two brand keys get their own titles with a shared specific summary; any other value,
            // including an unknown one, gets the common title and summary.
            when (PhoneBrandUtils.getOldPhoneBrand()) {
                "aHVhd2Vp" -> {
                    this.panelItemTitle.text = getString(R.string.phone_clone_use_tips_title_hw)
                    this.panelItemSummary.text = getString(R.string.phone_clone_use_tips_specific_summary)
                }

                "aXBob25l" -> {
                    this.panelItemTitle.text = getString(R.string.phone_clone_use_tips_title_iphone)
                    this.panelItemSummary.text = getString(R.string.phone_clone_use_tips_specific_summary)
                }

                else -> {
                    this.panelItemTitle.text = getString(R.string.phone_clone_common_use_tips_title)
                    this.panelItemSummary.text = getString(R.string.phone_clone_use_tips_common_summary)
                }
            }
            this.root.visibility = View.GONE
        }

        progressTipsBinding?.secondItem?.apply {
            this.root.visibility = View.GONE
        }

        // Only onScreenChange passes true; updateMainUIView calls this with the default false, so
        // the two do not call each other in a loop.
        if (canJump) {
            viewModel.mainUIData.value?.apply {
                updateMainUIView(this)
            }
        }
        val alphaView = binding.completeAnimView
        val tipLayout = binding.completeAnimParent
        AnimationLayoutUtils.adjustAnimViewLayout(alphaView, tipLayout, context)
    }

    fun setDarkenBrightness() {
        // Without brightness support this is a no-op and the window keeps its current brightness.
        if (!supportBrightnessChange) {
            return
        }
        Logger.d(TAG, "setBrightness darkenTime")
        val window = requireActivity().window
        val layoutParams = window.attributes
        layoutParams.screenBrightness = NORMAL_BRIGHTNESS //最暗屏幕亮度接近0
        window.attributes = layoutParams
    }

    /**
     * Returns early when brightness is unsupported or the transfer completed. forceFinish true
     * (pause, transfer end, keep-screen-on) also cancels the timer and all pending jobs;
     * doRestOrDarkenJob passes false.
     */
    fun resetBrightnessBySystem(forceFinish: Boolean) {
        if (!supportBrightnessChange || viewModel.isCompleted) {
            Logger.d(TAG, "resetClickTime, return")
            return
        }
        Logger.d(TAG, "resetBrightnessBySystem for darkenTime forceFinish $forceFinish")

        val window = requireActivity().window
        val layoutParams = window.attributes
        // Removing the window override hands brightness back to the system setting.
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        window.attributes = layoutParams
        if (forceFinish) {
            restTimer?.cancel()
            restOrDarkenJob?.cancel()
            darkenJob?.cancel()
            restJob?.cancel()
        }

    }

    /**
     * Each part updates only when its input is valid, so a null title or invalid colour keeps what
     * was shown; the divider follows the title colour.
     */
    fun updateSpeedTitle(speedTitle: CharSequence?, speedTitleColor: Int) {
        val binding = this.binding.largeHeadTextGroup

        if (isValidValue(speedTitleColor)) {
            binding.speedTitle.setTextColorRes(speedTitleColor)
        }

        if (null != speedTitle) {
            binding.speedTitle.text = speedTitle
        }

        if (isValidValue(speedTitleColor)) {
            binding.divider.setTextColorRes(speedTitleColor)
        }
    }

    fun showCancelConfirmDialog() {
        val topView = headerView
        // Toast id is 0 while the channel layout shows or for unlisted fragment types; type 4
        // picks by break-resume state and type 3 always uses the save-progress tip.
        val toastId = when {
            transmissionChannelVisible -> {
                0
            }

            fragmentType == 4 -> {
                if (sharedViewModel.selectedData.isBreakResume) R.string.restore_continue_tip else R.string.save_progress_continue_tip
            }

            fragmentType == 3 -> {
                R.string.save_progress_continue_tip
            }

            else -> {
                0
            }
        }
        // Confirm hides any channel layout, sets shared state 5, may show dialog 2064, then fires
        // cancel on the filter chain and stops it. Dismiss sets 4 then 1, and 1 restarts the
        // countdown through the shared-state observer.
        DialogUtils.showDialog(
            this@AbstractMelsaRenProgressFragment,
            this@AbstractMelsaRenProgressFragment,
            2008,
            positiveCallback = { _: DialogInterface, _: Int ->
                if (transmissionChannelVisible) {
                    // Hiding also calls resetClickTime through
                    // updateTransmissionChannelSwitchingView.
                    updateTransmissionChannelSwitchingView(false)
                    MelsaRenBreakResumeUtils.clearBreakResumeState(requireActivity())
                }

                sharedViewModel.liveData.value = 5
                if (viewModel.isPaused && !viewModel.isCompleted) {
                    // Shown only while still paused and not completed; it receives resetClickTime
                    // as a callback.
                    DialogUtils.showDialog(
                        this@AbstractMelsaRenProgressFragment,
                        this@AbstractMelsaRenProgressFragment,
                        2064,
                        args = *arrayOf<Any>(this@AbstractMelsaRenProgressFragment::resetClickTime)
                    )
                }
                Logger.d(
                    TAG,
                    "showCancelConfirmDialog , cancel confirmed , fireAllCancel"
                )
                val processManager = viewModel.fileFilterSource
                processManager.getFilterChain().fireAllCancel(processManager.getContext())
                processManager.stop2()
            },
            negativeCallback = { _: DialogInterface, _: Int ->
                Logger.d(TAG, "showCancelConfirmDialog ,dismiss dialog and continue")
                sharedViewModel.liveData.value = 4
                sharedViewModel.liveData.value = 1
            },
            anchorView = topView,
            args = *arrayOf<Any>(toastId)
        )
    }

    /**
     * Levels: 2 or more maps to the two-speed colour and icon, 1 to single speed, anything lower
     * to the neutral theme colour with no start icon, e.g. 3 behaves like 2.
     */
    fun updateSpeedColor(speedColor: Int) {
        val speedDrawable: Int
        val color = when {
            speedColor >= 2 -> {
                speedDrawable = R.drawable.ic_two_speed_up
                ContextCompat.getColor(requireContext(), R.color.two_speed_up)
            }

            speedColor == 1 -> {
                speedDrawable = R.drawable.ic_speed_up
                ContextCompat.getColor(requireContext(), R.color.single_speed_up)
            }

            else -> {
                speedDrawable = invalidValue()
                COUIContextUtil.getAttrColor(requireContext(), com.oplus.sauaar.R.attr.couiColorSecondNeutral)
            }
        }

        val binding = this.binding.largeHeadTextGroup

        binding.speedTitle.setTextColor(color)
        binding.speedTitle.setCompoundDrawablesWithIntrinsicBounds(
            if (isValidValue(speedDrawable)) ContextCompat.getDrawable(requireContext(), speedDrawable) else null,
            null, null, null
        )
    }

    /**
     * Re-applies the stored channel visibility, since the default parameter reuses
     * transmissionChannelVisible.
     */
    override fun resetTitleText() {
        super.resetTitleText()
        updateTransmissionChannelSwitchingView()
    }

    override fun updateMainUIView(mainUIData: MainUIData) {
        super.updateMainUIView(mainUIData)
        val binding = this.binding
        // Runs first so keep-screen-on and brightness follow the tool status before the rest of
        // the UI updates.
        updateKeepScreenOnState(mainUIData.brToolStatus)

        updateSpeedTitle(mainUIData.speedTitle?.getTitle(requireContext()), mainUIData.speedTextColor)

        binding.apply {
            // The bottom layout is only ever shown here, never hidden.
            if ((!mainUIData.isSuccess && progressButtonLayout.isGone) || mainUIData.completeType == 0) {
                progressBottomButtonLayout.isVisible = true
            }
            // Aborted runs outside phase 5 switch the big text to uniform auto-size; a zero step
            // dimension falls back to 1 because the auto-size step must be positive.
            if (mainUIData.isAbort && mainUIData.maPhase != 5) {
                val autoStepSize = resources.getDimensionPixelSize(
                    R.dimen.default_auto_size_step
                ).takeIf { it != 0 } ?: 1
                // 开启AutoSize
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    largeHeadTextGroup.bigText,
                    resources.getDimensionPixelSize(
                        R.dimen.group_title_text_min_size
                    ),
                    resources.getDimensionPixelSize(
                        R.dimen.abort_progress_head_text_size
                    ),
                    autoStepSize,
                    TypedValue.COMPLEX_UNIT_PX
                )
                largeHeadTextGroup.bigText.layoutParams.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = resources.getDimensionPixelSize(
                        R.dimen.percent_size_abort
                    )
                }
                largeHeadTextGroup.unitText.isVisible = false
                largeHeadTextGroup.mainTitle.isVisible = false
                binding.largeHeadTextGroup.root.apply {
                    updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        topMargin = resources.getDimensionPixelSize(
                            R.dimen.head_title_top_margin_no_video
                        )
                    }
                }
            }
        }
        // Counts come from the break sizes; type 4 uses the new-phone message and every other type
        // the old-phone one.
        val finishCount = requireContext().getFileNum(mainUIData.breakTransferredSize)
        val totalCount = requireContext().getFileNum(mainUIData.breakTotalSize)
        val breakInfo = when (fragmentType) {
            4 -> {
                getString(R.string.new_phone_transfer_break_info, finishCount, totalCount)
            }

            else -> {
                getString(R.string.old_phone_transfer_break_info, finishCount, totalCount)
            }
        }
        with(binding.largeHeadTextGroup.transferBreakTips) {
            text = breakInfo
            if (isValidValue(mainUIData.breakInfoTextColor)) {
                setTextColorRes(mainUIData.breakInfoTextColor)
            }
        }

        // An invalid level leaves the speed colour and icon unchanged.
        if (isValidValue(mainUIData.speedUpLevel)) {
            updateSpeedColor(mainUIData.speedUpLevel)
        }

        if (mainUIData.isSuccess) {
            loadSuccessUITips()
        }

        // At transfer end the header tip goes, brightness returns to the system with all timers
        // cancelled, and the keep-screen-on flag added in initViews is cleared.
        if (mainUIData.isTransferEnd) {
            if (headerAdapter.getTip() != null) {
                headerAdapter.setTip(null)
                concatAdapter.removeAdapter(headerAdapter)
            }
            resetBrightnessBySystem(true)
            if (supportRest) {
                requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    /**
     * Entry point for user activity. It returns only when brightness is unsupported and the
     * transfer completed; while keep-screen-on is set, nothing is scheduled.
     */
    fun resetClickTime() {
        if (!supportBrightnessChange && viewModel.isCompleted) {
            Logger.d(TAG, "resetClickTime, finished return")
            return
        }
        Logger.d(TAG, "resetClickTime")
        if (!KeepScreenOnState.getInstance().isKeepScreenOn()) {
            doRestOrDarkenJob()
        }
    }

    fun updateKeepScreenOnState(brToolStatus: Int) {
        // True only when the debug option is on and the tool status is 0; an unchanged state
        // returns early, so calling this on each update is cheap.
        val nextState = DebugConfig.isKeepScreenOnEnabled() && brToolStatus == 0
        if (KeepScreenOnState.getInstance().isKeepScreenOn() == nextState) {
            return
        }
        Logger.d(TAG, "updateKeepScreenOnState: keepScreenOn = $nextState")
        KeepScreenOnState.getInstance().setKeepScreenOn(nextState)
        if (nextState) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Keep-screen-on replaces dimming, so brightness is restored and every pending timer
            // and job is cancelled.
            resetBrightnessBySystem(true)
        } else {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            resetClickTime()
        }
    }

    fun updateTransmissionChannelSwitchContent(type: Int, transChannelSwitchingVisible: Boolean) {
        Logger.d(TAG, "updateTransmissionChannelSwitchContent， type:$type visible:$transChannelSwitchingVisible")
        // Type 0 clears the subtitle whatever the visibility; 1 and 2 set text only while visible;
        // any other type is just logged.
        when (type) {
            0 -> {
                binding.prepareFastTransmission.subTitle.text = ""
            }

            1 -> {
                if (transChannelSwitchingVisible) {
                    binding.prepareFastTransmission.subTitle.setText(R.string.upgrade_transfer_channel_description)
                }
            }

            2 -> {
                if (transChannelSwitchingVisible) {
                    binding.prepareFastTransmission.subTitle.setText(R.string.wait_for_80s_tips)
                }
            }

            else -> {
                Logger.d(TAG, "transChannelSwitchingVisible type not support")
            }
        }
    }

    /**
     * Returns the lazy instance, so the same callback object is handed out each time.
     */
    override fun getBackPressCallback(): OnBackPressedCallback {
        return backPressCallback
    }

    override fun onDestroyView() {
        Logger.d(TAG, "onDestroyView")
        super.onDestroyView()
        // While paused the two-hour job keeps running past view destruction.
        if (!viewModel.isPaused) {
            prepareForBrJob?.cancel()
        }
        CleanJobManager.onStopCleanJobCheck()
        WifiStatisticsManager.release()
    }

    override fun onPause() {
        Logger.d(TAG, "onPause")
        super.onPause()
        mCOUIStatusBarResponseUtil.onPause()
        // Restores brightness and cancels pending work so a backgrounded screen is not dimmed and
        // no rest activity opens; onResume restarts the countdown.
        resetBrightnessBySystem(true)
    }

    override fun onResume() {
        Logger.d(TAG, "onResume")
        super.onResume()
        mCOUIStatusBarResponseUtil.onResume()
        resetClickTime()
    }

    override fun onScreenChange() {
        Logger.d(TAG, "onScreenChange, isSuccessState:${viewModel.handler.mIsSuccess}")
        super.onScreenChange()
        if (viewModel.handler.mIsSuccess) {
            loadSuccessUITips(true)
        }
    }

    override fun dispatchConfigurationChange(newConfig: Configuration) {
        Logger.d(TAG, "onInternalConfigurationChanged")
        super.dispatchConfigurationChange(newConfig)
        // Reassigning the adapter makes the list rebind its items against the new configuration.
        binding.recyclerView.adapter = concatAdapter
        val marginStart = resources.getDimensionPixelOffset(R.dimen.finish_page_title_margin_start)
        val root = binding.progressPopupGroup.root
        root.updatePaddingStartEnd(marginStart, marginStart)


        viewModel.transChannelSwitchingVisible.value?.apply {
            updateTransmissionChannelSwitchContent(this.first, this.second)
            updateTransmissionChannelSwitchingView(this.second)
        }
        updateTipTexts()

        // Posted so it runs after the view hierarchy has handled the change; an open cancel dialog
        // is dismissed and rebuilt so it anchors to the new layout.
        activity?.window?.decorView?.post {
            if (DialogUtils.isDialogShowing(this, 2008)) {
                DialogUtils.dismissDialog(this, 2008)
                showCancelConfirmDialog()
            }
        }
        // Re-shows the getDialogId() dialog if it was open before the change.
        DialogUtils.reshowDialogIds(this, this, intArrayOf(getDialogId()))


    }

    /**
     * 更新传输通道升级降级布局
     */
    fun updateTransmissionChannelSwitchingView(visibility: Boolean = transmissionChannelVisible) {
        // Stored before the views change so later calls without an argument reuse it; the head
        // group goes INVISIBLE rather than GONE, so it keeps its space.
        transmissionChannelVisible = visibility
        val binding = this.binding
        binding.prepareFastTransmission.root.visibility = if (visibility) View.VISIBLE else View.GONE
        binding.largeHeadTextGroup.root.visibility = if (visibility) View.INVISIBLE else View.VISIBLE
        if (!visibility) {
            resetClickTime()
        }
    }

    /**
     * Id of the MTP dialog that the state collectors show and dismiss, and that configuration
     * changes re-show.
     */
    abstract fun getDialogId(): Int

    /**
     * Forwards every argument to DialogFactory, spreading args through unchanged.
     */
    override fun createDialog(activity: ComponentActivity, dialogID: Int, positiveCallback: ((dialog: DialogInterface, which: Int) -> Unit)?, negativeCallback: ((dialog: DialogInterface, which: Int) -> Unit)?, cancelCallback: ((dialog: DialogInterface) -> Unit)?, vararg args: Any): Dialog? {
        return delegate.createDialog(activity, dialogID, positiveCallback, negativeCallback, cancelCallback, *args)
    }

    override fun createFollowHandDialogBuilder(activity: ComponentActivity, dialogID: Int, positiveCallback: ((dialog: DialogInterface, which: Int) -> Unit)?, negativeCallback: ((dialog: DialogInterface, which: Int) -> Unit)?, anchorView: View?, vararg args: Any): COUIAlertDialogBuilder? {
        return delegate.createFollowHandDialogBuilder(activity, dialogID, positiveCallback, negativeCallback, anchorView, *args)
    }
}
