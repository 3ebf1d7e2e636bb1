/*
 * Queues received tar files for extraction, keyed by a tar key, and runs up to four UnTarFileTask
 * workers on a cached thread pool that share one deque, one queue lock and one map of per-key
 * counters. addUnTarFile checks a file's extra info and path, counts it under its key, queues it,
 * records its size and remaining time, and then calls scheduleTask. Each worker's finish callback
 * adds to the finished bytes and reports to RemainTimeManager and, for media keys, to the
 * listener. Waiters poll a key's counter until it is gone or zero. forceStop cancels every worker
 * and resets all state.
 */
package untar

import android.text.TextUtils
import app.database.UnTarEntity
import app.json.JsonUtils
import app.log.Logger
import app.remaintime.RemainTimeManager
import com.oplus.backuprestore.compat.feature.FeatureCompat
import com.oplus.mtp.MtpSendInfo
import com.oplus.melsaren.db.MelsaRenDatabase
import com.oplus.melsaren.file.transfer.FileInfo
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import org.apache.mina.util.ConcurrentHashSet

class UnTarFileTaskManager {
    private val taskQueue: ConcurrentLinkedDeque<UntarTask> = ConcurrentLinkedDeque()
    /**
     * Maps a tar key to the number of files queued under it. The entry starts at 0 and goes up
     * once per file. Media keys are "0" to "3"; app keys are "4_", "5_" or "6_" followed by a
     * package name. Every worker receives this map.
     */
    private val pendingCounts: ConcurrentHashMap<String, AtomicInteger> = ConcurrentHashMap()
    /**
     * Maps a task's fullKey to its declared untar_file_count. The entry is removed when a worker
     * reports that key finished.
     */
    private val fileCountByTask: ConcurrentHashMap<String, Int> = ConcurrentHashMap()

    private val executor: ExecutorService

    /**
     * Holds every worker created since the last forceStop. Finished workers stay in the list; only
     * forceStop empties it.
     */
    private val untarWorkers = ArrayList<UnTarFileTask>()
    /**
     * Counts workers started. Its current value is also passed to each new worker as that worker's
     * index (0 to 3). It is reset only by forceStop.
     */
    private val runningCount = AtomicInteger(0)

    private val queueLock = Any()
    private val waitLock = Any()

    private val totalBytes = AtomicLong(0)
    private val finishedBytes = AtomicLong(0)
    private var addedPaths: ConcurrentHashSet<String> = ConcurrentHashSet<String>()
    private var listener: UntarListener? = null

    /**
     * newCachedThreadPool calls this for each new thread, giving names such as UnTarFileTask1 and
     * UnTarFileTask2.
     */
    private class UntarThreadFactory : ThreadFactory {
        private var threadCount = 0
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "UnTarFileTask" + (++threadCount))
        }
    }

    fun interface UntarListener {
        fun onMediaFileUntarUpdate(mediaType: String, count: Int?)
    }

    init {
        executor = Executors.newCachedThreadPool(UntarThreadFactory())
    }

    /**
     * Shares the manager's monitor with scheduleTask, so no worker can be added in the middle of a
     * reset. Workers are cancelled before the queue is cleared. Resetting runningCount lets
     * scheduleTask start fresh workers. The listener is kept.
     */
    @Synchronized
    fun forceStop() {
        Logger.info(TAG,"forceStop")
        if (untarWorkers.isNotEmpty()) {
            for (task in untarWorkers) {
                task.cancel()
            }
        }
        untarWorkers.clear()
        taskQueue.clear()
        runningCount.set(0)
        pendingCounts.clear()
        fileCountByTask.clear()
        totalBytes.set(0)
        finishedBytes.set(0)
        addedPaths.clear()
    }

    /**
     * A key that was never added, or whose counter reads 0, counts as finished.
     */
    fun isUntarFinished(untarMediaType: String?): Boolean {
        val current = pendingCounts[untarMediaType]
        return current == null || current.get() == 0
    }

    /**
     * Checks only whether a key exists, not its count. A package stays pending after its counters
     * reach 0 until removeTask or forceStop drops the keys.
     */
    fun hasPendingForPkg(pkgName : String?) : Boolean{
        if (pkgName == null){
            return false
        }
        val translate = "4_${pkgName}"
        val video = "5_${pkgName}"
        val audio = "6_${pkgName}"
        return pendingCounts.containsKey(translate) || pendingCounts.containsKey(audio) || pendingCounts.containsKey(video)
    }

    /** ApplicationRestorePlugin's name for hasPendingForPkg. */
    fun hasPendingTask(pkgName: String?): Boolean = hasPendingForPkg(pkgName)

    /** Forgets the package's app tar keys once its install has dealt with them (see hasPendingForPkg). */
    fun removeTask(pkgName: String?) {
        // A null package name leaves the map unchanged.
        pkgName ?: return
        pendingCounts.remove("4_$pkgName")
        pendingCounts.remove("5_$pkgName")
        pendingCounts.remove("6_$pkgName")
    }

    fun setListener(listener: UntarListener?) = setUntarListener(listener)

    /**
     * Being synchronized makes the limit check, the worker start and the increment one step for
     * concurrent callers. With runningCount at 0, 1, 2 or 3 a worker starts; at 4 the call
     * returns.
     */
    @Synchronized
    fun scheduleTask() {
        // at most four workers are started
        if (runningCount.get() > 3) {
            return
        }

        val task = UnTarFileTask(
            taskQueue, queueLock, pendingCounts,
            runningCount.get()
        )
        task.setListener(object : UnTarFileTask.TaskListener {
            override fun onTaskFinished(unTarResult: UnTarFileTask.TaskResult) {
                Logger.d(
                    TAG, "onUntar end , keyEntryString:" + unTarResult.keyEntryString.toString() + " , size:" +
                            unTarResult.length + " ,smallfileCount:" + unTarResult.writeFileCount + ", timeCost:" +
                            unTarResult.timeCost + " ms , remain tar file:" + taskQueue.size
                )
                // Accumulates across all tasks, so RemainTimeManager receives a running total
                // rather than this task's length alone.
                finishedBytes.addAndGet(unTarResult.length)

                RemainTimeManager.setUntarTypeFinished(unTarResult.keyEntryString, unTarResult.length, unTarResult.timeCost, finishedBytes.get(), unTarResult.writeFileCount)
                // Takes the text before the first underscore. For "2_/a/b.tar_" this gives "2",
                // which reaches the listener. For an app key such as "4_..." it gives "4", which
                // fails isValidUntarType, so the listener is not called.
                val mediaType = unTarResult.keyEntryString.split("_")[0]
                if (isValidUntarType(mediaType)) {
                    listener?.apply {
                        this.onMediaFileUntarUpdate(mediaType, unTarResult.writeFileCount)
                    }
                }
                fileCountByTask.remove(unTarResult.keyEntryString)
            }
        })
        untarWorkers.add(task)

        executor.execute(task)
        // Incremented only after the worker is handed to the executor. Because the method is
        // synchronized, the next caller sees the new count.
        runningCount.incrementAndGet()
    }

    /**
     * Waits on the three package keys one after another. A null name returns at once.
     */
    fun waitForPackage(pkgName : String?) {
        pkgName?.apply {
            val translate = "4_${pkgName}"
            val video = "5_${pkgName}"
            val audio = "6_${pkgName}"
            waitTaskFinish(translate)
            waitTaskFinish(video)
            waitTaskFinish(audio)
        }
    }

    /**
     * Covers only the media keys "0" to "3".
     */
    fun waitAllTasks() {
        waitTaskFinish("0")
        waitTaskFinish("1")
        waitTaskFinish("2")
        waitTaskFinish("3")
    }

    /**
     * An absent key returns at once. Otherwise the loop re-reads the counter each pass and ends
     * when the count is at most 0 or the key is removed, for example by forceStop. There is no
     * overall timeout.
     */
    fun waitTaskFinish(key: String) {
        val start = System.currentTimeMillis()
        Logger.info(TAG, "waitTaskFinish key:$key , count:${pendingCounts[key]} ")
        if (pendingCounts.containsKey(key)) {
            while (pendingCounts[key] != null && pendingCounts[key]!!.get() > 0) {
                // wait needs the monitor held, hence the synchronized block. The 5000 ms limit
                // makes the loop re-check at least that often, even without a notify.
                synchronized(waitLock) {
                    (waitLock as Object).wait(5000)
                    Logger.info(TAG, "waitTaskFinish key:$key left= ${pendingCounts[key]?.get()}  queueSize:$queueSize")
                }
            }
        } else {
            Logger.info(TAG, "waitTaskFinish $key no need to wait TaskFinish")
        }
        Logger.info(TAG, "waitTaskFinish = " + (System.currentTimeMillis() - start))
    }

    /**
     * The return statements inside apply leave addUnTarFile itself. The elvis branch runs only
     * when extraInfo is null, because apply returns its non-null receiver.
     */
    fun addUnTarFile(extraInfo: Map<String, String?>?, realFileSavePath: String, length: Long, isMedia: Boolean = false) {
        extraInfo?.apply {
            if (!this.containsKey("tar-file-key")) {
                Logger.e(TAG,"addUnTarFile extraInfo null")
                return
            }
            // Rejects a duplicate path before anything is counted or queued.
            if (containsPath(realFileSavePath)){
                Logger.d(TAG, "addUnTarFile , the file already contains :$realFileSavePath return")
                return
            }

            var tarKey = this["tar-file-key"]
            if (tarKey == null || TextUtils.isEmpty(tarKey)) {
                Logger.warn(TAG, "addUnTarFile pkg null $realFileSavePath")
                return
            }

            // A delayed file is not queued when FUSE is unsupported. With FUSE supported, "_DELAY"
            // is stripped from the key, so "3_DELAY" becomes "3" and the file is counted with
            // normal files.
            if ("1" == this["untar_file_delay"]) {
                if (!FeatureCompat.getInstance().supportFuseEnable()) {
                    Logger.d(TAG, "$realFileSavePath must un-tar in job")
                    return
                }
                //如果是延时解包, 去除delay标识
                tarKey = tarKey.replace("_DELAY", "")
                //不支持fuse直接return不执行解压，支持fuse则改为正常的key去解压
                Logger.d(TAG, "delay $realFileSavePath un-tar now")
            }

            var fileCount: Int
            // A missing, blank or non-numeric count gives 0. For example, "12" gives 12 and "abc"
            // gives 0.
            this["untar_file_count"]?.run {
                fileCount = try {
                    if (isNotEmpty()) toInt() else 0
                } catch (e: Exception) {
                    0
                }
            } ?: run{
                fileCount = 0
            }

            // putIfAbsent settles a race between two first adds for the same key. The containsKey
            // check only avoids allocating a counter when one already exists.
            if (!pendingCounts.containsKey(tarKey)) {
                pendingCounts.putIfAbsent(tarKey, AtomicInteger(0))
            }
            val count = pendingCounts[tarKey]!!.incrementAndGet()

            // The package name is always empty here, so key "2" with path "/a/b.tar" gives fullKey
            // "2_/a/b.tar_".
            val task = UntarTask(tarKey, File(realFileSavePath), "", isMedia)
            fileCountByTask[task.fullKey] = fileCount
            val offeredResult=taskQueue.offer(task)
            Logger.d(TAG, "addUnTarFile tarFileKey:$tarKey keyCount:$count  $realFileSavePath fileCount:$fileCount " +
                    " offered :$offeredResult")
            // The path is recorded only after queuing, so a file rejected by an early return can
            // be added again later.
            addedPaths.add(realFileSavePath)
            totalBytes.addAndGet(length)
            RemainTimeManager.addPacketRemainTime(task.fullKey, length, fileCount)
            // The check uses the original tar-file-key, including any "_DELAY". A failed insert is
            // logged and ignored. isMedia is set to true after the attempt, whether or not the
            // insert succeeded.
            if (!isMedia && TarFileTaskManager.shouldRecord(this["tar-file-key"])) {
                Logger.d(TAG, "addUnTarFile record $realFileSavePath")
                runCatching {
                    val dao = MelsaRenDatabase.getDatabase().getUnTarEntityDao()
                    dao.insert(
                        UnTarEntity(realFileSavePath, JsonUtils.createJson.toJson(extraInfo), length)
                    )
                }.onFailure {
                    Logger.error(TAG, "addUnTarFile error.  $realFileSavePath")
                }
                task.isMedia = true
            }
            // Offers the new file a new worker if fewer than four have been started.
            scheduleTask()
        } ?: run{
            Logger.e(TAG,"addUnTarFile extraInfo null")
        }
    }

    fun addMtpFile(fileInfo: MtpSendInfo, file: File) {
        addUnTarFile(fileInfo.mExtraInfo, file.absolutePath, fileInfo.mLength)
    }

    fun addFileInfo(fileInfo: FileInfo) {
        addUnTarFile(fileInfo.extraInfo, fileInfo.realFileSavePath, fileInfo.length)
    }

    /**
     * Counts queued tasks that workers have not yet taken.
     */
    val queueSize: Int
        get() = taskQueue.size


    fun getTotalBytes(): Long {
        return totalBytes.get()
    }

    /**
     * A null path is never looked up in the set.
     */
    fun containsPath(path: String?) :Boolean{
        return path !=null && addedPaths.contains(path)
    }

    fun setUntarListener(listener: UntarListener?) {
        this.listener = listener
    }

    companion object {
        private const val TAG = "UnTarFileTaskManager"
        /**
         * getInstance creates this under the companion's lock. Calling ensureInstance directly
         * does not take that lock.
         */
        private var instance: UnTarFileTaskManager? = null

        @JvmStatic
        fun convertMediaType(mediaType: String?): String? {
            mediaType?.let {
                when (it) {
                    "32" -> return "0"
                    "96" -> return "1"
                    "64" -> return "2"
                    "128" -> return "3"
                }
            }
            Logger.w(TAG, "convertMediaTypeToUntarMediaFileType , input mediaType $mediaType is invalid! please check. ")
            return "-1"
        }

        @JvmStatic
        fun convertUntarTypeToMediaType(untarType: String?): String? {
            untarType?.let {
                when (it) {
                    "0" -> return "32"
                    "1" -> return "96"
                    "2" -> return "64"
                    "3" -> return "128"
                }
            }
            Logger.w(TAG, "convertUntarMediaTypeToMediaFileType , input mediaType $untarType is invalid! please check. ")
            return "-1"
        }

        @JvmStatic
        fun isValidUntarType(key: String?): Boolean {
            return "0" == key || "1" == key
                    || "2" == key || "3" == key
        }

        fun ensureInstance(): UnTarFileTaskManager? {
            instance ?: run {
                instance = UnTarFileTaskManager()
            }
            return instance
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): UnTarFileTaskManager {
            return requireNotNull(ensureInstance())
        }

        /** The name transfer's receivers (FileServer, FileRestorePlugin ...) reach the manager by. */
        @JvmStatic
        fun requireInstance(): UnTarFileTaskManager = getInstance()
    }

    /**
     * fullKey joins key, absolute path and package name with underscores. Its text before the
     * first underscore is the tar key, which the finish callback splits out.
     */
    class UntarTask(val key: String, val file: File,val pkgName: String, var isMedia: Boolean = false) {
        val fullKey = key + "_" + file.absolutePath + "_" + pkgName
    }
}
