/*
 * Wraps the flows of a subclass-supplied prepare-data handler as LiveData for the UI, and passes
 * selection and group changes back to that handler. Each LiveData is built lazily on first read,
 * so dataHandler must be ready before any getter runs. distinctUntilChanged drops repeated equal
 * values. Items are saved through the handler when the view model is cleared.
 */
package com.oplus.foundation.activity.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import app.log.Logger
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.melsaren.activity.base.bean.PrepareMainUIData

@Suppress("UNCHECKED_CAST")
abstract class AbstractPrepareDataViewModel : ViewModel() {

    companion object {
        private const val TAG = "AbstractPrepareDataViewModel"
    }

    private val _displayDataList by lazy {
        // The cast to a list of IItem is unchecked. asLiveData collects the flow only while the
        // LiveData has active observers.
        dataHandler.itemsFlow.asLiveData().distinctUntilChanged() as LiveData<List<IItem>>
    }

    private val _mainUIData by lazy {
        dataHandler.uiDataFlow.asLiveData().distinctUntilChanged()
    }

    private val _isContainNotRecommendedItem by lazy {
        dataHandler.selectAllFlow.asLiveData().distinctUntilChanged()
    }

    // 展示的选择项数据
    val displayDataList: LiveData<List<IItem>> get() = _displayDataList

    // 界面数据
    val mainUIData: LiveData<PrepareMainUIData> get() = _mainUIData

    // 是否包含不推荐项
    val isContainNotRecommendedItem: LiveData<Boolean> get() = _isContainNotRecommendedItem

    var isDataLoaded = false

    /** Whether the item page was opened from the tips above the list. */
    var isFromTopTips = false

    abstract val dataHandler: AbstractPrepareDataHandler

    /**
     * Anything that is not an IPrepareGroupItem, including null, is ignored without logging.
     */
    fun updateGroupItem(item: Any?) {
        (item as? IPrepareGroupItem)?.let {
            Logger.d(TAG, "updateGroupItem:$it")
            dataHandler.updateGroupItem(it)
        }
    }

    override fun onCleared() {
        super.onCleared()
        Logger.d(TAG, "onCleared")
        dataHandler.saveItems()
    }

    fun containsNotRecommendedItem(): Boolean {
        // The value stays null until the LiveData is observed and the flow emits, so this returns
        // false until then.
        return isContainNotRecommendedItem.value ?: false
    }

    fun isMainUIDataEmpty(): Boolean {
        // A null value counts as empty. loadFinish true gives false, and false gives true.
        return mainUIData.value?.loadFinish?.not() ?: true
    }

    /** True when every item that has data is checked (the select-all box then shows checked). */
    val isDataEmpty: Boolean
        get() = dataHandler.isAllChecked()

    fun setAllSelected(value: Boolean) {
        dataHandler.setSelectAll(value)
    }

    fun setItemSelected(item: IItem, selected: Boolean) {
        dataHandler.updateItemCheck(item, selected)
    }

    fun hasSelectedItems(): Boolean {
        return dataHandler.hasCheckedItem()
    }

    fun initLoadData(reload: Boolean = true) {
        dataHandler.initLoadData(reload)
    }
}
