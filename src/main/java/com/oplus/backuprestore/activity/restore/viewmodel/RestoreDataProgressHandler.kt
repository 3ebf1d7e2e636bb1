/*
 * Builds the item list shown while a restore runs and supplies the base BRProgressHandler with a
 * restore plugin processor and an item factory through overridden properties. When
 * continue-restore is set on the shared selection, it builds a flat list of DataItems from the
 * selected types matched to plugins. Otherwise it defers to the base class. The factory wraps
 * groups in RestoreProgressGroupItem and children in RestoreProgressDataItem, so the base class
 * builds its tree from restore-specific item types.
 */
package com.oplus.backuprestore.activity.restore.viewmodel

import android.content.Context
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.backuprestore.activity.backup.viewmodel.BRProgressHandler
import com.oplus.backuprestore.activity.base.bean.RestoreProgressDataItem
import com.oplus.backuprestore.activity.base.bean.RestoreProgressGroupItem
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.adapter.bean.ProgressGroupItem
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import app.itemmodel.ItemFactory
import backup.plugin.BackupPluginRegistry
import backup.plugin.BackupRestorePlugin
import app.backup.util2.ModuleTypeHelper

class RestoreDataProgressHandler: BRProgressHandler() {
    companion object {}

    /** The UI filter type of a restore run (backup is 1). */
    override val filterType: Int
        get() = 2

    /**
     * Resolved once, on the first read of pluginProcess, and reused for the handler's lifetime.
     */
    private val restorePluginProcess by lazy {
        BackupPluginRegistry.getInstance(BackupRestoreApplication.getGlobalContext(), 1)
    }

    override val pluginProcess: BackupRestorePlugin
        get() = restorePluginProcess

    override fun createDisplayItems(
        context: Context,
        selectedData: SharedSelectedData,
        plugins: List<PluginInfo>,
        vararg args: Any,
    ): List<IItem> {
        // In the continue-restore branch the extra args are not passed on, because only the
        // selected modules are listed.
        if (selectedData.isContinueRestore) {
            return createSelectedItems(context, selectedData, plugins)
        }
        return super.createDisplayItems(context, selectedData, plugins, *args)
    }

    /**
     * 续传时，显示选择的模块
     */
    fun createSelectedItems(
        context: Context,
        selectedData: SharedSelectedData,
        plugins: List<PluginInfo>,
    ): MutableList<IItem> {
        val resultList: MutableList<IItem>  = mutableListOf()
        // An empty selection returns an empty list.
        if (selectedData.selectedTypes.isNotEmpty()) {
            // Output order follows selectedTypes, not plugins. A type with no plugin of the same
            // unique ID is skipped, and a type listed twice adds two items.
            selectedData.selectedTypes.forEach out@{ type ->
                plugins.find { type == it.getUniqueID() }?.apply {
                    // This marks the shared PluginInfo itself, so anything else holding that
                    // plugin sees the change.
                    this.setIsAdded(true)
                    val dataItem = DataItem(
                        id = type,
                        title = ModuleTypeHelper.getAppName(context, this),
                        packageName = this.packageName,
                        totalCount = this.count,
                        size = this.size,
                        isSupportChecked = true
                    )
                    // The type must parse as an Int, or toInt throws NumberFormatException.
                    ModuleTypeHelper.getLauncherIconRes(type.toInt()).also {
                        // The icon is set only when the resource is positive and is not the
                        // default app icon, so such items keep whatever icon DataItem has by
                        // default.
                        if (it != ModuleTypeHelper.getDefaultAppIconRes() && it > 0) {
                            dataItem.iconResourceId = it
                        }
                    }
                    // A parent's size includes its children. For example, a parent of size 10 with
                    // two children of sizes 5 and 7 shows 22. A child that is also selected still
                    // gets its own item with its own size.
                    if (this.isParent) {
                        //父类，加入子模块大小
                        plugins.forEach {
                            if (!it.isParent && it.parentID == this.uniqueID) {
                                dataItem.size += it.size
                            }
                        }
                    }
                    resultList.add(dataItem)
                }
            }
        }
        return resultList
    }

    private val mItemFactory by lazy {
        object : ItemFactory {
            override fun newGroupItem(
                groupId: String,
                containerState: Boolean,
                childFactory: (String) -> IItem?
            ): IProgressGroupItem {
                // The group's head item comes from childFactory for groupId, or from newItem when
                // that returns null. Expandability follows containerState.
                return RestoreProgressGroupItem(
                    ProgressGroupItem(childFactory.invoke(groupId) ?: newItem(groupId), supportExpand = containerState)
                )
            }

            override fun newChildItem(
                itemId: String,
                parentGroup: IGroupItem?,
                siblingFactory: ((String, IGroupItem) -> IItem?)?
            ): IItem {
                // When no factory (or no group) is given, a plain restore data item with only the
                // id is used.
                return parentGroup?.let { siblingFactory?.invoke(itemId, it) }
                    ?: RestoreProgressDataItem(DataItem(itemId))
            }
        }
    }

    override val itemFactory: ItemFactory
        get() = mItemFactory
}
