/*
 * Builds the receive-side progress items from the selected data and the plugin list, then applies
 * per-item update callbacks to their groups. createPluginData runs ReceiveSelectedDataProcessor
 * with itemCreateFunc, which builds items through mItemFactory; the inherited progressGroupMap and
 * itemList hold the results. Each update callback launches its group changes on taskDispatcher
 * within the given scope. Completed message children are rolled up into the "816" group and system
 * children into the "832" group. A finished MainUIData moves every group whose restore is not
 * complete to state 9.
 */
package com.oplus.phoneclone.activity.newphone.viewmodel

import android.content.Context
import app.backup.util2.ModuleNameResolver
import app.backup.util2.ModuleTypeHelper
import app.backup.util2.VersionUtils
import app.itemmodel.ItemFactory
import app.itemmodel.applyItemInfo
import app.itemmodel.hasFailedItem
import app.itemmodel.isCompleteState
import app.itemmodel.isRestoreComplete
import app.log.Logger
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.activity.NotificationManager
import com.oplus.foundation.activity.adapter.bean.DataItem
import com.oplus.foundation.activity.adapter.bean.IGroupItem
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.adapter.bean.ProgressGroupItem
import com.oplus.foundation.activity.viewmodel.MainUIData
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import foundation.selecteddata.ItemUpdateInfo
import foundation.selecteddata.ReceiveSelectedDataProcessor
import com.oplus.foundation.utils.TaskExecutorManager
import com.oplus.phoneclone.activity.base.AbstractPhoneCloneProgressHandler
import com.oplus.melsaren.activity.base.bean.MelsaRenReceiveDataItem
import com.oplus.melsaren.activity.base.bean.ReceiveProgressGroupItem
import melsaren.send.BaseSendProcessor
import melsaren.send.PluginProcessFactory
import com.realme.backuprestore.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ReceiveDataProgressHandler(
    scope: CoroutineScope = MainScope()
) : AbstractPhoneCloneProgressHandler(scope) {
    /**
     * Created on first access through pluginProcess, with the application context and the argument
     * 1 passed to PluginProcessFactory.create.
     */
    private val pluginProcessLazy = lazy {
        PluginProcessFactory.create(
            BackupRestoreApplication.getGlobalContext(),
            1
        )
    }

    override val pluginProcess: BaseSendProcessor
        get() = pluginProcessLazy.value


    private val itemFactoryLazy = lazy {
        // Each group is a ReceiveProgressGroupItem wrapping a ProgressGroupItem. When itemCreator
        // returns null for the id, the factory's own newItem supplies the base item, and
        // addChildDynamicly decides whether the group can expand.
        object : ItemFactory {
            override fun newGroupItem(
                id: String,
                addChildDynamicly: Boolean,
                itemCreator: ((String) -> IItem?)
            ): IProgressGroupItem {
                return ReceiveProgressGroupItem(
                    ProgressGroupItem(
                        itemCreator(id) ?: newItem(id),
                        supportExpand = addChildDynamicly
                    )
                )
            }

            override fun newChildItem(
                id: String,
                groupItem: IGroupItem?,
                itemCreator: ((String, IGroupItem) -> IItem?)?
            ): IItem {
                // The creator is consulted only when a group is given. With no group, no creator
                // or a null result, the child is a plain MelsaRenReceiveDataItem around a DataItem
                // that carries only the id.
                return groupItem?.let { itemCreator?.invoke(id, it) } ?: MelsaRenReceiveDataItem(
                    item = DataItem(
                        id = id
                    )
                )
            }
        }
    }
    override val mItemFactory: ItemFactory
        get() = itemFactoryLazy.value

    /**
     * Only Pair params are handled, and the Pair must hold a String type first and a PluginInfo
     * second for the casts to succeed. Any other params value yields null.
     */
    override val itemCreateFunc: (Context, SharedSelectedData, Any) -> IItem? = { context, selectedData, params ->
        var item: IItem? = null
        if (params is Pair<*, *>) {
            val type = params.first as String
            val info = params.second as PluginInfo
            item = mItemFactory.newItem(type)
            // Missing map entries default to zero, so a type absent from the selection still
            // yields an item with size 0 and count 0.
            item.size = selectedData.selectedSizeMap[type] ?: 0L
            item.totalCount = selectedData.selectedCountMap[type] ?: 0
            item.packageName = info.packageName
            if ("16" == type) {
                item.iconResourceId = R.drawable.sym_def_app_icon
                item.title = context.getString(mAppTitle)
                item.subTitle = context.getString(mAppSubTitle)
                // The app entry sums up the sizes of all selected apps
                for (appId in selectedData.selectedPackages) {
                    // For example, a base size of 10 plus two selected apps of 200 and 300 gives
                    // 510. Apps missing from the size map add nothing.
                    item.size = item.size + (selectedData.selectedSizeMap[appId] ?: 0L)
                }
            } else {
                // A null title keeps whatever title newItem set. The icon is replaced only when it
                // is positive and differs from the default icon. type.toInt() requires a numeric
                // type string.
                val title = ModuleNameResolver.getModuleTitle(info.uniqueID, info.packageName, context)
                item.title = title ?: item.title
                ModuleTypeHelper.getIconRes(type.toInt())
                    .takeIf { it != ModuleTypeHelper.getDefaultIconRes() && it > 0 }
                    ?.let { iconRes -> item.iconResourceId = iconRes }
            }
        }
        item
    }

    /**
     * Tablet layout takes precedence. Otherwise the subtitle depends on whether
     * VersionUtils.areBothValid accepts the local and paired versions.
     */
    override val mAppSubTitle: Int
        get() = if (DeviceUtilCompat.instance.isTabletLayoutAllowed()) {
            R.string.select_all_app_sub_android
        } else {
            if (VersionUtils.areBothValid(VersionUtils.localVersion, VersionUtils.pairedVersion)) {
                R.string.select_all_app_sub_wechat
            } else {
                R.string.select_all_app_sub_oplus
            }
        }

    override fun getAppType(): Int {
        return 4
    }

    /**
     * The inherited handling runs before the finished check. Groups for which isRestoreComplete is
     * true keep their state.
     */
    override suspend fun handleMainData(data: MainUIData) {
        super.handleMainData(data)
        val finished = data.isFinished
        if (finished) {
            // Mark every group that has not completed as stopped
            progressGroupMap.values.filterNot { it.isRestoreComplete() }
                .forEach {
                    it.state = 9
                }
        }
    }

    /**
     * The vararg args are not used here. The result is a new mutable list built from what
     * convertSelectedData returns, with each item made by itemCreateFunc.
     */
    override fun createPluginData(
        context: Context, selectedData: SharedSelectedData,
        pluginList: List<PluginInfo>, vararg args: Any?
    ): MutableList<IItem> {
        Logger.d("ReceiveDataProgressHandler", "generatorDataProcessor")
        return ReceiveSelectedDataProcessor(context, selectedData, pluginList).convertSelectedData(
            itemCreateFunc
        ).toMutableList()
    }

    override fun startItem(itemInfo: ItemUpdateInfo) {
        super.startItem(itemInfo)
        launch(taskDispatcher) {
            // Type 16 copies the incoming state onto the group and all its children, then returns
            // early, so the system UI flag below is never touched for it.
            if ("16" == itemInfo.itemType) {    // 应用的进度特殊处理
                progressGroupMap["16"]?.run {
                    state = itemInfo.itemState
                    childItems.forEach {
                        it.state = itemInfo.itemState
                    }
                }
                return@launch
            }
            // Starting either of these two types raises NotificationManager.isRestoringSystemUI,
            // which completeItem lowers again.
            if ("810" == itemInfo.itemType || "1290" == itemInfo.itemType) {
                Logger.d("ReceiveDataProgressHandler", "startItem TYPE_SYSTEM_UI")
                NotificationManager.isRestoringSystemUI = true
            }
        }
    }

    override fun completeItem(itemInfo: ItemUpdateInfo) {
        // The flag is cleared for 384 as well as for the two types that set it in startItem. It is
        // cleared one second later on a background task, independently of the coroutine launched
        // below.
        if (itemInfo.itemType == "810"
            || itemInfo.itemType == "1290"
            || itemInfo.itemType == "384"
        ) {
            // Clear the system UI restoring flag after a delay
            TaskExecutorManager.runInBackgroundDelay(1000L) {
                Logger.d("ReceiveDataProgressHandler", "completeItem ${itemInfo.itemType} set isRestoringSystemUI to false")
                NotificationManager.isRestoringSystemUI = false
            }
        }

        launch(taskDispatcher) {
            val newState = 4
            // Types with their own group are applied to it directly. Other types are routed as
            // message children into group 816 or as system children into group 832, and otherwise
            // matched in itemList by id.
            if (!progressGroupMap.containsKey(itemInfo.itemType)) {
                if (ModuleTypeHelper.MESSAGE_TYPES.any { it.toString() == itemInfo.itemType }) {   // if it is a message type
                    progressGroupMap["816"]?.let { sms ->
                        sms.childItems.firstOrNull { it.id == itemInfo.itemType }
                            ?.applyItemInfo(itemInfo)

                        // The group count is the sum of its children's completed counts, so
                        // children at 3 and 5 give 8. If that equals totalCount, the group takes
                        // state 4. Otherwise the child state is mapped: 4 becomes 2, 8 keeps the
                        // group state but sets parentState to 8, and any other value is copied.
                        val completeCount = sms.childItems.sumOf {
                            it.completedCount
                        }
                        sms.completedCount = completeCount
                        if (sms.completedCount != sms.totalCount) {
                            val childState = when (itemInfo.itemState) {
                                4 -> 2
                                8 -> {
                                    sms.parentState = 8
                                    sms.state
                                }

                                else -> {
                                    itemInfo.itemState
                                }
                            }
                            sms.state = childState
                        } else {
                            sms.state = newState
                        }
                    }
                } else if (ModuleTypeHelper.getSystemTypes().any { it.toString() == itemInfo.itemType }) {
                    // Once true, the flag stays true; only a completing item of type 1090 sets it.
                    if (!isSpecialItemRestored) {
                        isSpecialItemRestored = itemInfo.itemType == "1090"
                    }
                    progressGroupMap["832"]?.let { sdCard ->
                        sdCard.childItems.firstOrNull { it.id == itemInfo.itemType }
                            ?.applyItemInfo(itemInfo)
                        // Unlike the message group, this counts complete children rather than
                        // summing their counts. For example, 2 of 3 complete leaves the state
                        // untouched, while 3 of 3 sets 10 if any child failed and 4 otherwise.
                        val completeItemSize =
                            sdCard.childItems.filter { isCompleteState(it) }.size
                        sdCard.completedCount = completeItemSize
                        if (sdCard.completedCount == sdCard.totalCount) {
                            val stateResult = if (sdCard.hasFailedItem()) 10 else newState
                            sdCard.state = stateResult
                        }
                    }
                } else {
                    // Items not found in itemList are ignored, and the special-item flag is
                    // updated only when a match exists.
                    itemList.firstOrNull { it.id == itemInfo.itemType }?.let {
                        it.applyItemInfo(itemInfo)
                        if (!isSpecialItemRestored) {
                            isSpecialItemRestored = itemInfo.itemType == "1090"
                        }
                    }
                }
            } else {
                progressGroupMap[itemInfo.itemType]?.run {
                    applyItemInfo(itemInfo)
                    // For media or file groups, an incoming state 6 is replaced by 4 after
                    // applyItemInfo has run.
                    if (ModuleTypeHelper.isMediaOrFileType(id)) {
                        if (itemInfo.itemState == 6) {
                            state = 4
                        }
                    }
                }
            }
            // Called on every completion whichever branch ran, including when no group or item
            // matched.
            setFinished()
        }
    }


    override fun updateAppItem(itemInfo: ItemUpdateInfo) {
        super.updateAppItem(itemInfo)

        launch(taskDispatcher) {
            // Only state 2 is copied from the update. The completion check then sets 4 whenever
            // totalCount equals completedCount, including when both are zero.
            progressGroupMap["16"]?.also { appItem ->
                if (itemInfo.itemState == 2) {
                    appItem.state = itemInfo.itemState
                }

                if (appItem.totalCount == appItem.completedCount) {
                    appItem.state = 4
                }
            }

        }
    }

    override fun updateItem(itemInfo: ItemUpdateInfo) {
        super.updateItem(itemInfo)

        launch(taskDispatcher) {
            // Acts only while group 832 is still in state 0. If no child is in state 0, 5 or 10,
            // the group moves to state 9; an empty child list also passes this check.
            if (ModuleTypeHelper.getSystemTypes().any { it.toString() == itemInfo.itemType }) {
                progressGroupMap["832"]?.takeIf { it.state == 0 }?.run {
                    val extranlabelSenderNotCompleted = childItems.none {
                        it.state == 0 || it.state == 5 || it.state == 10
                    }
                    if (extranlabelSenderNotCompleted) {
                        state = 9
                    }
                }

            }
        }
    }

    companion object
}
