/*
 * Drives the data behind the backup selection screen. It gives the base handler a
 * BackupLoadDataEngine and a BackupPrepareItemFactory, both built lazily around the registry's
 * plugin processor. When loading starts, it snapshots the current groups into selectedGroups on
 * the task dispatcher. Later group and item callbacks copy expansion and checked state from that
 * snapshot. getSelectDataList returns the checked groups with checkboxes turned off, and
 * refreshProgress stops the plugin run.
 */
package com.oplus.backuprestore.activity.backup.viewmodel

import app.itemmodel.PrepareItemFactory
import app.itemmodel.isSameItem
import backup.loaddata.BackupLoadDataEngine
import backup.loaddata.LoadDataEngine
import backup.plugin.BackupPluginRegistry
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.viewmodel.AbstractPrepareDataHandler
import com.oplus.melsaren.activity.base.bean.PrepareMainUIData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import plugin.process.AbsPluginProcessor

class BackupPrepareDataHandler(scope: CoroutineScope = MainScope()) :
    AbstractPrepareDataHandler(scope) {
    /**
     * Stays empty until onLoadStart fills it, and while it is empty both callbacks below leave
     * items untouched.
     */
    private val selectedGroups: MutableList<IPrepareGroupItem> = mutableListOf()

    override fun onGroupItemUpdated(groupItem: IPrepareGroupItem) {
        if (selectedGroups.isEmpty()) {
            return
        }
        // Unchecked groups and groups without data keep whatever expansion state they already
        // have.
        if (!groupItem.isGroupChecked || groupItem.isNoData) {
            // group not checked or has no data
            return
        }
        // For example, a checked group with data whose id is missing from the snapshot, or matches
        // only a non-expandable group, gets setExpanded(false).
        val isExpanded = selectedGroups.any { it.id == groupItem.id && it.isExpandable() }
        groupItem.setExpanded(isExpanded)
    }

    override fun onItemAdded(item: IItem) {
        if (selectedGroups.isEmpty()) {
            return
        }
        if (item.isNoData) {
            return
        }
        val allSelectedChildItem: MutableList<IItem> = mutableListOf()
        selectedGroups.forEach {
            allSelectedChildItem.addAll(it.childItems)
        }
        // An item counts as checked only if some snapshot child is the same item by isSameItem and
        // was itself checked, so an item with no match becomes unchecked.
        val isChecked = allSelectedChildItem.isNotEmpty() && allSelectedChildItem.any {
            isSameItem(it, item) && it.isChecked
        }
        item.isChecked = isChecked

    }

    override suspend fun fillUiData(
        uiData: PrepareMainUIData,
        needCheck: Boolean
    ) {
        // A finished load with nothing checked leaves the start button disabled, and so does a
        // pending load with checked items.
        val isGroupLoadReady = uiData.loadFinish && hasCheckedItem()
        uiData.startBtnEnable = isGroupLoadReady
        uiData.selectTotalSize = getCheckedSize()
    }

    private var dataReady = false

    /**
     * BackupPrepareItemFactory reads this when building groups, and sets supportCustomAppData to
     * its negation.
     */
    public override fun isSimpleMode(): Boolean {
        return dataReady
    }

    private val loadDataEngine by lazy {
        BackupLoadDataEngine(getPluginProcess())
    }

    override fun createDataLoader(): LoadDataEngine {
        return loadDataEngine
    }

    private val mItemFactory by lazy {
        BackupPrepareItemFactory(this)
    }

    override fun createDataProvider(): PrepareItemFactory {
        return mItemFactory
    }

    override fun getTypeCode(): Int {
        return 2
    }

    fun getPluginProcess(): AbsPluginProcessor {
        return backupPluginProcess
    }

    private val backupPluginProcess by lazy {
        BackupPluginRegistry.getInstance(
            mContext,
            0
        )
    }

    override fun onLoadStart() {
        super.onLoadStart()
        // Runs after the base start logic on mTaskDispatcher, where groupItems is also read by
        // getSelectDataList. The snapshot therefore holds the groups present at this moment,
        // before updatePrepareData(false) runs.
        launch(mTaskDispatcher) {
            val allItems = groupItems.values
            selectedGroups.clear()
            selectedGroups.addAll(allItems)
            updatePrepareData(false)
        }
    }

    suspend fun getSelectDataList(): List<IPrepareGroupItem> {
        return withContext(mTaskDispatcher) {
            // Keeps groups that have at least one child, are not marked as having no data, and are
            // checked.
            val allPrepareData = groupItems.values
                .filter { it.childItems.size > 0 && !it.isNoData && it.isChecked }
            // Changes the group objects themselves rather than copies, so anything else holding
            // these groups also sees checking turned off.
            return@withContext allPrepareData.map { groupItem ->
                groupItem.isSupportChecked = false
                groupItem.childItems.forEach { item ->
                    item.isSupportChecked = false
                }
                groupItem
            }
        }
    }

    /**
     * Stops the current plugin run, then tells the filter chain (if any) that everything was
     * cancelled.
     */
    fun refreshProgress() {
        // The run is stopped before the chain is notified; when there is no filter chain, only the
        // stop happens.
        getPluginProcess().stop2()
        val chain = getPluginProcess().getFilterChain()
        chain?.onAllCancel(mContext)
    }

}
