/*
 * Oreo-and-later storage query that asks StorageStatsManager synchronously for each package on one
 * storage volume, instead of using the parent's observer-and-latch path. Each result is completed
 * with the parent's fillStats and then reported to the callback in turn. No parent state is used,
 * so this override is not synchronized.
 */
package com.oplus.backuprestore.compat.app.usage

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.os.storage.StorageManager
import androidx.annotation.RequiresApi
import com.oplus.backuprestore.common.base.BaseApplication
import com.oplus.backuprestore.compat.os.UserHandleCompat
import app.stats.AppInfo
import app.stats.AppStorageStats
import app.log.Logger
import java.util.UUID

@RequiresApi(Build.VERSION_CODES.O)
open class AppStorageStatsCompatVO : AppStorageStatsCompatVL() {

    private val context: Context = BaseApplication.getInstance()
    private val storageStatsManager =
        context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
    /**
     * Uses the first storage volume: a null or empty uuid means the default volume, otherwise the
     * string is parsed; with no volumes or no StorageManager this is null and every query returns
     * an empty list.
     */
    private val uuid by lazy {
        (context.getSystemService(Context.STORAGE_SERVICE) as? StorageManager)
            ?.storageVolumes
            ?.let {
                if (it.isNotEmpty()) {
                    if (it[0].uuid.isNullOrEmpty()) {
                        StorageManager.UUID_DEFAULT
                    } else {
                        it[0].uuid?.let { id -> UUID.fromString(id) }
                    }
                } else {
                    null
                }
            }
    }

    override fun queryAppStats(
        apps: List<AppInfo>,
        callback: ((AppStorageStats, Long) -> Unit)?
    ): List<AppStorageStats> {
        // Results come back ordered by uid, not in input order; apps with equal uids keep their
        // input order.
        val sortedApps = apps.sortedBy { it.uid }
        return uuid?.let { uuid ->
            val startMills = SystemClock.elapsedRealtime()
            sortedApps.map {
                val pkgName = it.packageName
                val result = try {
                    val userHandle = UserHandleCompat.getInstance().getUserHandle(it.userId)
                    storageStatsManager.queryStatsForPackage(uuid, it.packageName, userHandle)
                } catch (e: Exception) {
                    Logger.w(TAG, "queryAppStatsForPackage $pkgName occur exception:${e.message}")
                    null
                }
                // A failed query still yields an entry built from only the package and user, so
                // every input app appears in the output.
                val stats = if (result == null) {
                    AppStorageStats(it.packageName, it.userId)
                } else {
                    AppStorageStats(it.packageName, it.userId, result.appBytes, result.dataBytes, result.cacheBytes)
                }
                val filledStats = fillStats(stats)
                callback?.invoke(filledStats, SystemClock.elapsedRealtime() - startMills)
                filledStats
            }.also {
                val resultSize = it.size
                Logger.debug(TAG, "queryAllAppStatsForPackage apps size:${apps.size}, result size:${resultSize}")
            }
        } ?: emptyList()
    }

    companion object {
        private const val TAG = "AppStorageStatsCompatVO"
    }
}
