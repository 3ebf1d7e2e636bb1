/*
 * Resets the item for itemInfo.itemType to state 0 and, except for message and system types,
 * applies the incoming info to it. Group keys are updated directly, message and system types only
 * reset group "816" or "832", and other types are found by id in itemList. A type matching nothing
 * changes no item, but refreshData still runs.
 */
package com.oplus.foundation.activity.viewmodel

import app.backup.util2.ModuleTypeHelper
import app.itemmodel.applyItemInfo
import foundation.selecteddata.ItemUpdateInfo

internal suspend fun AbstractProgressHandler.initItem(itemInfo: ItemUpdateInfo) {
    if (progressGroupMap.containsKey(itemInfo.itemType)) {
        progressGroupMap[itemInfo.itemType]?.let {
            it.applyItemInfo(itemInfo)
            it.state = 0
        }
    } else {
        if (ModuleTypeHelper.MESSAGE_TYPES.any { it.toString() == itemInfo.itemType }) {
            progressGroupMap["816"]?.let {
                it.state = 0
            }
        } else if (ModuleTypeHelper.getSystemTypes().any { it.toString() == itemInfo.itemType }) {
            progressGroupMap["832"]?.let {
                it.state = 0
            }
        } else {
            itemList.find { it.id == itemInfo.itemType }?.let {
                it.applyItemInfo(itemInfo)
                it.state = 0
            }
        }
    }
    refreshData()
    return
}
