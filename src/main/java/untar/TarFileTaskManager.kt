/*
 * Pre-packs scanned media files into tar cache files and tracks how much cache space they use,
 * through one process-wide manager. startPrepareTarMediaData checks version support and free
 * storage, then starts three PrepareTarRunnable workers on a fixed pool. Each worker drains the
 * scanner's cached media records and, when tarring is allowed, writes each record's files into tar
 * files and records them in the tar entity table. Every record then becomes a TarMetaData offered
 * to preTarMetaQueue. Consumers take that metadata through getPreTarMetaData, which waits on mLock
 * while preparation runs and the queue is empty; the last worker to finish clears preparing and
 * wakes them. currentSize, maxAvailableSize and the small-file limits are shared sizing state
 * derived from free storage, and send, queue and flush calls are forwarded to the TarCallback set
 * by the transfer side.
 */
package untar

import android.util.SparseArray
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.melsaren.db.MelsaRenDatabase
import com.oplus.melsaren.file.scan.FileScannerManager
import com.oplus.melsaren.file.scan.entity.MediaCacheRecord
import com.oplus.melsaren.file.scan.entity.MediaFileEntity
import com.oplus.melsaren.file.transfer.FileInfo
import com.oplus.melsaren.msg.FileMessage
import app.database.SentEntityDao
import app.database.TarEntity
import app.database.TarEntityDao
import filetransfer.DelegatingFileWriter
import app.transfer.protocol.Packet
import app.transfer.protocol.PacketEncoder
import app.backup.util.StorageSizeUtils
import untar.TarFileTask.TarMetaData
import app.log.FileUtils2
import app.log.Logger
import app.backup.util2.VersionUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.JvmStatic

/**
 * Reached through getInstance; the workers and static helpers all call back into that one
 * instance, so the sizing fields are shared by every prepare thread.
 */
class TarFileTaskManager {
    //tar文件总大小
    private var currentSize = 0L

    /**
     * Created lazily by tarCommonFile with index 4, outside the 0..2 keys of tarTasks;
     * clearTarTasks stops and drops it, so the next call builds a new one.
     */
    private var commonTask: TarFileTask? = null

    //用于TAR的线程池
    @Volatile
    private var executor: ExecutorService? = null

    /**
     * When null, the forwarding methods fall back: getQueueSize gives 0, isReadyWriteTar gives
     * true, tarFileMessage and getReceiveTripleQueue give null, and the rest do nothing.
     */
    var callBack: TarCallback? = null

    /**
     * Implemented by the transfer side; the manager only forwards to it and keeps no packet state
     * of its own.
     */
    interface TarCallback {
        fun getQueueSize(): Int
        fun isReadyWriteTar(): Boolean
        fun sendPacket(packet: Packet?, checkCapacity: Boolean, ack: Boolean, isTarackToReceiver: Boolean)
        fun flushTar()
        fun onFileInfoOutTarQueue(info: Packet, isAdd: Boolean)
        fun toFileInfo(info: FileMessage?): FileInfo?
        fun stopTar()
        fun getReceiveTripleQueue(remove: Boolean): Packet?
    }

    /**
     * Set when a prepare round starts and cleared by clearPrepareTarFiles; while it is true, a
     * second start call returns without launching workers.
     */
    @Volatile
    var isReadyTar = false
        private set

    /**
     * True only when both sides support the 512 level but not the 8192 level checked through
     * VersionUtils; cleared again when 8192 is supported.
     */
    @Volatile
    var justSupportAppTarFun = false
        private set

    /**
     * True from the start of a prepare round until the last worker finishes. getPreTarMetaData
     * keeps waiting while it is set, and deletePreTarFiles waits once before deleting.
     */
    @Volatile
    private var preparing = false

    /**
     * Whether the sent table held any rows at round start; workers split already-sent files into a
     * separate tar only when it is true.
     */
    private var hasSent = false

    /**
     * Holds the result of reCalculateMemoryStatus, so true means free space was below the tar
     * minimum. Once it is true, checkMemory stops recomputing until getSmartTarCacheCapacity
     * resets it; meanwhile startTarTasks returns early and workers write no tars.
     */
    @Volatile
    var isReady = false
        private set

    @Volatile
    var delayTar: Boolean = false
        private set

    /**
     * Cache ceiling in bytes, 2147483648 until first recomputed; 0 means no tarring, which
     * isStorageEnoughWhenTar reports as not enough.
     */
    @Volatile
    private var maxAvailableSize = 2147483648L

    /**
     * Picked by reCalculateMemoryStatus from maxAvailableSize; isWriteTar allows writing while
     * currentSize stays under three times this value.
     */
    var smallFileLength: Long = 104857600L
        private set
    var smallFileSize: Long = 10485760L
        private set
    /**
     * Holds up to three TarFileTask entries keyed 0, 1 and 2 in insertion order, guarded by
     * synchronizing on the array itself.
     */
    private var tarTasks = SparseArray<TarFileTask>()
    /**
     * Filled by the prepare workers and drained by getPreTarMetaData; the concurrent deque lets
     * producers offer without holding mLock.
     */
    var preTarMetaQueue = ConcurrentLinkedDeque<TarMetaData>()
        private set
    /**
     * Number of prepare workers not yet finished; reaching zero in finishRunnable ends the round.
     */
    private val running = AtomicInteger(0)
    /**
     * Shared by all workers of a round, so each tar gets a distinct index from incrementAndGet;
     * reset to 0 when the round ends.
     */
    private val mIndexTar = AtomicInteger(0)
    /**
     * Monitor that consumers wait on for prepared metadata; notifyAllWaiters wakes them.
     */
    private val mLock = Object()
    private var mPrepareTasks: SparseArray<PrepareTarRunnable> = SparseArray()
    /**
     * Three threads, one for each PrepareTarRunnable started per round.
     */
    private val mPrepareThreadPool: ExecutorService = Executors.newFixedThreadPool(3, TarThreadFactory())

    /**
     * Negative sizes subtract. Workers call this to reserve a record's size, to add written tar
     * lengths and to release the reservation.
     */
    @Synchronized
    fun addSize(size: Long) {
        currentSize += size
        Logger.info(TAG, "addSize currentSize=$currentSize")
    }

    @Synchronized
    fun clearCurrentSize() {
        Logger.info(TAG, "clearCurrentSize")
        currentSize = 0
    }

    /**
     * Deletes the pre_tar directory without changing currentSize, unlike deletePreTarFiles, which
     * subtracts the deleted bytes.
     */
    fun clearPrepareTarFiles() {
        isReadyTar = false
        synchronized(mPrepareTasks) {
            mPrepareTasks.clear()
        }
        Logger.info(TAG, "clearPrepareTarFiles")
        FileUtils2.deleteFileOrFolder(File(preTarDir))
    }

    /**
     * Stops every tar task and the common task under the tarTasks lock, so startTarTasks cannot
     * add one midway; afterwards startTarTasks numbers keys from 0 again.
     */
    fun clearTarTasks() {
        synchronized(tarTasks) {
            val size = tarTasks.size()
            for (i in 0 until size) {
                tarTasks.valueAt(i).forceStop()
            }
            commonTask?.forceStop()
            commonTask = null
            tarTasks.clear()
        }
    }

    /**
     * Storage counts as enough whenever maxAvailableSize is positive; checkMemory keeps the
     * previous value when isReady is already true.
     */
    fun isStorageEnoughWhenTar(): Boolean {
        checkMemory()
        val isEnough = maxAvailableSize > 0
        if (!isEnough) {
            Logger.info(TAG, "isStorageEnoughWhenTar no enough")
        }
        return isEnough
    }

    /**
     * Passes the same package name, path and md5 to every current tar task.
     */
    fun updateTasks(thirdDevicePackageName: String?, zipPath: String?, md5: String?) {
        synchronized(tarTasks) {
            val size = tarTasks.size()
            for (i in 0 until size) {
                tarTasks.valueAt(i).notifyTar(thirdDevicePackageName, zipPath, md5)
            }
        }
    }

    fun notifyAllWaiters() {
        synchronized(mLock) { mLock.notifyAll() }
    }

    /**
     * Recomputes only while isReady is false, so once storage has been found short, the cached
     * limits stay in force.
     */
    @Synchronized
    fun checkMemory() {
        if (!isReady) {
            isReady = reCalculateMemoryStatus(StorageSizeUtils.getSdCardAvailableSize())
        }
    }

    /**
     * Recomputes the tar cache limits; returns true when the space is below the tar minimum.
     */
    @Synchronized
    fun reCalculateMemoryStatus(size: Long): Boolean {
        var isEnough = false
        // Worked case: with 2147483648 bytes free and currentSize 0, mShareSize is 1610612736.
        // That lies between 209715200 and 4294967296, so maxAvailableSize becomes 805306368. A
        // total under 209715200 forces 0 and a true result.
        val mShareSize = size - 536870912L
        val totalSize = currentSize + mShareSize
        maxAvailableSize =
            if (totalSize > 4294967296L) {
                2147483648L
            } else if (totalSize < 209715200L) {
                isEnough = true
                0L
            } else {
                totalSize / 2
            }

        // Continuing the example, 805306368 is above 629145600 and below 1073741824, so
        // smallFileLength becomes 52428800 and smallFileSize 10485760.
        if (maxAvailableSize <= 629145600L) {
            smallFileLength = 20971520L
            smallFileSize = 5242880L
        } else if (maxAvailableSize < 1073741824L) {
            smallFileLength = 52428800L
            smallFileSize = 10485760L
        } else {
            smallFileLength = 104857600L
            smallFileSize = 10485760L
        }
        Logger.info(TAG, "reCalculateMemoryStatus =$mShareSize maxAvailableSize=$maxAvailableSize tarFileLength=$smallFileLength smallFileSize=$smallFileSize currentUseSize=$currentSize")
        return isEnough
    }

    /**
     * Starts one prepare round in a fixed order: version gating, storage, the isReadyTar guard,
     * then capacity. The queue and the tar entity table are cleared before workers start, so no
     * metadata from an earlier round is mixed in.
     */
    @Synchronized
    fun startPrepareTarMediaData() {
        // Without 8192 support on both sides, no media prepare runs; justSupportAppTarFun records
        // the 512-only case for callers.
        val newPhoneTarSupported = VersionUtils.bothSupport8192()
        if (!newPhoneTarSupported) {
            if (VersionUtils.bothSupport512()) {
                justSupportAppTarFun = true
                Logger.info(TAG, "startTarPrepareMediaData justSupportAppTarFun")
            }
            Logger.info(TAG, "startTarPrepareMediaData return, new phone not support all files tar")
            return
        } else {
            justSupportAppTarFun = false
        }
        val isStorageEnough = getInstance().isStorageEnoughWhenTar()
        if (!isStorageEnough) {
            Logger.info(TAG, "startTarPrepareMediaData return isStorageEnough $isStorageEnough")
            return
        }
        if (isReadyTar) {
            Logger.info(TAG, "startTarPrepareMediaData return")
            return
        }
        // getSmartTarCacheCapacity resets isReady and recomputes, so canTar is false when 80% of
        // the ceiling is 0; workers then still queue metadata but write no tars.
        val canTar = getSmartTarCacheCapacity() > 0
        Logger.info(TAG, "startTarPrepareMediaData run $canTar")
        isReadyTar = true
        preTarMetaQueue.clear()
        // Set before the workers launch, so getPreTarMetaData waits instead of returning null
        // while the queue is still empty.
        preparing = true
        try {
            // A failed count leaves hasSent as it was in the previous round.
            val countAll: Long = MelsaRenDatabase.getDatabase().getSentEntityDao().count()
            hasSent = countAll > 0
        } catch (e: Throwable) {
            Logger.w(TAG, "startTarPrepareMediaData, getSentEntityDaoCount error:$e")
        }
        try {
            // Removes rows from an earlier round before new tar entries are inserted; a failure is
            // only logged.
            MelsaRenDatabase.getDatabase().getTarEntityDao().deleteAll()
        } catch (e: Throwable) {
            Logger.w(TAG, "startTarPrepareMediaData, clearAll error:$e")
        }
        synchronized(mPrepareTasks) {
            mPrepareTasks.clear()
            for (i in 0..2) {
                val tarTask = PrepareTarRunnable(mIndexTar, canTar, hasSent)
                mPrepareTasks.put(i, tarTask)
                running.incrementAndGet()
                // Each worker is paired with one counter increment, which finishRunnable undoes
                // after run returns.
                mPrepareThreadPool.execute { tarTask.run(); finishRunnable() }
            }
        }
    }

    /**
     * Runs on the worker thread after its run returns. Only the thread that brings the count to
     * zero ends the round, waking waiters and resetting the tar index.
     */
    private fun finishRunnable() {
        running.decrementAndGet()
        if (running.get() == 0) {
            preparing = false
            onFinish.onAllTarEnd()
            mIndexTar.set(0)
        }
    }

    private val onFinish: TarEndListener = object : TarEndListener {
        override fun onAllTarEnd() {
            notifyAllWaiters()
            Logger.info(TAG, "onAllTarEnd")
        }
    }

    /**
     * Adds at most one task per call, keyed by the current size, until three exist. A task is
     * stored even when no executor is set or the executor is shut down, and in that case it is not
     * started.
     */
    fun startTarTasks() {
        if (isReady) {
            Logger.info(TAG, "startTarTasks interrupt")
            return
        }
        synchronized(tarTasks) {
            if (3 > tarTasks.size()) {
                val key = tarTasks.size()
                val fileTask = TarFileTask(tarTasks.size())
                tarTasks.put(key, fileTask)
                val exec = executor
                if (exec != null && !exec.isShutdown) {
                    exec.execute(fileTask)
                }
            }
        }
    }

    /**
     * Flags each worker to stop at its next check; deletion runs on a separate thread because it
     * may wait for the workers.
     */
    fun stopPrepareTarAndDeleteFiles() {
        Logger.info(TAG, "stopPrepareTarAndDeleteFiles")
        synchronized(mPrepareTasks) {
            val size = mPrepareTasks.size()
            if (size > 0) {
                for (i in 0 until size) {
                    mPrepareTasks.valueAt(i).running = false
                }
            }
        }
        Thread { deletePreTarFiles() }.start()
    }

    /**
     * Waits at most 2000 ms, once, if preparation is still running, then deletes either way. The
     * deleted byte count is subtracted from currentSize so the sizing matches the disk.
     */
    private fun deletePreTarFiles() {
        synchronized(mLock) {
            if (preparing) {
                try {
                    mLock.wait(2000)
                } catch (e: InterruptedException) {
                    Logger.w(TAG, "getPreTarMetaData " + e.message)
                }
            }
            Logger.info(TAG, "stopPrepareTarAndDeleteFiles run delete")
            val sizeL = AtomicLong(0)
            FileUtils2.deleteFileOrFolder(File(preTarDir), sizeL)
            getInstance().addSize(-sizeL.get())
        }
    }

    /**
     * Reuses one TarFileTask with index 4 across calls; IOException from the task reaches the
     * caller.
     */
    @Throws(IOException::class)
    fun tarCommonFile(commonFileMessage: DelegatingFileWriter): FileInfo? {
        if (commonTask == null) {
            commonTask = TarFileTask(4)
        }
        return commonTask?.tarCommandFile(commonFileMessage)
    }

    fun getQueueSize(): Int? {
        return callBack?.getQueueSize() ?: 0
    }

    fun fileInfoOutTarQueue(fileInfo: Packet, isAdd: Boolean) {
        val s = callBack
        if (s == null) {
            Logger.error(TAG, "fileInfoOutTarQueue callBack null $fileInfo")
        } else {
            s.onFileInfoOutTarQueue(fileInfo, isAdd)
        }
    }

    /**
     * Waits while preparation runs and nothing is queued, rechecking every 1000 ms or when a
     * worker's offer wakes it; returns null once the round has ended with an empty queue.
     */
    fun getPreTarMetaData(): TarMetaData? {
        synchronized(mLock) {
            while (preparing && preTarMetaQueue.isEmpty()) {
                try {
                    mLock.wait(1000)
                } catch (e: InterruptedException) {
                    Logger.w(TAG, "getPreTarMetaData " + e.message)
                }
            }
        }
        return preTarMetaQueue.poll()
    }

    /**
     * Forces a fresh storage check by clearing isReady first, then returns 80% of the ceiling;
     * with the earlier example, 805306368 gives 644245094.
     */
    fun getSmartTarCacheCapacity(): Long {
        isReady = false
        checkMemory()
        val maxSize = (maxAvailableSize * 0.8).toLong()
        Logger.info(TAG, "getPrepareMaxSize $maxAvailableSize,$maxSize")
        return maxSize
    }

    fun isTarSpaceNotMax(): Boolean {
        return currentSize < maxAvailableSize
    }

    /**
     * True only when the extra info maps untar_file_delay to exactly "1"; a missing map or key
     * gives false.
     */
    fun isUntarDelayed(fileInfo: FileInfo): Boolean {
        val mapExtraInfo = fileInfo.extraInfo
        val untar_file_delay = mapExtraInfo?.get("untar_file_delay") ?: return false
        return "1" == untar_file_delay
    }

    /**
     * Example: with smallFileLength 52428800, writing stays allowed while currentSize is under
     * 157286400.
     */
    fun isWriteTar(): Boolean {
        return currentSize < smallFileLength * 3
    }

    fun sendPacket(packet: Packet, checkCapacity: Boolean, ack: Boolean, isTarackToReceiver: Boolean = false) {
        callBack?.sendPacket(packet, checkCapacity, ack, isTarackToReceiver)
    }

    fun setTarExecutor(executor: ExecutorService) {
        this.executor = executor
    }

    fun flushTarPrepare() {
        callBack?.flushTar()
    }

    fun tarFileMessage(fileMsg: FileMessage): FileInfo? {
        return callBack?.toFileInfo(fileMsg)
    }

    fun stopTar() {
        callBack?.stopTar()
    }

    fun getReceiveTripleQueue(remove: Boolean): Packet? {
        return callBack?.getReceiveTripleQueue(remove)
    }

    fun isReadyWriteTar(): Boolean {
        return callBack?.isReadyWriteTar() ?: true
    }

    /**
     * True when more than 536870912 bytes remain under the ceiling; with maxAvailableSize
     * 805306368, that holds while currentSize is below 268435456.
     */
    fun hasFreeSpace(): Boolean {
        return maxAvailableSize - currentSize > 536870912L
    }

    // The names transfer's FileClient and MelsaRenSendProcessor call the manager by.
    fun setExecutor(executor: ExecutorService) = setTarExecutor(executor)
    fun setCallback(callback: TarCallback?) { callBack = callback }
    fun stop() = clearTarTasks()
    fun clear() = clearCurrentSize()
    /**
     * Returns smallFileSize, while getTarFileLength returns smallFileLength; in the middle range
     * these are 10485760 and 52428800.
     */
    fun getTarFileMaxSize(): Long = smallFileSize
    /**
     * True once currentSize reaches maxAvailableSize, including when the ceiling is 0.
     */
    fun isCacheFull(): Boolean = !isTarSpaceNotMax()
    fun startTar() = startTarTasks()
    fun addCacheSize(size: Long) = addSize(size)
    fun isTarEnabled(): Boolean = isWriteTar()
    fun takeTarFileInfo(writer: DelegatingFileWriter): FileInfo? = tarCommonFile(writer)
    fun isStorageEnough(): Boolean = isStorageEnoughWhenTar()
    fun getTarFileLength(): Long = smallFileLength
    fun isPrepareStarted(): Boolean = isReadyTar
    fun pollMetaData(): TarMetaData? = getPreTarMetaData()

    /**
     * Names threads "TarFileTaskManager 1", "TarFileTaskManager 2" and so on, in creation order.
     */
    class TarThreadFactory : ThreadFactory {
        private var tarThreadCount = 0
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "TarFileTaskManager " + ++tarThreadCount)
        }
    }

    /**
     * One prepare worker. Three of them share the scanner's cached record queue and the manager's
     * index counter, so each polled record is handled by one worker only.
     */
    class PrepareTarRunnable(private val mIndexTar: AtomicInteger, private var canTar: Boolean, private val hasSent: Boolean) : Runnable {
        /**
         * Scratch buffer handed to PacketEncoder.encode for each file header; file content is
         * copied through a separate buffer.
         */
        private val chuck: ByteArray = ByteArray(524280)
        /**
         * Null when the sent table was empty at round start; tarSmallFiles then logs instead of
         * querying.
         */
        val mSentEntityDao: SentEntityDao?
        val mUpdatePathDao: TarEntityDao

        /**
         * Cleared by stopPrepareTarAndDeleteFiles. run checks it between records and sequentialTar
         * between files, so a stop takes effect at those points, not inside a file copy.
         */
        @Volatile
        var running = true

        init {
            mSentEntityDao = if (hasSent) {
                MelsaRenDatabase.getDatabase().getSentEntityDao()
            } else {
                null
            }
            mUpdatePathDao = MelsaRenDatabase.getDatabase().getTarEntityDao()
        }

        /**
         * For media codes "0".."3", the result is
         * preTarDir/0/<typeSize>/TAR-FILE-pr0_<index>_<millis>.tmp; for example, code "1" with
         * index 3 goes into folder 96.
         */
        private fun getTarPath(meta: TarMetaData, index: Int): String {
            val tarPath = StringBuilder()
            if ("0" == meta.fileType || "1" == meta.fileType || "2" == meta.fileType || "3" == meta.fileType) {
                tarPath.append(preTarDir).append(File.separator)
                tarPath.append("0").append(File.separator)
                tarPath.append(toTypeSize(meta.fileType))
            }
            tarPath.append(File.separator).append("TAR-FILE-").append("pr0").append("_").append(index).append(createTimeSuffix()).append(".tmp")
            return tarPath.toString()
        }

        /**
         * Writes the packets' files back to back into desFile, replacing its content; a null or
         * empty list creates nothing. The stream is closed even when an exception propagates.
         */
        private fun sequentialTar(data: ArrayList<Packet>?, desFile: File) {
            if (data == null || data.isEmpty()) return
            Logger.d(TAG, "normalTar " + data.size + " desFile = " + desFile)
            FileUtils2.createNewFileFast(desFile.absolutePath)
            var os: FileOutputStream? = null
            try {
                os = FileOutputStream(desFile, false)
                val bytes = ByteArray(524280)
                for (dataEntity in data) {
                    if (running) {
                        sequentialTarSingleFile(dataEntity.payload as FileInfo, os, bytes)
                    } else {
                        Logger.info(TAG, "normalTar exit!")
                        break
                    }
                }
            } finally {
                try {
                    os?.close()
                } catch (e: IOException) {
                    Logger.w(TAG, "normalTar close " + e.message)
                }
            }
        }

        /**
         * Writes an encoded header followed by the raw bytes. The length is read once and used
         * both in the header and as the copy length, so the two agree. extraInfo is replaced by a
         * map holding only last_modify_time in seconds, and flag gains bit 0x20.
         */
        private fun sequentialTarSingleFile(fileInfo: FileInfo, os: OutputStream, bytes: ByteArray) {
            val srcSmallFile = fileInfo.file
            var fis: FileInputStream? = null
            try {
                val extra = HashMap<String, String>()
                extra["last_modify_time"] =
                    (srcSmallFile!!.lastModified() / 1000).toString()
                fileInfo.extraInfo = extra.toMap()
                fileInfo.flag = fileInfo.flag or 0x20
                fis = FileInputStream(srcSmallFile)
                val fileLength = srcSmallFile.length()
                val encodeFragmentInfo: ByteBuffer = PacketEncoder.encode(1012, 8192, fileInfo, fileLength, chuck)
                val encodeFragmentBytes = ByteArray(encodeFragmentInfo.limit())
                // Copies the header bytes from the buffer's position up to its limit into the
                // array.
                encodeFragmentInfo[encodeFragmentBytes]
                os.write(encodeFragmentBytes)
                copyStream(fis, os, fileLength, bytes)
            } finally {
                try {
                    fis?.close()
                } catch (e: IOException) {
                    Logger.w(TAG, "normalTarSingleFile close " + e.message)
                }
            }
        }

        // When the source ends early, the rest of the declared length is filled from the buffer
        @Throws(IOException::class)
        private fun copyStream(bis: InputStream, out: OutputStream, length: Long, bytes: ByteArray) {
            // Example: a length of 1000000 first reads up to 524280 bytes, then at most 475720; a
            // short read just loops with a smaller remainder.
            var leftSize = length
            var read: Int
            var offset: Int
            while (leftSize != 0L) {
                offset = Math.min(leftSize, 524280L).toInt()
                read = bis.read(bytes, 0, offset)
                if (read != -1) {
                    out.write(bytes, 0, read)
                    leftSize -= read.toLong()
                } else if (leftSize > 0) {
                    out.write(bytes, 0, offset)
                    leftSize -= offset.toLong()
                }
            }
        }

        /**
         * Reserves totalSize in currentSize and moves files already in the sent table into a
         * ".sent" tar. It writes the rest to the main tar, adds the written lengths and releases
         * the reservation. Each file is then recorded with its tar name and type size, so on
         * success currentSize grows by the tar sizes on disk.
         */
        fun tarSmallFiles(tarMetaData: TarMetaData, addAndGet: Int) {
            // A record with no files produces no tar and leaves token unset.
            if (tarMetaData.smallFiles.size == 0) return
            val start = System.currentTimeMillis()
            try {
                val tarPath: String = getTarPath(tarMetaData, addAndGet)
                val tarFile = File(tarPath)
                getInstance().addSize(tarMetaData.totalSize)
                // token carries the main tar path and extra the ".sent" tar path, for whoever
                // consumes the metadata.
                tarMetaData.token = tarFile.absolutePath
                if (hasSent) {
                    val delayTarPath = "$tarPath.sent"
                    val delayTarFile = File(delayTarPath)
                    tarMetaData.extra = delayTarFile.absolutePath
                    for (dataEntity in tarMetaData.smallFiles) {
                        val dao = mSentEntityDao
                        if (dao == null) {
                            Logger.w(TAG, "sentEntityDao is null")
                        } else {
                            try {
                                val path = (dataEntity.payload as FileInfo).file!!.absolutePath
                                val size = dao.countByPath(path)
                                if (size > 0) {
                                    tarMetaData.delayFiles.add(dataEntity)
                                    Logger.d(TAG, "tarSmallFile " + (dataEntity.payload as FileInfo).file!!.absolutePath + "has sent")
                                }
                            } catch (e: Throwable) {
                                Logger.w(TAG, "getSentEntityCountByFilePath error:" + e.message)
                            }
                        }
                    }
                    // Files moved to delayFiles are removed from smallFiles, so each file lands in
                    // one tar only.
                    if (tarMetaData.delayFiles.isNotEmpty()) {
                        tarMetaData.smallFiles.removeAll(tarMetaData.delayFiles)
                        sequentialTar(tarMetaData.delayFiles, delayTarFile)
                        getInstance().addSize(delayTarFile.length())
                        val tarInfoInDb = ArrayList<TarEntity>()
                        val delayTarName: String = delayTarFile.name
                        val typeSize = toTypeSize(tarMetaData.fileType)
                        for (packet in tarMetaData.delayFiles) {
                            val path = (packet.payload as FileInfo).file!!.absolutePath
                            val size = (packet.payload as FileInfo).file!!.length()
                            tarInfoInDb.add(TarEntity(path, size, delayTarName, typeSize))
                        }
                        try {
                            mUpdatePathDao.insertAll(tarInfoInDb)
                        } catch (e: Throwable) {
                            Logger.w(TAG, "tarSmallFile has sentFile, insertTarFileEntities error:$e")
                        }
                        Logger.info(TAG, "tarSmallFile has sentFile ${tarMetaData.delayFiles.size}")
                    }
                }
                // Example: with totalSize 5000000 and a 5003000-byte main tar, currentSize rises
                // by 5000000, then by 5003000, then falls by 5000000, for a net +5003000.
                sequentialTar(tarMetaData.smallFiles, tarFile)
                getInstance().addSize(tarFile.length())
                getInstance().addSize(-tarMetaData.totalSize)
                // delayInit true marks that the tars were written and recorded; it is false when
                // tarring failed or was skipped.
                tarMetaData.delayInit = true
                Logger.info(TAG, "tarSmallFile write tar info to db")
                val tarInfoInDb = ArrayList<TarEntity>()
                val tarName: String = tarFile.name
                val typeSize = toTypeSize(tarMetaData.fileType)
                for (dataEntity in tarMetaData.smallFiles) {
                    val path = (dataEntity.payload as FileInfo).file!!.absolutePath
                    val size = (dataEntity.payload as FileInfo).file!!.length()
                    tarInfoInDb.add(TarEntity(path, size, tarName, typeSize))
                }
                try {
                    mUpdatePathDao.insertAll(tarInfoInDb)
                } catch (e: Throwable) {
                    Logger.w(TAG, "tarSmallFile write tar info to db end, insertTarFileEntities error:$e")
                }
                Logger.info(TAG, "tarSmallFile write tar info to db end $tarName ${tarInfoInDb.size}")
            } catch (e: Exception) {
                Logger.w(TAG, "tarSmallFile all_data_tar " + e.message)
                tarMetaData.delayInit = false
                getInstance().addSize(-tarMetaData.totalSize)
                getInstance().checkMemory()
            }
            Logger.info(TAG, "tarSmallFile all_data_tar use Time " + (System.currentTimeMillis() - start)
                + " size=" + tarMetaData.totalSize + " mSmallFileInfoArrayList.size=" + tarMetaData.smallFiles.size)
        }

        /**
         * Drains records until the queue is empty or running is cleared. Every record, tarred or
         * not, is offered to preTarMetaQueue and followed by a wake-up, so a waiting consumer sees
         * it at once.
         */
        override fun run() {
            running = true
            val queue: ConcurrentLinkedDeque<MediaCacheRecord> = FileScannerManager.getInstance().mediaFileScanResult.cacheRecords
            while (!queue.isEmpty()) {
                if (!running) {
                    Logger.info(TAG, "run PrepareTarRunnable normalTar exit!")
                    break
                }
                // Another worker may empty the queue between the isEmpty check and poll, so null
                // ends this worker.
                val record = queue.poll() ?: break
                // The record type goes through toTypeCode, so an unlisted type becomes "UnKnow".
                val fileTypeStr = toTypeCode(record.type.toString())
                val meta = TarMetaData()
                meta.totalSize = record.size
                meta.fileType = fileTypeStr
                while (record.mRecords.isNotEmpty()) {
                    val entity: MediaFileEntity? = record.mRecords.poll()
                    // Entities without a path are dropped from the record.
                    val path = entity?.path ?: continue
                    val file = File(path)
                    val fileInfo = FileInfo(path, file)
                    meta.smallFiles.add(Packet(8192, fileInfo))
                }
                // isReady is rechecked for each record, so a shortfall found mid-round stops
                // tarring for later records; their metadata is queued with delayInit false.
                if (canTar && !getInstance().isReady) {
                    tarSmallFiles(meta, mIndexTar.incrementAndGet())
                } else {
                    meta.delayInit = false
                }
                getInstance().preTarMetaQueue.offer(meta)
                getInstance().notifyAllWaiters()
            }
            Logger.info(TAG, "PrepareTarRunnable run already tar")
        }
    }

    companion object {

        private const val TAG = "TarFileTaskManager"

        /**
         * Creates the one manager lazily under a lock; ensureInstance itself takes no lock.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): TarFileTaskManager = requireNotNull(ensureInstance())

        /** The name transfer's senders (FileClient, FileBackupPlugin ...) reach the manager by. */
        @JvmStatic
        fun obtainInstance(): TarFileTaskManager = getInstance()

        /**
         * A media tar (its key a media type code, "0".."3"; a delayed one ends in "_DELAY") is
         * recorded while it is unpacked, so a resumed restore unpacks it again (FileRestorePlugin).
         */
        @JvmStatic
        fun shouldRecord(tarFileKey: String?): Boolean = isSupportedType(tarFileKey)

        private var instance: TarFileTaskManager? = null
        fun ensureInstance(): TarFileTaskManager? {
            if (instance == null) {
                instance = TarFileTaskManager()
            }
            return instance
        }

        /**
         * Recomputed from the cache path on each access.
         */
        @JvmStatic
        val preTarDir: String
            get() = PathConstants.getInternalMelsaRenTarFileCachePathValue() + File.separator + "pre_tar"

        /**
         * Maps the four plugin type numbers to tar codes, and toTypeSize is its inverse: "96"
         * gives "1", which gives 96. Other inputs give "UnKnow" here and 0 there.
         */
        @JvmStatic
        fun toTypeCode(filePluginType: String): String {
            return when (filePluginType) {
                "32" -> "0"
                "64" -> "2"
                "96" -> "1"
                "128" -> "3"
                else -> "UnKnow"
            }
        }

        /** FileBackupPlugin's name for toTypeCode (plugin file type -> tar type code). */
        @JvmStatic
        fun toFilePluginType(filePluginType: String): String = toTypeCode(filePluginType)

        @JvmStatic
        fun toTypeSize(type: String?): Int {
            return when (type) {
                "0" -> 32
                "1" -> 96
                "2" -> 64
                "3" -> 128
                else -> 0
            }
        }

        /**
         * Matches the four codes exactly; any other string, or null, gives false.
         */
        fun isSupportedType(filePluginType: String?): Boolean {
            return (filePluginType == "0"
                    || filePluginType == "2"
                    || filePluginType == "1"
                    || filePluginType == "3")
        }

        /**
         * Millisecond timestamp with a leading underscore; it keeps tar names distinct across
         * rounds that reuse the same indices.
         */
        @JvmStatic
        fun createTimeSuffix(): String {
            return "_" + System.currentTimeMillis()
        }
    }
}
