/*
 * Collects the results of a media scan and answers size, count and cache queries over them.
 * Per-user data lives in two MediaFileRecord instances: user id 999 selects the clone-app record
 * and any other id selects the main record. Queries that take no user id add the two records
 * together. Per-type totals sit apart in a map keyed by the type codes 32, 64, 96 and 128 and are
 * fed through recordMediaFileCount. Records waiting to be packed go into a concurrent deque,
 * scanned paths go to a lazily created temp-path writer, and reset empties all of this for the
 * next scan.
 */
package com.oplus.melsaren.file.scan.fileloader

import com.oplus.melsaren.file.scan.entity.MediaCacheRecord
import com.oplus.melsaren.file.scan.entity.MediaFileEntity
import com.oplus.melsaren.file.scan.entity.MediaFileRecord
import app.media.MediaTypeCounter
import app.log.Logger
import java.util.concurrent.ConcurrentLinkedDeque

class MediaFileScanResult {

    /**
     * Holds the results for every user id other than the clone-app one; getRecordByUser makes the
     * choice.
     */
    private val mainUserRecord: MediaFileRecord = MediaFileRecord()
    private val cloneAppUserRecord: MediaFileRecord = MediaFileRecord()

    private val pathWriter: StorageFileTmpPathWriter by lazy {
        StorageFileTmpPathWriter()
    }
    private val prepareTarQueue: ConcurrentLinkedDeque<MediaCacheRecord> by lazy {
        ConcurrentLinkedDeque<MediaCacheRecord>()
    }
    /**
     * Only the four type codes get a counter, so a lookup with any other type yields null and
     * recordMediaFileCount skips that entity without logging. Synchronized lazy init means
     * concurrent first calls all see one map.
     */
    private val mediaFileTotalRecordMap: HashMap<Int, MediaTypeCounter> by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED
    ) {
        hashMapOf(
            TYPE_PICTURE to MediaTypeCounter(),
            TYPE_AUDIO to MediaTypeCounter(),
            TYPE_VIDEO to MediaTypeCounter(),
            TYPE_FILE to MediaTypeCounter()
        )
    }
    /**
     * The setter is private and this class only clears the map; getPluginSize falls back to 0 for
     * an unknown id.
     */
    var pluginSizes: MutableMap<String, Long> = mutableMapOf()
        private set
    var scanTimestamp: Long = 0

    /**
     * The two halves can update counters of different types: the root-dir and hidden counters are
     * picked by realMediaType, and the destination counters by mediaType. Example: dest 1 with a
     * media-source entity whose mediaType is 64 adds incrementValue to both the media-source
     * counter and the selected counter of the audio entry.
     */
    fun recordMediaFileCount(
        entity: MediaFileEntity,
        dest: Int,
        incrementValue: Int = 1
    ) {
        mediaFileTotalRecordMap[entity.realMediaType]?.also { totalRecord ->
            totalRecord.rootDirCounter(entity.rootDir, entity.isHideFile).addAndGet(incrementValue)
            // A hidden file is counted twice, once in the root-dir counter chosen with the hidden
            // flag and once here.
            if (entity.isHideFile) {
                totalRecord.hideCounter().addAndGet(incrementValue)
            }
        }
        // The media-source counter grows for each of the three known destinations, so it holds the
        // sum over main, selected and clone.
        mediaFileTotalRecordMap[entity.mediaType]?.also { totalRecord ->
            when (dest) {
                DEST_MAIN -> {
                    if (entity.isMediaSrc()) {
                        totalRecord.mediaSrcCounter().addAndGet(incrementValue)
                    }
                    totalRecord.mainCounter().addAndGet(incrementValue)
                }
                DEST_SEL -> {
                    if (entity.isMediaSrc()) {
                        totalRecord.mediaSrcCounter().addAndGet(incrementValue)
                    }
                    totalRecord.selectedCounter().addAndGet(incrementValue)
                }
                DEST_DOUBLE -> {
                    if (entity.isMediaSrc()) {
                        totalRecord.mediaSrcCounter().addAndGet(incrementValue)
                    }
                    totalRecord.cloneCounter().addAndGet(incrementValue)
                }
                else -> Logger.w(TAG, "recordMediaFileCount skip MediaFileEntity: $entity , dest:$dest")
            }
        }
    }

    /**
     * Returns null when type is not a number, with the parse error logged, or when it is a number
     * other than the four codes. For example, "96" returns the video cache of the record that
     * getRecordByUser picks.
     */
    fun getMediaCacheByType(
        type: String,
        userID: Int
    ): Map<String, MediaCacheRecord>? {
        var mediaCache: Map<String, MediaCacheRecord>? = null
        try {
            val mediaType = type.toInt()
            if (mediaType == TYPE_PICTURE || mediaType == TYPE_AUDIO || mediaType == TYPE_VIDEO || mediaType == TYPE_FILE) {
                mediaCache = getRecordByUser(userID).getMediaCache(mediaType)
            }
        } catch (e: NumberFormatException) {
            Logger.w(TAG, "getSendFileCacheByType NumberFormatException :${e.message}")
        }
        return mediaCache
    }

    /**
     * Has the same parsing and null cases as getMediaCacheByType, but reads the selected cache.
     */
    fun getSelectedMediaCacheByType(
        type: String,
        userID: Int
    ): Map<String, MediaCacheRecord>? {
        var mediaCache: Map<String, MediaCacheRecord>? = null
        try {
            val mediaType = type.toInt()
            if (mediaType == TYPE_PICTURE || mediaType == TYPE_AUDIO || mediaType == TYPE_VIDEO || mediaType == TYPE_FILE) {
                mediaCache = getRecordByUser(userID).getSelectedMediaCache(mediaType)
            }
        } catch (e: NumberFormatException) {
            Logger.w(TAG, "getSendFileCacheByType NumberFormatException :${e.message}")
        }
        return mediaCache
    }

    /** The records waiting to be packed, as the tar task reads them. */
    val cacheRecords: ConcurrentLinkedDeque<MediaCacheRecord>
        get() = prepareTarQueue

    /**
     * Returns the same deque object that cacheRecords exposes, so both readers see the same live
     * queue.
     */
    fun getPrepareTarRecords(): ConcurrentLinkedDeque<MediaCacheRecord> {
        return prepareTarQueue
    }

    /**
     * Static lookup, so it does not create the writer instance; a null fileType is passed on as
     * null.
     */
    fun getTmpPath(fileType: String?, userId: Int): String? {
        return StorageFileTmpPathWriter.getTmpFilePath(fileType?.toInt(), userId)
    }

    /**
     * This method, finishPathWriter and writePathEntity all forward to the lazy writer, so the
     * first of them to run creates it.
     */
    fun flushPathWriter() {
        pathWriter.onScanFileEnd()
    }

    fun finishPathWriter() {
        pathWriter.closeAllFileStreams()
    }

    fun writePathEntity(entity: MediaFileEntity) {
        pathWriter.addFileEntity(entity)
    }

    /**
     * Offering to an unbounded ConcurrentLinkedDeque always returns true.
     */
    fun addPrepareTarRecord(mediaRecord: MediaCacheRecord): Boolean {
        return prepareTarQueue.offer(mediaRecord)
    }

    /**
     * Returns 0 when either argument is null; otherwise it adds the main and clone records for
     * that package and type.
     */
    fun getMediaSizeInAppFolder(fileType: String?, packageName: String?): Long {
        return packageName?.let { pkgName ->
            if (fileType == null) {
                0
            } else {
                mainUserRecord.getMediaSizeInAppFolder(
                    pkgName,
                    fileType
                ) + cloneAppUserRecord.getMediaSizeInAppFolder(pkgName, fileType)
            }
        } ?: 0
    }

    /**
     * Unlike getAppFolderTotalSize, this reads only the record of the given user.
     */
    fun getAppFolderMediaSize(packageName: String?, userId: Int): Long {
        packageName ?: return 0
        return getRecordByUser(userId).getAllMediaSizeInAppFolder(packageName)
    }

    fun getAppFolderTotalSize(packageName: String?): Long {
        packageName ?: return 0
        return mainUserRecord.getAllMediaSizeInAppFolder(packageName) + cloneAppUserRecord.getAllMediaSizeInAppFolder(
            packageName
        )
    }

    fun getPluginSize(pluginId: String): Long {
        return pluginSizes[pluginId] ?: 0
    }

    /**
     * Returns 0 for a null type; otherwise it adds the counts of both users.
     */
    fun getMediaCountByType(mediaType: String?): Int {
        return mediaType?.let {
            mainUserRecord.getMediaCount(it) + cloneAppUserRecord.getMediaCount(it)
        } ?: 0
    }

    fun getMediaSizeByType(mediaType: String?): Long {
        return mediaType?.let {
            mainUserRecord.getMediaSize(it) + cloneAppUserRecord.getMediaSize(it)
        } ?: 0
    }

    /**
     * For example, 999 returns the clone record, while 0 or 10 return the main one.
     */
    fun getRecordByUser(userID: Int): MediaFileRecord {
        return if (userID == USER_CLONE_APP) {
            cloneAppUserRecord
        } else {
            mainUserRecord
        }
    }

    fun getSelectedMediaCount(mediaType: String?): Int {
        return mediaType?.let {
            mainUserRecord.getSelectedMediaCount(it) + cloneAppUserRecord.getSelectedMediaCount(it)
        } ?: 0
    }

    /**
     * Each queued record is cleared itself before the deque is emptied. Calling reset also forces
     * creation of the lazy writer, queue and counter map if they are not yet built.
     */
    fun reset() {
        Logger.w(TAG, "reset")
        mainUserRecord.clear()
        cloneAppUserRecord.clear()
        prepareTarQueue.forEach {
            it.clear()
        }
        prepareTarQueue.clear()
        mediaFileTotalRecordMap.values.forEach {
            it.reset()
        }
        pathWriter.reset(true)
        pluginSizes.clear()
    }

    /**
     * Walks the whole tar queue, so the string grows with the number of queued records.
     */
    override fun toString(): String {
        return """MediaFileScanResult(
        |MediaFileTotalCount  Distribution ----------------------: 
        |PicFileTotalRecord :${mediaFileTotalRecordMap[TYPE_PICTURE]}
        |AudioFileTotalRecord :${mediaFileTotalRecordMap[TYPE_AUDIO]}
        |VideoFileTotalRecord :${mediaFileTotalRecordMap[TYPE_VIDEO]}
        |DocFileTotalRecord :${mediaFileTotalRecordMap[TYPE_FILE]}
        |MediaFileRecordInMainUser ----------------------:
        |$mainUserRecord, 
        |MediaFileRecordInCloneAppUser ------------------:
        |$cloneAppUserRecord,
        |PrepareTarQueue           ----------------------: 
        |${buildString { prepareTarQueue.forEach { appendLine(it.toString()) } }})""".trimMargin()
    }

    companion object {
        private const val TAG = "MediaFileScanResult"
        private const val TYPE_PICTURE = 32
        private const val TYPE_AUDIO = 64
        private const val TYPE_VIDEO = 96
        private const val TYPE_FILE = 128
        private const val DEST_MAIN = 0
        private const val DEST_SEL = 1
        private const val DEST_DOUBLE = 2

        // 分身应用所在的用户 id
        private const val USER_CLONE_APP = 999
    }
}
