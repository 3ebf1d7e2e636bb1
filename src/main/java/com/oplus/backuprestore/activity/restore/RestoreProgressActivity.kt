/*
 * Shows the restore progress screen. On first creation it adds RestoreProgressFragment under a
 * fixed tag and passes the intent's selected data items and restore folder along. The item list
 * goes to SoftDataCache under the select_data_item_list key, and the folder goes into
 * RestoreUIViewModel. When the activity is recreated, the existing fragment is found by its tag
 * and the intent is not read again, so the cache and the view model keep their current contents.
 */
package com.oplus.backuprestore.activity.restore

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.oplus.backuprestore.activity.fragment.RestoreProgressFragment
import com.oplus.backuprestore.activity.restore.viewmodel.RestoreUIViewModel
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import android.os.Parcelable
import app.backup.util2.SoftDataCache
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.realme.backuprestore.R
import app.log.Logger

open class RestoreProgressActivity : BaseStatusBarActivity() {

    companion object {
        private const val TAG = "RestoreProgressActivity"
        private const val SELECT_DATA_ITEM_LIST = "select_data_item_list"
    }

    val restoreUIViewModel: RestoreUIViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.restore_progress_activity)
        Logger.d(TAG, "onCreate ")
        val progressFragment =
            supportFragmentManager.findFragmentByTag("restore_progress_fragment")
        // handleIntent runs only together with the first fragment add, which keeps a recreation
        // from overwriting the cached items or the selection.
        if (progressFragment == null) {
            supportFragmentManager.beginTransaction().add(
                R.id.restore_progress_fragment,
                RestoreProgressFragment(),
                "restore_progress_fragment"
            ).commit()
            handleIntent(intent)
        }
    }

    fun handleIntent(intent: Intent){
            val selectedDataItem =
                intent.getBundleExtra("send_data_item_bundle")
            // The folder name is read only inside this branch, so an intent without
            // send_data_item_bundle changes nothing, even if it carries folderName.
            if (selectedDataItem != null) {
                val selectedDataItemList =
                    selectedDataItem.getParcelableArrayList<Parcelable>(SELECT_DATA_ITEM_LIST)
                // A missing list keeps the current selection instead of clearing it; the progress
                // fragment takes the list from the cache when its task starts.
                selectedDataItemList?.toList()?.let {
                    SoftDataCache.saveData(SELECT_DATA_ITEM_LIST, it)
                }
                val folderName = intent.getStringExtra("folderName")
                if (folderName != null) {
                    // The entire shared selection is replaced by one that holds only the restore
                    // path.
                    restoreUIViewModel.selectedData = SharedSelectedData(restorePath = folderName)
                }
            }

    }
}
