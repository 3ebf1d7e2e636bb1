/*
 * Contract for blocking batch storage queries; the callback receives each result with the
 * milliseconds elapsed since the query began.
 */
package com.oplus.backuprestore.compat.app.usage

import androidx.annotation.WorkerThread
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import app.stats.AppInfo
import app.stats.AppStorageStats

interface IAppStorageStatsCompat : ReflectClassNameInstance {
    @WorkerThread
    fun queryAppStats(apps: List<AppInfo>, callback: ((AppStorageStats, Long) -> Unit)?): List<AppStorageStats>
}
