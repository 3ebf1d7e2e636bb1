/*
 * Tracks backup progress for the item list. onDataRefreshed emits a placeholder main UI state
 * built from a weighted percent until a real state is recorded, and computePercent turns group
 * counts into a percent that never falls. completeItem routes each finished item to one of four
 * places: its own group, a child under the "816" group, a child under the "832" group, or a plain
 * list item, and then refreshes. Both run their work on taskDispatcher in the given scope.
 * itemCreateFunc builds the list items from a DataItem or an app count.
 */
package com.oplus.backuprestore.activity.backup.viewmodel

import android.content.Context
import com.oplus.foundation.activity.adapter.bean.IItem
import com.oplus.foundation.activity.adapter.bean.IProgressGroupItem
import com.oplus.foundation.activity.viewmodel.AbstractProgressHandler
import com.oplus.foundation.activity.viewmodel.MainUIData
import com.oplus.foundation.activity.viewmodel.PercentTitle
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.foundation.model.DataItem
import com.realme.backuprestore.R
import app.itemmodel.applyItemInfo
import app.itemmodel.bindDataItem
import app.itemmodel.hasFailedItem
import app.itemmodel.isCompleteState
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import foundation.selecteddata.ItemUpdateInfo
import app.backup.util2.ModuleTypeHelper

private const val FULL_PERCENT = 100

abstract class BRProgressHandler(scope: CoroutineScope = MainScope()) : AbstractProgressHandler(scope) {

    override val mAppTitle: Int
        get() = R.string.backup_app_only

    override val mAppSubTitle: Int
        get() = -1

    /**
     * Holds the last state passed through updateMainUiDataAndEmit; while it is null, each data
     * refresh emits a placeholder state.
     */
    private var mainData: MainUIData? = null

    /**
     * Pattern "0" prints no decimals, so 47.6 is shown as "48".
     */
    private val percentFormat = DecimalFormat("0")

    /**
     * Highest fraction from 0 to 1 computed so far; computePercent never reports less, and this
     * class never resets it.
     */
    private var maxProgress: Float = 0f

    override fun onDataRefreshed(data: List<IItem>) {
        super.onDataRefreshed(data)
        launch(taskDispatcher) {
            // The local value is not stored in the field, so the placeholder is emitted again on
            // each refresh until updateMainUiDataAndEmit runs.
            if (mainData == null) {
                val percent = computePercent(data)
                val percentTitle = PercentTitle(percentFormat.format(percent))
                val mainData = MainUIData(
                    percentTitle = percentTitle,
                    0,
                    currentStateTitleResId = R.string.phone_clone_connecting_btn,
                    buttonState = 1
                )
                mainUiDataState.emit(mainData)
            }
        }
    }

    override fun updateMainUiDataAndEmit(mainUIData: MainUIData) {
        super.updateMainUiDataAndEmit(mainUIData)
        // Recording the state here stops onDataRefreshed from emitting its placeholder again.
        mainData = mainUIData
    }

    /**
     * 根据各分组的完成数和权重计算进度百分比
     */
    fun computePercent(data: List<IItem>): Float {
        // 所有项目的总和
        var totalProgress = 0f
        var completedProgress = 0f
        for (item in data) {
            if (item is IProgressGroupItem) {
                val itemType = ModuleTypeHelper.parseIdOrZero(item.id)
                val progressWeight = ModuleTypeHelper.getModuleWeight(itemType)

                // A zero total counts as 1, so an empty group still adds its weight to the
                // denominator; a negative completed count counts as 0.
                val total = if (item.totalCount == 0) 1 else item.totalCount
                totalProgress += total * progressWeight

                val completed = if (item.completedCount < 0) 0 else item.completedCount
                completedProgress += completed * progressWeight
            }
        } // 总量大于0，则进行百分比计算，计算百分比
        var percent = 0f
        if (totalProgress > 0f) {
            // Example: a weight 2 group with 10 total and 5 done, plus a weight 1 group with 0
            // total, gives 10 / (20 + 1), about 0.476, returned as 47.6.
            percent = completedProgress / totalProgress
        }

        // 保证进度不会回退
        percent = if (percent >= maxProgress) percent else maxProgress
        // Saving the raised value keeps the ratchet across calls: if 0.6 was reached before, a
        // later 0.5 still yields 60. The result is capped at 99, so even a full 1.0 is returned as
        // 99.
        maxProgress = percent
        // 如果是超过99则限制到最大值
        return 99f.coerceAtMost(percent * FULL_PERCENT)
    }

    override fun completeItem(itemInfo: ItemUpdateInfo) {
        launch(taskDispatcher) {
            // A direct group match applies the update straight to that group item.
            if (progressGroupMap.containsKey(itemInfo.itemType)) {
                val parentItem = progressGroupMap[itemInfo.itemType]
                if (parentItem != null) {
                    applyItemInfo(parentItem, itemInfo)
                }
            } else {
                // Message types are children of the "816" group; once the child is updated, that
                // group's count and state are rebuilt from all of its children.
                val isSubItem = ModuleTypeHelper.MESSAGE_TYPES.any { it.toString() == itemInfo.itemType }
                if (isSubItem) {
                    val parentItem = progressGroupMap["816"] as IProgressGroupItem?
                    val childItem = parentItem?.childItems?.find { it.id == itemInfo.itemType }
                    if (childItem != null) {
                        applyItemInfo(childItem, itemInfo)
                    }
                    // The group count is the sum of the children's completed counts, not the
                    // number of complete children.
                    var childCompleteCount = 0
                    for (childItems in parentItem?.childItems.orEmpty()) {
                        childCompleteCount += childItems.completedCount
                    }
                    parentItem?.completedCount = childCompleteCount
                    val allChildComplete = parentItem?.childItems.orEmpty().all { it.isCompleteState() }
                    // When every child is complete, the incoming state is kept only if the counts
                    // match; otherwise the group gets 10.
                    val newState = if (allChildComplete) {
                        if (parentItem?.completedCount == parentItem?.totalCount) {
                            itemInfo.itemState
                        } else {
                            10
                        }
                    } else {
                        // While children are still running, incoming 3 and 4 become 1 and 2.
                        // Incoming 8 sets parentState to 8 and leaves the group's state unchanged.
                        when (itemInfo.itemState) {
                            3 -> 1
                            4 -> 2
                            8 -> {
                                parentItem?.parentState = 8
                                parentItem?.state ?: itemInfo.itemState
                            }
                            else -> itemInfo.itemState
                        }
                    }
                    parentItem?.state = newState
                } else {
                    // System types are children of the "832" group.
                    val isOtherItem = ModuleTypeHelper.getSystemTypes().any { it.toString() == itemInfo.itemType }
                    if (isOtherItem) {
                        // 系统类型的子项位于OtherGroup下面, 每完成一个子项就把完成数加1
                        val parentItem = progressGroupMap["832"] as IProgressGroupItem?
                        val childItem = parentItem?.childItems?.find { it.id == itemInfo.itemType }
                        if (childItem != null) {
                            applyItemInfo(childItem, itemInfo)
                        }
                        parentItem?.let {
                            // The count is the number of complete children, and the state is set
                            // only when the count equals the total exactly.
                            it.completedCount = it.childItems.orEmpty().count { child -> child.isCompleteState() }
                            if (it.completedCount == it.totalCount) {
                                // Example: with 3 of 3 children complete and hasFailedItem true,
                                // the group state becomes 10 whatever the incoming state is.
                                val newState = if (it.hasFailedItem()) {
                                    10
                                } else {
                                    itemInfo.itemState
                                }
                                it.state = newState
                            }
                        }
                    } else {
                        // Any other type is looked up among the plain list items; an id with no
                        // match is ignored.
                        val defaultItem = itemList.find { it.id == itemInfo.itemType }
                        defaultItem?.let { applyItemInfo(it, itemInfo) }
                    }
                }
            }
            // The refresh runs after every branch, even when nothing matched.
            refreshData()
        }
    }

    /**
     * A DataItem becomes a factory item for its id, bound to that data. An Int becomes the "16"
     * app item with that many entries, the selected apps' total size and the default app icon.
     * Anything else yields null.
     */
    override val itemCreateFunc: (context: Context, selectedData: SharedSelectedData, param: Any) -> IItem? =
        { context, selectedData, param ->
            when (param) {
                is DataItem -> {
                    bindDataItem(itemFactory.newItem(param.id), param)
                }
                is Int -> {
                    itemFactory.newItem("16").apply {
                        this.totalCount = param
                        this.title = context.getString(mAppTitle)
                        this.size = selectedData.selectedAppTotalSize
                        this.iconResourceId = R.drawable.sym_def_app_icon
                    }
                }
                else -> null
            }
        }
}
