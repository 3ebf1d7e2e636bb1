/*
 * Keeps serverState, the server-app state read from SettingsManager, and refreshes it whenever a
 * package matching the server package name is removed or updated. startListening loads the state
 * once and registers the package listener, openDownloadPage registers it again after opening the
 * download URL, and onCleared unregisters it. Values are set with postValue, so observers get them
 * asynchronously, from whatever thread triggered the load.
 */
package com.oplus.third.activity.main.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import handler.SettingsManager
import app.log.Logger
import app.telmelor.PackageActions

class ThirdCheckFragmentViewModel : ViewModel() {

    companion object {
        private const val TAG = "ThirdCheckFragmentViewModel"
    }

    /**
     * Stays null until the first posted value arrives. The fragment treats null like any other
     * non-zero state, which leads to the download page.
     */
    val serverState = MutableLiveData<Int>()

    /**
     * 监听服务器安装情况
     */
    fun startListening() {
        Logger.info(TAG, "listenServerState")
        loadServerState()
        PackageManagerCompat.getInstance().addListener(packageListener)
    }

    fun loadServerState() {
        Logger.info(TAG, "loadServerState")
        val state: Int = SettingsManager.getInstance().getServerState()
        // postValue can be called from any thread, but serverState.value does not change right
        // away. A read straight after this may still see the old state.
        serverState.postValue(state)
    }

    override fun onCleared() {
        super.onCleared()
        Logger.info(TAG, "onCleared")
        PackageManagerCompat.getInstance().removeListener(packageListener)
    }

    fun openDownloadPage(activity: Activity) {
        val url = Uri.parse(SettingsManager.getInstance().getDownloadUrl())
        val intent = Intent(Intent.ACTION_VIEW, url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        // The listener is removed and then added again, so an install or update made from the
        // opened page refreshes serverState.
        PackageManagerCompat.getInstance().removeListener(packageListener)
        PackageManagerCompat.getInstance().addListener(packageListener)
    }
    // 监听服务器安装情况

    private val packageListener: PackageActions = object : PackageActions {
        override fun onRemoved(packageName: String) {
            Logger.d(TAG, "onPackageRemoved $packageName")
            if (packageName == SettingsManager.getInstance().getServerPackageName()) {
                checkAfterPackageUpdate()
            }
        }

        override fun onUpdated(packageName: String) {
            Logger.d(TAG, "onPackageAdded $packageName")
            if (packageName == SettingsManager.getInstance().getServerPackageName()) {
                checkAfterPackageUpdate()
            }
        }

        // The branch only logs when the state becomes 0 from a different or missing value.
        // serverState is reloaded in every case.
        private fun checkAfterPackageUpdate() {
            val oldState = serverState.value
            val newState = SettingsManager.getInstance().getServerState()
            if (newState == 0) {
                if (oldState == null || oldState != newState) {
                    Logger.info(TAG, "checkAfterPackageUpdate acquire")
                }
            }
            loadServerState()
        }
    }
}
