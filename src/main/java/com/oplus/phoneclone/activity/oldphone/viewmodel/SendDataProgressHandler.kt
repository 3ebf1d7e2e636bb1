/*
 * Applies per-item completion updates to the send progress list and supplies the settings this
 * handler reports. Each completeItem call runs on taskDispatcher. It picks one target: a top-level
 * group keyed by item type, a child of the message group "816", a child of the system group "832",
 * or an entry in itemList. It then refreshes the groups' expand state. The item factory and the
 * send plugin processor are each created lazily on first access.
 */
package com.oplus.phoneclone.activity.oldphone.viewmodel

import app.backup.util2.ModuleTypeHelper
import app.backup.util2.VersionUtils
import app.util.CloneCacheUtils
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.phoneclone.activity.base.AbstractPhoneCloneProgressHandler
import com.realme.backuprestore.R
import app.itemmodel.ItemFactory
import app.itemmodel.applyItemInfo
import app.itemmodel.isCompleteState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import melsaren.send.BaseSendProcessor
import melsaren.send.PluginProcessFactory
import foundation.selecteddata.ItemUpdateInfo

class SendDataProgressHandler(scope: CoroutineScope = MainScope()) :
    AbstractPhoneCloneProgressHandler(scope) {
    companion object {}

    /**
     * Tablet layout wins outright; the second subtitle needs both version checks to pass and
     * isWeChatInstalled to be true, otherwise the third is used.
     */
    override val selectAllSubtitle: Int
        get() = if (DeviceUtilCompat.instance.isTabletLayoutAllowed()) {
            R.string.select_all_app_sub_android
        } else if (VersionUtils.areBothValid(VersionUtils.getLocalVersion(), VersionUtils.getPairedVersion()) &&
            CloneCacheUtils.isWeChatInstalled(context)
        ) {
            R.string.select_all_app_sub_wechat
        } else {
            R.string.select_all_app_sub_oplus
        }

    override val progressGroupCount: Int
        get() = 3

    override val mItemFactory: ItemFactory by lazy { ItemFactoryImpl() }

    /**
     * Built on first access from the application's global context rather than the handler's own
     * context.
     */
    override val pluginProcess: BaseSendProcessor by lazy {
        PluginProcessFactory.create(
            BackupRestoreApplication.getGlobalContext(),
            0
        )
    }

    override fun completeItem(itemInfo: ItemUpdateInfo) {
        // The update is applied asynchronously inside the handler's scope, so completeItem returns
        // before any item changes.
        launch(taskDispatcher) {
            when {
                // Branch order matters: a type that is itself a group key is applied to that group
                // even if it also appears in the message or system type lists.
                progressGroupMap.containsKey(itemInfo.itemType) -> {
                    val groupItem = progressGroupMap[itemInfo.itemType] as IProgressGroupItem?
                    if (groupItem != null) {
                        groupItem.applyItemInfo(itemInfo)
                    }
                }

                // Message sub-items are tracked inside the "816" group
                ModuleTypeHelper.MESSAGE_TYPES.any { it.toString() == itemInfo.itemType } -> {
                    val smsAndMmsGroupItem = progressGroupMap["816"] as IProgressGroupItem?
                    if (smsAndMmsGroupItem != null) {
                        val childItem = smsAndMmsGroupItem.childItems.firstOrNull { it.id == itemInfo.itemType }
                        if (childItem != null) {
                            childItem.applyItemInfo(itemInfo)
                        }
                        // The group's count is the sum of its children's counts (children at 3 and
                        // 5 give 8), and it takes this update's state only once every child is
                        // complete.
                        smsAndMmsGroupItem.completedCount = smsAndMmsGroupItem.childItems.sumOf { it.completedCount }
                        val isCompletedSmsAndMms =
                            smsAndMmsGroupItem.childItems.all { isCompleteState(it) }
                        if (isCompletedSmsAndMms) {
                            smsAndMmsGroupItem.state = itemInfo.itemState
                        }
                    }
                }

                // System sub-items are tracked inside the "832" group
                ModuleTypeHelper.getSystemTypes().any { it.toString() == itemInfo.itemType } -> {
                    val miscGroupItem = progressGroupMap["832"] as IProgressGroupItem?
                    if (miscGroupItem != null) {
                        miscGroupItem.childItems.firstOrNull { it.id == itemInfo.itemType }?.let {
                            it.applyItemInfo(itemInfo)
                        }
                        // Unlike the message group, this counts complete children; with 2 of 3
                        // complete the count is 2, and state is copied only when it reaches
                        // totalCount.
                        val totalCompleted = miscGroupItem.childItems.count { isCompleteState(it) }
                        miscGroupItem.completedCount = totalCompleted
                        if (miscGroupItem.completedCount==miscGroupItem.totalCount){
                            miscGroupItem.state = itemInfo.itemState
                        }
                    }
                }
                else -> {
                    // Types matching no branch are looked up by id in itemList; an unknown id
                    // changes nothing.
                    itemList.firstOrNull { it.id == itemInfo.itemType }?.let {
                        it.applyItemInfo(itemInfo)
                    }
                }
            }
            // Runs after every branch, even when no item matched.
            updateGroupItemExpandState()
        }
    }
}
