package com.oplus.melsaren

import android.app.job.JobParameters
import android.app.job.JobService
import app.crypto.CryptoFileUtils
import app.log.Logger
import app.util.CloneCacheUtils
import app.util.MelsaRenReceiveBreakRestoreUtils

/**
 * The clean-up job CleanJobManager and FileRestorePlugin schedule after a transfer: it deletes the
 * transfer caches (app data caches, tar caches, the crypto temp folder) unless an interrupted
 * receive may still be resumed from them.
 */
class MelsaRenCleanService : JobService() {

    companion object {
        private const val TAG = "MelsaRenCleanService"
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Logger.i(TAG, "onStartJob ${params?.jobId}")
        Thread {
            try {
                if (MelsaRenReceiveBreakRestoreUtils.getReceiveRestoreData(this) == null) {
                    CloneCacheUtils.cleanAppData(this)
                    CryptoFileUtils.clearTempDir()
                } else {
                    Logger.i(TAG, "onStartJob, a resumable restore keeps its files")
                }
            } catch (e: Exception) {
                Logger.e(TAG, "onStartJob clean failed: ${e.message}")
            }
            jobFinished(params, false)
        }.start()
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Logger.i(TAG, "onStopJob")
        return false
    }
}
