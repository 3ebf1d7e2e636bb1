/*
 * Gives one shared storage-stats query object whose implementation is picked once by SDK level:
 * the StorageStatsManager-based one on Oreo and later, and the observer-based one before that.
 */
package com.oplus.backuprestore.compat.app.usage

import androidx.annotation.WorkerThread
import app.stats.AppInfo
import app.stats.AppStorageStats
import app.log.SdkVersions

class AppStorageStatsCompat(private val impl: IAppStorageStatsCompat) : IAppStorageStatsCompat {

    @WorkerThread
    override fun queryAppStats(
        apps: List<AppInfo>,
        callback: ((AppStorageStats, Long) -> Unit)?
    ): List<AppStorageStats> {
        return impl.queryAppStats(apps, callback)
    }

    private object SingletonHolder {
        /**
         * The holder object is initialized on first access to instance, so createImpl runs only
         * then and only once.
         */
        private val instance = AppStorageStatsCompat(createImpl())
        fun getInstance(): AppStorageStatsCompat = instance
    }

    companion object {
        private fun createImpl(): IAppStorageStatsCompat {
            return if (SdkVersions.isAtLeastOreo) {
                AppStorageStatsCompatVO()
            } else {
                AppStorageStatsCompatVL()
            }
        }

        @get:JvmStatic
        val instance: AppStorageStatsCompat
            get() = SingletonHolder.getInstance()

        @JvmStatic
        fun get(): AppStorageStatsCompat = instance
    }
}
