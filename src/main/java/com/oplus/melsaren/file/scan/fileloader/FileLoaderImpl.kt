/*
 * Runs one scan by connecting a producer channel to FileConsumerImpl on a dedicated thread pool.
 * load may first set the consumer threshold, then builds a fresh dispatcher. On that dispatcher it
 * starts the producer, passes its channel to consume and stamps the elapsed time on the returned
 * result. close forwards to the producer and then the consumer.
 */
package com.oplus.melsaren.file.scan.fileloader

import android.os.SystemClock
import com.oplus.melsaren.file.scan.entity.MediaFileEntity
import app.scan.FileLoader as FileFlow
import java.util.concurrent.Executors
import kotlin.math.max
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.withContext
import app.log.Logger
import app.scan.ProducerStage
import app.scan.TimeCostLogger

/**
 * 主类
 *
 */
internal class FileLoaderImpl(private val producer: ProducerStage<ReceiveChannel<MediaFileEntity>>) :
    FileFlow<Int, MediaFileScanResult> {
    /**
     * One consumer is shared by every load call, so a threshold set once carries over.
     */
    private val consumer = FileConsumerImpl()

    override fun close() {
        producer.close()
        consumer.close()
    }

    private fun createDispatcher(): ExecutorCoroutineDispatcher {
        //线程数为 CPU 核数的一半，至少为 1
        val nThreads = max(1, Runtime.getRuntime().availableProcessors() / 2)
        // For example, 8 processors give 4 threads, and 1 processor gives 0, which is raised to 1.
        return Executors.newFixedThreadPool(
            nThreads,
            ::newLoaderThread
        ).asCoroutineDispatcher()
    }

    /**
     * 外部调用方法；
     * @param params 大于 0 时作为消费者的阈值
     * */
    override suspend fun load(params: Int): MediaFileScanResult {
        // Zero or negative params keep whatever threshold was set before.
        if (params > 0) {
            consumer.threshold = params
        }
        Logger.info(TAG, "File Loader start , capacity = $params")
        // use closes the pool when the block ends, even on an exception, so each load gets its own
        // threads.
        return createDispatcher().use {
            withContext(it) {
                val startTime = SystemClock.elapsedRealtime()
                // Running in this scope makes withContext also wait for the producer coroutine to
                // complete.
                val channel = producer.produce(scope = this)
                val scanResult = consumer.consume(scope = this, producer = channel)
                // Holds elapsed milliseconds covering both production and consumption.
                scanResult.scanTimestamp = SystemClock.elapsedRealtime() - startTime
                TimeCostLogger.logInfoTimeCost(TAG, "File Loader all job end", scanResult.scanTimestamp)
                scanResult
            }
        }
    }

    companion object {
        private const val TAG = "FileLoaderImpl"

        private fun newLoaderThread(runnable: Runnable): Thread {
            // Every pool thread gets this same name.
            return Thread(runnable, "FileLoader Task")
        }
    }
}
