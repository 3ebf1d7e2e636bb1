/*
 * Consumes scanned media entities from a channel and classifies each one. It then routes the
 * entity into a per-type batch that the scan result takes as a tar candidate, or into a
 * per-directory media cache, or, once a user's cache count reaches threshold, into path records
 * written on one writer thread. consume drives the flow: prepare resets tar state, eight
 * coroutines drain the channel through processEntity, and flushLeftEntities reroutes whatever is
 * still batched. The batch fields, useCache and the tar counters are shared by all workers.
 */
package com.oplus.melsaren.file.scan.fileloader

import android.content.Context
import android.os.SystemClock
import app.clone.filter.DebugConfig
import app.clone.filter.DebugFlags
import app.log.Logger
import app.scan.FileConsumer
import app.scan.TimeCostLogger
import app.util.CloneCacheUtils
import com.oplus.melsaren.file.FileConstants
import com.oplus.melsaren.file.scan.entity.MediaCacheRecord
import com.oplus.melsaren.file.scan.entity.MediaFileEntity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.supervisorScope
import storage.StorageSizeReader
import untar.TarFileTaskManager
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class FileConsumerImpl(private val mContext: Context = FileConstants.globalContext, private val mScanResult: MediaFileScanResult = MediaFileScanResult()) : FileConsumer<ReceiveChannel<MediaFileEntity>, MediaFileScanResult> {
    /**
     * Read without locking on the fast path in cacheEntity and only turned on under cacheLock;
     * prepare turns it off again. Once true it applies to every user, although the threshold is
     * checked against one user's count.
     */
    @Volatile
    private var useCache = false

    /**
     * Set in prepare from TarFileTaskManager; tryCacheEntity stops batching once prepareTarSize
     * exceeds it.
     */
    private var prepareMaxSize: Long = 0

    /**
     * Each lock guards one batch field, whose reference is replaced after a hand-off, so appending
     * and swapping happen together per type.
     */
    private val pictureLock = Any()
    private val audioLock = Any()
    private val videoLock = Any()
    private val docLock = Any()

    /**
     * Serializes the threshold decision so useCache switches, and is logged, once.
     */
    private val cacheLock = Any()

    /**
     * The constructor argument matches the type number prepareEntity assigns and tryCacheEntity
     * switches on.
     */
    private var pictureCache = MediaCacheRecord(32)
    private var audioCache = MediaCacheRecord(64)
    private var videoCache = MediaCacheRecord(96)
    private var docCache = MediaCacheRecord(128)

    /**
     * 准备打tar的记录数量
     */
    private val prepareTarCount = AtomicInteger(0)

    /**
     * 准备打tar的大小
     */
    private val prepareTarSize = AtomicLong(0)

    /**
     * 使用缓存的cache数量，超过这个阈值，就全部使用缓存
     */
    var threshold = 10000

    /**
     * prepare also empties TarFileTaskManager's queues and the batches, so pending tar candidates
     * are dropped before the result is reset.
     */
    override fun close() {
        prepare()
        mScanResult.reset()
    }

    /**
     * 处理结果
     */
    private fun handleEntity(
        mediaRecord: MediaFileEntity,
        parentScope: CoroutineScope,
        dispatcher: CoroutineDispatcher,
    ) {
        // recordEntity has already run for this entity by the time it is rejected here.
        if (!mediaRecord.isValidMediaRecord()) {
            return
        }
        // An entity accepted into a batch is counted with 1; otherwise cacheEntity counts it with
        // 0 or 2.
        if (tryCacheEntity(mediaRecord)) {
            mScanResult.recordMediaFileCount(mediaRecord, 1)
        } else {
            cacheEntity(mediaRecord, parentScope, dispatcher)
        }
    }

    private fun cacheEntity(mediaRecord: MediaFileEntity, writerScope: CoroutineScope, writerDispatcher: CoroutineDispatcher) {
        // Local copy so one decision holds for this entity even if another worker flips useCache
        // meanwhile.
        var localUseCache = useCache
        val (path, _, mediaType, userId) = mediaRecord
        val record = mScanResult.getRecordByUser(userId)
        if (!localUseCache) {
            val total = record.getMAllCacheTotalCount().get()
            // The total is read before the lock. Example: with threshold 10000, a user total of
            // 9999 keeps the per-directory cache, while 10000 switches this and all later entities
            // to path writing.
            synchronized(cacheLock) {
                localUseCache = total >= threshold
                if (localUseCache && !useCache) {
                    useCache = true
                    Logger.d(TAG, "addFilePath use cache to file, now size is : $total")
                }
            }
        }

        if (localUseCache) {
            mScanResult.recordMediaFileCount(mediaRecord, 2)
            // Launched as a child of the caller's scope, so that scope waits for the write, and
            // the single-thread dispatcher runs writes one at a time.
            writerScope.launch(writerDispatcher) {
                mScanResult.writePathEntity(mediaRecord)
            }
        } else if (mediaRecord.isValidMediaRecord()) {
            mScanResult.recordMediaFileCount(mediaRecord, 0)
            // The record keeps a media cache chosen from the entity and this top-level directory
            // of its path.
            val targetDir = CloneCacheUtils.getTopLevelDir(mContext, File(path), userId)
            val fileCache = record.getMediaCache(mediaRecord, targetDir)
            fileCache.appendEntity(mediaRecord)
            // Only this branch raises the per-user total that the threshold check reads.
            record.getMAllCacheTotalCount().incrementAndGet()
        } else {
            Logger.d(TAG, "type:$mediaType, path:$path  is not the target")
        }
    }

    /**
     * 写入到待tar列表中
     */
    private fun tryAddToTarList(cacheRecord: MediaCacheRecord, media: MediaFileEntity): Boolean {
        // The entity is appended before readiness is checked, so it stays in this batch even when
        // the batch is not handed off.
        cacheRecord.appendEntity(media, true)

        // Once 25 batches have been handed off, a ready batch keeps growing and its entities wait
        // for flushLeftEntities.
        val prepared = cacheRecord.isReady && prepareTarCount.get() < 25
        if (prepared) {
            mScanResult.addPrepareTarRecord(cacheRecord)
            prepareTarCount.incrementAndGet()
            // The summed size is what tryCacheEntity compares with prepareMaxSize.
            prepareTarSize.addAndGet(cacheRecord.size)
            if (DebugConfig.isDebug) {
                Logger.d(TAG, "addToTarList: $cacheRecord , mIndexPrepareTar = \$ mIndexPrepareTar")
            }
        }
        return prepared
    }

    /**
     * 更新结果
     */
    private fun recordEntity(mediaRecord: MediaFileEntity) {
        val record = mScanResult.getRecordByUser(mediaRecord.owner)
        if (mediaRecord.isValidMediaRecord()) {
            record.addMediaEntity(mediaRecord)
        }
        // Independent of the check above, so one entity can be recorded both ways.
        if (mediaRecord.isAppPath()) {
            record.addAppRecord(mediaRecord)
        }
    }

    /**
     * 准备MediaFileEntity数据后，记录并处理该数据
     */
    fun processEntity(
        entity: MediaFileEntity,
        parentScope: CoroutineScope,
        writerDispatcher: CoroutineDispatcher,
    ) {
        // Entities rejected by prepareEntity are neither recorded nor cached.
        if (prepareEntity(entity)) {
            recordEntity(entity)
            handleEntity(entity, parentScope, writerDispatcher)
        }
    }

    /**
     * 清理待tar数据队列
     */
    fun clearPrepareQueue() {
        Logger.w(TAG, "clearPrepareTarQueue")
        // Takes no type locks; prepare calls it before any worker starts.
        pictureCache.clear()
        audioCache.clear()
        videoCache.clear()
        docCache.clear()
        prepareTarCount.set(0)
        prepareTarSize.set(0)
    }

    override suspend fun consume(scope: CoroutineScope, producer: ReceiveChannel<MediaFileEntity>): MediaFileScanResult {
        Logger.d(TAG, "File consume start")
        // Sets prepareMaxSize and empties batches before any entity arrives.
        prepare()

        val beginConsume = SystemClock.elapsedRealtime()
        // One thread serializes path writes and the final flush; use closes the dispatcher and its
        // executor when the block exits.
        val service =
            Executors.newFixedThreadPool(1) { Thread(it, "FileConsumerImpl Task") }
        service.asCoroutineDispatcher().use { dispatcher ->
            try {
                mScanResult.reset()
                val filesJob = scope.launch {
                    // A failing worker does not cancel the others, and this returns only after
                    // every worker, their launched writes and the storage-size job finish.
                    supervisorScope {
                        // The workers share the channel, so each entity is taken by one of them;
                        // loops end when the channel is closed and drained.
                        repeat(8) {
                            launch {
                                for (mediaRecord in producer) {
                                    processEntity(
                                        mediaRecord,
                                        this,
                                        dispatcher,
                                    )
                                }
                            }.invokeOnCompletion { exception ->
                                Logger.d(TAG, "${this@supervisorScope} end exception: $exception")
                            }
                        }
                        launch {
                            updateStorageSize()
                        }
                    }
                    // Runs after the channel is drained, so batches no longer change; its launches
                    // are children of filesJob, which join waits for.
                    flushLeftEntities(this, dispatcher)
                }
                filesJob.join()
                val consumeDuration = SystemClock.elapsedRealtime() - beginConsume
                TimeCostLogger.logInfoTimeCost(TAG, "File consume all job end", consumeDuration)
            } finally {
                Logger.d(TAG, "finally close resource")
                // Runs even when consuming fails or is cancelled.
                mScanResult.finishPathWriter()
            }
            return mScanResult
        }
    }
    /**
     * 根据备份数据重设类型
     * @return true 表示可用；false 表示不应缓存数据
     */
    fun prepareEntity(fileEntity: MediaFileEntity): Boolean {
        var mediaType = 0
        var pluginId: String? = null
        if (fileEntity.isMediaSrc()) {
            // Example: a media source with type 2 becomes 64; type 5 becomes -1 and is resolved
            // from the path below.
            mediaType = when (fileEntity.mediaType) {
                1 -> 32
                2 -> 64
                3 -> 96
                else -> -1
            }
            val path = fileEntity.path
            pluginId = SupperAppHelper.findSuperAppPackage(path, fileEntity.owner)
            if (mediaType == -1) {
                // OTHER类型的文件需要再解析一遍文件的类型
                mediaType = DebugFlags.getMediaType(mContext, path)
                val matchBackupType =
                    mediaType == 32 || mediaType == 96 ||
                        mediaType == 64
                // A path resolving to 32, 64 or 96 with no super app package is dropped; with a
                // plugin id it is kept.
                if (pluginId.isNullOrEmpty() && matchBackupType) {
                    return false
                }
            }
        } else if (fileEntity.mediaType == -1) {
            // 应用对应的文件，需要通过文件名区分文件的类型
            mediaType = DebugFlags.getMediaType(mContext, fileEntity.path)
        }
        // A found plugin id replaces the entity's package name.
        fileEntity.update(mediaType, pluginId ?: fileEntity.packageName)
        return true
    }

    fun prepare() {
        val tarFileTaskManager = TarFileTaskManager.getInstance()
        prepareMaxSize = tarFileTaskManager.getSmartTarCacheCapacity()
        Logger.d(
            TAG,
            "prepare  prepareMaxSize : " + tarFileTaskManager.getSmartTarCacheCapacity() +
                ", tarFileThreshold:" + tarFileTaskManager.smallFileLength + " ",
        )
        useCache = false
        // Each pending meta's file lists are emptied before the queue itself is cleared.
        for (meta in tarFileTaskManager.preTarMetaQueue) {
            meta.smallFiles.clear()
            meta.delayFiles.clear()
        }
        tarFileTaskManager.preTarMetaQueue.clear()
        tarFileTaskManager.clearPrepareTarFiles()
        tarFileTaskManager.clearCurrentSize()
        clearPrepareQueue()
    }

    /**
     * 刷新剩余的文件
     */
    fun flushLeftEntities(parentScope: CoroutineScope, writerDispatcher: ExecutorCoroutineDispatcher) {
        // Every batched entity, ready batch or not, is reported to recordMediaFileCount with 1 and
        // -1, then cacheEntity counts it again under 0 or 2.
        for (entity in pictureCache.mRecords + audioCache.mRecords + videoCache.mRecords + docCache.mRecords) {
            mScanResult.recordMediaFileCount(entity, 1, -1)
            cacheEntity(entity, parentScope, writerDispatcher)
        }
        Logger.d(
            TAG,
            "refreshLeftFile: picture = ${pictureCache.count} " +
                "audio = ${audioCache.count} video = ${videoCache.count} doc = ${docCache.count} " +
                "total size = ${mScanResult.getPrepareTarRecords().size}",
        )
        // Cleared after the log so the logged counts show what was flushed.
        pictureCache.clear()
        audioCache.clear()
        videoCache.clear()
        docCache.clear()
        // Queued on the writer thread after the writes launched above.
        parentScope.launch(writerDispatcher) {
            mScanResult.flushPathWriter()
        }
    }

    fun updateStorageSize() {
        val reader = StorageSizeReader()
        val size = reader.getSize("1040", mContext.contentResolver)
        // Stored under the same key it was read with, running alongside the workers.
        mScanResult.pluginSizes["1040"] = size
    }

    /**
     * @return true 为已经缓存到待打tar列表中
     */
    private fun tryCacheEntity(fileEntity: MediaFileEntity): Boolean {
        val needCache = fileEntity.isNoNeedPrepareTar()
        // Such entities fall through to cacheEntity in handleEntity.
        if (needCache || prepareTarSize.get() > prepareMaxSize) {
            return false
        }
        when (fileEntity.mediaType) {
            32 -> synchronized(pictureLock) {
                if (tryAddToTarList(pictureCache, fileEntity)) {
                    // A fresh batch replaces the handed-off one, so the next picture entity starts
                    // a new batch.
                    pictureCache = MediaCacheRecord(32)
                }
            }

            96 -> synchronized(videoLock) {
                if (tryAddToTarList(videoCache, fileEntity)) {
                    videoCache = MediaCacheRecord(96)
                }
            }

            64 -> synchronized(audioLock) {
                if (tryAddToTarList(audioCache, fileEntity)) {
                    audioCache = MediaCacheRecord(64)
                }
            }

            128 ->
                synchronized(docLock) {
                    if (tryAddToTarList(docCache, fileEntity)) {
                        docCache = MediaCacheRecord(128)
                    }
                }

            else -> return false
        }
        // The four handled types return true even when the entity was only appended and no batch
        // was handed off.
        return true
    }

    companion object {
        private const val TAG = "FileConsumerImpl"
    }
}
