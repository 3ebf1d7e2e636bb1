/*
 * Counts files and adds up byte sizes by media-type code, in five buckets: codes 32, 64, 96 and
 * 128, plus a catch-all for every other code. It keeps these both as overall totals and per
 * package name, and it also holds two caches of MediaCacheRecord keyed by media type and then by a
 * directory or path string. addMediaEntity feeds only the overall totals and addAppRecord feeds
 * only the per-package maps, so a caller that wants both must call both for each entity. The query
 * methods take the type as a decimal string, while the cache methods take it as an Int. clear
 * resets everything, and clearSelectedMediaRecords empties only the selected cache.
 */
package com.oplus.melsaren.file.scan.entity

import android.util.SparseArray
import app.log.Logger
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class MediaFileRecord {

    companion object {
        private const val TAG = "MediaFileRecord"
    }

    /**
     * Overall totals, written only by addMediaEntity; the "other" fields receive every mediaType
     * outside 32, 64, 96 and 128.
     */
    private val mPictureSize = AtomicLong()
    private val mAudioSize = AtomicLong()
    private val mVideoSize = AtomicLong()
    private val mDocumentSize = AtomicLong()
    private val mOtherSize = AtomicLong()
    private val mPictureCount = AtomicInteger()
    private val mAudioCount = AtomicInteger()
    private val mVideoCount = AtomicInteger()
    private val mDocumentCount = AtomicInteger()
    private val mOtherCount = AtomicInteger()
    /**
     * clear() is the only method here that changes it; other code gets the live instance through
     * getMAllCacheTotalCount and updates it directly.
     */
    private val mAllCacheTotalCount = AtomicInteger(0)

    /**
     * Per-package maps keyed by packageName, written only by addAppRecord; their entries are
     * created on first use by getAtomicLong and getAtomicInteger.
     */
    private val mAppPictureSize: HashMap<String, AtomicLong> = HashMap()
    private val mAppAudioSize: HashMap<String, AtomicLong> = HashMap()
    private val mAppVideoSize: HashMap<String, AtomicLong> = HashMap()
    private val mAppDocumentSize: HashMap<String, AtomicLong> = HashMap()
    private val mAppOtherSize: HashMap<String, AtomicLong> = HashMap()
    private val mAppPictureCount: HashMap<String, AtomicInteger> = HashMap()
    private val mAppAudioCount: HashMap<String, AtomicInteger> = HashMap()
    private val mAppVideoCount: HashMap<String, AtomicInteger> = HashMap()
    private val mAppDocumentCount: HashMap<String, AtomicInteger> = HashMap()
    private val mAppOtherCount: HashMap<String, AtomicInteger> = HashMap()

    /**
     * Outer key is the Int mediaType and inner key is targetDir; every access to the SparseArray
     * itself happens inside synchronized(mMediaCache).
     */
    private val mMediaCache: SparseArray<ConcurrentHashMap<String, MediaCacheRecord>> = SparseArray()
    /**
     * Same shape as mMediaCache but keyed by the path given to updateSelectedMediaCache, and
     * filled independently of it.
     */
    private val mSelectedMediaCache: SparseArray<ConcurrentHashMap<String, MediaCacheRecord>> = SparseArray()

    /**
     * Per-package entries are removed rather than zeroed, so query methods report 0 for a package
     * until addAppRecord recreates its entry.
     */
    private fun clearCount() {
        mPictureCount.set(0)
        mAudioCount.set(0)
        mVideoCount.set(0)
        mDocumentCount.set(0)
        mOtherCount.set(0)
        mAppPictureCount.clear()
        mAppAudioCount.clear()
        mAppVideoCount.clear()
        mAppDocumentCount.clear()
        mAppOtherCount.clear()
    }

    private fun clearSize() {
        mPictureSize.set(0)
        mAudioSize.set(0)
        mVideoSize.set(0)
        mDocumentSize.set(0)
        mOtherSize.set(0)
        mAppPictureSize.clear()
        mAppAudioSize.clear()
        mAppVideoSize.clear()
        mAppDocumentSize.clear()
        mAppOtherSize.clear()
    }

    /**
     * Each cache is cleared under its own lock, the same lock its readers and writers take.
     */
    fun clear() {
        mAllCacheTotalCount.set(0)
        clearSize()
        clearCount()
        synchronized(mMediaCache) { mMediaCache.clear() }
        synchronized(mSelectedMediaCache) { mSelectedMediaCache.clear() }
    }

    /**
     * Get-or-create: an unlocked read first, then on a miss it locks the map, reads again and
     * inserts a zero counter only if the key is still absent, so two threads racing on one key end
     * up sharing one counter. For example, the first addAppRecord for package "p" creates a
     * counter at 0 that incrementAndGet then raises to 1.
     */
    private fun getAtomicInteger(
        key: String,
        count: HashMap<String, AtomicInteger>
    ): AtomicInteger {
        var atomicInteger = count[key]
        if (atomicInteger == null) {
            synchronized(count) {
                atomicInteger = count[key]
                if (atomicInteger == null) {
                    atomicInteger = AtomicInteger(0)
                    count[key] = atomicInteger!!
                }
            }
        }
        return atomicInteger!!
    }

    /**
     * Same get-or-create pattern as getAtomicInteger, with a Long counter starting at 0L.
     */
    private fun getAtomicLong(key: String, count: HashMap<String, AtomicLong>): AtomicLong {
        var atomicInteger = count[key]
        if (atomicInteger == null) {
            synchronized(count) {
                atomicInteger = count[key]
                if (atomicInteger == null) {
                    atomicInteger = AtomicLong(0L)
                    count[key] = atomicInteger!!
                }
            }
        }
        return atomicInteger!!
    }

    /**
     * An entity with a null packageName is skipped entirely. For example, an entity with mediaType
     * 96 and size 2048 for package "p" adds 1 to p's video count and 2048 to p's video size.
     */
    fun addAppRecord(entity: MediaFileEntity) {
        val bundleName = entity.packageName ?: return
        // The code-to-bucket mapping here must match the one in addMediaEntity and in the getters,
        // otherwise per-package and overall figures diverge.
        when (entity.mediaType) {
            32 -> {
                getAtomicInteger(bundleName, mAppPictureCount).incrementAndGet()
                getAtomicLong(bundleName, mAppPictureSize).addAndGet(entity.size)
            }
            96 -> {
                getAtomicInteger(bundleName, mAppVideoCount).incrementAndGet()
                getAtomicLong(bundleName, mAppVideoSize).addAndGet(entity.size)
            }
            64 -> {
                getAtomicInteger(bundleName, mAppAudioCount).incrementAndGet()
                getAtomicLong(bundleName, mAppAudioSize).addAndGet(entity.size)
            }
            128 -> {
                getAtomicInteger(bundleName, mAppDocumentCount).incrementAndGet()
                getAtomicLong(bundleName, mAppDocumentSize).addAndGet(entity.size)
            }
            else -> {
                getAtomicInteger(bundleName, mAppOtherCount).incrementAndGet()
                getAtomicLong(bundleName, mAppOtherSize).addAndGet(entity.size)
            }
        }
    }

    /**
     * Needs no packageName and leaves the per-package maps alone; counts go through
     * getAndIncrement, and its return value is unused.
     */
    fun addMediaEntity(entity: MediaFileEntity) {
        when (entity.mediaType) {
            32 -> {
                mPictureCount.getAndIncrement()
                mPictureSize.addAndGet(entity.size)
            }
            96 -> {
                mVideoCount.getAndIncrement()
                mVideoSize.addAndGet(entity.size)
            }
            64 -> {
                mAudioCount.getAndIncrement()
                mAudioSize.addAndGet(entity.size)
            }
            128 -> {
                mDocumentCount.getAndIncrement()
                mDocumentSize.addAndGet(entity.size)
            }
            else -> {
                mOtherCount.getAndIncrement()
                mOtherSize.addAndGet(entity.size)
            }
        }
    }

    /**
     * Returns the one record for the pair (mediaType, targetDir), creating it on first request, so
     * repeated calls for the same pair share one record.
     */
    internal fun getMediaCache(
        entity: MediaFileEntity,
        targetDir: String,
    ): MediaCacheRecord {
        val filePath = entity.path
        val mediaType = entity.mediaType
        // The per-type map may already exist, so the lookup first reads it under a brief lock
        // and only locks mMediaCache again when the target directory has no record yet.
        val records: ConcurrentHashMap<String, MediaCacheRecord>? =
            synchronized(mMediaCache) { mMediaCache[mediaType] }
        var mediaCacheRecord: MediaCacheRecord? = null
        // Fast path for when the type map already exists; after this block mediaCacheRecord is
        // non-null, so the slow path below runs only when no map exists yet for mediaType.
        if (records != null) {
            mediaCacheRecord = records[targetDir]
            if (mediaCacheRecord == null) {
                synchronized(mMediaCache) {
                    mediaCacheRecord = records[targetDir]
                    if (mediaCacheRecord == null) {
                        mediaCacheRecord =
                            MediaCacheRecord(mediaType, targetDir)
                        Logger.d(
                            TAG,
                            "records is null, type:$mediaType, path:$filePath"
                        )
                        records[targetDir] = mediaCacheRecord!!
                    }
                }
            }
        }
        // The check is repeated under the lock because another thread may have created the type
        // map, or the record, between the first read and this point.
        if (mediaCacheRecord == null) {
            synchronized(mMediaCache) {
                var newRecords = mMediaCache[mediaType]
                if (newRecords == null) {
                    newRecords = ConcurrentHashMap<String, MediaCacheRecord>()
                    Logger.d(
                        TAG,
                        "concurrentHashMap is null, type:$mediaType, path:$filePath"
                    )
                    mMediaCache.put(mediaType, newRecords)
                }
                mediaCacheRecord = newRecords[targetDir]
                if (mediaCacheRecord == null) {
                    mediaCacheRecord =
                        MediaCacheRecord(mediaType, targetDir)
                    Logger.d(
                        TAG,
                        "records is null, type:$mediaType, path:$filePath"
                    )
                    newRecords[targetDir] = mediaCacheRecord!!
                }
            }
        }
        return mediaCacheRecord!!
    }

    /**
     * Only the four fixed codes are answered; the catch-all bucket has no code here, so any other
     * string, such as "16" or "abc", returns 0. For example, getMediaCount("96") returns the video
     * count.
     */
    fun getMediaCount(type: String): Int {
        return when (type) {
            "32" -> mPictureCount.get()
            "64" -> mAudioCount.get()
            "96" -> mVideoCount.get()
            "128" -> mDocumentCount.get()
            else -> 0
        }
    }

    fun getMediaSize(type: String): Long {
        return when (type) {
            "32" -> mPictureSize.get()
            "64" -> mAudioSize.get()
            "96" -> mVideoSize.get()
            "128" -> mDocumentSize.get()
            else -> 0
        }
    }

    /**
     * Adds all five per-package sizes, "other" included, and a missing entry counts as 0. For
     * example, picture 100 plus other 50 gives 150.
     */
    fun getAllMediaSizeInAppFolder(packageName: String): Long {
        var result = 0L
        val temp1 = mAppPictureSize[packageName]
        result += temp1?.get() ?: 0L
        val temp2 = mAppVideoSize[packageName]
        result += temp2?.get() ?: 0L
        val temp3 = mAppAudioSize[packageName]
        result += temp3?.get() ?: 0L
        val temp4 = mAppDocumentSize[packageName]
        result += temp4?.get() ?: 0L
        val temp5 = mAppOtherSize[packageName]
        result += temp5?.get() ?: 0L
        Logger.a(TAG, "getAllMediaSizeInAppFolder, packageName:$packageName size:$result")
        return result
    }

    /**
     * Unlike getAllMediaSizeInAppFolder, there is no "other" bucket: an unknown type, or a package
     * with no entry, yields null and then 0.
     */
    fun getMediaSizeInAppFolder(packageName: String, type: String): Long {
        return when (type) {
            "32" -> mAppPictureSize[packageName]
            "96" -> mAppVideoSize[packageName]
            "64" -> mAppAudioSize[packageName]
            "128" -> mAppDocumentSize[packageName]
            else -> null
        }?.get() ?: 0
    }

    /**
     * AtomicLong and AtomicInteger print their current values, and the HashMaps print their
     * entries.
     */
    override fun toString(): String {
        return "MediaFileRecord{" +
                "mPictureSize=" + mPictureSize +
                ", mAudioSize=" + mAudioSize +
                ", mVideoSize=" + mVideoSize +
                ", mDocumentSize=" + mDocumentSize +
                ", mOtherSize=" + mOtherSize +
                ", mPictureCount=" + mPictureCount +
                ", mAudioCount=" + mAudioCount +
                ", mVideoCount=" + mVideoCount +
                ", mDocumentCount=" + mDocumentCount +
                ", mOtherCount=" + mOtherCount +
                ", mAppPictureSize=" + mAppPictureSize +
                ", mAppAudioSize=" + mAppAudioSize +
                ", mAppVideoSize=" + mAppVideoSize +
                ", mAppDocumentSize=" + mAppDocumentSize +
                ", mAppOtherSize=" + mAppOtherSize +
                ", mAppPictureCount=" + mAppPictureCount +
                ", mAppAudioCount=" + mAppAudioCount +
                ", mAppVideoCount=" + mAppVideoCount +
                ", mAppDocumentCount=" + mAppDocumentCount +
                ", mAppOtherCount=" + mAppOtherCount +
                ", mMediaCache=" + mMediaCache +
                ", mSelectedMediaCache=" + mSelectedMediaCache +
                '}'
    }

    /**
     * A null record is ignored. Otherwise the record is stored under mediaType and path, replacing
     * any earlier record for that path, and the inner map is created on first use.
     */
    internal fun updateSelectedMediaCache(
        mediaType: Int,
        path: String,
        mediaCacheRecord: MediaCacheRecord?
    ) {
        if (mediaCacheRecord == null) {
            return
        }
        synchronized(mSelectedMediaCache) {
            var concurrentHashMap = mSelectedMediaCache[mediaType]
            if (concurrentHashMap == null) {
                concurrentHashMap =
                    ConcurrentHashMap()
                mSelectedMediaCache.put(mediaType, concurrentHashMap)
            }
            concurrentHashMap[path] = mediaCacheRecord
        }
    }

    /**
     * The type string is parsed to Int; a non-numeric string is logged and yields 0, and so does a
     * type with no map. The result is the sum of count over that type's records, read while the
     * lock is held.
     */
    fun getSelectedMediaCount(type: String): Int {
        synchronized(mSelectedMediaCache) {
            var result = 0
            try {
                val records = mSelectedMediaCache[type.toInt()]
                records?.let {
                    for (record: MediaCacheRecord in it.values) {
                        result += record.count
                    }
                }
            } catch (e: NumberFormatException) {
                Logger.w(TAG, "getSelectedMediaCount NumberFormatException :${e.message}")
            }
            return result
        }
    }

    /**
     * Leaves mMediaCache and all counters and sizes as they are.
     */
    fun clearSelectedMediaRecords() {
        synchronized(mSelectedMediaCache) { mSelectedMediaCache.clear() }
    }

    /**
     * Returns the live counter, not a snapshot, so increments by the caller change this record's
     * state.
     */
    internal fun getMAllCacheTotalCount(): AtomicInteger {
        return mAllCacheTotalCount
    }

    /**
     * Returns the live inner map, not a copy; the lock covers only the lookup, so later reads of
     * the returned map depend on ConcurrentHashMap alone.
     */
    fun getMediaCache(mediaType: Int): ConcurrentHashMap<String, MediaCacheRecord>? {
        synchronized(mMediaCache) { return mMediaCache[mediaType] }
    }

    /**
     * Like getMediaCache(Int): the live selected map for the type, or null if
     * updateSelectedMediaCache never stored one or the cache was cleared.
     */
    fun getSelectedMediaCache(mediaType: Int): ConcurrentHashMap<String, MediaCacheRecord>? {
        synchronized(mSelectedMediaCache) { return mSelectedMediaCache[mediaType] }
    }
}
