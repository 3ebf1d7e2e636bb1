/*
 * Collects media file entries of one record type into a concurrent queue. It keeps a running byte
 * total and entry count beside the queue. isReady reports when the batch reaches a count or byte
 * threshold. getPathList exposes the queued paths, and clear resets the queue, totals and child
 * directory so the record can be reused.
 */
package com.oplus.melsaren.file.scan.entity

import untar.TarFileTaskManager
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class MediaCacheRecord(
    /**
     * 媒体类型
     */
    private var recordType: Int,  //媒体类型，参考TaskDataType
    /**
     * 子类型
     */
    private var mRootChildDir: String? = null
) {

    /**
     * 记录大小
     */
    private val recordSize = AtomicLong(0L)

    /**
     * 记录数量
     */
    private val recordCount = AtomicInteger(0)

    /**
     * 记录数量
     */
    val count: Int
        get() = recordCount.get()

    internal val mRecords = ConcurrentLinkedDeque<MediaFileEntity>()


    /**
     * Adds the entity's size and one to the count, then queues it. offer on an unbounded
     * ConcurrentLinkedDeque returns true.
     */
    fun appendEntity(entity: MediaFileEntity, isCacheTar: Boolean = false): Boolean {
        recordSize.addAndGet(entity.size)
        recordCount.incrementAndGet()
        return mRecords.offer(entity)
    }

    fun clear() {
        mRecords.clear()
        recordSize.set(0L)
        recordCount.set(0)
        mRootChildDir = null
    }

    fun getPathList(): List<String> {
        return mRecords.map { it.path }
    }

    /**
     * Ready once 2000 entries are held or the summed bytes reach the tar manager's
     * smallFileLength, whichever comes first. For example, 10 files that together reach that
     * length already qualify.
     */
    val isReady: Boolean
        get() = (recordCount.get() >= 2000) || (recordSize.get() >= TarFileTaskManager.getInstance().smallFileLength)

    val type: Int
        get() = recordType


    val size: Long
        get() = recordSize.get()

    override fun toString(): String {
        return "MediaCacheRecord(recordType : $recordType, mRootChildDir : $mRootChildDir, recordSize : $recordSize, recordCount : $recordCount mRecords : ${mRecords.size})"
    }
    companion object{
        private const val TAG = "MediaCacheRecord"
    }
}
