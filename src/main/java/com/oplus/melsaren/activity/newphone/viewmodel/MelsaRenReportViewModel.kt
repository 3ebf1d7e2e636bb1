/*
 * Turns a list of transfer progress groups into one flat report list and publishes it through a
 * shared flow. groupReportItemByStatus rebuilds groupItems in display order: a summary row, an
 * optional compat-check row, an incompatible-app section found in the group with id "16", a failed
 * section and a completed section. buildFilteredGroupItem does the per-group split into failed and
 * completed entries, and copyDataItemToRefresh flattens groups and expandable children into the
 * emitted list. Both rebuilds and expand refreshes run on one single-thread dispatcher, so they
 * never run at the same time. uninstalledPackages only affects a grouping run that starts after
 * collectUninstalledPackages has filled it.
 */
package com.oplus.melsaren.activity.newphone.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.adapter.bean.IReportGroupItem
import com.oplus.foundation.activity.viewmodel.SubTitle
import com.oplus.melsaren.activity.newphone.adapter.bean.ReportDataItem
import com.oplus.melsaren.activity.newphone.adapter.bean.ReportGroupItem
import com.realme.backuprestore.R
import app.extensions.getInvalidInt
import app.clone.filter.DebugFlags
import app.itemmodel.copyItemFrom
import app.itemmodel.deepCopyParcelable
import app.itemmodel.isFailed
import app.itemmodel.refreshCheckedState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import app.log.Logger
import app.util.CompatCheckUtil
import app.util.RiskyAppUtil
import java.util.concurrent.Executors

class MelsaRenReportViewModel : ViewModel() {
    //uiUpdate
    private val displayDataFlow = MutableSharedFlow<List<IItem>>(1, 1, BufferOverflow.DROP_OLDEST)
    /**
     * The backing flow replays one value, so a new collector at once gets the latest list. With
     * DROP_OLDEST, emit never suspends, and a slow collector may skip lists in between.
     */
    val _displayDataList: Flow<List<IItem>> by lazy { displayDataFlow.asSharedFlow() }
    /**
     * Every coroutine launched on this one-thread executor runs in turn, so the coroutines
     * launched here never touch groupItems concurrently.
     */
    private val mTaskDispatcher: CoroutineDispatcher by lazy { Executors.newSingleThreadExecutor().asCoroutineDispatcher() }

    /**
     * This holds the Lazy object itself rather than a delegate, so it is read through .value. The
     * list is fetched on first use and then kept for the life of the view model.
     */
    private val mIncompatibleAppsList = lazy { RiskyAppUtil.getNeedUpdateApps() }

    /**
     * Ordered source list for the display. It is kept between runs so updateGroupItemExpandState
     * can find a group and re-emit.
     */
    private var groupItems = mutableListOf<IGroupItem>()

    /**
     * Only ever appended to, so repeated calls to collectUninstalledPackages can add the same name
     * twice.
     */
    private val uninstalledPackages = mutableListOf<String>()

    fun groupReportItemByStatus(reportList: List<IProgressGroupItem>, finishTime: Long, transferSummary: SubTitle?) {
        Logger.i(TAG, "groupReportItemByStatus item size:${reportList.size}")
        viewModelScope.launch(mTaskDispatcher) {
            // Without the clear, a second call would stack a new report onto the previous one.
            groupItems.clear()
            val summaryGroupItem = buildSummaryGroupItem(finishTime, transferSummary)
            groupItems.add(summaryGroupItem)
            addCompatCheckGroupToReport()
            val completedGroupItems = mutableListOf<IGroupItem>()
            val failedGroupItems = mutableListOf<IGroupItem>()

            // Incompatible-app rows are added to groupItems while this loop runs, so they land
            // before the failed and completed sections appended next.
            processReportItems(reportList, completedGroupItems, failedGroupItems)
            appendFailedItemsSection(failedGroupItems)
            appendCompletedItemsSection(completedGroupItems)
            copyDataItemToRefresh()
        }
    }

    /**
     * Summary row: it is not expandable, uses the invalid-int string as its id, and carries the
     * finish time and optional subtitle.
     */
    private fun buildSummaryGroupItem(reportTime: Long, subtitle: SubTitle?): ReportGroupItem {
        val summaryItem = ReportGroupItem(DataItem(getInvalidInt().toString(), 4), supportExpand = false,
            finishTime = reportTime, summaryTitle = subtitle)
        return summaryItem
    }

    private fun addCompatCheckGroupToReport() {
        // If the check did not pass, no row is added at all.
        if (CompatCheckUtil.isCompatCheckPassed()) {
            val compatCheckPassedItem = ReportGroupItem(DataItem(getInvalidInt().toString(), 6), supportExpand = false)
            groupItems.add(compatCheckPassedItem)
        }
    }

    private fun processReportItems(
        reportItems: List<IProgressGroupItem>,
        completedItems: MutableList<IGroupItem>,
        failedItems: MutableList<IGroupItem>
    ) {
        reportItems.forEach { reportItem ->
            val isWechatAppItem = reportItem.id == "16"
            // The group with id "16" can produce its own section here and still go through
            // buildFilteredGroupItem below. So an app may be listed both here and among the
            // completed items.
            if (isWechatAppItem){
                val incompatibleAppItem = collectInCompatibleGroupItem(reportItem)
                incompatibleAppItem?.let {
                    addGroupTypeFive(13)
                    groupItems.add(it)
                    addGroupTypeThree()
                }
            }

            // A null result means nothing goes to the completed list. Failed children were already
            // pushed into failedItems as a side effect.
            buildFilteredGroupItem(reportItem, failedItems)?.let{ completedItems.add(it)}
        }
    }

    private fun appendFailedItemsSection(failedItems: List<IGroupItem>) {
        if (failedItems.isNotEmpty()) {
            addGroupTypeFive(10)
            groupItems.addAll(failedItems)
            addGroupTypeThree()
        }
    }

    private fun appendCompletedItemsSection(completedItems: List<IGroupItem>) {
        if (completedItems.isNotEmpty()) {
            addGroupTypeFive(14)
            // This extra row appears only when collectUninstalledPackages found at least one
            // package missing.
            if (uninstalledPackages.isNotEmpty()) {
                addGroupTypeSeven(14)
            }
            groupItems.addAll(completedItems)
        }
    }

    /**
     * Each group is followed by its children only when isExpandable() is true. Any item for which
     * deepCopyParcelable returns null is left out of the emitted list.
     */
    private suspend fun copyDataItemToRefresh() {
        val displayItems: MutableList<IItem> = mutableListOf()
        groupItems.forEach { groupItem ->
            deepCopyParcelable(groupItem)?.let {displayItems.add(it as IReportGroupItem)}
            if (groupItem.isExpandable()) {
                val childItems: MutableList<IItem> = mutableListOf()
                groupItem.childItems
                    .forEach { child -> (deepCopyParcelable(child) as IItem?)?.let { childItems.add(it) } }
                displayItems.addAll(childItems)
            }
        }
        displayDataFlow.emit(displayItems)
    }

    fun collectUninstalledPackages(context: Context, packageNames: ArrayList<String>?) {
        // A null list does nothing. Each name is checked on its own with
        // DebugFlags.isPackageInstalled.
        packageNames?.forEach { installedPackage ->
            if (!DebugFlags.isPackageInstalled(context, installedPackage)) {
                uninstalledPackages.add(installedPackage)
            }
        }
    }

    /**
     * Returns null for any other id, or when no child's packageName is in the incompatible list.
     * Example: two matching children give a list group, while one gives a single-app group. Either
     * way the group gets state 13 and is collapsed.
     */
    fun collectInCompatibleGroupItem(groupItem: IProgressGroupItem): IGroupItem? {
        if (groupItem.id != "16") {
            return null
        }
        Logger.i(TAG, "collectInCompatibleGroupItem, groupItem:$groupItem")

        // 过滤出不兼容的应用
        val incompatibleApps = groupItem.childItems
            .filter { child -> mIncompatibleAppsList.value.contains(child.packageName) }
            .takeIf { it.isNotEmpty() }

        return incompatibleApps?.let { apps ->
                if (apps.size > 1) createAppListGroup(groupItem, apps) else createSingleAppGroup(groupItem, apps)
            }?.apply {
                state = 13
                setExpanded(false)
        }
    }

    private fun createAppListGroup(
            groupItem: IProgressGroupItem,
            incompatibleApps: List<IItem>
    ): ReportGroupItem {
        // Example: two apps of sizes 10 and 30 give size 40, totalCount 2 and completedCount 2.
        return ReportGroupItem(
                DataItem(groupItem.id, 1),
                incompatibleApps.map { ReportDataItem(it) }.toMutableList(),
                supportExpand = true
        ).apply {
            iconResourceId = R.drawable.sym_def_app_icon
            size = childItems.sumOf { it.size }
            totalCount = childItems.size
            completedCount = childItems.size
        }
    }

    private fun createSingleAppGroup(
            groupItem: IProgressGroupItem,
            incompatibleApps: List<IItem>
    ): ReportGroupItem {
        // Takes its fields from the first app through copyItemFrom. It is shown as a group but
        // cannot expand.
        val firstApp = incompatibleApps.first()
        return ReportGroupItem(
                copyItemFrom(DataItem(groupItem.id, 1), firstApp),
                supportExpand = false,
                isAppShowAsGroup = true
        ).apply {
            totalCount = 1
            completedCount = 1
        }
    }

    /**
     * Children are split only for a checked group that has children. Each failed child becomes its
     * own entry in failItemList with state 10, and the rest are wrapped into newGroupItem.
     * Example: three children with one failure give one failed entry and a completed group with
     * two children.
     */
    fun buildFilteredGroupItem(
        groupItem: IProgressGroupItem,
        failItemList: MutableList<IGroupItem>
    ): IGroupItem? {
        var currentGroupItem:IGroupItem? = groupItem
        var failedGroupItemCount = 0
        //过滤后的groupItem
        val newGroupItem: ReportGroupItem = ReportGroupItem(
            copyItemFrom(DataItem(groupItem.id, 1), groupItem),
            supportExpand = groupItem.isGroupChecked,
        ).apply { setExpanded(false) }

        //对于选中的并且有子项的关注childItem
        if (!groupItem.isGroupChecked || groupItem.childItems.isEmpty()) {
            // A null here skips the child loop, so unchecked or childless groups keep newGroupItem
            // empty.
            currentGroupItem = null
        }

        //对单个groupItem里面的childItem进行分组
        currentGroupItem?.childItems?.forEach {childItem ->
            if (childItem.isFailed()) {
                failedGroupItemCount++
                failItemList.add(ReportGroupItem(
                    copyItemFrom(DataItem(childItem.id, 1), childItem),
                    supportExpand = false,
                    isAppShowAsGroup = childItem.id == "16"
                ).apply {
                    state = 10
                    totalCount = 1
                    completedCount = 1
                })
            } else {
                newGroupItem.childItems.add(ReportDataItem(childItem))
            }
        }
        
        // 未选中且整组失败时，整组归入失败列表
        val allChildrenFailed = !groupItem.isGroupChecked && groupItem.isFailed()
        // An unchecked group that counts as failed goes to the failed list whole, with all of its
        // children, and is left out of the completed list.
        if (allChildrenFailed) {
            failItemList.add(ReportGroupItem(
                    copyItemFrom(DataItem(groupItem.id, 1), groupItem),
                    groupItem.childItems.map { ReportDataItem(it) }.toMutableList(),
                    supportExpand = false
            ).apply { state = 10 })
            return null
        }

        // 选中项的子项全部失败时不再放入完成列表
        if (groupItem.isGroupChecked && failedGroupItemCount == groupItem.childItems.size) {
            return null
        }

        if (newGroupItem.childItems.isNotEmpty() && newGroupItem.isGroupChecked) {
            // In every other case, size stays as the constructor and copyItemFrom left it.
            newGroupItem.size = newGroupItem.childItems.sumOf { it.size }
        }
        newGroupItem.state = 14
        return newGroupItem

    }

    fun updateGroupItemExpandState(groupItem: IGroupItem) {
        // Unchecked groups are ignored, and nothing is re-emitted for them.
        if (!groupItem.isGroupChecked) return
        
        viewModelScope.launch(mTaskDispatcher) {
            // Matching on both id and state tells apart the entries that share an id. For example,
            // id "16" can appear with state 13 and again with state 14.
            groupItems.firstOrNull { it.id == groupItem.id && it.state == groupItem.state }?.let {
                it.refreshCheckedState()
            }
            copyDataItemToRefresh()
        }
    }

    override fun onCleared() {
        // mTaskDispatcher is lazy, so reading it here creates the executor if it was never used,
        // only to close it.
        super.onCleared()
        (mTaskDispatcher as? ExecutorCoroutineDispatcher)?.close()
    }

    private fun addGroupTypeSeven(reportState: Int) {
        groupItems.add(ReportGroupItem(
            DataItem(getInvalidInt().toString(), 7), supportExpand = false).apply {
            state = reportState
        })
    }

    private fun addGroupTypeFive(state: Int) {
        // Adds a row that is not expandable, with the invalid-int id and the given section state.
        // Calls pass 10, 13 or 14.
        groupItems.add(ReportGroupItem(DataItem(getInvalidInt().toString(), 5), supportExpand = false).apply {
            this.state = state
        })
    }

    private fun addGroupTypeThree() {
        groupItems.add(ReportGroupItem(
            DataItem(getInvalidInt().toString(), 3), supportExpand = false))
    }

    /**
     * Returns a snapshot, so callers cannot change the internal list.
     */
    fun getUninstalledPackages():List<String> = uninstalledPackages.toList()

    companion object {
        private const val TAG = "MelsaRenReportViewModel"
    }
}
