/*
 * Works out on an IO thread whether full cloud backup should count as supported, and publishes the
 * answer through LiveData for the UI to observe.
 */
package com.oplus.cloud.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.log.Logger
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.foundation.utils.CloudBackupUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CloudFullBackupStatusViewModel: ViewModel() {
    companion object {
        private const val TAG = "CloudFullBackupStatusViewModel"
    }

    private val cloudBackupSupportState = MutableLiveData<Boolean>()

    /**
     * Returns the MutableLiveData itself, so callers can observe it and could also write to it.
     */
    fun getCloudBackupSupportState() = cloudBackupSupportState

    fun loadCloudBackupSupportState() {
        Logger.d(TAG, "loadCloudBackupSupportState")

        // The coroutine runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The answer is true when full backup is supported or the package com.heytap.cloud
                // is disabled. Otherwise it is false.
                if ((CloudBackupUtil.isSupportFullBackup(false) ||
                    PackageManagerCompat.getInstance().isAppDisabled("com.heytap.cloud"))) {
                    // postValue is used because this code runs on an IO thread, where setValue is
                    // not allowed.
                    cloudBackupSupportState.postValue(true)
                } else {
                    cloudBackupSupportState.postValue(false)
                }
            }
        }
    }
}
