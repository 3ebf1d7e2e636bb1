/*
 * Keeps the checkable tree of groups and items for a data-preparation screen and publishes it
 * through flows. initLoadData wraps and starts a load engine, which reports groups through the
 * LoadDataListener callbacks. Each report goes through deepCopyParcelable and is rebuilt into
 * groupItems on a single-thread dispatcher, replacing the previous tree. User actions
 * (updateItemCheck, setSelectAll, updateGroupItem) run on the same dispatcher and change check
 * state, keeping groups "9" and "10" in step. They then call copyDataItemToRefresh and
 * updatePrepareData, which push a flat item list to itemsFlow and a summary to uiDataFlow.
 * Subclasses supply the loader, item factory, mode, type code and the rest of the summary.
 */
package com.oplus.foundation.activity.viewmodel

import android.content.Context

import androidx.annotation.CallSuper

import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat

import app.itemmodel.PrepareItemFactory
import app.itemmodel.bindDataItem
import app.itemmodel.bindGroupItem
import app.itemmodel.deepCopyParcelable
import app.itemmodel.deselectItem
import app.itemmodel.isSameItem
import app.itemmodel.recalculateSelection
import app.itemmodel.selectItem
import app.itemmodel.shouldShowGroup
import app.log.Logger

import app.prepare.PrepareDataHandlerManager

import app.util.MelsaRenBreakResumeUtils

import backup.loaddata.LoadDataEngine
import backup.loaddata.LoadDataEngineDecorator
import backup.loaddata.LoadDataListener

import com.oplus.backuprestore.common.base.BaseApplication
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.model.GroupItem
import com.oplus.melsaren.activity.base.bean.PrepareMainUIData

import java.util.Collections

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

import melsaren.statistics.LoadError

import java.util.concurrent.Executors

/**
 * Plain launch calls run in the supplied scope's context, and destroy cancels the job of that same
 * scope.
 */
abstract class AbstractPrepareDataHandler(val scope: CoroutineScope) : LoadDataListener, CoroutineScope by scope {

    companion object {
        private const val TAG = "AbstractPrepareDataHandler"
    }

    protected abstract fun isSimpleMode(): Boolean
    protected abstract fun getTypeCode(): Int

    /**
     * Null until initLoadData runs; destroy forwards to it when it is set.
     */
    protected var loadJob: LoadDataEngineDecorator? = null
    /**
     * Cleared by onLoadStart and set by onGroupsLoaded before the final rebuild; each summary
     * built by updatePrepareData copies it.
     */
    protected var loadFinished: Boolean = false

    val uiDataFlow = MutableStateFlow(PrepareMainUIData())
    /**
     * With one replay slot and DROP_OLDEST, emit never suspends, and a late collector receives
     * only the latest flattened list.
     */
    val itemsFlow = MutableSharedFlow<List<IItem>>(replay = 1, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * Keyed by group id, and rebuilt from scratch on every load report. Ids are parsed with toInt
     * in prepareData and setGroupData, so every group id must be a numeric string.
     */
    protected val groupItems: MutableMap<String, IPrepareGroupItem> = Collections.synchronizedMap(mutableMapOf<String, IPrepareGroupItem>())

    /**
     * Written only by copyDataItemToRefresh from group "10": it is true when a checked item there
     * has a package that is not installed.
     */
    val selectAllFlow = MutableStateFlow(false)

    protected abstract fun createDataLoader(): LoadDataEngine

    protected abstract suspend fun fillUiData(uiData: PrepareMainUIData, needCheck: Boolean)

    @CallSuper
    open fun initLoadData(openLoadData: Boolean) {
        val loadJobTmp = LoadDataEngineDecorator(createDataLoader())
        // The listener is attached before any loading starts, so no callback is missed when
        // openLoadData is true.
        loadJobTmp.setListener(this)
        loadJob = loadJobTmp
        if (openLoadData) {
            launch {
                // 延迟200ms执行
                delay(200)
                loadJobTmp.loadData()
            }
        }
    }

    @CallSuper
    open fun destroy() {
        Logger.i(TAG, "destroy")
        cancel()
        (mTaskDispatcher as? ExecutorCoroutineDispatcher)?.close()
        this.loadJob?.destroy()
    }

    protected abstract fun createDataProvider(): PrepareItemFactory

    protected val mTaskDispatcher: CoroutineDispatcher by lazy {
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    protected val mContext: Context by lazy { BaseApplication.getInstance() }

    protected open fun onItemAdded(item: IItem) {}
    protected open fun onGroupItemUpdated(groupItem: IPrepareGroupItem) {}

    fun updateItemCheck(item: IItem, isChecked: Boolean) {
        launch(mTaskDispatcher) {
            if (item is IPrepareGroupItem) {
                // The stored group is looked up by id, so the change lands on the held instance
                // even if the caller passed a copy. An unknown id changes nothing, but the refresh
                // below still runs.
                groupItems[item.id]?.let { group ->
                    setAllChecked(group, isChecked)
                    syncLinkedGroup(group, groupItems)
                }
            } else {
                // 只处理第一个包含该条目的分组
                groupItems.values.any { group ->
                    val innerItem = group.childItems.find { it.isSameItem(item) } ?: return@any false
                    if (isChecked) group.selectItem(innerItem) else group.deselectItem(innerItem)
                    syncLinkedGroup(group, groupItems)
                    true
                }
            }

            copyDataItemToRefresh()
            updatePrepareData()
        }
    }

    fun setSelectAll(checked: Boolean) {
        launch(mTaskDispatcher) {
            groupItems.values.forEach { group ->
                if (group.isNoData) {
                    group.isChecked = false
                } else {
                    setAllChecked(group, checked)
                }
            }
            copyDataItemToRefresh()
            updatePrepareData()
        }
    }

    // 同步分组 9 与分组 10 中相同包名条目的勾选状态
    protected fun syncLinkedGroup(groupItem: IPrepareGroupItem, groupDataMap: MutableMap<String, IPrepareGroupItem>) {
        // Going from group 9 to 10 only clears: items unchecked in 9 are unchecked in 10, and
        // nothing is checked. 10 is then recalculated.
        if (groupItem.id == "9") {
            // Example: if item com.x is unchecked in "9", the item in "10" with packageName com.x
            // becomes unchecked. Other items in "10" keep their state.
            val target = groupDataMap["10"] ?: return
            groupItem.let { changed ->
                changed.childItems.filter { !it.isChecked }.forEach { unchecked ->
                    val t = target.childItems.find { targetItem -> targetItem.packageName == unchecked.packageName }
                    t?.isChecked = false
                }
            }
            target.recalculateSelection()
        } else if (groupItem.id == "10") {
            val target = groupDataMap["9"] ?: return
            // When group "10" as a whole is unchecked, nothing is copied to "9", but "9" is still
            // recalculated.
            val toAdd = if (!groupItem.isChecked) null else groupItem
            toAdd?.let { changed ->
                changed.childItems.filter { it.isChecked }.forEach { checked ->
                    val t = target.childItems.find { targetItem -> targetItem.packageName == checked.packageName }
                    t?.isChecked = !t.isNoData
                }
            }
            target.recalculateSelection()
        }
    }

    private fun setAllChecked(item: IPrepareGroupItem, checked: Boolean) {
        item.childItems.forEach {
            // A no-data child is always forced to unchecked, whatever the requested value.
            it.isChecked = if (it.isNoData) false else checked
        }
        item.recalculateSelection()
    }

    protected suspend fun updatePrepareData(
        needCheckBreakResume: Boolean = false
    ) {
        // isSelectAll is computed here, after all the check changes made by the calling task.
        val uiData = PrepareMainUIData(
            loadFinish = loadFinished,
            isSelectAll = isAllChecked()
        )
        fillUiData(uiData, needCheckBreakResume)
        Logger.d(TAG, "updatePrepareData:" + uiData)
        uiDataFlow.emit(uiData)
    }

    override fun onLoadStart() {
        this.loadFinished = false
    }

    override fun onLoadFinished() {
    }

    /** Partial results while loading: shown, but not marked as loaded. */
    override fun onGroupsUpdated(groups: ArrayList<GroupItem>) {
        copyDataList(groups, false)
    }

    override fun onGroupsChanged(groups: ArrayList<GroupItem>) {
        copyDataList(groups, false)
    }

    fun hasCheckedItem(): Boolean {
        return groupItems.values.any { it.childItems.any { child -> child.isChecked } }
    }

    fun getCheckedSize(): Long {
        // Sums totalSize over groups that are checked, have children and are not marked no-data.
        // Unchecked groups contribute zero even if some of their children are checked.
        return groupItems.values
            .filter { it.childItems.size > 0 && !it.isNoData && it.isChecked }
            .sumOf { it.totalSize }
    }

    fun getSelectedGroups(): List<IPrepareGroupItem> {
        return groupItems.values
            .filter { group -> group.childItems.isNotEmpty() && !group.isNoData && group.isChecked }
            .map { group ->
                var selectedGroup = group
                deepCopyParcelable(group)?.let { copiedGroup ->
                    val selectedItem = copiedGroup.childItems.filter { child ->
                        child.isSupportChecked = false
                        child.isChecked
                    }
                    (copiedGroup.childItems as? MutableList<IItem>)?.apply {
                        clear()
                        addAll(selectedItem)
                    }
                    selectedGroup = copiedGroup
                }
                selectedGroup
            }
    }

    private fun setGroupData(group: IPrepareGroupItem, data: GroupItem, loadFinish: Boolean) {
        val allItemCount = data.dataItems.size
        // Decides whether items with no size are marked no-data, and isItemSelectable makes the
        // same check.
        val shouldCheckSize = shouldShowGroup(group, getTypeCode())
        group.isSupportChecked = loadFinish
        group.isPrepareComplete = loadFinish

        data.dataItems.forEach { dataItem ->
            createDataProvider().newItem(dataItem.id).bindDataItem(dataItem).apply {
                isSupportChecked = loadFinish
                // In simple mode, an item of group "10" whose package is not installed starts
                // unchecked.
                if(isSimpleMode() && group.id.toInt() == 10){
                    if (!PackageManagerCompat.getInstance().isPackageInstalled(packageName)) {
                        isChecked = false
                    }
                }
                if (!isSimpleMode() && group.id.toInt() == 9) {
                    // Outside simple mode, items of group "9" count their app data toward the
                    // size.
                    size += appDataSize
                }
                if (!group.isGroupChecked) {
                    // A group that is not group-checked adds up its items' counts. Otherwise its
                    // count is the number of data items: for 4 items it ends at 4.
                    group.totalCount += this.totalCount
                } else {
                    group.totalCount = allItemCount
                }
                // Each unselectable item raises prepareProgress by one. This only happens after
                // loading finishes and for groups that shouldShowGroup accepts.
                if (loadFinish && shouldCheckSize && !isItemSelectable(group, this)) {
                    isNoData = true
                    isChecked = false
                    group.prepareProgress = group.prepareProgress + 1
                }
                onItemAdded(this)
                group.size += size
                (group.childItems as MutableList<IItem>).add(this)
            }
        }
        group.recalculateSelection()
        // When every item has been counted as unselectable, the whole group becomes no-data and
        // unchecked. For example, 3 items with zero size take the counter from 0 to 3.
        if (loadFinish && shouldCheckSize && group.prepareProgress == allItemCount) {
            Logger.i(TAG, "setGroupData hasNoSize, group id: ${data.id}")
            group.isNoData = true
            group.isChecked = false
        }
        onGroupItemUpdated(group)
    }

    protected fun generatorGroupItems(item: GroupItem, loadFinish: Boolean): IPrepareGroupItem {
        // Reuses a stored group when one exists, so its children and totals add onto what it
        // already holds. prepareData clears the map first, so its calls always build new groups.
        var groupItem = groupItems[item.id]

        if (groupItem == null) {
            groupItem = createDataProvider().newPrepareGroupItem(
                item.id, !item.checked
            ) {
                createDataProvider().newItem(item.id).bindGroupItem(item)
            }
            groupItems[item.id] = groupItem
        }
        setGroupData(groupItem, item, loadFinish)
        return groupItem
    }

    private fun isItemSelectable(group: IPrepareGroupItem, item: IItem): Boolean {
        // An item is selectable if its group is exempt from the size check, or if the group is not
        // group-checked and the item has a count, or if the item has a positive size.
        return !shouldShowGroup(group, getTypeCode())
                || (!group.isGroupChecked && item.totalCount > 0)
                || item.size > 0
    }

    override fun onGroupsLoaded(allDataList: ArrayList<GroupItem>) {
        this.loadFinished = true
        // loadFinished is set before the rebuild is queued, so the summary for the final list
        // reports the load as finished.
        copyDataList(allDataList, true)
        MelsaRenBreakResumeUtils.initAllDataList(allDataList)
    }

    protected fun copyDataList(
        dataList: List<GroupItem>, isFilled: Boolean = false
    ) {
        val resultList = ArrayList<GroupItem>()
        // Entries for which deepCopyParcelable returns null are dropped, so that group is missing
        // from the rebuilt tree.
        dataList.mapNotNull { deepCopyParcelable(it) }.toCollection(resultList)
        prepareData(resultList, isFilled)
    }

    protected fun prepareData(
        dataList: List<GroupItem>, loadFinish: Boolean
    ) {
        launch(mTaskDispatcher) {
            // Clearing and rebuilding run together on the single task thread, so user actions
            // queued there never see a half-built map.
            groupItems.clear()
            // Outside simple mode, group "10" is dropped from the tree entirely.
            dataList.filter { isSimpleMode() || it.id.toInt() != 10 }
                .forEach { generatorGroupItems(it, loadFinish) }
            copyDataItemToRefresh()
            // loadFinish is passed on as needCheckBreakResume, so subclasses run that check only
            // for the final, complete list.
            updatePrepareData(loadFinish)
        }
    }

    protected fun copyDataItemToRefresh() {
        val dataList = mutableListOf<IItem>()
        this.groupItems.values.forEach {
            if (it.id == "10") {
                // This emission runs in the outer scope, not on the task thread, so it can
                // complete after itemsFlow has been updated.
                launch { deepCopyParcelable(it)?.let { it1 -> selectAllFlow.emit(hasUninstalledChecked(mContext, it1)) } }
            }

            deepCopyParcelable(it)?.let { it1 -> dataList.add(it1 as IItem) }
            // Children are listed right after their group, and only for groups that are
            // expandable.
            if (!it.isExpandable()) return@forEach
            val innerItemList = mutableListOf<IItem>()
            it.childItems.forEach { item -> deepCopyParcelable(item)?.let { it1 -> innerItemList.add(it1 as IItem) } }
            dataList.addAll(innerItemList)
        }
        Logger.d("AbstractPrepareDataHandler", "copyDataItemToRefresh, list:" + dataList)
        launch {
            itemsFlow.emit(dataList)
        }
    }

    private fun hasUninstalledChecked(context: Context, group: IPrepareGroupItem): Boolean {
        return group.childItems.any { item ->
            item.isChecked && !PackageManagerCompat.getInstance().isPackageInstalled(item.packageName)
        }
    }

    fun updateGroupItem(groupItem: IPrepareGroupItem) {
        launch(mTaskDispatcher) {
            val checkedList = groupItem.childItems.filter { it.isChecked }
            val innerGroup = groupItems[groupItem.id]
            innerGroup?.apply {
                // Each stored child is checked exactly when the incoming group has a checked item
                // that isSameItem matches. Children the incoming group lacks become unchecked.
                childItems.forEach { item -> item.isChecked = checkedList.any { it.isSameItem(item) } }
                recalculateSelection()
                syncLinkedGroup(this, groupItems)
            }
            copyDataItemToRefresh()
            updatePrepareData()
        }
    }

    fun isAllChecked(): Boolean {
        // Both locks are held while iterating. An empty map, or groups whose unchecked children
        // are all no-data, yield true.
        synchronized(groupItems) {
            return groupItems.values.none {
                synchronized(it.childItems) {
                    it.childItems.any { item -> !item.isNoData && !item.isChecked }
                }
            }
        }
    }

    override fun onStatusChanged(status: LoadError?) {
    }

    fun saveItems() {
        // Hands this handler's type code to PrepareDataHandlerManager.removeHandlerIfNeed, which
        // decides whether to drop the registered handler.
        PrepareDataHandlerManager.removeHandlerIfNeed(getTypeCode())
    }
}
