/*
 * Runs a media producer and, when custom directories exist, a path producer as well, both sending
 * into the same channel from one launched coroutine, and logs how long the two took together. Both
 * producers receive the scope of coroutineScope, so the time is measured only after every
 * coroutine they start has finished.
 */
package com.oplus.melsaren.file.scan.fileloader

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import com.oplus.melsaren.file.scan.entity.MediaFileEntity
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import app.file.FileSizeUtils
import app.scan.TimeCostLogger
import app.log.Logger

/**
 * 混合文件类型生产者
 */
class MixedFileProducerImpl(
    private val mCustomDir: Array<String> = FileSizeUtils.getCustomDirs(),
    private val mBlackDir: Array<String> = FileSizeUtils.getBlackDirs()
) : AbstractFileProducer() {


    /**
     * Returns right after launching; the scanning goes on inside the given scope.
     */
    @ExperimentalCoroutinesApi
    override fun produceEntities(
        sendChannel: SendChannel<MediaFileEntity>,
        scope: CoroutineScope
    ) {
        Logger.d(TAG, " delegateProducer start, dirs:${mCustomDir.size}")
        scope.launch {

            // With no custom dirs, all() is true for every black dir, so all of them are kept and
            // no path producer runs. Example: black ["/a/b", "/c"] with custom ["/A"] drops
            // "/a/b", since the prefix match ignores case, and yields ["/c", "/A"].
            val filterFlag = mCustomDir.isNotEmpty()

            // 去掉以自定义目录开头的黑名单目录，再追加自定义目录
            val customDirForMedia = mBlackDir.filter { black ->
                mCustomDir.all { custom ->
                    !black.startsWith(custom, ignoreCase = true)

                }
            }.plus(mCustomDir).toTypedArray()

            val startTime = SystemClock.elapsedRealtime()
            // 等待两个生产者启动的协程全部结束
            coroutineScope {
                // The same array serves as both directory arguments, and the flag is true whenever
                // the list is not empty.
                MediaFileProducerImpl(
                    customDirForMedia,
                    customDirForMedia,
                    customDirForMedia.isNotEmpty()
                ).produceEntities(sendChannel, this)
                if (filterFlag) {
                    PathFileProducerImpl(mCustomDir, mCustomDir).produceEntities(
                        sendChannel,
                        this
                    )
                }
            }
            val time = SystemClock.elapsedRealtime() - startTime
            TimeCostLogger.logInfoTimeCost(TAG, "delegateProducer end", time)
        }
    }

    companion object {
        private const val TAG = "MixedFileProducerImpl"
    }
}
