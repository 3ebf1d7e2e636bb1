package com.oplus.melsaren.activity.oldphone.viewmodel

import app.backup.util2.VersionUtils
import app.filter.AbstractSender
import app.itemmodel.PrepareItemFactory
import app.log.Logger
import backup.loaddata.LoadDataEngine
import com.oplus.backuprestore.compat.codebook.CodeBookCompat
import com.oplus.backuprestore.compat.systemlock.LockSettingCompat
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.adapter.bean.PrepareGroupItem
import com.oplus.foundation.activity.viewmodel.AbstractPrepareDataHandler
import com.oplus.melsaren.activity.base.bean.PrepareMainUIData
import com.oplus.melsaren.activity.base.bean.PrepareSendData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import melsaren.load.DataLoadEngine
import melsaren.send.BaseSendProcessor
import melsaren.send.PluginProcessFactory
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The old phone's prepare-data handler: loads what the phone can send (DataLoadEngine on the
 * phone-clone send processor), keeps the selection, and runs the start checks (StartState) one
 * after the other before the transfer starts. The page follows three flows: startStateFlow (a
 * check that needs the user, with its parameter), stateFlow (1 back to main, 2 screen-lock dialog,
 * 3 plugin not ready: retry) and progressFlow (the cable's old and new state).
 */
class PrepareSendDataHandler(scope: CoroutineScope = MainScope()) : AbstractPrepareDataHandler(scope) {

    companion object {
        private const val TAG = "PrepareSendDataHandler"
        private const val WECHAT_PACKAGE = "com.tencent.mm"

        /** The app-data group; its checked children are the apps whose data is sent. */
        private const val GROUP_APP_DATA = "10"
    }

    private val progressFlow = MutableSharedFlow<Pair<Int, Int>>(extraBufferCapacity = 8)
    private val stateFlow = MutableSharedFlow<Int>(extraBufferCapacity = 8)
    private val startStateFlow = MutableSharedFlow<Pair<StartState, Any?>>(extraBufferCapacity = 8)

    /** Commands the page queued (stop, resume, connection time); startPrepareSend sends them. */
    private val pendingMessages = ConcurrentLinkedQueue<AbstractSender>()

    @Volatile
    private var startState = StartState.CHECK_IDLE

    private val pluginProcess: BaseSendProcessor by lazy {
        PluginProcessFactory.create(mContext, 0)
    }

    private val loadDataEngine by lazy {
        DataLoadEngine(pluginProcess)
    }

    private val itemFactory by lazy {
        object : PrepareItemFactory {
            override fun newPrepareGroupItem(
                groupId: String,
                defaultState: Boolean,
                childFactory: (String) -> IItem?
            ): IPrepareGroupItem = PrepareGroupItem(
                item = childFactory.invoke(groupId) ?: newItem(groupId),
                supportExpand = defaultState,
                supportCustomAppData = true
            )
        }
    }

    override fun isSimpleMode(): Boolean = false

    override fun getTypeCode(): Int = 1

    override fun createDataLoader(): LoadDataEngine = loadDataEngine

    override fun createDataProvider(): PrepareItemFactory = itemFactory

    override suspend fun fillUiData(uiData: PrepareMainUIData, needCheck: Boolean) {
        // Start stays off until the list is loaded and something is selected.
        uiData.startBtnEnable = uiData.loadFinish && hasCheckedItem()
        uiData.selectTotalSize = getSelectedGroups().sumOf { it.totalSize }
    }

    fun getProgressFlow(): MutableSharedFlow<Pair<Int, Int>> = progressFlow

    fun getStateFlow(): MutableSharedFlow<Int> = stateFlow

    fun getStartStateFlow(): MutableSharedFlow<Pair<StartState, Any?>> = startStateFlow

    fun getItemMap(): Map<String, IPrepareGroupItem> = groupItems

    /** The plugins' data is loaded and the new phone is still connected. */
    fun isPluginReady(): Boolean = loadFinished && pluginProcess.isTransferConnected()

    /** Re-reads the selection when the page comes back, so the sizes shown are current. */
    fun checkEnoughSize() {
        launch(mTaskDispatcher) {
            updatePrepareData(true)
        }
    }

    fun dispatchStartState(state: StartState) {
        Logger.d(TAG, "dispatchStartState $startState -> $state")
        startState = state
        when (state) {
            StartState.CHECK_IDLE -> Unit
            StartState.CHECK_WECHAT -> checkWeChat()
            StartState.CHECK_VERIFY_SCREEN_LOCK -> emitStartState(state, codeBookState())
            StartState.CHECK_SELECT_SIZE -> {
                // Ready: go on to the version check; else the page retries (retryStartProgress).
                if (isPluginReady()) dispatchStartState(StartState.CHECK_HIGHER_VERSION) else emitStartState(state, null)
            }
            StartState.CHECK_HIGHER_VERSION -> {
                // true when this (old) phone's system is higher than the new phone's: ask first (dialog 2025)
                if (VersionUtils.isVersionCompatible()) emitStartState(state, null) else dispatchStartState(StartState.CHECK_PRIVACY)
            }
            StartState.CHECK_PRIVACY -> emitStartState(state, LockSettingCompat.getInstance().hasPrivacyPassword())
            StartState.CHECK_LOCAL_VERIFY_CODE -> emitStartState(state, null)
            StartState.PREPARE_DATA_TO_BACKUP -> emitPrepareData(false)
            StartState.CONTINUE_BACKUP -> emitPrepareData(true)
            StartState.CANCEL_RESUME -> startState = StartState.CHECK_IDLE
        }
    }

    /** Nothing selected: a warning; WeChat selected: ask first; else on to the screen-lock check. */
    private fun checkWeChat() {
        launch(mTaskDispatcher) {
            when {
                !hasCheckedItem() -> emitStartState(StartState.CHECK_WECHAT, false)
                getSelectedGroups().any { group -> group.childItems.any { it.packageName == WECHAT_PACKAGE } } ->
                    emitStartState(StartState.CHECK_WECHAT, true)
                else -> dispatchStartState(StartState.CHECK_VERIFY_SCREEN_LOCK)
            }
        }
    }

    private fun codeBookState(): CodeBookState = when {
        !CodeBookCompat.getInstance().isCodeBookSupported() -> CodeBookState.NO_CODE_BOOK
        VersionUtils.isKeyguardSecure(mContext) -> CodeBookState.HAS_LOCK_SCREEN
        else -> CodeBookState.NO_LOCK_SCREEN
    }

    private fun emitPrepareData(breakResume: Boolean) {
        launch(mTaskDispatcher) {
            val selected = getSelectedGroups()
            val appDataPackages = ArrayList<String>()
            groupItems[GROUP_APP_DATA]?.childItems?.filter { it.isChecked }?.mapTo(appDataPackages) { it.packageName }
            val data = PrepareSendData(
                selectList = selected,
                transferDataPackages = appDataPackages,
                permissionCloneTips = false,
                breakResume = breakResume,
                totalSize = selected.sumOf { it.totalSize }
            )
            emitStartState(StartState.PREPARE_DATA_TO_BACKUP, data)
        }
    }

    private fun emitStartState(state: StartState, param: Any?) {
        launch {
            startStateFlow.emit(state to param)
        }
    }

    /** Drops the started checks and loads the data list again. */
    fun resetPrepareData() {
        startState = StartState.CHECK_IDLE
        pendingMessages.clear()
        initLoadData(true)
    }

    /** The page is leaving for good: nothing queued is sent and the loading stops. */
    fun cancelPrepareData() {
        startState = StartState.CHECK_IDLE
        pendingMessages.clear()
        loadJob?.destroy()
    }

    suspend fun checkPrepareReady(): Boolean? = withContext(mTaskDispatcher) {
        isPluginReady() && hasCheckedItem()
    }

    suspend fun checkSendReady(): Boolean? = withContext(mTaskDispatcher) {
        isPluginReady() && getSelectedGroups().isNotEmpty()
    }

    fun onPrepareMessage(msg: AbstractSender) {
        pendingMessages.add(msg)
    }

    /** Sends the queued commands to the new phone, in the order the page queued them. */
    fun startPrepareSend() {
        while (true) {
            val msg = pendingMessages.poll() ?: break
            pluginProcess.sendMessage(msg)
        }
    }
}
