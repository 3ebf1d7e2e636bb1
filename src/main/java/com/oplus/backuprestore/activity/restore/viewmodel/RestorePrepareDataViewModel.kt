/*
 * Keeps the restore directory in the SavedStateHandle so it survives process recreation. The
 * prepare handler is created lazily through PrepareDataHandlerManager.cacheHandler under 3, using
 * the directory saved at that moment. setFileDir therefore has to run before the first access of
 * dataHandler, isHandled or getSelectDataListResult.
 */
package com.oplus.backuprestore.activity.restore.viewmodel

import androidx.lifecycle.SavedStateHandle
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.viewmodel.AbstractPrepareDataViewModel
import app.prepare.PrepareDataHandlerManager
import java.io.File

class RestorePrepareDataViewModel(private val state: SavedStateHandle) : AbstractPrepareDataViewModel() {
    override val dataHandler: RestorePrepareDataHandler
        get() = mPrepareDataHandler
    fun setFileDir(value: File) {
        state.set(KEY_FILE_DIR, value)
    }
    fun getFileDir(): File {
        // Never returns null, even when nothing has been stored under KEY_FILE_DIR.
        return state.get(KEY_FILE_DIR)?: File("")
    }
    @Suppress("Unchecked_cast")
    private val mPrepareDataHandler: RestorePrepareDataHandler by lazy {
        // The directory is read once here, so later setFileDir calls do not reach the handler. The
        // cast throws if cacheHandler returns another type.
        PrepareDataHandlerManager.cacheHandler(3, RestorePrepareDataHandler(getFileDir()))
        as RestorePrepareDataHandler
    }
    fun isHandled() : Boolean {
        return mPrepareDataHandler.isHandled
    }

    suspend fun getSelectDataListResult(): List<IPrepareGroupItem> {
        return dataHandler.getSelectDataList()
    }

    companion object {
        const val KEY_FILE_DIR = "file_dir"
    }
}
