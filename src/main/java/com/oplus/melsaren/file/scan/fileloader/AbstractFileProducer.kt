/*
 * Streams media file entities into a buffered coroutine channel for a later stage to read. produce
 * opens the channel in the caller's scope and logs the start. It registers a log of elapsed time
 * for when the channel closes, then hands the producer coroutine to the subclass's produceEntities
 * as both channel and scope. Path filtering is delegated to the supplied PathFilter, which
 * defaults to DefaultPathFilter.
 */
package com.oplus.melsaren.file.scan.fileloader

import android.content.Context
import android.os.SystemClock
import com.oplus.melsaren.file.FileConstants
import com.oplus.melsaren.file.scan.entity.MediaFileEntity
import flow.DefaultPathFilter
import flow.PathFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.produce
import app.log.Logger
import app.scan.ProducerStage
import app.scan.TimeCostLogger

/**
 * 抽象文件生产者
 * */
abstract class AbstractFileProducer(
        private val fileFilter: PathFilter = DefaultPathFilter()
): ProducerStage<ReceiveChannel<MediaFileEntity>>, PathFilter by fileFilter {
    /**全局的上下文*/
    protected val context: Context by lazy {
        // Read from FileConstants.globalContext on first access only, so later changes to that
        // value are not seen.
        FileConstants.globalContext
    }

    @ExperimentalCoroutinesApi
    @Suppress("SameParameterValue")
    abstract fun produceEntities(
            channel: SendChannel<MediaFileEntity>,
            scope: CoroutineScope
    )

    @ExperimentalCoroutinesApi
    override suspend fun produce(scope: CoroutineScope): ReceiveChannel<MediaFileEntity> {
        // Children launched in this scope keep the channel open until they finish, after which
        // produce closes it.
        return scope.produce(capacity = CAPACITY) {
            Logger.info(TAG, "produce start")
            val startTime = SystemClock.elapsedRealtime()
            // Runs on normal close, failure or cancellation, so the elapsed time is logged in
            // every case.
            invokeOnClose {
                TimeCostLogger.logInfoTimeCost(
                    TAG, "produce end",
                    SystemClock.elapsedRealtime() - startTime
                )
            }
            produceEntities(channel = this, scope = this)
        }
    }

    companion object {
        private const val TAG = "AbstractFileProducer"

        /**
         * Sends suspend once 10000 entities are waiting unread.
         */
        private const val CAPACITY = 10000
    }
}
