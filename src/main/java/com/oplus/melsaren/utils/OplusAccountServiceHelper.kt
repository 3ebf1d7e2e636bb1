/*
 * Caches, for the app process, whether account cloud sync is on, whether wallet card data exists,
 * and the wallet link. init runs both queries on the IO dispatcher inside the activity's lifecycle
 * scope. It then registers a logout receiver, but only if sync is on, and that receiver turns the
 * sync flag off. getCloudSyncOn, hasCardData and walletLink return the cached values, which stay
 * at their defaults until init's queries finish. unregisterReceiver undoes the registration and
 * resets the wallet values but leaves the sync flag unchanged.
 */
package com.oplus.melsaren.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.RemoteException
import androidx.activity.ComponentActivity
import androidx.lifecycle.coroutineScope
import app.cloud2.CloudStatusHelper
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.foundation.BackupRestoreApplication
import app.extensions.getIntColumn
import app.extensions.getStringColumn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.Logger

object OplusAccountServiceHelper {

    private const val TAG = "OplusAccountServiceHelper"

    /**
     * Guards against registering the receiver twice and against unregistering a receiver that was
     * never registered.
     */
    private var mHasRegistered = false
    private var mCloudSyncOn = false
    @JvmStatic
    var hasCardData = false
        private set
    @JvmStatic
    var walletLink: String? = null
        private set

    @JvmStatic
    fun init(activity: ComponentActivity) {
        // The coroutine is cancelled when the activity's lifecycle is destroyed, so registration
        // may not happen if the activity finishes first.
        activity.lifecycle.coroutineScope.launch {
            // 查询结果缓存
            withContext(Dispatchers.IO) {
                mCloudSyncOn = queryCloudSyncState()
                queryWalletDataInfo(activity.baseContext)
            }

            // register checks the flag again and also returns early when already registered, so
            // repeated init calls register at most once.
            if (mCloudSyncOn) {
                register()
            }
        }
    }

    /**
     * Only the logout action has an effect. It clears the cached sync flag but leaves the receiver
     * registered until unregisterReceiver runs.
     */
    private val mLogOutAccountBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Logger.i(TAG, "onReceive: action=$action")
            when (action) {
                "com.heytap.usercenter.account_logout" -> {
                    mCloudSyncOn = false
                }
            }
        }
    }

    /**
     * 反注册广播注册
     */
    @JvmStatic
    fun unregisterReceiver() {
        Logger.i(TAG, "unregisterReceiver: mHasRegistered=${mHasRegistered}")
        if (mHasRegistered) {
            BackupRestoreApplication.getAppContext().unregisterReceiver(mLogOutAccountBroadcastReceiver)
            mHasRegistered = false
        }
        // The wallet values are reset even when nothing was registered. mCloudSyncOn is not reset
        // here.
        hasCardData = false
        walletLink = null
    }

    @JvmStatic
    fun getCloudSyncOn(): Boolean {
        Logger.i(TAG, "getCloudSyncOn: mCloudSyncOn=$mCloudSyncOn")
        return mCloudSyncOn
    }

    private fun queryCloudSyncState(): Boolean {
        val curTime = System.currentTimeMillis()
        // 启动是否有账户检查，是否开启了账户云备份
        val queryBundle = CloudStatusHelper.queryAllStatus(BackupRestoreApplication.getAppContext())
        var result = false
        // A null bundle is logged and treated as sync off. A missing "isSyncOpen" key also reads
        // as false, because that is Bundle.getBoolean's default.
        if (queryBundle == null) {
            Logger.w(TAG, "queryCloudSyncState: queryBundle is null")
        } else {
            result = queryBundle.getBoolean("isSyncOpen")
        }

        Logger.i(TAG, "queryCloudSyncState: result=$result, timeCost = ${System.currentTimeMillis() - curTime}")
        return result
    }

    /**
     * Reads only the first row the clone provider returns: hasCards equal to 1 sets hasCardData,
     * and the link column fills walletLink. A null URI, client or cursor, or an empty cursor,
     * keeps the previous values. IllegalArgumentException and RemoteException are logged and
     * swallowed.
     */
    private fun queryWalletDataInfo(context: Context) {
        try {
            val uri = ConstantCompat.getInstance().getCloneUri()
            uri?.let {
                val contentProviderClient = context.contentResolver.acquireUnstableContentProviderClient(it)
                try {
                    val cursor = contentProviderClient?.query(it, null, null, null, null)
                    cursor?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            hasCardData =
                                cursor.getIntColumn("hasCards") == 1
                            walletLink = cursor.getStringColumn("link")
                            Logger.i(TAG, "queryWalletDataInfo: cursor.count=${cursor.count}")
                        }
                    }
                } finally {
                    // Closing in finally releases the provider client even when the query throws.
                    contentProviderClient?.close()
                }
            }
            Logger.d(TAG, "queryWalletDataInfo: mHasCardData=$hasCardData, link=$walletLink")
        } catch (e: IllegalArgumentException) {
            Logger.e(TAG, "queryWalletDataInfo: err_1,${e.message}")
        } catch (e: RemoteException) {
            Logger.e(TAG, "queryWalletDataInfo: err_2,${e.message}")
        }
    }

    private fun register() {
        Logger.i(TAG, "register")
        // The receiver is registered on the application context, so it outlives the activity
        // passed to init until unregisterReceiver is called.
        if (!mCloudSyncOn || mHasRegistered) {
            Logger.i(
                TAG,
                "register: no need to register, mIsCloudSyncOn=$mCloudSyncOn, mHasRegistered=${mHasRegistered}"
            )
            return
        }

        // 注册退出账户广播
        BackupRestoreApplication.getAppContext()
                .registerReceiver(mLogOutAccountBroadcastReceiver, IntentFilter("com.heytap.usercenter.account_logout"), Context.RECEIVER_EXPORTED)
        mHasRegistered = true
    }

}
