/*
 * Scans backup records on a coroutine and publishes the loading state, the scan results, the
 * selection mode and the checked positions as LiveData, and deletes chosen backups. loadData
 * refuses to run during a delete, cancels any active load, shows loading, scans, waits 300 ms,
 * then posts the results and restores a selection saved in the SavedStateHandle. deleteBackupFile
 * deletes on the given dispatcher, leaves multi-select, and asks the media scanner to rescan the
 * backup folders. When the delete finishes, it either reloads the list or just hides loading if
 * there is no backup storage path.
 */
package com.oplus.backuprestore.activity.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import backupload.scanBackupFiles2
import app.backup.util2.BackupFileScanner
import com.oplus.backuprestore.compat.media.MediaFileScanCompat
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.backuprestore.utils.SDCardUtils
import com.oplus.foundation.BackupRestoreApplication
import app.backup.util.BackupFileUtils
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.Logger
import app.log.SdkVersions

/**
 * 备份恢复页面的 ViewModel
 *
 */

class BackupRestoreMainViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    companion object {
        private const val TAG = "BackupRestoreMainViewModel"
        /**
         * Key in the SavedStateHandle for the checked positions: saveCheckedPositions writes it
         * and loadData reads it back after a scan.
         */
        private const val POSITION_LIST_KEY = "position_list"
    }

    /**
     * Created lazily. cancelDataLoad calls stopScan only while a load job is active, and by then
     * the scanner already exists.
     */
    private val mBackupFileScanner: BackupFileScanner by lazy {
        BackupFileScanner(BackupRestoreApplication.getGlobalContext())
    }
    /**
     * These two jobs act as guards: an active delete blocks new loads and new deletes, and an
     * active load is cancelled before the next one starts.
     */
    private var loadDataJob: Job? = null
    private var deleteBackupFileJob: Job? = null
    /**
     * 加载数据界面UI更新
     */
    val uiState = MutableLiveData<UiState>()
    /**
     * 选择模式
     */
    val selectionMode = MutableLiveData<Boolean?>(null)
    /**
     * 全量备份文件结构数据
     */
    val backupFiles = MutableLiveData<List<BackupFileScanner.ScanResult>>()

    /**
     * 被选择的备份位置
     */
    val checkedPositions = MutableLiveData<List<Int>?>()

    /**
     *  加载数据
     */
    fun loadData(scope: CoroutineScope = viewModelScope) {
        // 正在删除备份文件中不允许加载数据
        if (deleteBackupFileJob?.isActive == true) {
            // A load is not needed here, because the delete's completion handler calls loadData
            // itself once the delete job is no longer active.
            Logger.d(TAG, "loadData, deleteBackupFile job is running, return")
            return
        }

        // 取消正在加载的数据
        cancelDataLoad()

        Logger.d(TAG, "loadData start")

        // 显示加载
        uiState.value = UiState(true, null)

        // 开启加载数据任务
        loadDataJob = scope.launch {
            // 遍历备份文件记录
            val scanResults = scanBackupFiles2(mBackupFileScanner)

            Logger.d(TAG, "loadData end")

            // 隐藏加载，加载空数据布局
            delay(300L)
            // For example, an empty scan posts UiState(false, true), which asks for the empty
            // view; two records post UiState(false, false).
            uiState.value = UiState(false, scanResults.isEmpty())

            backupFiles.value = scanResults

            // 判断是否需要恢复选择数据
            val positionList = if (scanResults.isEmpty()) {
                // An empty list drops any saved selection, since the saved positions would point
                // at rows that do not exist.
                null
            } else {
                savedStateHandle.get<List<Int>>(POSITION_LIST_KEY)
            }

            if (positionList != null) {
                Logger.d(TAG, "loadData selected list: $positionList")
                // 恢复选择的数据
                checkedPositions.value = positionList
                // 更新为选择模式
                enableSelectionMode()
            } else {
                // 否则不更新为选择模式
                clearSelectionMode()
            }
        }
    }

    /**
     * 通知系统扫描备份目录
     */
    private fun scanBackupPaths() {
        // 扫描内部存储backup目录
        if (!SdkVersions.isAtLeastR()) {
            // The internal backup folder is rescanned only below Android R; the external folder is
            // rescanned on every version.
            MediaFileScanCompat.getInstance()
                .scanMedia(PathConstants.INTERNAL_BACKUP_PATH_VALUE, 2)
        }

        // 扫描外置sd卡backup目录
        MediaFileScanCompat.getInstance()
            .scanMedia(PathConstants.EXTERNAL_BACKUP_PATH, 3)
    }

    /**
     * 重置选择模式
     */
    fun resetSelectionState() {
        // Null is a third state. enableSelectionMode and clearSelectionMode both compare against
        // true, so clearSelectionMode leaves null unchanged.
        selectionMode.value = null
    }

    /**
     * 设置为多选模式
     */
    fun enableSelectionMode() {
        // The check stops observers from getting a repeated true when the mode is already on.
        if (selectionMode.value != true) {
            selectionMode.value = true
        }
    }

    /**
     * 设置为单选模式
     */
    fun clearSelectionMode() {
        // Only true becomes false, so going from null to clearSelectionMode posts nothing.
        if (selectionMode.value == true) {
            selectionMode.value = false
        }
    }

    /**
     * 保存选择的数据
     */
    fun saveCheckedPositions(checkedItemList: List<Int>?) {
        Logger.d(TAG, "saveCheckedItemList list size: ${checkedItemList?.size}")
        // Saving null makes the next loadData take the clearSelectionMode branch instead of
        // restoring a selection.
        savedStateHandle[POSITION_LIST_KEY] = checkedItemList
    }

    /**
     * 删除备份文件
     */
    fun deleteBackupFile(
        files: List<File>,
        scope: CoroutineScope = viewModelScope,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
    ) {
        // A second call made while a delete is running is dropped, not queued.
        if (deleteBackupFileJob?.isActive == true) {
            Logger.d(TAG, "deleteBackupFile job is running, return")
            return
        }

        if (files.isEmpty()) {
            Logger.d(TAG, "deleteBackupFile files is empty, return")
            return
        }

        uiState.value = UiState(true, null)

        Logger.d(TAG, "deleteBackupFile start")

        deleteBackupFileJob = scope.launch {
            withContext(dispatcher) {
                try {
                    // An IOException is only logged, and the job still goes on to clear selection
                    // mode and rescan.
                    BackupFileUtils.deleteBackupFiles(files)

                    Logger.d(TAG, "deleteBackupFile end")
                } catch (e: IOException) {
                    // 捕获到异常，打印
                    Logger.d(TAG, "deleteBackupFile error: ${e.message}")
                }
            }

            // 更新界面为单选模式
            clearSelectionMode()

            // 触发系统扫描
            scanBackupPaths()

        }.also { job ->
            job.invokeOnCompletion {
                // This handler runs however the job ends, including by cancellation.
                Logger.d(TAG, "mDeleteJob finish")

                // 判断备份存储路径是否存在
                if (SDCardUtils.getBackupStoragePath().isNullOrEmpty()) {
                    uiState.value = UiState(false, null)
                } else {
                    Logger.d(TAG, "deleteBackupFile scan again after delete files")
                    // This call uses the default viewModelScope, not the scope passed to
                    // deleteBackupFile.
                    loadData()
                }
            }
        }
    }

    /**
     * 取消加载数据
     */
    private fun cancelDataLoad() {
        // An active load is stopped both at the scanner and at the job, and loading is hidden,
        // which leaves showEmptyView null.
        if (loadDataJob?.isActive == true) {
            Logger.d(TAG, "cancelDataLoadJob")
            mBackupFileScanner.stopScan()
            loadDataJob?.cancel()
            // 隐藏加载图
            uiState.value = UiState(false, null)
        }
    }

    /*
     * The list fragment reaches the state and the actions above under these names.
     */
    fun stateData(): LiveData<UiState> = uiState

    fun editModeData(): LiveData<Boolean?> = selectionMode

    fun listData(): LiveData<List<BackupFileScanner.ScanResult>> = backupFiles

    /**
     * Null maps to an empty list, so observers of this LiveData never receive null.
     */
    fun checkedItemsData(): LiveData<List<Int>> = Transformations.map(checkedPositions) { it ?: emptyList() }

    fun refreshList() = loadData()

    fun enterEditMode() = enableSelectionMode()

    /**
     * Leaving edit mode also drops the saved selection, so the next reload does not restore it.
     */
    fun exitEditMode() {
        saveCheckedPositions(null)
        clearSelectionMode()
    }

    fun updateCheckedItems(checkedItemList: List<Int>?) = saveCheckedPositions(checkedItemList)

    /**
     * Only the backupFile of each record is passed on for deletion.
     */
    fun deleteRecords(records: List<BackupFileScanner.ScanResult>) = deleteBackupFile(records.map { it.backupFile })

    fun pause() = cancelDataLoad()

    fun release() = cancelDataLoad()

    /**
     * Both getters return the constructor values unchanged. isLoaded is therefore null while
     * loading and after a cancel.
     */
    data class UiState(val loadingState: Boolean? = null, val showEmptyView: Boolean? = null) {
        val isLoading: Boolean? get() = loadingState
        val isLoaded: Boolean? get() = showEmptyView
    }
}
