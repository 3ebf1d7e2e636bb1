/*
 * Runs the old phone's selection screen for a transfer, from loading the data list to handing off
 * to the send progress screen. After cloud backup is paused the view model loads the data, and
 * updateMainUi redraws the totals, the header tip and the unsupported-items tip. The start button
 * and the dialog answers move the view model through StartState steps, each handled in
 * handleStartState. These steps run through chat-app, screen-lock, privacy, code-book and
 * verify-code checks, and three result launchers carry the outcome of each outside screen back
 * into this chain. Every exit either passes the chosen data to the shared send view model or
 * releases the prepared data and opens the main or retry screen.
 */
package com.oplus.phoneclone.activity.oldphone.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.PathInterpolator
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import app.backup.util.StatisticsHelper
import app.backup.util2.VersionUtils
import app.clone.filter.DebugFlags
import app.dialog.DialogProvider
import app.dialog3.DialogFactory
import app.extensions.showShortToast
import app.log.Logger
import app.log.ScreenUtil
import app.log.SdkVersions
import app.log.ViewUtils
import app.prepare.PrepareDataHandlerManager
import app.util.ChooseLockSettingsHelper
import app.util.DeepThinkerManager
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.contextutil.COUIContextUtil
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.coui.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.oplus.backuprestore.compat.codebook.CodeBookCompat
import com.oplus.backuprestore.compat.inputmethod.InputMethodBRCompat
import com.oplus.backuprestore.compat.ui.TypeFaceCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.databinding.MelsaRenSelectLayoutBinding
import com.oplus.foundation.CleanJobManager
import com.oplus.foundation.activity.AbstractPrepareDataFragment
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.view.TransferRecyclerView
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.foundation.utils.AcquireHelper
import com.oplus.foundation.utils.CloudBackupUtil
import com.oplus.foundation.utils.DialogUtils
import com.oplus.melsaren.MelsaRenMainActivity
import com.oplus.phoneclone.MelsaRenRetryActivity
import com.oplus.melsaren.activity.adapter.HeaderAdapter
import com.oplus.phoneclone.activity.base.AbstractPhoneCloneUIActivity
import com.oplus.melsaren.activity.base.bean.PrepareMainUIData
import com.oplus.melsaren.activity.base.bean.PrepareSendData
import com.oplus.melsaren.activity.fragment.UnSupportTransferPanel
import com.oplus.melsaren.activity.oldphone.MelsaRenVerifyCodeActivity
import com.oplus.phoneclone.activity.oldphone.adapter.MelsaRenPrepareDataAdapter
import com.oplus.melsaren.activity.oldphone.fragment.observeCommandFlow
import com.oplus.melsaren.activity.oldphone.fragment.observeMtpStateFlow
import com.oplus.melsaren.activity.oldphone.fragment.observeStartStateFlow
import com.oplus.melsaren.activity.oldphone.viewmodel.CodeBookState
import com.oplus.melsaren.activity.oldphone.viewmodel.MelsaRenPrepareDataViewModel
import com.oplus.melsaren.activity.oldphone.viewmodel.MelsaRenSendUIViewModel
import com.oplus.melsaren.activity.oldphone.viewmodel.StartState
import com.oplus.melsaren.msg.MessageFactory
import com.oplus.melsaren.utils.StatisticsUtils
import com.realme.backuprestore.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import untar.TarFileTaskManager

/**
 *旧手机发送:连接成功之后进入的choose界面
 */
class MelsaRenPrepareDataFragment : AbstractPrepareDataFragment<MelsaRenSelectLayoutBinding>(),
    DialogProvider {

    /**
     * Every dialog ID this fragment shows is built by this factory through the two DialogProvider
     * overrides below.
     */
    private val mDefaultConfig = DialogFactory

    /**
     * PrepareMainUIData.checkSizeState
     */
    private var mUiState = 0

    /**
     * Lazy, so the application context is read only after the fragment is attached. GPS is started
     * in onViewCreated when the indoor flags allow, and a stop is posted in onDestroyView either
     * way.
     */
    private val mDeepThinkerManager by lazy {
        DeepThinkerManager(requireContext().applicationContext)
    }

    /**
     * Each launcher is lateinit and assigned in registerActivityResultLaunchers, so a launch
     * before initViews would throw.
     */
    private lateinit var mLauncherCodeBookVerifyActivity: ActivityResultLauncher<Intent>

    private lateinit var mLauncherVerifyCodeActivity: ActivityResultLauncher<Intent>

    private lateinit var mLauncherLockSettingsActivity: ActivityResultLauncher<Intent>

    /**
     * Holds the 30-second check started in onResume. onPause cancels it, so it fires only after 30
     * seconds in the foreground without a break.
     */
    private var mResumeTimeoutJob: Job? = null

    /** Anchor of the follow-hand stop dialog: the view that asked to leave, if any. */
    private var headerView: View? = null

    /**
     * Lazy, so it is built only once a context exists. It also backs the abstract adapter
     * property.
     */
    private val mAdapter by lazy {
        MelsaRenPrepareDataAdapter(requireContext())
    }

    override val adapter: MelsaRenPrepareDataAdapter
        get() = mAdapter

    private val mViewModel: MelsaRenPrepareDataViewModel by viewModels()

    /**
     * Scoped to the activity, so values stored here are still there after this fragment navigates
     * to the send progress fragment.
     */
    private val mSendUIViewModel: MelsaRenSendUIViewModel by activityViewModels()

    /**
     * Holds the data adapter, plus the header adapter at index 0 while the not-recommended tip is
     * shown.
     */
    private val mConcatAdapter = ConcatAdapter()

    /**
     * Its tip value doubles as a flag: it is non-null exactly while this adapter sits inside
     * mConcatAdapter, and updateMainUi relies on that.
     */
    private val mHeaderAdapter by lazy {
        HeaderAdapter()
    }

    override val viewModel: MelsaRenPrepareDataViewModel
        get() = mViewModel

    /**
     * Passes every dialog request straight to DialogFactory, forwarding the varargs with the
     * spread operator so they arrive as separate arguments.
     */
    override fun createDialog(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        cancelCallback: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? {
        return mDefaultConfig.createDialog(
            activity,
            dialogID,
            positiveCallback,
            negativeCallback,
            cancelCallback,
            *args
        )
    }

    /**
     * Builds anchored follow-hand dialogs through the same factory. The anchor is the view that
     * was passed in, which for the stop dialog is headerView.
     */
    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogID: Int,
        positiveCallback: ((DialogInterface, Int) -> Unit)?,
        negativeCallback: ((DialogInterface, Int) -> Unit)?,
        anchorView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? {
        return mDefaultConfig.createFollowHandDialogBuilder(
            activity,
            dialogID,
            positiveCallback,
            negativeCallback,
            anchorView,
            *args
        )
    }

    /**
     * The panel takes the acquire permission state once, when it is first used. Later changes to
     * that permission are not seen by this instance.
     */
    private val mUnSupportTransferPanel by lazy {
        UnSupportTransferPanel(requireActivity(), AcquireHelper.isAcquireGranted())
    }


    /**
     * Only the select-all layout is pushed down by the app bar height.
     */
    override fun getMarginTopViewResIdArrayRelativeToAppBarHeight(): IntArray {
        return intArrayOf(R.id.all_select_layout)
    }

    override fun getLayoutId(): Int {
        return R.layout.phone_clone_select_layout
    }

    /**
     * Enabled from the start, so the system back gesture always opens the stop dialog instead of
     * leaving the screen. headerView is not changed here, so the dialog keeps any anchor set by an
     * earlier toolbar click.
     */
    private val mBackPressCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                isFolded = false
                showStopDialog()
            }
        }
    }

    override fun getBackPressCallback(): OnBackPressedCallback {
        return mBackPressCallback
    }

    /**
     * 点击 Toolbar 回退按钮
     */
    private fun onBackPressClick(v: View) {
        Logger.debug(TAG, "back by toolbar back")
        headerView = v
        isFolded = false
        showStopDialog()
    }

    private fun onStartCloneClick(v: View) {
        // Drops the second of two quick taps, so the start chain cannot be entered twice at once.
        if (ViewUtils.isDoubleClick())             return
        Logger.debug(TAG, "onClick start clone button")
        //重置开始状态,
        mViewModel.dispatchStartState(StartState.CHECK_IDLE)
        //开始流程
        mViewModel.isCheckSystemScreenLock = true
        // Called with no argument, so the view model picks the first check itself. Because
        // CHECK_IDLE was dispatched first, every tap starts the checks from the beginning.
        mViewModel.dispatchStartState()
    }

    private fun registerActivityResultLaunchers() {
        // Code-book verification: on OK the system lock check is marked done and the flow moves on
        // to the size check. Any other result sends the state back to CHECK_IDLE so the user can
        // tap start again.
        mLauncherCodeBookVerifyActivity =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                Logger.debug(TAG, "mLauncherCodeBookVerifyActivity:${result.resultCode}")
                if (result.resultCode == Activity.RESULT_OK) {
                    mViewModel.isCheckSystemScreenLock = false
                    startProgressActivity()
                } else {
                    mViewModel.dispatchStartState(StartState.CHECK_IDLE)
                }
            }
        // Verify-code screen result: 0 goes on to backup if the plugin is ready and otherwise
        // opens the retry screen with reason 0, 1 opens the retry screen with the fail texts, and
        // 2 returns to the main screen.
        mLauncherVerifyCodeActivity =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                Logger.debug(TAG, "mLauncherVerifyCodeActivity:${result.resultCode}")
                if (result.resultCode == Activity.RESULT_OK) {
                    // A cancelled result, a missing intent, or a code outside 0 to 2 (including
                    // the default -1 when the extra is missing) does nothing, and the fragment
                    // stays in its current state.
                    result.data?.let { data ->
                        when (data.getIntExtra("verify_code_result", -1)) {
                            0 -> if (mViewModel.isPluginReady()) {
                                mViewModel.dispatchStartState(StartState.PREPARE_DATA_TO_BACKUP)
                            } else {
                                startRetryActivity(0)
                            }

                            1 -> startRetryActivity(1)
                            2 -> returnToMain()
                        }
                    }
                }
            }
        // The lock-settings screen leads to the verify-code step only on RESULT_OK. Other results
        // leave the chain stopped.
        mLauncherLockSettingsActivity =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                Logger.debug(TAG, "mLauncherLockSettingsActivity:${result.resultCode}")
                if (result.resultCode == Activity.RESULT_OK) {
                    startLocalVerifyCode()
                }
            }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Registration comes before the base setup, because AndroidX refuses to register result
        // launchers once the fragment has reached STARTED.
        registerActivityResultLaunchers()
        super.initViews(savedInstanceState)
        Logger.debug(TAG, "initView:$savedInstanceState")
        binding.selectAll.mainTitle.text = getString(R.string.preparing_data)
        binding.selectAll.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The data adapter is always index 0 at first. The header adapter is inserted before it
        // later, only when a tip is needed.
        mConcatAdapter.addAdapter(adapter)
        binding.selectAll.recyclerView.adapter = mConcatAdapter
        binding.selectAll.recyclerView.setScrollDividerView(binding.selectAll.dividerView)
        binding.selectAll.startButton.setOnClickListener { onStartCloneClick(it) }
        COUITextViewCompatUtil.setPressRippleDrawable(binding.selectAll.tvUnsupportedTip)
        binding.selectAll.tvUnsupportedTip.setOnClickListener {
            if (ViewUtils.isDoubleClick()) return@setOnClickListener
            mUnSupportTransferPanel.showDialog()
            StatisticsHelper.recordEvent(requireContext(), "old_phone_click_unsupported_tips")
        }
        mHeaderAdapter.setOnPrepareTipClickListener {
            Logger.debug(TAG, "preparetoptips click")
            if (!ViewUtils.isDoubleClick()) {
                // Looks up the group item stored under key "10". The nullable cast means a missing
                // entry just ignores the tap instead of throwing.
                val item =
                    mViewModel.dataHandler.getItemMap()["10"] as IPrepareGroupItem?
                if (item != null) {
                    goToItemPage(item, true)
                }
            }
        }
        toolbar?.setNavigationOnClickListener {
            onBackPressClick(it)
        }
        binding.selectDetails.largeHeadTextGroup.bigText.apply {
            TypeFaceCompat.getInstance().getSystemTypeface()?.let {
                typeface = it
            }
        }
        // On unsupported versions or tablet layouts, the unsupported-items panel is shown as soon
        // as the view is set up.
        if (VersionUtils.isUnsupported() || DeviceUtilCompat.getInstance().isTabletLayoutAllowed()) {
            mUnSupportTransferPanel.showDialog()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.debug(TAG, "onViewCreated")
        // Keeps the screen on while this activity window is showing, so the device does not sleep
        // during data preparation.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        startDeepThinker()
        InputMethodBRCompat.getInstance().checkInputMethod(requireContext())
        // Runs only on first creation. After a recreation, statistics, the Wi-Fi revert and
        // loading are not repeated, and the restored view model state is used instead.
        if (savedInstanceState == null) {
            StatisticsHelper.commitEvent(requireContext(), "change_over_enter_backup_activity")
            revertWifiScanAlwaysState()
            // prepareData runs only from onComplete, so loading waits until cloud backup has been
            // paused.
            CloudBackupUtil.waitCloudPause(requireActivity(), object : CloudBackupUtil.PauseCallback {
                override fun onComplete() {
                    Logger.debug(TAG, "onPauseEnd")
                    mViewModel.initLoadData()
                }
            }, -1, R.string.select_all_loading_text_1)
        }
        Logger.debug(TAG, "onViewCreated mConnectTimeCost=${mSendUIViewModel.savedSelectedData}")
    }

    /**
     * The GPS stop is posted even when startDeepThinker skipped the start because the flags were
     * off.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Logger.debug(TAG, "onDestroyView")
        mDeepThinkerManager.postStopGps()
    }

    /**
     * 绑定生命周期 做监听
     */
    override fun intDataObserve() {
        super.intDataObserve()
        mViewModel.run {
            lifecycleScope.launch {
                // Only the MTP flow stops below STARTED and restarts at STARTED, tied to the view
                // lifecycle. The command and start-state flows run for the whole lifecycleScope of
                // the fragment.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    observeMtpStateFlow(this@MelsaRenPrepareDataFragment)
                }
            }
            lifecycleScope.launch {
                observeCommandFlow(this@MelsaRenPrepareDataFragment)
            }
            lifecycleScope.launch {
                observeStartStateFlow(this@MelsaRenPrepareDataFragment)
            }
        }

    }

    /**
     * Called with the latest StartState and its payload. param must be the type each state
     * expects: Boolean, CodeBookState or PrepareSendData. A wrong type throws ClassCastException.
     */
    internal fun handleStartState(state: StartState, param: Any?) {
        Logger.debug(TAG, "handleStartState:$state")
        when (state) {
            StartState.CHECK_WECHAT -> {
                // true asks in dialog 2052. Confirming there goes on to the screen-lock check, and
                // declining resets the prepared data through startTransferTask. false only shows a
                // warning toast.
                val isShow = param as Boolean
                if (isShow) {
                    //数据 询问关闭微信
                    DialogUtils.showDialog(
                        this,
                        this,
                        2052,
                        { _, _ ->
                            //检测 锁屏
                            checkVerifyScreenLock()
                        },
                        { _, _ ->
                            startTransferTask()
                        }
                    )
                } else {
                    requireContext().showShortToast(R.string.backup_option_warning)
                }
            }

            StartState.CHECK_VERIFY_SCREEN_LOCK -> {
                val state = param as CodeBookState
                checkCodeBookState(state)
            }

            // Turns the start button off first, so it cannot be tapped while the view model
            // retries the start.
            StartState.CHECK_SELECT_SIZE -> {
                updateSelectAllState(false)
                //重新尝试
                mViewModel.retryStartProgress()
            }

            // Dialog 2025: confirming moves on to the privacy check, and declining leaves for the
            // main screen.
            StartState.CHECK_HIGHER_VERSION -> {
                DialogUtils.showDialog(
                    this,
                    this,
                    2025,
                    { _, _ ->
                        startCheckPrivacy()
                    },
                    { _, _ ->
                        returnToMain()
                    }
                )

            }

            StartState.CHECK_PRIVACY -> {
                val isPrivacy = param as Boolean
                // With privacy data, dialog 2049 lets the user verify it or leave it out. Without
                // it, the lock credential step runs directly with isVerifyRequired left false.
                if (isPrivacy) {
                    Logger.debug(TAG, "show PrivacyPassword")
                    DialogUtils.showDialog(
                        this,
                        this,
                        2049,
                        { _, _ ->
                            chooseVerifyCode()
                        },
                        { _, _ ->
                            chooseNoPrivacyData()
                        }
                    )
                } else {
                    launchChooseLockActivity {
                        startLocalVerifyCode()
                    }
                }
            }

            // 检测本地数据verifyCode
            StartState.CHECK_LOCAL_VERIFY_CODE -> {
                // The result is handled by mLauncherVerifyCodeActivity in
                // registerActivityResultLaunchers.
                mLauncherVerifyCodeActivity.launch(
                    Intent(
                        requireContext(),
                        MelsaRenVerifyCodeActivity::class.java
                    )
                )
            }

            StartState.PREPARE_DATA_TO_BACKUP -> {
                // Throws if the payload is not a PrepareSendData.
                prepareDataToBackup(param as PrepareSendData)
            }

            else -> {
                Logger.debug(TAG, "handleStartState do nothings")
            }
        }
    }

    /**
     * Maps the code-book check to a next step: with a screen lock, the system verify screen opens;
     * without one, dialog 2043 asks whether to drop the code book; with no code book at all, the
     * flow goes straight to the size check. Any other state does nothing.
     */
    private fun checkCodeBookState(state: CodeBookState) {
        when (state) {
            CodeBookState.HAS_LOCK_SCREEN -> {
                val intent = Intent(CodeBookCompat.getInstance().getVerifyAction())
                // The verify screen answers through mLauncherCodeBookVerifyActivity, which goes on
                // only on RESULT_OK.
                intent.putExtra("verify_from", 0)
                mLauncherCodeBookVerifyActivity.launch(intent)
            }

            CodeBookState.NO_LOCK_SCREEN -> {
                StatisticsHelper.recordEvent(requireContext(), "clone_code_book_need_set_screen_lock")
                //弹窗提示
                DialogUtils.showDialog(
                    this,
                    this,
                    2043,
                    { d, _ -> abortCodeBookAndContinue(d) },
                    { d, _ -> abortCodeBook(d) }
                )
            }

            CodeBookState.NO_CODE_BOOK -> {
                startProgressActivity()
            }

            else -> {}
        }
    }

    /**
     * Goes on without the code book only when checkPrepareReady returns exactly true. A false or
     * null result stops the chain quietly.
     */
    private fun abortCodeBookAndContinue(di: DialogInterface) {
        //接着执行下去
        di.dismiss()
        StatisticsHelper.recordEvent(requireContext(), "clone_code_book_abandon_it")
        lifecycleScope.launch {
            if (mViewModel.checkPrepareReady() == true) {
                startProgressActivity()
            }
        }
    }

    /**
     * Dismisses the dialog before leaving, so it does not stay attached to the screen that is
     * being replaced.
     */
    private fun abortCodeBook(di: DialogInterface) {
        //取消备份
        di.dismiss()
        returnToMain()
        StatisticsHelper.recordEvent(requireContext(), "clone_code_book_abort")
    }

    /**
     * Moves on only when checkSendReady returns exactly true, and then asks for the lock
     * credential without requiring verification.
     */
    private fun chooseNoPrivacyData() {
        Logger.debug(TAG, "chooseNoPrivacyData, cancel")
        StatisticsHelper.recordEvent(requireContext(), "no_privacy_data")
        lifecycleScope.launch {
            if (mViewModel.checkSendReady() == true) { //检查数据检查ok
                launchChooseLockActivity(isVerifyRequired = false) {
                    startLocalVerifyCode()
                }
            }
        }
    }


    /**
     * 停止备份
     */
    private fun stopMelsaRen() {
        Logger.debug(TAG, "stopMelsaRen, confirm stop connecting")
        //发送 STOP
        val message =
            MessageFactory.INSTANCE.createStringCommand(1015, "OldPhoneStopYes")
        mViewModel.onPrepareMessage(message)
        mViewModel.startPrepareSend()
        StatisticsHelper.recordEvent(requireContext(), "old_phone_stop_clone")
        returnToMain()
    }

    /**
     * Used after a configuration change: a stop dialog that is already showing is closed and built
     * again, so it picks up the new configuration and keeps its stop callback. If none is showing,
     * nothing happens.
     */
    private fun dismissStopDialog() {
        if (DialogUtils.isDialogShowing(this@MelsaRenPrepareDataFragment, 2030)) {
            DialogUtils.dismissDialog(this@MelsaRenPrepareDataFragment, 2030)
            showStopDialog()
        }
    }


    /**
     * Has no negative callback, so only the positive answer does anything, and that answer stops
     * the transfer.
     */
    internal fun showStopDialog() {
        DialogUtils.showDialog(
            this,
            this,
            2030,
            { _, _ -> stopMelsaRen() },
            anchorView = headerView
        )
    }

    /**
     * Unlike chooseNoPrivacyData, this asks for the credential with verification required and
     * without waiting for a send-ready check.
     */
    private fun chooseVerifyCode() {
        Logger.debug(TAG, "chooseVerifyCode, ok")
        StatisticsHelper.recordEvent(requireContext(), "verify_privacy_password")
        launchChooseLockActivity(true) {
            startLocalVerifyCode()
        }
    }

    /**
     * The helper gets the lock-settings launcher, whose OK result leads to startLocalVerifyCode,
     * and also the callback given here. Every caller in this file passes startLocalVerifyCode as
     * the callback, so both routes end at the same step.
     */
    private fun launchChooseLockActivity(
        isVerifyRequired: Boolean = false,
        callback: () -> Unit
    ) {
        Logger.debug(TAG, "launcherChooseLockActivity:$isVerifyRequired")
        ChooseLockSettingsHelper(requireActivity(), mLauncherLockSettingsActivity).verifyCredential(
            100, null, null,
            "secure", mViewModel.isCheckSystemScreenLock, isVerifyRequired
        ) { callback() }
    }

    /**
     * Clears the saved handler state for this page, stops tar preparation, cancels the cache-clean
     * job and releases the prepared data. It then starts the main activity with CLEAR_TASK and
     * NEW_TASK, which removes this task's whole back stack.
     */
    internal fun returnToMain() {
        Logger.debug(TAG, "returnMain")
        PrepareDataHandlerManager.changeHandlerSavedState(pageType, false)
        TarFileTaskManager.getInstance().stopPrepareTarAndDeleteFiles()
        CleanJobManager.cancelCleanCacheJobScheduler()
        val activityIntent = Intent(
            requireContext(), MelsaRenMainActivity::class.java
        )
        activityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        releaseData()
        startActivity(activityIntent)
    }

    /**
     * Called on each new main UI state and again after configuration changes. Each step below
     * checks the current view state first, so running it twice with the same data changes nothing
     * more.
     */
    override fun updateMainUi(uiData: PrepareMainUIData) {
        super.updateMainUi(uiData)
        //更新 底层总状态 checkbox,  name, size text
        updateSelectAllState(uiData.startBtnEnable)
        binding.selectAll.mainTitle.apply {
            text = uiData.getSelectedSizeText(requireContext())
            setTextColor(uiData.getTipColor(requireContext()))
        }
        binding.selectAll.mainTitleTips.apply {
            text = uiData.getTipSpannable(requireContext())
            visibility = uiData.remainTimeVisibility
        }

        // Runs only once per view: visibility is set before the animation starts, so a later call
        // sees the tip as VISIBLE and skips this block.
        if (uiData.loadFinish && binding.selectAll.tvUnsupportedTip.visibility != View.VISIBLE) {
            val context = requireContext().applicationContext
            val animator = createUnsupportTipAnimator(
                context,
                binding.selectAll.tvUnsupportedTip,
                binding.selectAll.startButtonLayout
            )
            binding.selectAll.tvUnsupportedTip.visibility = View.VISIBLE
            animator.start()
        }

        // Adds the header only if it is not already present, checked by a null tip. Scrolling to
        // position 0 then brings the new header into view.
        if (uiData.loadFinish == true && mHeaderAdapter.getTip() == null && mViewModel.containsNotRecommendedItem()) {
            Logger.debug(TAG, "add headerview")
            mHeaderAdapter.setTip("header_type_prepare_top_tips")
            mConcatAdapter.addAdapter(0, mHeaderAdapter)
            scrollAndShowTips(binding.selectAll.recyclerView)
        }
        // Removes the header again once no not-recommended item is left. Clearing the tip lets the
        // add branch above run again later.
        if (uiData.loadFinish == true && mHeaderAdapter.getTip() != null && !mViewModel.containsNotRecommendedItem()) {
            Logger.debug(TAG, "remove headerview")
            mHeaderAdapter.setTip(null)
            mConcatAdapter.removeAdapter(mHeaderAdapter)
        }

        binding.selectDetails.largeHeadTextGroup.bigText.text = uiData.getPrimarySizeText(requireContext())
        binding.selectDetails.largeHeadTextGroup.unitText.text = uiData.getSecondarySizeText(requireContext())
        if (uiData.loadFinish) {
            binding.selectDetails.largeHeadTextGroup.mainTitle.setText(R.string.data_to_be_transfer)
            binding.selectDetails.largeHeadTextGroup.subTitle.setText(
                if (DeviceUtilCompat.getInstance().isTabletLayoutAllowed()) {
                    R.string.phone_clone_reset_data_tip_other
                } else {
                    R.string.phone_clone_reset_data_tip_oplus
                }
            )
        }
        // Kept so switchNightOperation can bring back the red title for any state other than 0 after
        // a theme change.
        mUiState = uiData.checkSizeState
        // The resume dialog is shown again every time an update has needShowResume set.
        if (uiData.needShowResume) {
            DialogUtils.showDialog(
                this,
                this,
                2026,
                { _, _ ->
                    continueResume()
                },
                { _, _ ->
                    cancelResume()
                }
            )
        }
    }

    /**
     * Declining to resume leaves the next step to the view model through CANCEL_RESUME.
     */
    private fun cancelResume() {
        StatisticsHelper.commitEvent(requireContext(), "change_over_break_resume_cancel")
        mViewModel.dispatchStartState(StartState.CANCEL_RESUME)
    }

    /**
     * Closes the unsupported panel so it does not cover the next screen, and sends command 1040
     * before switching the state to CONTINUE_BACKUP.
     */
    private fun continueResume() {
        // 继续续传
        StatisticsHelper.commitEvent(requireContext(), "change_over_break_resume_continue")
        mUnSupportTransferPanel.dismissDialog()
        mViewModel.onPrepareMessage(
            MessageFactory.INSTANCE.createStringCommand(
                1040, ""
            )
        )
        mViewModel.dispatchStartState(StartState.CONTINUE_BACKUP)
    }

    /**
     * Sets the layout height to originHeight plus the animation fraction times heightDiff. For
     * example, with an origin of 100, a final height of 140 and a fraction of 0.5, the height is
     * 100 + 0.5 × 40 = 120. A null value counts as 0 and gives the origin height.
     */
    private fun updateLayoutHeight(
        heightDiff: Int,
        params: ViewGroup.LayoutParams,
        originHeight: Int,
        layoutView: View,
        animation: ValueAnimator
    ) {
        val animatedValue = (animation.animatedValue as Float?) ?: 0F
        params.height = (originHeight + animatedValue * heightDiff).toInt()
        layoutView.layoutParams = params
    }

    /**
     * A single 500 ms animator fades the tip in from alpha 0 to 1, and the same fraction grows the
     * start button layout from the origin height to the final height, so both finish together.
     */
    private fun createUnsupportTipAnimator(
        context: Context,
        unsupportTipView: View,
        startButtonAnchor: View
    ): Animator {
        val unsupportAnimator = ObjectAnimator.ofFloat(unsupportTipView, "alpha", 0F, 1F)
        val screenUtil = ScreenUtil
        val originHeight = screenUtil.scaleDimension(context, R.dimen.prepare_data_origin_height)
        val heightDiff = screenUtil.scaleDimension(
            context, R.dimen.prepare_data_final_height
        ) - originHeight
        // The same LayoutParams object is changed and assigned back on every frame, which makes
        // the view lay itself out again.
        val params: ViewGroup.LayoutParams = startButtonAnchor.layoutParams
        unsupportAnimator.addUpdateListener {
            updateLayoutHeight(heightDiff, params, originHeight, startButtonAnchor, it)
        }
        unsupportAnimator.duration = 500
        unsupportAnimator.interpolator = ANIM_INTERPOLATOR
        return unsupportAnimator
    }

    /**
     * After the base class rebuilds the views, the adapter and the texts are set again for the new
     * configuration. The map below pairs each dialog ID with the positive and negative callbacks
     * first given in handleStartState and checkCodeBookState, so reshown dialogs keep the same
     * actions.
     */
    override fun dispatchConfigurationChange(newConfig: Configuration) {
        super.dispatchConfigurationChange(newConfig)
        recyclerView.adapter = mConcatAdapter
        binding.selectAll.startButton.setText(R.string.phone_clone_backup_start)
        binding.selectAll.tvUnsupportedTip.setText(R.string.unsupported_transfered_item)
        // Posted to the decor view, so the stop dialog is checked only after the current layout
        // pass has finished.
        activity?.window?.decorView?.post {
            dismissStopDialog()
        }
        DialogUtils.reshowDialogs(
            this@MelsaRenPrepareDataFragment,
            this@MelsaRenPrepareDataFragment,
            hashMapOf(
                2025 to Pair(
                    { _: DialogInterface, _: Int -> startCheckPrivacy() },
                    { _: DialogInterface, _: Int -> returnToMain() }),
                2026 to Pair(
                    { _: DialogInterface, _: Int -> continueResume() },
                    { _: DialogInterface, _: Int -> cancelResume() }),
                2049 to Pair(
                    { _: DialogInterface, _: Int ->
                        chooseVerifyCode()
                    },
                    { _: DialogInterface, _: Int ->
                        chooseNoPrivacyData()
                    }),
                2052 to Pair(
                    { _: DialogInterface, _: Int ->
                        //检测 锁屏
                        checkVerifyScreenLock()
                    },
                    { _: DialogInterface, _: Int ->
                        startTransferTask()
                    }
                ), 2043 to Pair(
                    { dialogInterface: DialogInterface, _: Int ->
                        abortCodeBookAndContinue(dialogInterface)
                    },
                    { dialogInterface: DialogInterface, _: Int ->
                        abortCodeBook(dialogInterface)
                    },
                )
            )
        )
        // Redraws the last main UI state, if there is one, on the new views. The tip animation
        // does not run again because the tip is already visible.
        val data = mViewModel.mainUIData.value
        data?.let(::updateMainUi)
    }

    /**
     * Resets the title to the neutral theme color and then paints it red again whenever the saved
     * check-size state is non-zero.
     */
    override fun switchNightOperation() {
        super.switchNightOperation()
        mUnSupportTransferPanel.refreshDialog()
        val attrColor =
            COUIContextUtil.getAttrColor(requireContext(), com.oplus.sauaar.R.attr.couiColorPrimaryNeutral)
        binding.selectAll.mainTitle.setTextColor(attrColor)
        if (mUiState != 0) {
            binding.selectAll.mainTitle.setTextColor(Color.RED)
        }
        COUITextViewCompatUtil.setPressRippleDrawable(binding.selectAll.tvUnsupportedTip)
        binding.selectDetails.largeHeadTextGroup.apply {
            bigText.setTextColor(attrColor)
            unitText.setTextColor(attrColor)
            mainTitle.setTextColor(attrColor)
            subTitle.setTextColor(
                COUIContextUtil.getAttrColor(requireContext(), com.oplus.sauaar.R.attr.couiColorSecondNeutral)
            )
        }
    }

    /**
     * Copies the chosen list, resume flag, indoor flag, total size and app packages into the
     * activity-scoped view model before navigating, so the progress fragment can read them.
     */
    private fun prepareDataToBackup(data: PrepareSendData) {
        Logger.d(TAG, "PREPARE_DATA_TO_BACKUP:$data")
        if (data.permissionCloneTips) {
            requireContext().showShortToast(R.string.permission_clone_tip)
        }
        // 更新 ProgressViewModel
        mSendUIViewModel.lock = data.selectList
        val selectData = SharedSelectedData()
        selectData.isBreakResume = data.breakResume
        selectData.isIndoor = getIndoorState()
        selectData.selectedTotalSize = data.totalSize
        selectData.selectedTransferAppDataPackages = data.transferDataPackages
        mSendUIViewModel.selectedData = selectData

        // Starts this activity again with its own intent, marked with LAUNCH_SELF_KEY.
        startActivity(requireActivity().intent.putExtra(AbstractPhoneCloneUIActivity.LAUNCH_SELF_KEY, true))

        // 跳转到传输界面
        lifecycleScope.launch {
            mSendUIViewModel.eventFlow.emit(R.id.action_prepareDataFragment_to_sendProgressFragment)
        }
        mViewModel.startPrepareSend()
    }

    /**
     * Counts as indoor only when the debug flag is on, the SDK check passes and the GPS manager
     * reports 1. Otherwise the result is false.
     */
    private fun getIndoorState(): Boolean {
        val isIndoor = DebugFlags.isIndoorEnabled() && SdkVersions.isSdkSupported() &&
                mDeepThinkerManager.getIndoorOutdoorResult() == 1
        Logger.debug(TAG, "getIndoorState isIndoor $isIndoor")
        return isIndoor
    }

    /**
     * Same flag and SDK check as getIndoorState, so GPS is started only when an indoor result can
     * be used.
     */
    private fun startDeepThinker() {
        if (DebugFlags.isIndoorEnabled() && SdkVersions.isSdkSupported()) {
            mDeepThinkerManager.postStartGps()
        }
    }

    /**
     * 上报连接耗时后进入选择大小检测
     */
    private fun startProgressActivity() {
        Logger.debug(
            TAG,
            "startProgressActivity needCheckSystemScreenLock:${mViewModel.isCheckSystemScreenLock} oldPhone connect time cost ${mSendUIViewModel.savedSelectedData} ms"
        )
        // toLong() checks that the saved connect time is a number. For example, "850" is sent as
        // command 1043, while "abc" throws, gets logged and sends nothing.
        try {
            // 耗时须为合法数字才发送
            mSendUIViewModel.savedSelectedData.toLong()
            val message = MessageFactory.INSTANCE.createStringCommand(
                1043,
                mSendUIViewModel.savedSelectedData
            )
            mViewModel.onPrepareMessage(message)
        } catch (throwable: Throwable) {
            Logger.w(
                TAG,
                "startProgressActivity connectTimeCost not valid:${mSendUIViewModel.savedSelectedData}"
            )
        }
        // The size check is dispatched whether or not the time was sent.
        mViewModel.dispatchStartState(StartState.CHECK_SELECT_SIZE)
    }


    /**
     * Synchronized on the fragment instance, so the timeout coroutine and a verify-code result
     * cannot run this method at the same moment.
     */
    @Synchronized
    internal fun startRetryActivity(reason: Int) {
        Logger.info(TAG, "startRetryActivity, reason = $reason")
        PrepareDataHandlerManager.changeHandlerSavedState(pageType, false)
        val activityIntent = Intent(requireContext(), MelsaRenRetryActivity::class.java)
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Only reason 1 adds the verify-failure title and retry button texts. Other reasons open
        // the screen with its own default texts.
        if (reason == 1) {
            activityIntent.putExtra(
                "main_title",
                getString(R.string.verify_code_fail)
            )
            activityIntent.putExtra(
                "button_text",
                getString(R.string.verify_code_retry_btn)
            )
        }
        // Data is released and the activity finished only after the retry screen has started. If
        // the activity is not found, the failure is logged and this screen keeps its data.
        try {
            startActivity(activityIntent)
            releaseData()
            requireActivity().finish()
        } catch (e: ActivityNotFoundException) {
            Logger.w(TAG, "startRetryActivity exception :${e.message}")
        }
    }

    private fun checkVerifyScreenLock() {
        mViewModel.dispatchStartState(StartState.CHECK_VERIFY_SCREEN_LOCK)
    }

    private fun startTransferTask() {
        mViewModel.resetPrepareData()
    }

    private fun startCheckPrivacy() {
        mViewModel.dispatchStartState(StartState.CHECK_PRIVACY)
    }

    internal fun startLocalVerifyCode() {
        mViewModel.dispatchStartState(StartState.CHECK_LOCAL_VERIFY_CODE)
    }

    /**
     * Stops and commits statistics and cancels the view model's data preparation. Both exits,
     * returnToMain and startRetryActivity, call this.
     */
    private fun releaseData() {
        Logger.info(TAG, "releaseData")
        StatisticsUtils.stopAndCommit(context)
        mViewModel.cancelPrepareData()
    }

    /**
     * 若之前记录过需恢复, 则重新打开 WLAN 始终扫描
     */
    private fun revertWifiScanAlwaysState() {
        val contentResolver = requireActivity().contentResolver
        try {
            if (Settings.Global.getInt(contentResolver, "backuprestore.WIFI_SCAN_ALWAYS_STATE") == 1) {
                Settings.Global.putInt(contentResolver, "wifi_scan_always_enabled", 1)
                Settings.Global.putInt(contentResolver, "backuprestore.WIFI_SCAN_ALWAYS_STATE", 0)
                Logger.info(TAG, "revertWifiScanAlwaysState ")
            }
        } catch (e: Settings.SettingNotFoundException) {
            Logger.w(TAG, "revertWifiScanAlwaysState e:$e")
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.debug(TAG, "onResume")
        // Checks free space again on every resume, since it may have changed while the screen was
        // in the background.
        mViewModel.checkEnoughSize()
        // A new 30-second timer starts on each resume and replaces the previous job, which onPause
        // has already cancelled. If the plugin is still not ready when the timer ends, the retry
        // screen opens with reason 0.
        mResumeTimeoutJob = lifecycleScope.launch {
            delay(30000L)
            Logger.info(TAG, "handleMessage, CONNECTED_TIMEOUT")
            if (!mViewModel.isPluginReady()) {
                startRetryActivity(0)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Logger.info(TAG, "onPause")
        mResumeTimeoutJob?.cancel()
    }

    /**
     * Fixed page type used for this page's saved handler state in PrepareDataHandlerManager.
     */
    override val pageType: Int
        get() = 1


    override val recyclerView: TransferRecyclerView
        get() = binding.selectAll.recyclerView

    override val selectAllButton: COUIButton
        get() = binding.selectAll.startButton

    /**
     * If the first visible position is below 1, meaning 0 at the top or -1 for an empty list, the
     * list jumps to position 0. Otherwise it scrolls smoothly until item 0 lines up with the top.
     */
    private fun scrollAndShowTips(transferRecyclerView: TransferRecyclerView) {
        if ((transferRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() < 1) {
            (transferRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                0,
                0
            )
        } else {
            val smoothScroller = object : LinearSmoothScroller(context) {
                override fun getVerticalSnapPreference(): Int = SNAP_TO_START
            }
            smoothScroller.targetPosition = 0
            transferRecyclerView.layoutManager?.startSmoothScroll(smoothScroller)
        }
    }

    companion object {
        private const val TAG = "MelsaRenPrepareDataFragment"
        /**
         * Cubic Bezier curve with control points (0.3, 0) and (0.67, 1), used for the unsupported
         * tip fade and the height growth.
         */
        val ANIM_INTERPOLATOR = PathInterpolator(0.3F, 0F, 0.67F, 1F)
    }
}
