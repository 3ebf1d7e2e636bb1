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

/**
 * Progress handler for restore; reports progress type 2 and uses plugin registry instance 1.
 */
class RestoreDataProgressHandler: BRProgressHandler() {
    companion object {}

    override fun getProgressType(): Int = 2

    private val pluginProcess by lazy {
        BackupPluginRegistry.getInstance(BackupRestoreApplication.getGlobalContext(), 1)
    }

    override fun getPluginProcess(): BackupRestorePlugin {
        return pluginProcess
    }

    override fun createItems(
        context: Context,
        selectedData: SharedSelectedData,
        plugins: List<PluginInfo>,
        vararg args: Any,
    ): List<IItem> {
        // In continue-restore mode only the previously selected modules are listed; otherwise the
        // base class builds the full list.
        if (selectedData.isContinueRestore()) {
            return createSelectedItems(context, selectedData, plugins)
        }
        return super.createItems(context, selectedData, plugins, *args)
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
        // With no selected types the result is an empty list.
        if (selectedData.getSelectedTypes().isNotEmpty()) {
            selectedData.getSelectedTypes().forEach out@{ type ->
                plugins.find { type == it.getUniqueID() }?.apply {
                    this.setIsAdded(true)
                    val dataItem = DataItem(
                        type,
                        appName = ModuleTypeHelper.getAppName(context, this),
                        pkg = this.packageName,
                        count = this.count,
                        size = this.size,
                        isSupportChecked = true
                    )
                    ModuleTypeHelper.getLauncherIconRes(type.toInt()).also {
                        // The icon is kept only when it is a real resource above zero and not the
                        // default app icon, so DataItem keeps its own icon otherwise.
                        if (it != ModuleTypeHelper.getDefaultAppIconRes() && it > 0) {
                            dataItem.iconResourceId = it
                        }
                    }
                    // A parent's displayed size is its own size plus every non-parent plugin whose
                    // parentID equals its uniqueID, e.g. 10 plus children 5 and 7 gives 22.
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
                id: String,
                isSupportChecked: Boolean,
                creator: (String) -> IItem,
            ): IProgressGroupItem {
                return RestoreProgressGroupItem(ProgressGroupItem(creator.invoke(id), isSupportChecked = isSupportChecked))
            }

            override fun newChildItem(id: String, header: IGroupItem?, provider: ((String, IGroupItem?) -> IItem)?): IItem {
                // When no provider is given, a plain restore data item with only the id is used.
                return provider?.invoke(id, header) ?: RestoreProgressDataItem(DataItem(id))
            }
        }
    }

    override fun getItemFactory(): ItemFactory = mItemFactory
}
