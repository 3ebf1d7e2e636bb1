/*
 * A ViewModel that reads the prepared group stored in SoftDataCache under "itemDetailLists", sorts
 * its children and arranges them into display groups in groupItems. It then publishes deep-copied
 * flat item lists through itemsFlow and a selection summary through uiState. loadData,
 * updateChecked, setAllChecked and updateGroupItemExpandState all launch their work on one
 * single-thread dispatcher, so those tasks never run at the same time. Selection changes write
 * isChecked on the cached group's own children and then rebuild both outputs. backupGroupItems and
 * restoreBackupItems snapshot and put back those children, and each app group's expand state is
 * kept in the SavedStateHandle.
 */
package com.oplus.melsaren.activity

import android.annotation.SuppressLint
import android.content.Context
import android.util.SparseArray
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.oplus.backuprestore.common.base.BaseApplication
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IDetailGroupItem
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.melsaren.activity.base.bean.DetailGroupItem
import app.clone.filter.DebugFlags
import app.itemmodel.deepCopyParcelable
import app.itemmodel.isSameItem
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.log.Logger
import app.backup.util2.CharSortHelper
import app.backup.util2.SoftDataCache

class ItemDetailViewModel(
    val savedState: SavedStateHandle
) : ViewModel() {
    companion object {
        private const val TAG = "ItemDetailViewModel"
        private const val EXTRAS_START_FROM = "start_from"
        private const val EXTRAS_EXPAND_STATE = "expand_state"
        private const val TYPE_DEFAULT_APP = 3
        private const val TYPE_OPTIONAL_APP = 4

        // Items whose sizes are both known keep their order; otherwise the larger size comes first.
        private fun IItem.compareBySize(other: IItem): Int {
            // Example: sizes 0 and 5 give 1, so the item with size 5 goes first. Sizes 3 and 5
            // give 0, so both items keep their order.
            return when {
                this.size > 0 && other.size > 0 -> 0
                this.size > other.size -> -1
                this.size < other.size -> 1
                else -> 0
            }
        }

        /**
         * Collections.sort is stable, so items this comparator calls equal keep the order left by
         * the earlier package-priority sort in sortGroup.
         */
        val itemComparator = Comparator<IItem> { o1, o2 ->
            o1.compareBySize(o2)
        }
    }

    /**
     * Holds the latest selection summary built by updateMainUi.
     */
    val uiState = MutableStateFlow(ItemDetailMainUI())
    /**
     * With replay 1, a new collector gets the last list at once. With DROP_OLDEST, emit never
     * suspends, and an unconsumed older list is replaced by the newer one.
     */
    val itemsFlow = MutableSharedFlow<List<IItem>>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * When true, the default-app group is left out of the emitted list, and its children are
     * ignored for select-all and the selected size.
     */
    var filtered = false
    /**
     * Mirrors the last selectAll computed in updateMainUi; setAllChecked reads it to decide the
     * toggle direction while filtered.
     */
    var allSelected = true
    var searchKeyword: String? = null
    /**
     * Keyed by viewType (3 or 4) for split app groups, or by 1 for a flat group. mutableMapOf
     * keeps insertion order, so the default group is emitted before the optional one.
     */
    val groupItems: MutableMap<Int, IGroupItem> = mutableMapOf()
    private val backupItems: MutableList<IItem> = mutableListOf()

    private val context: Context by lazy {
        BaseApplication.getInstance()
    }

    /**
     * Built from a copied list of default-app packages; it is null when DebugFlags returns no
     * list.
     */
    private val appComparator by lazy {
        DebugFlags.getDefaultAppPackages(context)?.let { packages ->
            PackagePriorityComparator(ArrayList(packages))
        }
    }

    /**
     * A single named thread that serializes every launched task; it is closed in onCleared.
     */
    private val taskDispatcher: CoroutineDispatcher by lazy {
        Executors.newSingleThreadExecutor { r -> Thread(r, TAG) }.asCoroutineDispatcher()
    }

    /**
     * Stored in savedState, so the value persists through the handle; reads false when nothing has
     * been stored yet.
     */
    var isStartFrom: Boolean
        get() = savedState[EXTRAS_START_FROM] ?: false
        set(value) {
            savedState[EXTRAS_START_FROM] = value
        }

    /**
     * Both groups take the parent's id. Each child goes to the default group when DebugFlags marks
     * its package as a default app, otherwise to the optional group.
     */
    private fun splitAppGroups(parent: IPrepareGroupItem) {
        val defaultAppGroup = DetailGroupItem(
            DataItem(parent.id, viewType = IItem.VIEW_TYPE_GROUP),
            childExpandState = getExpandState(TYPE_DEFAULT_APP),
            viewType = TYPE_DEFAULT_APP
        )
        val normalAppGroup = DetailGroupItem(
            DataItem(parent.id, viewType = IItem.VIEW_TYPE_GROUP),
            childExpandState = getExpandState(TYPE_OPTIONAL_APP),
            viewType = TYPE_OPTIONAL_APP
        )
        // Children are added by reference, so isChecked changes made on the cached group are
        // visible through these groups too.
        parent.childItems.forEach {
            if (DebugFlags.isDefaultApp(context, it.packageName)) {
                defaultAppGroup.childItems.add(it)
            } else {
                normalAppGroup.childItems.add(it)
            }
        }
        // A group is registered only when it has children; isNoData is true only if every child
        // has no data.
        if (defaultAppGroup.childItems.isNotEmpty()) {
            defaultAppGroup.totalCount = defaultAppGroup.childItems.size
            defaultAppGroup.isNoData = defaultAppGroup.childItems.all { it.isNoData }
            groupItems[defaultAppGroup.viewType] = defaultAppGroup
        }
        if (normalAppGroup.childItems.isNotEmpty()) {
            normalAppGroup.totalCount = normalAppGroup.childItems.size
            normalAppGroup.isNoData = normalAppGroup.childItems.all { it.isNoData }
            groupItems[normalAppGroup.viewType] = normalAppGroup
        }
    }

    @SuppressLint("UseSparseArrays")
    private fun getExpandStates(): SparseArray<Boolean> {
        // On first use, both app groups start collapsed, and the new array is stored in
        // savedState. Later put calls then change the stored object.
        return savedState[EXTRAS_EXPAND_STATE] ?: SparseArray<Boolean>().apply {
            put(TYPE_DEFAULT_APP, false)
            put(TYPE_OPTIONAL_APP, false)
            savedState[EXTRAS_EXPAND_STATE] = this
        }
    }

    private fun getExpandState(type: Int) = getExpandStates()[type]

    /**
     * Clears groupItems first so groups from an earlier load do not remain. An id other than 8 to
     * 11 leaves groupItems empty, so an empty list is emitted.
     */
    private suspend fun handleGroupItem(group: IPrepareGroupItem) {
        groupItems.clear()
        sortGroup(group)
        when (group.id) {
            // These groups are shown as one flat list
            "8",
            "9",
            "11" -> {
                groupItems[1] = group
            }

            // The app group is split into default and optional apps
            "10" -> {
                splitAppGroups(group)
            }
        }
        emitItemList()
        updateMainUi(group)
    }

    fun restoreBackupItems() {
        // Runs on the task thread after any queued task, and waits, so the caller saves the
        // restored list.
        runBlocking<Unit>(taskDispatcher) {
            val group = getCurrentDetailGroup() ?: return@runBlocking
            (group.childItems as MutableList<IItem>).apply {
                clear()
                addAll(backupItems)
            }
        }
    }

    /**
     * Runs on the caller's thread. Deep copies keep the backup unchanged by later isChecked edits,
     * and a copy that comes back null is skipped.
     */
    fun backupGroupItems() {
        val group = getCurrentDetailGroup() ?: return
        group.childItems.forEach {
            (it.deepCopyParcelable() as IItem?)?.let { item ->
                backupItems.add(item)
            }
        }
    }

    private suspend fun selectGroup(detailGroup: IDetailGroupItem, checked: Boolean) {
        val group = getCurrentDetailGroup() ?: return
        // Cached children are matched to the header group's children with isSameItem. Items with
        // no data are always left unchecked.
        group.childItems.filter { child ->
            detailGroup.childItems.any { it.isSameItem(child) }
        }.forEach {
            it.isChecked = !it.isNoData && checked
        }
        emitItemList()
        updateMainUi(group)
    }

    private suspend fun selectItem(item: IItem, checked: Boolean) {
        val group = getCurrentDetailGroup() ?: return
        // Only the first matching child is updated; with no match, nothing changes but the list
        // and UI are still re-emitted.
        group.childItems.firstOrNull {
            it.isSameItem(item)
        }?.apply {
            isChecked = checked
        }
        emitItemList()
        updateMainUi(group)
    }

    fun getCurrentDetailGroup(): IPrepareGroupItem? {
        return SoftDataCache.instance.getData("itemDetailLists") as? IPrepareGroupItem
    }

    /**
     * Each detail group emits a copy of its header, plus its children only when expanded. A flat
     * prepare group emits only its children. Example: group 3 collapsed with 2 children and group
     * 4 expanded with 3 children, unfiltered, gives 5 items.
     */
    suspend fun emitItemList() {
        val newItems = mutableListOf<IItem>().apply {
            groupItems.forEach {
                val group = if (filtered && it.value.viewType == TYPE_DEFAULT_APP) {
                    return@forEach
                } else {
                    it.value
                }
                if (group is IDetailGroupItem) {
                    (group.deepCopyParcelable() as IItem?)?.also {
                        add(it)
                    }
                    // Every emitted item is a deep copy, so collectors hold a snapshot that later
                    // isChecked writes do not change.
                    if (group.isExpandable()) {
                        addAll(group.childItems.mapNotNull {
                            (it.deepCopyParcelable() as IItem?)
                        })
                    }
                } else if (group is IPrepareGroupItem) {
                    val items = group.childItems.mapNotNull {
                        (it.deepCopyParcelable() as IItem?)
                    }
                    addAll(items)
                }
            }
        }
        itemsFlow.emit(newItems)
    }

    /**
     * Sorts the cached children in place: first by package priority, then by size. Because the
     * second sort is stable, size decides first and package priority breaks ties.
     */
    fun sortGroup(group: IPrepareGroupItem) {
        group.childItems.apply {
            Collections.sort(this, appComparator)
            Collections.sort(this, itemComparator)
        }
    }

    /**
     * Example with children A (default app, unchecked, size 10), B (checked, size 20) and C (no
     * data). Filtered, this gives selectAll true and selectSize 20; unfiltered, it gives selectAll
     * false and selectSize 20.
     */
    private suspend fun updateMainUi(group: IPrepareGroupItem) {
        val mainUI = ItemDetailMainUI().apply {
            val containsDefaultGroup = groupItems[TYPE_DEFAULT_APP]?.childItems
            if (filtered) {
                selectAll = group.childItems.all {
                    val isDefaultChild = containsDefaultGroup?.any { default ->
                        default.isSameItem(it)
                    } == true
                    isDefaultChild || it.isNoData || it.isChecked
                }
                selectSize = group.childItems.filter {
                    // With no default group the none-check yields null, so every checked item is
                    // counted while filtered.
                    it.isChecked && containsDefaultGroup?.none { default ->
                        default.isSameItem(it)
                    } != false
                }.sumOf { it.size }

            } else {
                selectAll = group.childItems.all { it.isNoData || it.isChecked }
                selectSize = group.childItems.filter { it.isChecked }.sumOf { it.size }
            }
        }
        allSelected = mainUI.selectAll
        Logger.d(TAG, "updateMainUI:$mainUI")
        uiState.emit(mainUI)
    }

    /**
     * Closes the executor behind taskDispatcher so its thread can end.
     */
    override fun onCleared() {
        super.onCleared()
        Logger.d(TAG, "onCleared")
        groupItems.clear()
        (taskDispatcher as? ExecutorCoroutineDispatcher)?.close()
    }

    /**
     * While filtered, default-app children are left untouched, and every other child is set to the
     * opposite of allSelected. Otherwise, if any selectable child is unchecked, all selectable
     * children are checked; if none is, all are unchecked. No-data children always end up
     * unchecked.
     */
    fun setAllChecked(scope: CoroutineScope = viewModelScope) {
        scope.launch(taskDispatcher) {
            val group = getCurrentDetailGroup() ?: return@launch
            if (filtered) {
                group.childItems.forEach {
                    val isDefaultChild =
                        groupItems[TYPE_DEFAULT_APP]?.childItems?.any { default ->
                            default.isSameItem(it)
                        } == true
                    if (isDefaultChild) return@forEach
                    it.isChecked = !it.isNoData && !allSelected
                }
            } else {
                val targetValue = group.childItems.any { !it.isNoData && !it.isChecked }
                group.childItems.forEach {
                    it.isChecked = !it.isNoData && targetValue
                }
            }
            emitItemList()
            updateMainUi(group)
        }
    }

    /**
     * A group header goes to selectGroup, which applies the value to all of that group's children;
     * any other item goes to selectItem.
     */
    fun updateChecked(item: IItem, checked: Boolean, scope: CoroutineScope = viewModelScope) {
        scope.launch(taskDispatcher) {
            if (item is IDetailGroupItem) {
                selectGroup(item, checked)
            } else {
                selectItem(item, checked)
            }
        }
    }

    fun loadData(scope: CoroutineScope = viewModelScope) {
        scope.launch(taskDispatcher) {
            getCurrentDetailGroup()?.also {
                handleGroupItem(it)
            }
        }
    }

    /**
     * Toggles the group's expansion and stores the new state in savedState. Only the item list is
     * re-emitted, because selection does not change.
     */
    fun updateGroupItemExpandState(detailGroup: IDetailGroupItem, scope: CoroutineScope = viewModelScope) {
        scope.launch(taskDispatcher) {
            groupItems[detailGroup.viewType]?.apply {
                setExpanded(!isExpandable())
                getExpandStates().put(detailGroup.viewType, isExpandable())
                emitItemList()
            }
        }
    }

    /**
     * Listed packages sort first, in list order; all others are ordered by the lowercased sort
     * initial of their title.
     */
    class PackagePriorityComparator(private val mSuperApps: ArrayList<String>) : Comparator<IItem> {
        override fun compare(item1: IItem, item2: IItem): Int {
            val superSize = mSuperApps.size
            if (mSuperApps.contains(item1.packageName) && mSuperApps.contains(item2.packageName)) {
                return mSuperApps.indexOf(item1.packageName) - mSuperApps.indexOf(item2.packageName)
            }
            if (mSuperApps.contains(item1.packageName)) {
                // Example: with list [a, b], a against an unlisted item gives 0 - 2 - 1 = -3,
                // which is always negative, so the listed item comes first.
                return mSuperApps.indexOf(item1.packageName) - superSize - 1
            }
            if (mSuperApps.contains(item2.packageName)) {
                // The mirror case: the result is always positive, so the listed second item comes
                // first.
                return mSuperApps.indexOf(item2.packageName) + superSize + 1
            }
            return CharSortHelper.getSortInitial(item1.title).toString().lowercase(Locale.ENGLISH)
                .compareTo(CharSortHelper.getSortInitial(item2.title).toString().lowercase(Locale.ENGLISH))
        }
    }
}
