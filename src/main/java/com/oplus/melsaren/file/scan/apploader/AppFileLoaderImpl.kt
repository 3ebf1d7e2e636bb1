/*
 * Runs one app scan on a fresh thread pool. It sets the producer's source, produces the app list,
 * hands that list to the consumer and stamps the elapsed time on the result. close releases both
 * the producer and the consumer.
 */
package com.oplus.melsaren.file.scan.apploader

import android.os.SystemClock
import app.log.Logger
import app.scan.FileConsumer
import app.scan.TimeCostLogger
import appscan.AppEntity
import appscan.AppFileProducer
import appscan.AppScanResult
import appscan.Processor
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlin.math.max

internal class AppFileLoaderImpl(val mConsumer: FileConsumer<List<AppEntity>, AppScanResult>) :
    Processor<String, AppScanResult> {

    companion object {
        private const val TAG = "AppFileLoaderImpl"
    }

    val jobTracker = AppFileProducer()

    override fun close() {
        jobTracker.close()
        mConsumer.close()
    }

    fun createDispatcher(): ExecutorCoroutineDispatcher {
        // Uses half the CPU cores, with at least one thread. Example: 8 cores give 4 threads, and
        // 1 core gives max(1, 0) = 1.
        return Executors.newFixedThreadPool(
            max(1, (Runtime.getRuntime().availableProcessors() / 2))
        ) { Thread(it, "AppFileLoader Task") }.asCoroutineDispatcher()
    }

    override suspend fun load(params: String): AppScanResult {
        Logger.i(TAG, "App File Loader start , source = $params")
        jobTracker.mSource = params
        // use closes the dispatcher and its pool after withContext returns or throws, so each load
        // gets its own pool.
        return createDispatcher().use {
            withContext(it) {
                val startTime = SystemClock.elapsedRealtime()
                val apps = this@AppFileLoaderImpl.jobTracker.produce(this)
                val result = mConsumer.consume(this, apps).apply {
                    // timestamp holds the elapsed milliseconds for produce plus consume, not a
                    // wall-clock time.
                    timestamp = SystemClock.elapsedRealtime() - startTime
                }
                TimeCostLogger.logInfoTimeCost(
                    TAG,
                    "AppFile Loader all job end",
                    result.timestamp
                )
                result
            }
        }
    }
}
