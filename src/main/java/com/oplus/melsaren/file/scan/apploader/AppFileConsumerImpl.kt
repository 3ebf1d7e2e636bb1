/*
 * Queries storage stats for every app entity. For each reported stats it launches a child
 * coroutine that measures the app's per-user data folder, subtracts the blacklisted folder size
 * and derives the remaining data size. Each child records an AppSizeBean and an ApkInfo in
 * resultStore. Once every child has finished, the stats whose data size is unknown are passed to
 * checkInvalidData.
 */
package com.oplus.melsaren.file.scan.apploader

import android.os.SystemClock
import app.log.Logger
import app.scan.TimeCostLogger
import app.stats.AppInfo
import app.stats.AppStorageStats
import app.util.AndroidDataFileUtils
import appscan.AppEntity
import com.oplus.backuprestore.compat.app.usage.AppStorageStatsCompat
import com.oplus.backuprestore.utils.MultiUserUtils
import com.oplus.melsaren.file.scan.entity.ApkInfo
import com.oplus.melsaren.file.scan.entity.AppSizeBean
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import app.file.FileSizeUtils
import kotlin.math.max

internal class AppFileConsumerImpl : AbstractAppFileConsumer() {

    companion object {
        private const val TAG = "AppFileConsumerImpl"
    }

    override suspend fun scanApps(appList: List<AppEntity>) {
        // Stats whose data size is unknown are collected and handed to the result once all scan jobs are done
        val invalidStatsList = mutableListOf<AppStorageStats>()
        // supervisorScope returns only after all launched children complete, so checkInvalidData
        // below sees the finished store. A failing child does not cancel its siblings.
        supervisorScope {
            val infos = appList.map { entity ->
                AppInfo(entity.packageName, entity.userID)
            }
            val statsCompat = AppStorageStatsCompat.get()
            // The callback receives one stats object and its query cost. That cost is added to the
            // child's own run time in the completion log.
            statsCompat.queryAppStats(infos) { stats, costTime ->
                val packageName = stats.packageName
                val userID = stats.userId
                val codeSize = stats.codeSize
                val dataSize = stats.dataSize
                val startTime = SystemClock.elapsedRealtime()
                val title = stats.label
                val versionCode = stats.fileCount.toLong()
                if (stats.dataUnknown()) {
                    invalidStatsList.add(stats)
                }
                val job = launch {
                    val externalSize = stats.externalSize
                    // The folder is walked only when the reported data size is positive. Otherwise
                    // the folder size counts as 0.
                    val realAndroidDataSize =
                        if (dataSize > 0) FileSizeUtils.getFolderSize(
                            MultiUserUtils.getMultiUserDataPath(packageName, userID)
                        ) else 0L
                    Logger.d(
                        TAG,
                        "scanAppData, packageName:$packageName dataSize:$dataSize realAndroidDataSize:$realAndroidDataSize"
                    )
                    val blackListFolderSize =
                        AndroidDataFileUtils.getBlackListFolderSize(packageName, userID)
                    var androidDataValidSize = realAndroidDataSize - blackListFolderSize
                    // Example: a real size of 500 with a blacklist size of 600 gives -100, so the
                    // value falls back to 500. A real size of 0 stays 0.
                    if (androidDataValidSize <= 0) {
                        Logger.w(
                            TAG,
                            "scanAppSize $packageName, androidDataValidSize is :$androidDataValidSize check!  " +
                                    "now set to :$realAndroidDataSize"
                        )
                        androidDataValidSize = realAndroidDataSize
                    }
                    // Example: a dataSize of 1000 with a real folder size of 300 gives 700. If the
                    // folder measures more than dataSize, the result is clamped to 0. Unknown data
                    // always yields 0.
                    val dataDataSize = if (!stats.dataUnknown()) {
                        val dataDataSize = dataSize - realAndroidDataSize
                        max(0L, dataDataSize)
                    } else {
                        0L
                    }

                    val appSizeBean = AppSizeBean(packageName, versionCode, userID).apply {
                        apkSize = externalSize
                        androidDataSize = androidDataValidSize
                        this.dataDataSize = dataDataSize
                    }
                    resultStore.addAppSizeBean(appSizeBean)
                    val apkInfo = ApkInfo(
                        packageName,
                        codeSize,
                        dataDataSize,
                        androidDataValidSize,
                        title,
                        versionCode,
                        stats.summary
                    )
                    resultStore.addApkInfo(apkInfo)
                }
                // Runs whether the child completed or failed. It logs the query cost plus the time
                // since the callback began.
                job.invokeOnCompletion {
                    TimeCostLogger.logDebugTimeCost(
                        TAG,
                        "scanAppData target = $stats end",
                        SystemClock.elapsedRealtime() - startTime + costTime
                    )
                }
            }
        }
        // Runs after supervisorScope has returned, so it comes after every child's add calls.
        resultStore.checkInvalidData(invalidStatsList)
    }
}
