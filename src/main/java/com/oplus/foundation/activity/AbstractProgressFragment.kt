/*
 * Runs the progress screen for a backup or restore job and binds its layout to the view model,
 * adapter, titles, type codes and click controller that subclasses supply. On a first creation,
 * initViews clears the UI filter, removes queued tasks of type 4 and queues mProcessTask with
 * ProcessTaskManager. When that task executes, it calls onBeforeProcess and then the view model's
 * startBackupOrRestore. On a recreation, initViews only cancels the notification and restores the
 * titles. intInnerDataObserve then routes mainUIData to updateMainUIView, the display list to the
 * adapter, and the notification flow to a completion notification, gated by flags that the
 * lifecycle callbacks set.
 */
package com.oplus.foundation.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.PathInterpolator
import android.view.animation.ScaleAnimation
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.coui.appcompat.contextutil.COUIContextUtil
import com.oplus.backuprestore.common.base.BaseStatusBarFragment
import com.oplus.backuprestore.common.dialog.DialogManager
import com.oplus.backuprestore.databinding.FragmentDataProgressBinding
import com.oplus.foundation.activity.adapter.DataProgressAdapter
import com.oplus.foundation.activity.viewmodel.AbstractProgressSharedViewModel
import com.oplus.foundation.activity.viewmodel.AbstractProgressViewModel
import com.oplus.foundation.activity.viewmodel.MainUIData
import com.oplus.foundation.manager.ReceiverManager
import com.oplus.foundation.utils.CloudBackupUtil
import com.oplus.foundation.utils.DialogUtils
import com.oplus.melsaren.utils.DataBindingExt
import app.filter.UiFilterManager
import app.backup.util2.WakeLockManager
import app.backup.util2.AnimationLayoutUtils
import app.dialog.DialogProvider
import app.extensions.applyVisibility
import app.extensions.getResourceString
import app.extensions.isValidId
import app.clone.filter.DebugFlags
import app.listener.ViewClickListener
import app.log.Logger
import app.log.SizeFormatter
import app.remaintime.RemainTimeManager
import transfer.ProcessTaskManager
import com.realme.backuprestore.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * V fixes the concrete view model type of viewModel. The fragment is also the DialogProvider that
 * it passes as itself to DialogUtils.showDialog and prepareDialogs.
 */
abstract class AbstractProgressFragment<V : AbstractProgressViewModel> : BaseStatusBarFragment<FragmentDataProgressBinding>(),
    DialogProvider {

    companion object {
        private const val TAG = "AbstractProgressFragment"
    }

    /**
     * Set to true in onResume and back to false in onStop. While it is true, the completion
     * notification in intInnerDataObserve is skipped, because the page is already on screen.
     */
    var isPageResumed = false
        private set
    /**
     * Cleared to false on every onResume. While it is true, no completion notification is shown,
     * and onStop cancels the notification instead of showing the paused one.
     */
    var isSuppressNotification = false
    /**
     * Set in onSaveInstanceState and cleared in onResume. While it is set, doBeforeFinish returns
     * without any cleanup.
     */
    var isInstanceStateSaved = false
        private set

    abstract val notificationId: Int

    abstract val viewModel: V

    abstract val dataProgressAdapter: DataProgressAdapter

    abstract val fragmentType: Int

    abstract val isNotificationFinished: Boolean

    abstract val notificationArg: Int

    abstract val taskType: Int

    abstract val processController: ViewClickListener

    abstract val mainTitle: String

    abstract val subTitle: String

    abstract val sharedViewModel: AbstractProgressSharedViewModel

    /**
     * Hook run inside mProcessTask.execute just before the view model starts the job; it does
     * nothing by default.
     */
    open fun onBeforeProcess() {}

    /**
     * Holds dataProgressAdapter after initViews adds it. dispatchConfigurationChange later sets
     * dataProgressAdapter directly as the list adapter.
     */
    val concatAdapter: ConcatAdapter = ConcatAdapter()

    // Task queued to start the backup or restore
    val mProcessTask: ProcessTaskManager.ProcessTask by lazy {
        // Because of the lazy delegate, this object is built once per fragment instance, so
        // addTask and each removeTask call refer to the same task.
        object : ProcessTaskManager.ProcessTask(taskType) {
            override fun execute() {
                Logger.d(TAG, "startBackupOrRestore task")
                onBeforeProcess()
                // The selection the prepare page handed over (see BaseBRProgressFragment) goes as the
                // first argument; the handler builds its items from it.
                viewModel.startBackupOrRestore(sharedViewModel.selectedData, sharedViewModel.lock)
            }
        }
    }

    /**
     * Skipped when state was saved and no onResume has followed. Otherwise it resets the cloud
     * backup state and tells the task runner that the activity is going away; it needs an attached
     * activity because of requireActivity.
     */
    fun doBeforeFinish() {
        if (isInstanceStateSaved) {
            Logger.d(TAG, "doBeforeFinish, return")
            return
        }
        Logger.d(TAG, "doBeforeFinish")
        CloudBackupUtil.checkIfNeedResume()
        CloudBackupUtil.reset()
        viewModel.taskRunner.onActivityDestroy(requireActivity())
    }

    fun initFinishedAnimation(animPlayTime: Int, restart: Boolean = false) {
        // The view's tag holds the play time that was last applied, so once it is set, later calls
        // do nothing unless restart is true. For example, a call with 2 tags the view with 2, and
        // a later call with 5 and restart false leaves it at 2.
        if (restart || binding.completeAnimView.tag == null) {
            AnimationLayoutUtils.setAnimSizeAndMargin(binding.completeAnimView, binding.completeAnimParent, context)
            binding.completeAnimView.updateAnimation(
                binding.completeAnimParent.apply { isVisible = true }, animPlayTime, false, false
            )
            binding.completeAnimView.tag = animPlayTime
        }
    }

    fun intInnerDataObserve() {
        viewModel.run {
            mainUIData.observe(viewLifecycleOwner) {
                // Null UI states are dropped, so the views keep their last values.
                it ?: return@observe
                updateMainUIView(it)
            }
            lifecycleScope.launch {
                // The list is collected only while the view is at least STARTED, and collection
                // restarts each time the view returns to that state.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    displayDataList.collect {
                        dataProgressAdapter.setData(it)
                    }
                }
            }
            lifecycleScope.launch {
                // collectLatest drops handling of an older value when a new one arrives. A
                // completion notification is posted only for true while the page is not resumed
                // and notifications are not suppressed.
                notification.collectLatest {
                    Logger.d(TAG, "intInnerDataObserve notification")
                    if (it && !isPageResumed && !isSuppressNotification) {
                        NotificationManager.showNotificationWhenOnCompleted(isNotificationFinished, notificationId)
                    }
                }
            }
        }
    }

    fun updateBottomButton(textContent: String?, buttonEnable: Int?) {
        // Null or empty text leaves both buttons' text unchanged. A non-empty text is set on both
        // the progress button and the finish button.
        textContent.takeUnless { it.isNullOrEmpty() }?.let {
            binding.progressButton.text = it
            binding.finishButton.text = it
        }
        // 1 enables and 0 disables. Any other value, null included, keeps progressButton's current
        // enabled state; finishButton's enabled state is never touched here.
        val enable = when (buttonEnable) {
            1 -> true
            0 -> false
            else -> null
        }
        binding.progressButton.isEnabled = enable ?: binding.progressButton.isEnabled
    }

    fun bindTextView(view: TextView, sequence: CharSequence?, visibility: Int) {
        // An empty or null sequence keeps the current text. Visibility is applied only when it
        // passes isValidId.
        sequence.takeUnless { it.isNullOrEmpty() }?.let {
            view.text = it
        }
        if (visibility.isValidId()) {
            view.applyVisibility(visibility)
        }
    }

    fun showPopupGroup(sequence: CharSequence?, subTitle: CharSequence?) {
        // The toolbar and head texts become INVISIBLE rather than GONE, so they keep their layout
        // space while the popup group is shown.
        toolbar?.isInvisible = true
        binding.largeHeadTextGroup.run {
            mainTitle.isInvisible = true
            this.subTitle.isInvisible = true
            unitText.isInvisible = true
        }
        binding.progressPopupGroup.root.isVisible = true
        if (!sequence.isNullOrEmpty()) {
            popGroupText()?.text = sequence
        }
        if (!subTitle.isNullOrEmpty()) {
            popGroupSubText()?.text = subTitle
            popGroupSubText()?.isVisible = true
        } else {
            // Without a subtitle the line is made invisible, not gone, so the main popup text
            // keeps its position.
            popGroupSubText()?.isInvisible = true
        }
        if (binding.progressPopupGroup.root.tag == null) {
            val interpolator = PathInterpolator(0.17f, 0.12f, 0.27f, 1.0f)
            // Grows the popup from 70% to 100% around its centre while an alpha animation fades it
            // in from 0 to 1, both over 330 ms. fillAfter keeps the scale at its end value.
            val scaleAnimation = ScaleAnimation(
                0.7f, 1.0f, 0.7f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
            scaleAnimation.duration = 330L
            scaleAnimation.interpolator = interpolator
            scaleAnimation.fillAfter = true
            val aa: AlphaAnimation = AlphaAnimation(0.0f, 1.0f)
            aa.duration = 330L
            aa.interpolator = interpolator

            binding.progressPopupGroup.root.run {
                val animationSet = AnimationSet(true)
                animationSet.addAnimation(scaleAnimation)
                animationSet.addAnimation(aa)
                animationSet.start()
                animation = animationSet
            }
            // The tag marks the entrance animation as played, so later success states, such as a
            // re-render after a configuration change, only update the texts.
            binding.progressPopupGroup.root.tag = true
        }
    }

    /** The popup group's texts; looked up by id since its binding carries no view fields. */
    private fun popGroupText(): TextView? =
        binding.progressPopupGroup.root.findViewById(R.id.pop_group_text)

    private fun popGroupSubText(): TextView? =
        binding.progressPopupGroup.root.findViewById(R.id.pop_group_sub_text)

    /**
     * Resets the titles and button text, then hands mProcessTask to ProcessTaskManager, which
     * calls its execute.
     */
    fun startBackupOrRestore() {
        Logger.d(TAG, "startBackupOrRestore")
        resetTitleText()
        ProcessTaskManager.getInstance().addTask(requireContext(), mProcessTask)
    }

    @CallSuper
    open fun updateMainUIView(mainUIData: MainUIData) {
        if (mainUIData.dialogState.isValidId()) {
            if (mainUIData.dialogState == 0) {
                DialogUtils.showDialog(this, this, 2064)
            }

            if (mainUIData.loadingVisibility.isValidId()) {
                binding.largeHeadTextGroup.loadingView.applyVisibility(mainUIData.loadingVisibility)
            }
        }
        updateHeadGroup(mainUIData.percentTitle?.getTitle(requireContext()),
            mainUIData.bigTextVisibility, mainUIData.unitVisibility)

        val title = mainUIData.mainTitle?.getTitle(requireContext())
        val subTitle = mainUIData.subTitle?.getTitle(requireContext())
        // In debug mode, the formatted average speed and "/s" are appended straight after the
        // title, with no separator.
        if (DebugFlags.isDebugEnabled()) {
            val speed = SizeFormatter.formatSize(requireContext(), RemainTimeManager.getAvgSpeed().toLong())
            bindTextView(binding.largeHeadTextGroup.mainTitle,
                "${title}${speed}/s", mainUIData.mainTitleVisibility)
        } else {
            bindTextView(binding.largeHeadTextGroup.mainTitle,
                title, mainUIData.mainTitleVisibility)
        }
        // A successful transfer swaps the list, divider and head group for the result scroll view
        // and popup. For fragmentType 3 the popup subtitle comes from finishTipResId instead of
        // subTitle.
        if (mainUIData.isTransferSuccess) {
            Logger.d(TAG, "updateMainUIView, success")
            binding.recyclerView.isGone = true
            binding.dividerView.isGone = true
            binding.largeHeadTextGroup.root.isGone = true
            binding.resultScrollView.visibility = View.VISIBLE
            showPopupGroup(title, if (fragmentType == 3) {
                mainUIData.finishTipResId.getResourceString()
            } else {
                subTitle
            })
        }
        bindTextView(binding.largeHeadTextGroup.subTitle,
            subTitle, mainUIData.subTitleVisibility)
        if (mainUIData.subTitleVisibility.isValidId()) {
            binding.largeHeadTextGroup.divider.applyVisibility(mainUIData.subTitleVisibility)
        }
        bindTextView(binding.bottomTip,
            mainUIData.bottomTipResId.getResourceString(), mainUIData.bottomTipVisibility)
        updateBottomButton(mainUIData.buttonTextResId.getResourceString(), mainUIData.buttonState)
        // Only GONE hides the button layout. No other value makes it visible again here.
        if (mainUIData.progressButtonVisibility == View.GONE) {
            binding.progressButtonLayout.isGone = true
        }
        // Once the job has finished, dialogs 2008 and 2030 are dismissed and the finish button
        // replaces the progress button. The queued task is removed so it cannot start again.
        if (mainUIData.isFinished) {
            Logger.d(TAG, "updateMainUIView, finished")
            DialogManager.dismissDialog(this, 2008)
            DialogManager.dismissDialog(this, 2030)
            binding.progressButton.isGone = true
            binding.finishButton.isVisible = true
            ProcessTaskManager.getInstance().removeTask(requireContext(), mProcessTask)
            AnimationLayoutUtils.setAnimSizeAndMargin(binding.completeAnimView, binding.completeAnimParent, context)
        }
    }

    @CallSuper
    override fun initViews(savedInstanceState: Bundle?) {
        // A non-null bundle means the view is being restored, so the UI filter is kept and the job
        // is not started again.
        val isRecreate = savedInstanceState != null
        if (!isRecreate) {
            UiFilterManager.clearFilter()
        }
        Logger.d(TAG, "initView, isRecreate:$isRecreate")

        // The receiver registration and wake locks last until onDestroyView, which unregisters and
        // releases them.
        ReceiverManager.getInstance().register(1)
        WakeLockManager.getInstance(requireContext()).acquireWakeLocks()
        binding.recyclerView.run {
            isVisible = true
            layoutManager = LinearLayoutManager(requireContext())
            setScrollDividerView(binding.dividerView)
            concatAdapter.addAdapter(dataProgressAdapter)
            adapter = concatAdapter
            // Additions and removals animate in 100 ms, changes and moves in 120 ms.
            itemAnimator?.addDuration = 100
            itemAnimator?.removeDuration = 100
            itemAnimator?.changeDuration = 120
            itemAnimator?.moveDuration = 120
        }

        val largeHeadGroup = binding.largeHeadTextGroup
        // The head starts at 0 percent with the unit hidden, until updateHeadGroup applies real
        // values.
        largeHeadGroup.bigText.text = SizeFormatter.buildPercentText(requireContext(),
            String.format("%d", 0))
        largeHeadGroup.unitText.text = SizeFormatter.getPercentSign()
        largeHeadGroup.unitText.isGone = true
        binding.progressButton.run {
            setText(R.string.phone_clone_connecting_btn)
            // The progress, finish and back buttons all report code 3 to the controller, and retry
            // reports 2.
            setOnClickListener { processController.onClick(this, 3) }
        }

        binding.finishButton.setOnClickListener {
            processController.onClick(position = 3)
        }
        binding.backButton.setOnClickListener {
            processController.onClick(position = 3)
        }
        binding.retryButton.setOnClickListener {
            processController.onClick(position = 2)
        }
        if (isRecreate) {
            NotificationManager.cancelNotification()
            binding.largeHeadTextGroup.run {
                mainTitle.text = this@AbstractProgressFragment.mainTitle
                subTitle.text = this@AbstractProgressFragment.subTitle
            }
        } else {
            // On a first creation, queued tasks of type 4 are removed before this fragment's own
            // task is queued.
            ProcessTaskManager.getInstance().removeTasksByType(context, 4)
            startBackupOrRestore()
        }
        DialogUtils.prepareDialogs(this, requireActivity())
        // Observers are attached last, so the list, buttons and dialogs are ready before the first
        // UI state arrives.
        intInnerDataObserve()
    }

    /**
     * unitText takes bigVisibility, not unitVisibility. unitVisibility only decides whether
     * unitText changes, and only when bigVisibility is also valid. For example, VISIBLE with any
     * valid unit value shows the unit.
     */
    fun updateHeadGroup(sequence: CharSequence?, bigVisibility: Int, unitVisibility: Int) {
        binding.largeHeadTextGroup.run {
            sequence.takeUnless { it.isNullOrEmpty() }?.let {
                bigText.text = it
            }
            if (bigVisibility.isValidId()) {
                bigText.applyVisibility(bigVisibility)
                if (unitVisibility.isValidId()) {
                    unitText.applyVisibility(bigVisibility)
                }
            }
        }
    }

    /**
     * Open so subclasses can change the start-up texts. startBackupOrRestore calls it before
     * queuing the task.
     */
    open fun resetTitleText() {
        binding.largeHeadTextGroup.mainTitle.text = this.mainTitle
        binding.largeHeadTextGroup.subTitle.text = this.subTitle
        binding.progressButton.setText(R.string.phone_clone_connecting_btn)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_data_progress
    }

    override fun getToolbarType(): Int {
        return 4
    }

    override fun getMarginTopViewResIdArrayRelativeToAppBarHeight(): IntArray {
        return intArrayOf(R.id.progress_top_layout)
    }

    /**
     * Cleanup runs after super, in this order: finishing work, receiver, task removal, then
     * wake-lock release.
     */
    override fun onDestroyView() {
        Logger.d(TAG, "onDestroyView")
        super.onDestroyView()
        doBeforeFinish()
        ReceiverManager.getInstance().unregister()
        ProcessTaskManager.getInstance().removeTask(requireContext(), mProcessTask)
        WakeLockManager.getInstance(requireContext()).releaseWakeLocks()
    }

    override fun onPause() {
        super.onPause()
        Logger.d(TAG, "onPause")
    }

    /**
     * A visible page resets all three flags, turns off this fragmentType's UI filter and cancels
     * any pending notification.
     */
    override fun onResume() {
        super.onResume()
        isPageResumed = true
        isSuppressNotification = false
        isInstanceStateSaved = false
        UiFilterManager.setFilterEnabled(fragmentType, false)
        NotificationManager.cancelNotification()
    }

    /**
     * Turns this fragmentType's filter back on and marks the state as saved, which disables
     * doBeforeFinish until the next resume.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        UiFilterManager.setFilterEnabled(fragmentType, true)
        isInstanceStateSaved = true
    }

    /**
     * A notification is handled only when the view model reports a pause. It shows the paused
     * notification unless notifications are suppressed, in which case any notification is
     * cancelled.
     */
    override fun onStop() {
        Logger.d(TAG, "onStop")
        isPageResumed = false
        if (viewModel.isPaused) {
            if (!isSuppressNotification) {
                NotificationManager.showNotificationWhenOnPause(isNotificationFinished, notificationArg)
            } else {
                NotificationManager.cancelNotification()
            }
        }
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getShowAppBarLayout(): Boolean {
        return true
    }

    override fun dispatchConfigurationChange(newConfig: Configuration) {
        super.dispatchConfigurationChange(newConfig)
        // After a configuration change, the adapter and button texts are set again and the last UI
        // state is re-rendered. If mainUIData has no value yet, only the adapter and buttons are
        // refreshed.
        lifecycleScope.launch {
            binding.let {
                it.recyclerView.adapter = dataProgressAdapter
                it.backButton.setText(R.string.oplus_runtime_dialog_cancel)
                it.retryButton.setText(R.string.phone_clone_retry_btn)
                viewModel.mainUIData.value?.run {
                    updateMainUIView(this)
                }
            }
        }
    }

    /**
     * 适配UI
     */
    override fun applyStatusBar() {
        // Recolours the headers, bottom tip and popup texts from the theme's neutral colours.
        // Subtitles and break tips use the secondary colour.
        super.applyStatusBar()
        val primaryTextColor = COUIContextUtil.getAttrColor(requireContext(),
            com.oplus.sauaar.R.attr.couiColorPrimaryNeutral)
        val secondaryTextColor = COUIContextUtil.getAttrColor(requireContext(),
            com.oplus.sauaar.R.attr.couiColorSecondNeutral)
        binding.prepareFastTransmission.mainTitle.setTextColor(primaryTextColor)
        binding.prepareFastTransmission.subTitle.setTextColor(primaryTextColor)

        binding.largeHeadTextGroup.bigText.setTextColor(primaryTextColor)
        binding.largeHeadTextGroup.unitText.setTextColor(primaryTextColor)
        binding.largeHeadTextGroup.mainTitle.setTextColor(primaryTextColor)
        binding.largeHeadTextGroup.subTitle.setTextColor(secondaryTextColor)
        binding.largeHeadTextGroup.transferBreakTips.setTextColor(secondaryTextColor)
        // The speed title keeps the single_speed_up colour if it already has it; otherwise it
        // takes the primary colour.
        if (binding.largeHeadTextGroup.speedTitle.textColors.defaultColor
            != ContextCompat.getColor(requireContext(), R.color.single_speed_up)) {
            binding.largeHeadTextGroup.speedTitle.setTextColor(primaryTextColor)
        }
        binding.bottomTip.setTextColor(primaryTextColor)

        popGroupText()?.setTextColor(primaryTextColor)
        popGroupSubText()?.setTextColor(primaryTextColor)

        binding.progressButton.refreshDrawableState()
        binding.backButton.refreshDrawableState()

        binding.bottomDivider.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.divide_color))

        // Clears the data-binding image cache after the colours are applied.
        DataBindingExt.clearImageCache()
    }

}
