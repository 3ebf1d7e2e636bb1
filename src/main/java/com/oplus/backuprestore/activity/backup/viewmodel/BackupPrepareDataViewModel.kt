/*
 * Exposes the backup selection handler to the screen. The handler is registered with
 * PrepareDataHandlerManager under key 2 and cast back. The need_finish flag is kept in
 * SavedStateHandle so it outlives a recreated view model.
 */
package com.oplus.backuprestore.activity.backup.viewmodel

import androidx.lifecycle.SavedStateHandle
import app.prepare.PrepareDataHandlerManager
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.viewmodel.AbstractPrepareDataViewModel

class BackupPrepareDataViewModel(private val savedState: SavedStateHandle) :
    AbstractPrepareDataViewModel() {

    override val dataHandler: BackupPrepareDataHandler
        get() = prepareDataHandler

    private val prepareDataHandler by lazy {
        PrepareDataHandlerManager.cacheHandler(
            2,
            BackupPrepareDataHandler()
        ) as BackupPrepareDataHandler
    }

    suspend fun getSelectDataList(): List<IPrepareGroupItem> {
        return dataHandler.getSelectDataList()
    }

    fun getCheckedSize(): Long {
        return dataHandler.getCheckedSize()
    }

    fun getNeedFinish(): Boolean {
        // Returns false when the key has never been set.
        return savedState["need_finish"] ?: false
    }

    fun setNeedFinish(value: Boolean) {
        savedState["need_finish"] = value
    }

    /**
     * The plugin run is always stopped first. If the main UI data is empty, only need_finish is
     * recorded and the callback is not invoked; otherwise the callback runs when it is non-null.
     */
    fun tryFinish(callback: (() -> Unit)?) {
        dataHandler.refreshProgress()
        if (isMainUIDataEmpty()) {
            setNeedFinish(true)
        } else {
            callback?.invoke()
        }
    }

    companion object


}
