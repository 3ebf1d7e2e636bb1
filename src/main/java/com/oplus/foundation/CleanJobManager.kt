/*
 * Schedules and cancels a persisted JobScheduler job for MelsaRenCleanService, and keeps
 * re-checking it on a timer. Each onCleanJobCheck call reschedules the job and arms a timer that
 * calls onCleanJobCheck again, so the job's start keeps moving later while checks continue.
 * onStopCleanJobCheck ends the timer loop. The object holds the shared timer and a lazily fetched
 * application context.
 */
package com.oplus.foundation

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import app.log.Logger
import app.log.SdkVersions
import com.oplus.melsaren.MelsaRenCleanService
import java.util.Timer
import java.util.TimerTask
import untar.TarFileTaskManager

@SuppressLint("StaticFieldLeak")
object CleanJobManager {
    private const val TAG = "CleanJobManager"
    private const val CLEAN_JOB_ID = 1
    private val mContext: Context by lazy { BackupRestoreApplication.getGlobalContext() }
    private var timer: Timer? = null

    fun createCleanCacheJobScheduler() {
        Logger.d(TAG, "createCleanCacheJobScheduler")
        if (SdkVersions.isAtLeastLollipop()) {
            (mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler)?.apply {
                // Cancelling the same ID first replaces any pending job, so its minimum delay
                // restarts from now.
                cancel(CLEAN_JOB_ID)
                // The minimum latency is 2 * 60 * 1000 = 120000 ms. Because the timer re-runs
                // every 60000 ms, the job cannot start while checks continue.
                schedule(
                    JobInfo.Builder(
                        CLEAN_JOB_ID,
                        ComponentName(mContext, MelsaRenCleanService::class.java)
                    )
                        .setMinimumLatency(2 * 60 * 1000.toLong())
                        .setPersisted(true)
                        .build()
                )
            }
        }
    }

    fun cancelCleanCacheJobScheduler() {
        Logger.d(TAG, "cancelCleanCacheJobScheduler")
        if (SdkVersions.isAtLeastLollipop()) {
            val jobScheduler = mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE)
                    as JobScheduler
            jobScheduler.cancel(CLEAN_JOB_ID)
            Logger.d(TAG, "onDestroy jobScheduler cancelAll()")
        }
    }

    fun onCleanJobCheck(isRemoveCache: Boolean) {
        Logger.d(TAG, "onCleanJobCheck")
        // Cancelling the old timer leaves at most one re-check pending, even if this method is
        // called again before that timer fires.
        timer?.cancel()
        createCleanCacheJobScheduler()
        // Re-run this check every minute until stopped
        timer = Timer().also {
            it.schedule(object : TimerTask() {
                override fun run() {
                    onCleanJobCheck(isRemoveCache)
                }
            }, 60 * 1000L)
        }
        // The flag is passed on to each timer call, so checkMemory runs on every pass while it is
        // true.
        if (isRemoveCache) {
            val taskManager = TarFileTaskManager.getInstance()
            taskManager.checkMemory()
        }
    }

    fun onStopCleanJobCheck() {
        Logger.d(TAG, "onStopCleanJobCheck")
        // Only the timer stops here. The scheduled job stays unless cancelCleanCacheJobScheduler
        // is also called.
        timer?.cancel()
    }
}
