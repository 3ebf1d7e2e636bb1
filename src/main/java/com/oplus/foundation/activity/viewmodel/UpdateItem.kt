/*
 * Applies a progress update to the item for itemInfo.itemType, then refreshes the display. Direct
 * group keys and itemList entries take the info as is. A message type updates its child in group
 * "816" and then recomputes that group's counts and state.
 */
package com.oplus.foundation.activity.viewmodel

import app.backup.util2.ModuleTypeHelper
import app.itemmodel.applyItemInfo
import foundation.selecteddata.ItemUpdateInfo

internal suspend fun AbstractProgressHandler.updateItem(itemInfo: ItemUpdateInfo) {
    if (progressGroupMap.containsKey(itemInfo.itemType)) {
        progressGroupMap[itemInfo.itemType]?.applyItemInfo(itemInfo)

    } else {
        if (ModuleTypeHelper.MESSAGE_TYPES.any { it.toString() == itemInfo.itemType }) {
            progressGroupMap["816"]?.let { groupItem ->
                groupItem.childItems.find { it.id == itemInfo.itemType }?.apply {
                    applyItemInfo(itemInfo)
                }

                // 更新组等子项进度

                groupItem.completedCount = groupItem.childItems.sumOf { it.completedCount }
                // Like completedCount, this is summed over all children: children at 3 of 10 and 5
                // of 5 give the group 8 of 15.
                groupItem.totalCount = groupItem.childItems.sumOf { it.totalCount }
                groupItem.state = itemInfo.itemState
            }
        } else if (ModuleTypeHelper.getSystemTypes().any { it.toString() == itemInfo.itemType }) {
            // Unlike "816", group "832" keeps its own counts and state, and only the matching
            // child changes.
            progressGroupMap["832"]?.let { groupItem ->
                groupItem.childItems.find { it.id == itemInfo.itemType }?.let {
                    it.applyItemInfo(itemInfo)
                }
            }
        } else {
            itemList.find { it.id == itemInfo.itemType }?.applyItemInfo(itemInfo)
        }
    }

    refreshData()
    return
}
