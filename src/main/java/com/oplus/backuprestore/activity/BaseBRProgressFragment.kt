package com.oplus.backuprestore.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.oplus.backuprestore.activity.backup.viewmodel.BRSharedViewModel
import com.oplus.backuprestore.compat.status.StatusManagerCompat
import com.oplus.foundation.activity.AbstractProgressFragment
import com.oplus.foundation.activity.viewmodel.AbstractProgressViewModel
import com.oplus.foundation.activity.viewmodel.MainUIData
import com.oplus.foundation.utils.DialogUtils
import com.oplus.melsaren.animation.AlphaAnimationView
import com.realme.backuprestore.R
import app.dialog.DialogProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.listener.ViewClickListener
import app.log.Logger
import app.backup.util2.SoftDataCache
import app.backup.util2.navigateSafely
/**
 * Base progress screen for backup and restore runs; subclasses supply only the navigation action
 * used to leave the screen.
 */
abstract class BaseBRProgressFragment(private val dialogFactory: DialogProvider) : AbstractProgressFragment<AbstractProgressViewModel>() {
    override fun getProcessType(): Int {
        return 1
    }

    abstract fun getNavActionId(): Int

    override val notificationId: Int
        get() = pageIndex

    override val processController: ViewClickListener
        get() {
            return object : ViewClickListener {
                override fun onClick(view: View?, position: Int) {
                    Logger.d("BaseBRProgressFragment", "onClick $position")
                }
            }
        }

    override val notificationArg: Int
        get() = pageState

    override val subTitle: String
        get() {
            return ""
        }

    override val isNotificationFinished: Boolean
        get() = cancelAllowed

    override val backPressCallback: OnBackPressedCallback
        get() {
            return mBackPressCallback
        }

    protected var pageIndex = 0
        protected set

    protected var pageState = 0
        protected set

    protected var cancelAllowed = false
        protected set(cancelAllowed) {
            field = cancelAllowed
        }

    private val mBackPressCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Logger.d("BaseBRProgressFragment", "back by gesture")
                cancelOrBackPress(true)
            }
        }
    }

    override fun onBeforeProcess() {
        super.onBeforeProcess()
        // A selection handed over through the cache is applied once and then removed, so a later
        // run starts without a stale list.
        val selectedPathList = SoftDataCache.getData<Any>(SELECT_DATA_ITEM_LIST)
        if (selectedPathList != null) {
            sharedViewModel.setLock(selectedPathList)
            SoftDataCache.removeData(SELECT_DATA_ITEM_LIST)
        }
        // Observing and monitoring start only when the shared model is a BRSharedViewModel; any
        // other model skips both silently.
        val brSharedViewModel: BRSharedViewModel? = sharedViewModel as? BRSharedViewModel
        brSharedViewModel?.startObserving()
        brSharedViewModel?.startMonitoring()
    }

    /**
     * While the task is paused, leaving asks for confirmation; otherwise the screen navigates away
     * at once.
     */
    fun cancelOrBackPress(isGesture: Boolean, v: View? = null) {
        setFolded(isGesture)
        v?.let { setHeaderView(it) }
        if (viewModel.isPaused) {
            showCancelConfirmDialog()
        } else {
            leaveProgressPage()
        }
    }

    override fun updateMainUIView(mainUIData: MainUIData) {
        super.updateMainUIView(mainUIData)
        // Once the completion animation plays, the bottom divider and tip are hidden so they do
        // not overlap it.
        if (mainUIData.showCompleteAnim) {
            val animView: AlphaAnimationView = binding.completeAnimView
            val animParent: FrameLayout = binding.completeAnimParent
            animParent.setVisibility(View.VISIBLE)
            animView.startAnimation(animParent, 4, false, false)
            binding.bottomDivider.setVisibility(View.GONE)
            binding.bottomTip.setVisibility(View.GONE)
        }
        // Observing and monitoring stop as soon as the run finishes, and again in onDestroyView;
        // the stop calls must tolerate running twice.
        if (mainUIData.isFinished) {
            val brSharedViewModel: BRSharedViewModel? = sharedViewModel as? BRSharedViewModel
            brSharedViewModel?.stopObserving()
            brSharedViewModel?.stopMonitoring()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        Logger.d("BaseBRProgressFragment", "initView")
        getDataProgressAdapter().setGroupItemListener { viewModel.updateGroupItem(it) }
        binding.largeHeadTextGroup.finishButton.setVisibility(View.GONE)
        binding.bottomTip.setVisibility(View.VISIBLE)
        binding.bottomTip.setText(getContext()?.getString(R.string.backup_tips))
        val cancelButton: Button = binding.progressButton
        cancelButton.setText(R.string.phone_clone_connecting_btn)
        cancelButton.setOnClickListener { v -> onBackButtonClick(v) }
        toolbar?.setNavigationOnClickListener { v -> onNavigationBackClick(v) }
        binding.finishButton.setOnClickListener { v -> navigateOnClick(v) }
        // The collector lives as long as the fragment's lifecycle scope, so it keeps collecting
        // until the fragment is destroyed.
        lifecycleScope.launch {

            val bRSharedViewModel: BRSharedViewModel =
                sharedViewModel as? BRSharedViewModel ?: return@launch
            val singleEvent: FlowCollector<Boolean> = object : FlowCollector<Boolean> {

                override suspend fun emit(value: Boolean) {
                    if (value) {
                        Logger.d("BaseBRProgressFragment", "sdcardRemoved")

                        // The data source stops even when the screen is not resumed; only the
                        // dialog waits for the resumed state.
                        bRSharedViewModel.dataSource.stop()
                        if (isResumed()) {
                            DialogUtils.showDialog(
                                this@BaseBRProgressFragment,
                                this@BaseBRProgressFragment.dialogFactory,
                                2066,
                            )
                        }
                    }
                }
            }
            val safeFlow = bRSharedViewModel.sdcardRemovedFlow
            safeFlow.collect(singleEvent)
        }
        // The changeover status is "5" while this screen exists and is reset to "0" in
        // onDestroyView.
        StatusManagerCompat.getInstance().setChangeoverStatus("5")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        with(sharedViewModel as? BRSharedViewModel) {
            this?.stopObserving()
            this?.stopMonitoring()
        }
        StatusManagerCompat.getInstance().setChangeoverStatus("0")
    }

    fun showCancelConfirmDialog() {
        Logger.d("BaseBRProgressFragment", "showCancelConfirmDialog")
        DialogUtils.showDialog(this, this,
            2008,
            { _, _ ->
                if (viewModel.isPaused && !viewModel.taskRunner.isDone()) {
                    DialogUtils.showDialog(this, this, 2064)
                }
                val source = viewModel.fileFilterSource
                // The callback receives the current state before the source is stopped, so it sees
                // the state from before the stop.
                source.callback.onCancelled(source.currentState)
                source.stop()
                Logger.d("BaseBRProgressFragment", "showCancelConfirmDialog cancel confirm")
            }, DismissDialogAction, NoOpDialogAction, headerView)
    }

    override fun dispatchConfigurationChange(newConfig: Configuration) {
        super.dispatchConfigurationChange(newConfig)
        // Titles are reapplied from the latest UI data because the new configuration may reload
        // string resources; with no data yet, only the toolbar is rebuilt.
        val mainUIData: MainUIData? = viewModel.getMainUIData().value as MainUIData?
        if (mainUIData != null) {
            binding.largeHeadTextGroup.let { group ->
                if (mainUIData.isFinished) {
                    group.mainTitle.text = mainUIData.title?.getTitle(requireContext())
                } else {
                    group.mainTitle.text = mainTitle
                }
                binding.bottomTip.text = getContext()?.getString(R.string.backup_tips)
            }
        }
        initToolbar()
        // initToolbar may replace the navigation listener, so it is set again here.
        toolbar?.setNavigationOnClickListener { v -> onToolbarBackClick(v) }
        activity?.window?.decorView?.let {
            // Recreate an open cancel dialog so it matches the new configuration
            it.post {
                if (DialogUtils.isDialogShowing(this@BaseBRProgressFragment, 2008)) {
                    DialogUtils.dismissDialog(this@BaseBRProgressFragment, 2008)
                    showCancelConfirmDialog()
                }
            }
        }
        // Dialog 2066 is shown again after the configuration change so the removal notice stays
        // visible.
        DialogUtils.showDialogs(this, dialogFactory,
            2066)
    }

    fun onBackButtonClick(v: View) {
        // This button acts only while the task is paused; taps in any other state are ignored.
        if (!viewModel.isPaused) {
            return
        }
        Logger.d("BaseBRProgressFragment", "back by button")
        setHeaderView(v)
        setFolded(false)
        showCancelConfirmDialog()
    }

    fun onToolbarBackClick(v: View?) {
        Logger.d("BaseBRProgressFragment", "back by toolbar back")
        cancelOrBackPress(false, v)
    }

    fun navigateOnClick(v: View?) {
        // Leaving through the finish button is allowed only after the run completes or is
        // cancelled.
        if (!viewModel.isCompleted && !viewModel.isCancelled) {
            return
        }
        leaveProgressPage()
    }

    fun onNavigationBackClick(v: View?) {
        Logger.d("BaseBRProgressFragment", "back by toolbar back")
        cancelOrBackPress(false, v)
    }

    /**
     * Leaves the finished or cancelled progress page: back to the backup list in the navigation
     * graph.
     */
    open fun leaveProgressPage() {
        findNavController().navigateSafely(getNavActionId())
    }

    companion object {
        private const val SELECT_DATA_ITEM_LIST = "select_data_item_list"
    }
}
