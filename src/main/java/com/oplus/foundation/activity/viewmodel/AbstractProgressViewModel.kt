/*
 * Base ViewModel for backup or restore progress: it exposes a handler's flows to the UI and starts
 * the run. Each public stream is read lazily from the abstract handler, and some are converted to
 * LiveData that skips repeated values. startBackupOrRestore prepares the handler's data and waits
 * briefly. It then registers the task runner and the crypto filter in the processor's filter
 * chain, sets keep-alive state and runs the task. Clearing the ViewModel asks the handler to
 * cancel itself.
 */
package com.oplus.foundation.activity.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import com.oplus.backuprestore.compat.utils.OplusFreezeUtil
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.NotificationManager
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import app.filter.BaseFilter
import app.itemmodel.toSelectionInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.log.Logger
import plugin.process.AbsPluginProcessor
import pluginfilter.CryptoFileFilter

abstract class AbstractProgressViewModel : ViewModel() {

    companion object {}

    abstract val handler: AbstractProgressHandler

    //待显示的数据列表
    val displayDataList: Flow<List<IItem>> by lazy {
        // Read lazily so the abstract handler is touched only after a subclass has initialised it.
        // Consecutive equal lists are dropped.
        handler.refreshFlow.asSharedFlow().distinctUntilChanged()
    }

    val notification: SharedFlow<Boolean> by lazy {
        handler.resultStateFlow.asSharedFlow()
    }

    //mtp 有关
    val mtpState: SharedFlow<Pair<Int, Int>> by lazy {
        // Carries only the pairs that updateMtpState sends to the progress flow, so none whose
        // second value is 2.
        handler.progressStateFlow.asSharedFlow()
    }

    /**
     * Receives every pair that updateMtpState handles, including those whose second value is 2.
     */
    val mtpAntiState: SharedFlow<Pair<Int, Int>> by lazy {
        handler.speedStateFlow.asSharedFlow()
    }

    //传输端有切换
    val transChannelSwitchingVisible: LiveData<Pair<Int, Boolean>> by lazy {
        handler.mtpStateFlow.asLiveData().distinctUntilChanged()
    }

    val mainUIData: LiveData<MainUIData> by lazy {
        handler.mainUiDataState.asLiveData().distinctUntilChanged()
    }

    /**process源*/
    val fileFilterSource: AbsPluginProcessor
        get() = handler.pluginProcess

    /**
     * Built once over the processor returned at first access. Later changes to
     * handler.pluginProcess do not reach it.
     */
    val cryptoFileFilter: CryptoFileFilter by lazy {
        CryptoFileFilter(fileFilterSource)
    }
    abstract val taskRunner: BaseFilter

    /**
     * Runs just before the task starts: it keeps the app alive and clears the restoring-system-UI
     * flag.
     */
    open fun prepareBackupState(selectedData: SharedSelectedData) {
        val context = BackupRestoreApplication.getAppContext()
        OplusFreezeUtil.setKeepAlive(context, true)
        NotificationManager.setRestoringSystemUI(false)
    }

    override fun onCleared() {
        super.onCleared()
        // Lets the handler stop work it started itself. The coroutine launched by
        // startBackupOrRestore is cancelled along with viewModelScope.
        this.handler.cancelSelfIfNeed()
        Logger.d("AbstractProgressViewModel", "cleared")
    }

    /**
     * The run's state as the handler records it: prepared = the restore phase was reached, paused
     * = the run is still in process (leaving asks first), stopped = the transfer was interrupted.
     */
    val isPrepared: Boolean
        get() = this.handler.mIsInRestore

    val isCompleted: Boolean
        get() = this.handler.mIsFinished

    val isCancelled: Boolean
        get() = this.handler.mIsCanceled

    val isTransferring: Boolean
        get() = this.handler.mIsChannelSwitched

    val isPaused: Boolean
        get() = this.handler.mIsInRestoreProgress

    val isStopped: Boolean
        get() = this.handler.mIsInterrupted

    /**
     * 初始化启动[业务]（备份、恢复、开始进度任务）
     */
    open fun startBackupOrRestore(selectedData: SharedSelectedData, vararg args: Any) {
        viewModelScope.launch {
            handler.prepareData(selectedData, args)
            delay(400L)
            // If the scope was cancelled during the wait, the filters are not registered and the
            // task never runs.
            if (!isActive) return@launch
            val selectionInfo = selectedData.toSelectionInfo()
            Logger.d("AbstractProgressViewModel", "startBackupOrRestore")
            fileFilterSource.getFilterChain().run {
                val taskKey = taskRunner.key
                // Any entry under the same key is removed before the current instance is put, so
                // repeated starts leave one filter per key.
                remove(taskKey)
                put(taskKey, taskRunner)
                val cryptoKey = cryptoFileFilter.key
                remove(cryptoKey)
                put(cryptoKey, cryptoFileFilter)
            }
            prepareBackupState(selectedData)
            taskRunner.process(selectionInfo, fileFilterSource)
        }
    }

    fun updateGroupItem(groupItem: IGroupItem) {
        handler.updateGroupItemExpandState(groupItem)
    }

    /**
     * Returns a new list, so later changes to the map do not alter it.
     */
    fun getProgressGroupItems(): List<IProgressGroupItem> = handler.progressGroupMap.values.toList()

}
