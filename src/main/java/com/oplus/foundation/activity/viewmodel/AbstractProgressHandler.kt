/*
 * Keeps the grouped progress list and the main status data of a transfer screen in step with
 * callbacks from the transfer layer, and publishes both as flows. prepareData must run first: it
 * builds the group map from the selected data and plugins, fills the flat child list and starts
 * the refresh job. After that, item callbacks update groups on the single-thread task dispatcher
 * and ask that job for a throttled copy, which is emitted on the list flow. Bundles from
 * onComplete are merged with the last emitted MainUIData, gated by the in-progress and finished
 * flags and published on the state flow, while channel and progress pairs go out on their own
 * shared flows.
 */
package com.oplus.foundation.activity.viewmodel

import foundation.selecteddata.ItemUpdateInfo
import foundation.selecteddata.ItemUpdateListener
import foundation.selecteddata.SelectedDataProcessor
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.model.DataItem
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.utils.CloudBackupUtil
import com.oplus.foundation.utils.PluginFilter
import com.oplus.melsaren.rest.RestScreenManager
import com.realme.backuprestore.R
import app.filter.UiFilterManager
import plugin.process.AbsPluginProcessor
import app.backup.util2.ModuleTypeHelper
import app.backup.util2.VersionUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.extensions.isValidValue
import app.extensions.unknownValue
import transfer.TransferCallback
import app.log.Logger
import app.itemmodel.ItemFactory
import app.itemmodel.bindDataItem
import app.itemmodel.copyItemFrom
import app.itemmodel.deepCopyParcelable
import app.itemmodel.applyItemInfo
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

/**
 * Every coroutine here runs in the scope passed in, not in a child of it, so cancel() in this
 * class cancels that scope's job for its owner too. Subclasses supply the filter type, item
 * factory, plugin processor and the app group's title strings.
 */
abstract class AbstractProgressHandler(scope: CoroutineScope) : TransferCallback, ItemUpdateListener, CoroutineScope {

    /**
     * Bundle keys read by getItemUpdateInfo and onComplete; the other keys those methods read are
     * written inline.
     */
    companion object {
        private const val TAG = "AbstractProgressHandler"

        private const val KEY_COMPLETED_COUNT = "completedCount"

        private const val KEY_MAX_COUNT = "maxCount"

        private const val KEY_MAIN_TITLE = "mainTitle"
        private const val KEY_SUB_TITLE = "subTitle"

        private const val KEY_STATE = "state"

        private const val KEY_TYPE = "type"

        private const val KEY_PERCENT = "percent"

        private const val KEY_MAIN_TITLE_VISIBILITY = "mainTitle_visibility"

        private const val KEY_SUB_TITLE_VISIBILITY = "subTitle_visibility"

        private const val KEY_PERCENT_VISIBILITY = "percent_visibility"

        private const val KEY_SPEED_TITLE_VISIBILITY = "speedTitle_visibility"

        private const val KEY_STOP_BUTTON_TEXT = "stop_button_text"

        private const val KEY_STOP_BUTTON_TEXT_ENABLE = "stop_button_text_enable"

        private const val KEY_TRANSFER_BROKEN_TIPS_VISIBILITY = "transfer_broken_tips_visibility"
    }

    private val mScope = scope

    /**
     * Groups keyed by item type. mutableMapOf keeps insertion order, and that order sets the order
     * of groups in every refreshed list. In this file it is read and written only on
     * mTaskDispatcher.
     */
    val mItemsMap = mutableMapOf<String, IProgressGroupItem>()
    /**
     * Flat list of every group's children, rebuilt by prepareData; the groups themselves are not
     * in it.
     */
    val mItems = mutableListOf<IItem>()

    /**
     * Starts true so updates pass before any in-process flag arrives. handleMainData sets it from
     * mInProcess, and once it is false updateMainUiDataAndEmit returns before reaching
     * handleMainData, so that path can't set it back.
     */
    var mIsInRestoreProgress: Boolean = true
    /**
     * Replay 1 with DROP_OLDEST: emit never suspends, and a late collector still gets the latest
     * list.
     */
    val mUriMutableFlow = MutableSharedFlow<List<IItem>>(1, 1, BufferOverflow.DROP_OLDEST)
    private var mIsStopSpeedLimit = false
    /**
     * Carries (type, visible) pairs from onResult; same buffer policy, so the last pair is
     * replayed to new collectors.
     */
    val mCancelComposer = MutableSharedFlow<Pair<Int, Boolean>>(1, 1, BufferOverflow.DROP_OLDEST)
    /**
     * Last published MainUIData; onComplete falls back to its fields for values a bundle leaves
     * out or marks invalid.
     */
    val mReportExecutedData = MutableStateFlow<MainUIData>(
        MainUIData()
    )

    /**
     * No replay or buffer: emit waits until current subscribers take the pair and drops it when
     * there are none. It is fed by updateMtpState and handed read-only to RestScreenManager in
     * prepareData.
     */
    val mCloseStateUIChannel = MutableSharedFlow<Pair<Int, Int>>()

    val mResendRefreshChannel = MutableSharedFlow<Pair<Int, Int>>()

    /**
     * Gets true when handleMainData sees mInProcess equal to 0. It is unbuffered, so that emit
     * holds up the main-data emission until subscribers receive it.
     */
    val mRefreshWhenBackChannel = MutableSharedFlow<Boolean>()

    var mIsFilterPlugin = false

    /**
     * Changed only by onResult: a visible type 2 sets it and a visible type 1 clears it.
     */
    var mIsChannelSwitched = false
        private set

    var mIsInterrupted = false

    var mIsSuccess = false

    var mIsInRestore = false

    var mIsFinished = false

    var mIsCanceled = false

    /**
     * Pause between a refresh trigger and the copy it causes; subclasses may override it.
     */
    open val mRefreshDelay: Long = 500L

    // Subclasses, the progress view model and this package's helper functions reach the state
    // above under these names.
    val progressGroupMap: MutableMap<String, IProgressGroupItem> get() = mItemsMap
    val itemList: MutableList<IItem> get() = mItems
    val refreshFlow: MutableSharedFlow<List<IItem>> get() = mUriMutableFlow
    val resultStateFlow: MutableSharedFlow<Boolean> get() = mRefreshWhenBackChannel
    val progressStateFlow: MutableSharedFlow<Pair<Int, Int>> get() = mCloseStateUIChannel
    val speedStateFlow: MutableSharedFlow<Pair<Int, Int>> get() = mResendRefreshChannel
    val mtpStateFlow: MutableSharedFlow<Pair<Int, Boolean>> get() = mCancelComposer
    val mainUiDataState: MutableStateFlow<MainUIData> get() = mReportExecutedData
    val refreshInterval: Long get() = mRefreshDelay
    val taskDispatcher: CoroutineDispatcher get() = mTaskDispatcher
    val context: Context get() = mContext

    /**
     * Wakes the refresh job. Replay 1 means a restarted job receives the last trigger again at
     * once, so after any trigger has been emitted, a restart copies immediately and once more
     * after mRefreshDelay.
     */
    private val mRefreshTrigger = MutableSharedFlow<Boolean>(1, 1, BufferOverflow.DROP_OLDEST)

    /**
     * The running refresh job; delayed triggers are delivered only while it is active.
     */
    private var refreshJob: Job? = null

    /**
     * Application context, fetched on first use.
     */
    val mContext: Context by lazy { BackupRestoreApplication.getAppContext() }

    /**
     * Per-instance single-thread executor that runs the work on the item collections one task at a
     * time; cancelSelfIfNeed closes it.
     */
    val mTaskDispatcher: CoroutineDispatcher by lazy { Executors.newSingleThreadExecutor().asCoroutineDispatcher() }

    /**
     * Default factory passed to SelectedDataProcessor. A DataItem gives an item of its own id
     * bound to it. An Int gives an item created with id "16" holding that total count, the
     * subclass's app title and subtitle, the selected apps' total size and the default app icon.
     * Anything else gives null.
     */
    private val _itemCreateFunc: (Context, SharedSelectedData, Any) -> IItem? = { context, selectedData, param ->
        when (param) {
            is DataItem -> itemFactory.newItem(param.id).bindDataItem(param)
            is Int -> itemFactory.newItem("16").apply {
                totalCount = param
                title = context.getString(mAppTitle)
                subTitle = context.getString(mAppSubTitle)
                size = selectedData.selectedAppTotalSize
                iconResourceId = R.drawable.sym_def_app_icon
            }
            else -> null
        }
    }

    /**
     * Subclasses may swap in another factory; createDisplayItems reads this property, not the
     * private default.
     */
    open val itemCreateFunc: (Context, SharedSelectedData, Any) -> IItem?
        get() = _itemCreateFunc

    abstract val filterType: Int

    abstract val itemFactory: ItemFactory

    abstract val pluginProcess: AbsPluginProcessor

    abstract val mAppSubTitle: Int

    abstract val mAppTitle: Int

    /**
     * Taken from the constructor scope, so each launch here uses that scope's job, and its
     * dispatcher unless one is given.
     */
    override val coroutineContext: CoroutineContext
        get() = mScope.coroutineContext

    override fun isStopSpeedLimit(): Boolean {
        return mIsStopSpeedLimit
    }

    /**
     * Each transfer callback here ignores a null bundle, converts the rest with getItemUpdateInfo
     * and routes it to one item handler: onPause to completeItem, onFinish to initItem, onCancel
     * to completeAllItem, onError to startItem, onStart to updateAppItem and onResume to
     * updateItem.
     */
    override fun onPause(bundle: Bundle?) {
        Logger.d(TAG, "completeItem, bundle:$bundle")
        bundle?.let { completeItem(getItemUpdateInfo(it)) }
    }

    override fun onFinish(bundle: Bundle?) {
        Logger.d(TAG, "initItem, bundle:$bundle")
        bundle?.let { initItem(getItemUpdateInfo(it)) }
    }

    override fun onCancel(bundle: Bundle?) {
        Logger.d(TAG, "completeAllItem, bundle:$bundle")
        bundle?.let { completeAllItem(getItemUpdateInfo(it)) }
    }

    override fun onError(bundle: Bundle?) {
        Logger.d(TAG, "startItem, bundle:$bundle")
        bundle?.let { startItem(getItemUpdateInfo(it)) }
    }

    override fun onStart(bundle: Bundle?) {
        bundle?.let { updateAppItem(getItemUpdateInfo(it)) }
    }

    override fun onResume(bundle: Bundle?) {
        bundle?.let { updateItem(getItemUpdateInfo(it)) }
    }

    /**
     * Selected-data updates take the same path as onResume.
     */
    override fun onItemUpdate(info: ItemUpdateInfo) {
        updateItem(info)
    }

    /**
     * Missing ints become unknownValue(). The subtitle is a parcelable turned into text with
     * mContext, and a missing one gives null. Arguments go in this order: type, state, max count,
     * subtitle, completed count and package name.
     */
    fun getItemUpdateInfo(bundle: Bundle): ItemUpdateInfo {
        return ItemUpdateInfo(
            bundle.getString(KEY_TYPE),
            bundle.getInt(KEY_STATE, unknownValue()),
            bundle.getInt(KEY_MAX_COUNT, unknownValue()),
            bundle.getParcelable<SubTitle?>(KEY_SUB_TITLE)?.getTitle(mContext)?.toString(),
            bundle.getInt(KEY_COMPLETED_COUNT, unknownValue()),
            bundle.getString("appPackageName")
        )
    }

    /**
     * Applies the info to the group whose key equals its type, leaving the children as they are,
     * then asks the refresh job for a delayed copy. An unknown or null type changes nothing but
     * still triggers. startItem, updateItem and completeItem share this default body.
     */
    open fun initItem(itemInfo: ItemUpdateInfo) {
        launch(mTaskDispatcher) {
            mItemsMap[itemInfo.itemType]?.updateByInfo(itemInfo, false)
            triggerRefreshData()
        }
    }

    open fun startItem(itemInfo: ItemUpdateInfo) {
        launch(mTaskDispatcher) {
            mItemsMap[itemInfo.itemType]?.updateByInfo(itemInfo, false)
            triggerRefreshData()
        }
    }

    open fun updateItem(itemInfo: ItemUpdateInfo) {
        launch(mTaskDispatcher) {
            mItemsMap[itemInfo.itemType]?.updateByInfo(itemInfo, false)
            triggerRefreshData()
        }
    }

    open fun completeItem(itemInfo: ItemUpdateInfo) {
        launch(mTaskDispatcher) {
            mItemsMap[itemInfo.itemType]?.updateByInfo(itemInfo, false)
            triggerRefreshData()
        }
    }

    /**
     * Same as the other handlers, except that every child of the group also gets the info.
     */
    open fun completeAllItem(itemInfo: ItemUpdateInfo) {
        launch(mTaskDispatcher) {
            mItemsMap[itemInfo.itemType]?.updateByInfo(itemInfo, true)
            triggerRefreshData()
        }
    }

    /**
     * Sets the state only on the child in the "16" group with the same package name, then applies
     * the info to the group itself. With no matching child only the group changes; with no such
     * group only the refresh runs.
     */
    open fun updateAppItem(itemInfo: ItemUpdateInfo) {
        launch(mTaskDispatcher) {
            mItemsMap["16"]?.let { groupItem ->
                val itemToUpdate =
                    groupItem.childItems.firstOrNull { it.packageName == itemInfo.packageName }
                itemToUpdate?.run {
                    state = itemInfo.itemState
                }
                groupItem.updateByInfo(itemInfo, false)
            }
            triggerRefreshData()
        }
    }

    /**
     * Matches by id and flips expansion through setExpanded(!isExpandable()). It restarts the
     * refresh job instead of waiting, so the list shows or hides the children at once.
     */
    fun updateGroupItemExpandState(groupItem: IGroupItem) {
        launch(mTaskDispatcher) {
            mItemsMap.values.firstOrNull { groupItem.id == it.id }?.run { setExpanded(!isExpandable()) }
            triggerRefreshData(false)
        }
    }

    /**
     * With [delay] the running refresh job is only notified; otherwise the job is restarted
     * and the data is copied right away.
     */
    fun triggerRefreshData(delay: Boolean = true) {
        // Before the first restart, or after the job ends, a delayed trigger is dropped, not
        // queued.
        if (delay) {
            if (refreshJob?.isActive == true) {
                // Emitting from a new coroutine keeps this method non-suspending, and with
                // DROP_OLDEST the emit does not wait.
                launch {
                    mRefreshTrigger.emit(true)
                }
            }
        } else {
            Logger.d(TAG, "triggerRefreshData")
            // The old collector is cancelled before a new one starts, so only the newest job is
            // kept in refreshJob.
            refreshJob?.cancel()
            refreshJob = launch {
                copyDataItemToRefresh()
                // Each trigger waits mRefreshDelay before copying. Triggers that arrive during
                // that wait are buffered with the oldest dropped, so a burst collapses into a few
                // later copies instead of one per trigger.
                mRefreshTrigger.collect {
                    delay(mRefreshDelay)
                    copyDataItemToRefresh()
                }
            }
        }
    }

    /**
     * Builds the list on mTaskDispatcher, the thread that changes the groups. Each group comes
     * first, followed by its children when isExpandable() is true, in map order. Every entry
     * passes through deepCopyParcelable and is skipped when that gives null. Example: A with
     * isExpandable() true and children A1 and A2, then B with it false, gives [A, A1, A2, B]. The
     * list is emitted on that thread, and onDataRefreshed then runs on the caller's context.
     */
    private suspend fun copyDataItemToRefresh(): List<IItem> {
        val group = withContext(mTaskDispatcher) {
            val collectionGroup = ArrayList<IItem>()
            mItemsMap.values.forEach { groupItem ->
                groupItem.deepCopyParcelable<IItem>()?.let { collectionGroup.add(it) }
                if (groupItem.isExpandable()) {
                    collectionGroup.addAll(groupItem.childItems.mapNotNull { it.deepCopyParcelable<IItem>() })
                }
            }
            mUriMutableFlow.emit(collectionGroup)
            collectionGroup
        }
        onDataRefreshed(group)
        return group
    }

    /**
     * Emits a fresh copy of the groups (and the expanded groups' children) at once.
     */
    suspend fun refreshDisplayData(): List<IItem> = copyDataItemToRefresh()

    /**
     * Delayed variant; it does nothing unless the refresh job is active.
     */
    fun refreshData() = triggerRefreshData()

    /**
     * Hook called after each emitted list; empty by default.
     */
    open fun onDataRefreshed(data: List<IItem>) {
    }

    /**
     * Must run before the item callbacks can have any effect: they only update groups already in
     * mItemsMap, and delayed triggers need the job started here. It sets the speed-limit flag from
     * isIndoor and the plugin flag from the selected types, then rebuilds both collections on the
     * task thread.
     */
    suspend fun prepareData(
        selectedData: SharedSelectedData,
        args: Array<out Any>
    ) {
        Logger.d(TAG, "prepareData, args:${args.size}")
        mIsStopSpeedLimit = selectedData.isIndoor
        mIsFilterPlugin = PluginFilter.hasLauncherType(selectedData.selectedTypes)
        withContext(mTaskDispatcher) {
            // Clearing first lets a second call replace the data instead of adding to it;
            // otherwise the shared message and system groups would keep growing their counts and
            // children.
            mItemsMap.clear()
            mItems.clear()
            // Null plugin entries are dropped before items are created.
            val plugins = pluginProcess.listPluginsByConfig().filterNotNull()
            createDisplayItems(mContext, selectedData, plugins, *args).forEach {
                groupDisplayItemByTypes(it, selectedData, mItemsMap)
            }
            mItemsMap.values.forEach {
                mItems.addAll(it.childItems)
            }
            Logger.d(TAG, "prepareData, result:${mItemsMap.values}")
            // Restarts the job so the new groups are emitted right away.
            triggerRefreshData(false)
            RestScreenManager.getInstance().mtpStateFlow = mCloseStateUIChannel.asSharedFlow()
        }
    }

    open fun createDisplayItems(
        context: Context,
        selectedData: SharedSelectedData,
        plugins: List<PluginInfo>,
        vararg args: Any
    ): List<IItem> {
        // Only a List in the first extra argument is used, filtered to IPrepareGroupItem; anything
        // else, or no arguments, gives an empty prepare list.
        val prepareItems = if (args.isNotEmpty()) {
            (args[0] as? List<*>)?.filterIsInstance<IPrepareGroupItem>()
        } else {
            null
        }
        return SelectedDataProcessor(
            context,
            selectedData,
            prepareItems ?: emptyList(),
            plugins,
            pluginProcess.source
        ).convertGroupItems(itemCreateFunc)
    }

    /**
     * Runs on the task thread. Updates are dropped while not in progress or after finishing. The
     * update that carries isFinished still passes, because the check comes before handleMainData
     * sets the flag.
     */
    open fun updateMainUiDataAndEmit(mainUIData: MainUIData) {
        launch(mTaskDispatcher) {
            if (!mIsInRestoreProgress) {
                Logger.info(
                    TAG,
                    "updateMainView, don't update view if not in process"
                )
                return@launch
            }
            if (mIsFinished) {
                Logger.w(TAG, "updateMainView, has finished return")
                return@launch
            }

            handleMainData(mainUIData)

            mReportExecutedData.emit(mainUIData)
        }
    }

    /**
     * Overrides must call super. In this method mIsInRestore, mIsFinished, mIsSuccess and
     * mIsCanceled are only ever turned on, never off.
     */
    @CallSuper
    open suspend fun handleMainData(mainUI: MainUIData) {
        mIsInRestore = mIsInRestore or mainUI.mInRestore
        if (mainUI.isFinished) {
            Logger.info(TAG, "handleMainData, finished")
            mIsFinished = true
            // Runs for the finishing update; later updates never reach this method through
            // updateMainUiDataAndEmit.
            CloudBackupUtil.checkIfNeedResume()
        }
        if (mainUI.mIsSuccess) {
            Logger.info(TAG, "handleMainData, success")
            mIsSuccess = true
        }

        val isCancel = mainUI.isCanceled
        if (isCancel) {
            Logger.info(TAG, "handleMainData, cancelComposer")
            mIsCanceled = true
            // On cancel every group is marked canceled (parent state 8) before the refresh.
            mItemsMap.values.forEach {
                it.parentState = 8
            }
            // A delayed trigger, so the marked groups reach the list only while the refresh job is
            // running.
            triggerRefreshData()
        }
        // An invalid mInProcess leaves the flag alone. A value of 1 turns it on, any other valid
        // value turns it off, and 0 also signals mRefreshWhenBackChannel.
        if (isValidValue(mainUI.mInProcess)) {
            mIsInRestoreProgress = mainUI.mInProcess == 1
            if (mainUI.mInProcess == 0) {
                mRefreshWhenBackChannel.emit(true)
            }
        }
    }

    /**
     * The pair is emitted asynchronously, while the flag changes at once. A hidden view, or any
     * type other than 1 and 2, leaves mIsChannelSwitched as it was.
     */
    override fun onResult(type: Int, isVisible: Boolean) {
        Logger.info(
            TAG,
            "setTransmissionChannelSwitchingViewVisibility type: $type, isVisible:$isVisible"
        )
        launch {
            mCancelComposer.emit(Pair(type, isVisible))
        }
        if (isVisible) {
            if (type == 1) {
                mIsChannelSwitched = false
            }
            if (type == 2) {
                mIsChannelSwitched = true
            }
        }
    }

    /**
     * Builds a full MainUIData from a partial bundle. Parcelable titles, and visibilities read
     * with unknownValue(), fall back to the last state when missing or invalid. Bottom tip, stop
     * button text, result prompt and pop group text fall back when not positive, which also covers
     * a missing key read as 0. Example: a bundle holding only percent visibility VISIBLE keeps
     * every title, sets keepScreenOn to -1 and the double buttons to GONE, and leaves mInProcess
     * invalid, so handleMainData skips that branch.
     */
    override fun onComplete(bundle: Bundle?) {
        bundle?.let { p ->
            // Invalid or missing values keep the last emitted state
            val percentTitle =
                p.getParcelable<PercentTitle>(KEY_PERCENT) ?: this.mReportExecutedData.value.percentTitle
            val percentVisibility = p.getInt(KEY_PERCENT_VISIBILITY, unknownValue())
            val percentVisibility1 = if (isValidValue(percentVisibility)) {
                percentVisibility
            } else {
                this.mReportExecutedData.value.percentVisible
            }
            val mainTitle = p.getParcelable<MainTitle>(KEY_MAIN_TITLE) ?: this.mReportExecutedData.value.mainTitle
            val mainVisibility = p.getInt(KEY_MAIN_TITLE_VISIBILITY, unknownValue())
            val mainVisibility1 = if (isValidValue(mainVisibility)) {
                mainVisibility
            } else {
                this.mReportExecutedData.value.mainTitleVisible
            }

            val subTitle = p.getParcelable<SubTitle>(KEY_SUB_TITLE) ?: this.mReportExecutedData.value.subTitle
            val subVisibility = p.getInt(KEY_SUB_TITLE_VISIBILITY, unknownValue())
            val subVisibility1 = if (isValidValue(subVisibility)) {
                subVisibility
            } else {
                this.mReportExecutedData.value.subTitleVisible
            }
            // A missing normal speed reads as 0f. The mtp speed defaults to unknownValue() as a
            // float and is read again for speedTitleVisible.
            val speedTitle1 =
                SpeedTitle(
                    p.getFloat("normal_speed_title"),
                    p.getFloat("mtp_speed_title", unknownValue().toFloat())
                )
            val speedTitle2 = p.getFloat("mtp_speed_title", unknownValue().toFloat())
            val speedVisibility = p.getInt(KEY_SPEED_TITLE_VISIBILITY, unknownValue())
            val speedVisibility1 = if (isValidValue(speedVisibility)) {
                speedVisibility
            } else {
                this.mReportExecutedData.value.speedTitleVisible1
            }
            // This value and the others without a fallback branch reset on every bundle:
            // keep-screen-on to -1, double buttons to GONE, loading to VISIBLE, the booleans to
            // false and the counts to 0.
            val keepScreenOn = p.getInt("keep_screen_on_visibility", -1)

            val bottomTip = p.getInt("bottom_tip")
            val bottomTip1 = if (bottomTip > 0) {
                bottomTip
            } else {
                this.mReportExecutedData.value.bottomTip
            }
            val bottomTipVisibility = p.getInt("bottom_tip_visibility", unknownValue())
            val bottomTipVisibility1 = if (isValidValue(bottomTipVisibility)) {
                bottomTipVisibility
            } else {
                this.mReportExecutedData.value.bottomTipVisibility
            }

            val stopButtonText = p.getInt(KEY_STOP_BUTTON_TEXT)
            val stopButtonText1 = if (stopButtonText > 0) {
                stopButtonText
            } else {
                this.mReportExecutedData.value.stopButtonText
            }
            val stopButtonTextEnable = p.getInt(KEY_STOP_BUTTON_TEXT_ENABLE, unknownValue())
            val stopButtonTextEnable1 = if (isValidValue(stopButtonTextEnable)) {
                stopButtonTextEnable
            } else {
                this.mReportExecutedData.value.stopButtonTextEnable
            }
            val bottomDoubleButtonVisibility =
                p.getInt("bottom_double_button_visibility", View.GONE)
            val bottomButtonVisibility = p.getInt("bottom_button_visibility", unknownValue())
            val bottomButtonVisibility1 = if (isValidValue(bottomButtonVisibility)) {
                bottomButtonVisibility
            } else {
                this.mReportExecutedData.value.bottomButtonVisibility
            }
            val restoreLoadingVisibility = p.getInt("restore_loading_visibility", View.VISIBLE)
            val resultPrompt = p.getInt("result_prompt")
            val resultPrompt1 = if (resultPrompt > 0) {
                resultPrompt
            } else {
                this.mReportExecutedData.value.mResultPrompt
            }

            // Passed on raw, so a missing in_process reaches handleMainData as unknownValue() and
            // leaves the in-progress flag unchanged.
            val isCancel = p.getInt("is_cancel", unknownValue())
            val inProcess = p.getInt("in_process", unknownValue())
            val unitTextVisibility = p.getInt("unit_text_visibility", unknownValue())
            val unitTextVisibility1 = if (isValidValue(unitTextVisibility)) {
                unitTextVisibility
            } else {
                this.mReportExecutedData.value.mUnitTextVisible2
            }
            val inRestore = p.getBoolean("in_restore", false)
            val isSuccess = p.getBoolean("is_success", false)
            val popGroupSubText = p.getInt("pop_group_sub_text")
            val popGroupSubText1 = if (popGroupSubText > 0) {
                popGroupSubText
            } else {
                this.mReportExecutedData.value.mPopGroupSubText
            }
            val isDisconnected = p.getBoolean("is_disconnected", false)
            val resultState = p.getInt("result_state", unknownValue())
            val resultState1 = if (isValidValue(resultState)) {
                resultState
            } else {
                this.mReportExecutedData.value.mResultState
            }
            val transferBrokenTipsVisibility = p.getInt(
                KEY_TRANSFER_BROKEN_TIPS_VISIBILITY,
                unknownValue()
            )
            val transferBrokenTipsVisibility1 =
                if (isValidValue(transferBrokenTipsVisibility)) {
                    transferBrokenTipsVisibility
                } else {
                    this.mReportExecutedData.value.mTransferBrokenTipsVisibility
                }

            val transferBrokenCompleteCount =
                p.getLong("transfer_broken_complete_count", 0L)
            val transferBrokenRemainCount = p.getLong("transfer_broken_remain_count", 0L)

            val mainUIData = MainUIData(
                percentTitle = percentTitle,
                percentVisible = percentVisibility1,
                mainTitle = mainTitle,
                mainTitleVisible = mainVisibility1,
                subTitle = subTitle,
                subTitleVisible = subVisibility1,
                speedTitle = speedTitle1,
                speedTitleVisible = speedTitle2,
                speedTitleVisible1 = speedVisibility1,
                keepScreenOnVisibility = keepScreenOn,
                bottomTip = bottomTip1,
                bottomTipVisibility = bottomTipVisibility1,
                stopButtonText = stopButtonText1,
                stopButtonTextEnable = stopButtonTextEnable1,
                bottomDoubleButtonVisibility = bottomDoubleButtonVisibility,
                bottomButtonVisibility = bottomButtonVisibility1,
                restoreLoadingVisibility = restoreLoadingVisibility,
                mResultPrompt = resultPrompt1,
                mIsCancel = isCancel,
                mInProcess = inProcess,
                mUnitTextVisible2 = unitTextVisibility1,
                mInRestore = inRestore,
                mIsSuccess = isSuccess,
                mPopGroupSubText = popGroupSubText1,
                mIsDisconnected = isDisconnected,
                mResultState = resultState1,
                mTransferBrokenTipsVisibility = transferBrokenTipsVisibility1,
                mTransferBrokenCompleteCount = transferBrokenCompleteCount,
                mTransferBrokenRemainCount = transferBrokenRemainCount
            )
            // Passes the progress and finished checks before anything is emitted.
            updateMainUiDataAndEmit(mainUIData)
        }
    }

    override fun onProgress(type: Int, state: Int) {
        updateMtpState(Pair(type, state))
    }

    /**
     * Emitted from the task thread. The coroutine waits for subscribers, and the pair is lost if
     * none are collecting.
     */
    open fun updateMtpState(statePair: Pair<Int, Int>) {
        launch(mTaskDispatcher) {
            mCloseStateUIChannel.emit(statePair)
        }
    }

    /**
     * Cancels this scope and releases the task dispatcher when the filter chain requires it.
     */
    @CallSuper
    open fun cancelSelfIfNeed(): Boolean {
        // When the filter chain asks for it, this cancels the constructor scope's job, clears the
        // flow given to RestScreenManager and closes the executor, and only then returns true.
        val result = if (UiFilterManager.needCancel(filterType, pluginProcess.filterChain)) {
            cancel()
            RestScreenManager.getInstance().mtpStateFlow = null
            (mTaskDispatcher as? ExecutorCoroutineDispatcher)?.close()
            true
        } else {
            false
        }
        Logger.info(TAG, "cancelSelfIfNeed result:$result")
        return result
    }

    /**
     * Places one display item in the map by id, testing message types, then system types, then
     * application types, then anything else; ids are compared as strings. Message items share one
     * group, and so do system items; each shared group is created on first use and then grows.
     * Application and other items get a new group that replaces any entry under the same id.
     * Returns the group used.
     */
    fun groupDisplayItemByTypes(
        dataItem: IItem,
        selectedData: SharedSelectedData,
        originalGroupMap: MutableMap<String, IProgressGroupItem>,
        context: Context = mContext
    ): IProgressGroupItem {
        return if (ModuleTypeHelper.MESSAGE_TYPES.any { id -> id.toString() == dataItem.id }) {
            // All message types share the "816" group
            val currentGroup = originalGroupMap["816"]
                ?: itemFactory.newGroupItem(
                    "816",
                    false
                ) {
                    itemFactory.newItem(it).apply {
                        title = context.getString(R.string.sms_title)
                        packageName = dataItem.packageName
                    }
                }.also {
                    originalGroupMap["816"] = it
                }
            // A message group's count sums the items' totalCount; for example, items with 120 and
            // 30 give 150.
            currentGroup.totalCount = currentGroup.totalCount + dataItem.totalCount
            currentGroup.size = currentGroup.size + dataItem.size
            itemFactory.newChildItem(
                dataItem.id,
                currentGroup
            ).copyItemFrom(dataItem).let {
                (currentGroup.childItems as MutableList<IItem>).add(it)
            }
            currentGroup
        } else if (ModuleTypeHelper.getSystemTypes().any { id -> id.toString() == dataItem.id }) {
            // All system types share the "832" group
            val currentGroup = originalGroupMap["832"]
                ?: itemFactory.newGroupItem(
                    "832"
                ) {
                    itemFactory.newItem(it).apply {
                        title = context.getString(R.string.system_preferences)
                        // Subtitle choice: when not oversea and the new version is known, the
                        // plain subtitle needs equal osVersion on both phones; when not oversea
                        // and it is unknown, the plain subtitle is used; oversea always gets the
                        // other one. Example: not oversea with differing versions gives
                        // system_data_oversea_subtitle.
                        val oldSystemInfo = VersionUtils.getOldPhoneVersion()
                        val newSystemInfo = VersionUtils.getNewPhoneVersion()
                        val isChinese =
                            !DeviceUtilCompat.instance.isOversea()
                        val subTitleRes =
                            if (if (newSystemInfo != null) {
                                    isChinese && oldSystemInfo.osVersion == newSystemInfo.osVersion
                                } else {
                                    isChinese
                                }
                            ) {
                                R.string.system_data_subtitle
                            } else {
                                R.string.system_data_oversea_subtitle
                            }
                        subTitle = context.getString(subTitleRes)
                        packageName = "com.android.settings"
                    }
                }.also {
                    originalGroupMap["832"] = it
                }
            Logger.info(
                TAG,
                "groupDisplayItemByTypes, mTransferCompleteSystemDataArray put: ${dataItem.id} , false"
            )
            // Each system item counts as one, whatever its own totalCount; three items give 3.
            currentGroup.totalCount = currentGroup.totalCount + 1
            currentGroup.size = currentGroup.size + dataItem.size
            itemFactory.newChildItem(
                dataItem.id,
                currentGroup
            ).copyItemFrom(dataItem).let {
                (currentGroup.childItems as MutableList<IItem>).add(it)
            }
            currentGroup
        } else if (ModuleTypeHelper.APPLICATION_TYPES.any { id -> id.toString() == dataItem.id }) {
            // A fresh group for each application-type item, so a repeated id replaces the earlier
            // group in the map.
            val curGroup = itemFactory.newGroupItem(
                dataItem.id
            ) {
                itemFactory.newItem(it).copyItemFrom(dataItem)
            }
            // One child item per selected application
            selectedData.selectedPackages.takeIf {
                // Labels are matched to packages by index, so children are built only when both
                // lists have the same size; otherwise the group has no children and totalCount
                // ends at 0.
                selectedData.selectedApplicationLabels.size == it.size
            }?.forEachIndexed { index, s ->
                itemFactory.newChildItem(
                    dataItem.id,
                    curGroup
                ).apply {
                    title = selectedData.selectedApplicationLabels[index]
                    packageName = s
                    // Sizes missing from the maps count as 0.
                    size = selectedData.selectedSizeMap[s] ?: 0L
                    apkSize = selectedData.selectedApkSizeMap[s] ?: 0L
                    appDataSize = selectedData.selectedAppDataMap[s] ?: 0L
                }.let { (curGroup.childItems as MutableList<IItem>).add(it) }
            }
            curGroup.apply {
                // The package name is cleared and the count becomes the number of children; for
                // example, 4 selected apps give 4.
                packageName = ""
                totalCount = this.childItems.size
            }.also {
                originalGroupMap[dataItem.id] = it
            }
        } else {
            // Other types get their own group, replacing any earlier one under the same id.
            itemFactory.newGroupItem(
                dataItem.id,
                false
            ) {
                itemFactory.newItem(it).copyItemFrom(dataItem)
            }.also {
                originalGroupMap[dataItem.id] = it
            }
        }
    }
}

/**
 * Applies an update to a group, and with [all] to each of its children too (cancel, complete all).
 */
private fun IItem.updateByInfo(info: ItemUpdateInfo, all: Boolean) {
    applyItemInfo(info)
    // For an item that is not a group, all is ignored and only the item itself is updated.
    if (all && this is IGroupItem) {
        childItems.forEach { it.applyItemInfo(info) }
    }
}
