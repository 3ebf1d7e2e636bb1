/*
 * Applies start info to the item for itemInfo.itemType, then refreshes the display. Direct group
 * keys take the info without a state change. Message and system types set group "816" or "832" to
 * the incoming state and pass the info to the matching child. Other types are looked up by id in
 * itemList.
 */
package com.oplus.foundation.activity.viewmodel

import app.backup.util2.ModuleTypeHelper
import app.itemmodel.applyItemInfo
import foundation.selecteddata.ItemUpdateInfo

internal suspend fun AbstractProgressHandler.startItem(itemInfo: ItemUpdateInfo) {
    if (progressGroupMap.containsKey(itemInfo.itemType)) {
        progressGroupMap[itemInfo.itemType]?.applyItemInfo(itemInfo)
    } else {
        if (ModuleTypeHelper.MESSAGE_TYPES.any { it.toString() == itemInfo.itemType }) {
            progressGroupMap["816"]?.let { groupItem ->
                groupItem.state = itemInfo.itemState // 处于开始状态
                groupItem.childItems.find { it.id == itemInfo.itemType }?.let {
                    it.applyItemInfo(itemInfo)
                }
            }
        } else if (ModuleTypeHelper.getSystemTypes().any { it.toString() == itemInfo.itemType }) {
            progressGroupMap["832"]?.let { groupItem ->
                groupItem.state = itemInfo.itemState // 处于开始状态
                groupItem.childItems.find { it.id == itemInfo.itemType }?.let {
                    it.applyItemInfo(itemInfo)
                }
            }
        } else {
            // An unmatched type changes nothing, but refreshData still runs.
            itemList.find { it.id == itemInfo.itemType }?.applyItemInfo(itemInfo)
        }
    }
    refreshData()
    return
}
