package com.oplus.foundation.activity.viewmodel

import app.log.Logger
import foundation.selecteddata.ItemUpdateInfo
import com.realme.backuprestore.R

/**
 * Marks the run cancelled when the incoming item state is 8; the per-item loop below runs only if
 * the run is cancelled, independent of itemState.
 */
internal suspend fun AbstractProgressHandler.completeAllItem(itemInfo: ItemUpdateInfo) {
    if (itemInfo.itemState == 8) {
        mIsCanceled = true
    }
    Logger.i("AbstractProgressHandler", "completeAllItem, mIsCanceled:$mIsCanceled")
    val values = progressGroupMap.values
    val iterator = values.iterator()
    while (iterator.hasNext()) {
        val uiItem = iterator.next()
        // 用户取消操作，修改每个item的状态。
        if (mIsCanceled) {
            // Only item "16" gets a failure subtitle, chosen by its own state (5 or 2); any
            // other state keeps its subtitle.
            if (uiItem.id == "16") {
                if (uiItem.state == 5) {
                    uiItem.subTitle = mContext.getString(R.string.phone_clone_app_transfer_fail)
                } else if (uiItem.state == 2) {
                    uiItem.subTitle = mContext.getString(R.string.phone_clone_app_restore_fail)
                }
            }

            // Every group item is marked parentState 8 on cancel, whatever its own state.
            uiItem.parentState = 8
        }
    }
    refreshData()
}
