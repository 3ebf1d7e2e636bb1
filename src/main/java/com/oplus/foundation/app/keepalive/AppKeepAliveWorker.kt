/*
 * A WorkManager worker that restarts the keep-alive work on an IO coroutine, but only when the
 * UUID stored by AppKeepAliveManager matches its current UUID. It reports success in both cases,
 * so WorkManager never retries it.
 */
package com.oplus.foundation.app.keepalive

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import work.AppKeepAliveManager

class AppKeepAliveWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    companion object {
        private const val TAG = "AppKeepAliveWorker"
    }

    override fun doWork(): Result {
        Logger.i(TAG, "doWork")
        // Per the log, a match means the process that stored the UUID is still running; on a
        // mismatch nothing is restarted.
        if (AppKeepAliveManager.readStoredUuid() == AppKeepAliveManager.getUuid()) {
            Logger.i(TAG, "process is running, start keep work again")
            // startKeepWork runs off the worker thread, so doWork returns without waiting for it
            // to finish.
            GlobalScope.launch(Dispatchers.IO) {
                AppKeepAliveManager.startKeepWork()
            }
        }
        return Result.success()
    }
}
