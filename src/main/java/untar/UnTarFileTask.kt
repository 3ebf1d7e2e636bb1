/*
 * Restores files from received archive files. Worker runnables take tasks from a shared deque, and
 * for each task stream the archive through a three-state parser that splits it into a fixed head,
 * a message head and content for each entry, then write each entry to its resolved path. run()
 * polls the queue, puts back tasks whose package is not ready yet, and calls saveFileFromCache(),
 * which reuses one 1 MiB ByteBuffer that is compacted, refilled and flipped on every pass. After
 * each archive it deletes the archive only when the stream reached its end, decrements the per-key
 * counter and notifies the listener. cancel() sets the volatile stopped flag and wakes waiters on
 * the shared lock, which ends both loops.
 */
package untar

import android.os.SystemClock

import app.backup.util2.DeviceFlags
import app.backup.util2.ModuleTypeHelper
import app.clone.filter.DebugConfig
import app.database.UpdatePath
import app.log.FileUtils2
import app.log.Logger
import pathmigrate.MigrateFile
import app.restore.RestoreServiceConnection
import app.transfer.protocol.AppInfoCache
import app.json.JsonUtils
import app.util.AndroidDataFileUtils

import com.oplus.backuprestore.compat.feature.FeatureCompat
import com.oplus.backuprestore.compat.media.MediaFileScanCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.compat.utils.RUtilCompat
import com.oplus.backuprestore.utils.SDCardUtils
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.db.MelsaRenDatabase
import com.oplus.melsaren.file.pathconvert.PathMigrateCompat
import com.oplus.melsaren.file.transfer.DataLostException
import com.oplus.melsaren.file.transfer.FileInfo
import com.oplus.melsaren.filter.HWNoteHandleFilter

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * One worker Runnable. The queue, the lock and the counter map come from the caller, so instances
 * built with the same objects share them. waitTarFileLock is both waited on in run() and notified
 * in cancel(). unTarFileCount may be null, which turns off the per-key countdown.
 */
open class UnTarFileTask(
    /**
     * 已完成下载的文件, 任务管理类 和 文件存档 之间的 "管道"
     */
    private val receivedTarFilesQueue: ConcurrentLinkedDeque<UnTarFileTaskManager.UntarTask>,
    private val waitTarFileLock: Any,
    private val unTarFileCount: MutableMap<String, AtomicInteger>?,
    val taskId: Int = 0
) : Runnable {

    /**
     * The taskId is part of the tag so that log lines from different workers can be told apart.
     */
    private val tag: String = "UnTarFileTask-$taskId"

    /**
     * Volatile so that a cancel() call from another thread is seen by both the run() loop and the
     * parse loop in saveFileFromCache().
     */
    @Volatile
    var stopped = false

    /**
     * Makes one retry: if the first create throws, it sleeps 500 ms, ignoring interruption, and
     * tries again. Returns false when the retry also throws, or when the helper itself reports no
     * success. The failure log combines the first exception's message with the second exception's
     * stack.
     */
    private fun createFile(file: File): Boolean {
        var createSuccess = false
        try {
            createSuccess = FileUtils2.createNewFileFast(file.absolutePath)
        } catch (e : IOException) {
            try {
                TimeUnit.MILLISECONDS.sleep(500)
            } catch (e: InterruptedException) {
            }
            try {
                createSuccess = FileUtils2.createNewFileFast(file.absolutePath)
                Logger.notice(tag, "createNewFile after 500ms: $createSuccess, path:$file")
            } catch (e1 : IOException){
                Logger.errorLog(tag, "create file failed. path: $file, ${e.message}, ${Logger.stackTraceString(tag, e1.stackTrace)}")
            }
        }

        return createSuccess
    }

    /**
     * Besides setting the flag, wakes any worker blocked in the 2 s wait in run() so it exits at
     * once. A parse in progress stops at its next loop check and reports isWriteFinished false.
     */
    fun cancel() {
        stopped = true
        synchronized(waitTarFileLock) {
            (waitTarFileLock as Object).notifyAll()
        }
    }

    /**
     * 从 ByteBuffer 中读取字符串
     *
     * @param inBuff 包含字符串的ByteBuffer
     * @return 解析后的字符串，如果失败则返回一个空字符串
     */
    private fun readString(inBuff: ByteBuffer): String {
        // Reads a 4-byte length in the buffer's byte order, which is big-endian by default for
        // ByteBuffer.allocate, then that many bytes as UTF-8. For example, a length of 5 followed
        // by "a/b/c" yields "a/b/c". A length of 0, a negative length, or one of 10240 or more
        // returns "" after consuming only the 4 length bytes.
        val count = inBuff.getInt()
        // 字符串的长度不能为0，也不能太胆大包天(这里限制为小于10K)
        if (count in 1 until 10240) {
            val strBuf = ByteArray(count)
            inBuff.get(strBuf)
            try {
                val cs = Charset.forName("UTF-8")
                return String(strBuf, cs)
            } catch (e: UnsupportedEncodingException) {
                Logger.warn(tag, "getString exception :" + e.message)
            }
        } else {
            Logger.warn(tag, "getString, error length =$count")
        }
        return ""
    }

    private fun isPkgInClearingData(key: String): Boolean {
        // Matching is by substring, so any clearing package name contained anywhere in the key
        // blocks it. An empty set never blocks.
        val clearingPkgs = AppInfoCache.getInstance().clearingPkgs
        if (clearingPkgs.isEmpty()) {
            return false
        }
        for (pkg in clearingPkgs) {
            if (key.contains(pkg)) {
                return true
            }
        }
        return false
    }

    private fun isPkgInstalled(key: String): Boolean {
        // installedApps is a map keyed by package name; as above, the key only has to contain one
        // of those names.
        val installedPkgs = AppInfoCache.getInstance().installedApps
        if (installedPkgs.isEmpty()) {
            return false
        }
        for (pkg in installedPkgs) {
            if (key.contains(pkg.key)) {
                return true
            }
        }
        return false
    }

    /**
     * Gate for deferred tasks in run(). When the fuse feature is on, the key must contain an
     * installed package name. In every case, it must not contain a package whose data is being
     * cleared.
     */
    private fun isTarFileCanUntar(key: String): Boolean {
        if (FeatureCompat.getInstance().supportFuseEnable()) {
            if (!isPkgInstalled(key)) {
                Logger.debug(tag, "isTarFileCanUntar, pkg not installed. key:$key")
                return false
            }
        }

        if (isPkgInClearingData(key)) {
            Logger.debug(tag, "isTarFileCanUntar, pkg in clearing data. key:$key")
            return false
        }

        return true
    }

    /**
     * Parses one archive and writes every entry in it. Returns isWriteFinished true only when the
     * stream hits end of file or an entry path reads as empty. Returns false when stopped. Throws
     * IOException on a write failure and DataLostException on a bad head flag.
     */
    @Throws(IOException::class, DataLostException::class)
    private fun saveFileFromCache(file: File, keyEntry: UnTarFileTaskManager.UntarTask): TaskResult {
        // 读缓存区
        val buffer = ByteBuffer.allocate(1048576)
        // A limit of 0 makes the buffer start empty, so the first compact() leaves position 0 and
        // the first pass reads from the stream.
        buffer.limit(0)

        // 待解析的数据流
        val inputStream: InputStream = FileInputStream(file)

        // 上次打印路径日志的时间
        var currentTime = System.currentTimeMillis()

        // Counts every entry whose path migrated, whether its file was created or skipped as
        // already present.
        var writeFileCount = 0
        // 待解析文件大小（单位:byte）
        var remainFileLen: Long = 0
        // 待解析文件(包括记录信息以及真实的文件内容)
        var originFileLen: Long = 0
        // 文件路径，用于错误显示
        var originFileName = ""
        var needSetPermission = false
        // 前一次处理的文件路径（仅文件内容），用于错误显示
        var prevReceivedFile: FileInfo? = null


        // Kept across loop passes because an entry's content can span many buffer refills; it is
        // reset to null once the entry is closed.
        var mOutput: OutputStream? = null
        var fileInfo: FileInfo? = null
        // Decides whether an entry's content is written or only consumed. It is false for skipped
        // entries and for entries whose path could not be migrated.
        var createSuccess = true
        var migrateFile: MigrateFile? = null


        // 文件读写状态: 分为3个状态，分别为 START、MESSAGE_HEAD、FILE_CONTENT
        // 初始状态为START,连在一起的文件（头+内容+头+内容+...形式的批量文件）
        // 读取到头之后, 切换到MESSAGE_HEAD，读取MESSAGE_HEAD后，切换到FILE_CONTENT
        // 文件内容读取完成后, 回到START
        val STATE_START = 0
        val STATE_MESSAGE_HEAD = 2
        val STATE_FILE_CONTENT = 3

        var state = STATE_START
        var isWriteFinish = false

        // Each pass can finish at most one state step per state, so a partly buffered head or
        // content just continues to the next pass with its state kept.
        while (!stopped) {
            // 整理缓存区
            buffer.compact()

            // 输入流有数据可读或缓存区为空时，读取数据
            val pos = buffer.position()
            val remain = buffer.limit() - pos
            // When bytes are still buffered and the stream reports none available, the pass parses
            // what is buffered without reading. When the buffer is empty after compact, the read
            // blocks until data or end of file.
            if (inputStream.available() > 0 || pos == 0) {
                val len = inputStream.read(buffer.array(), pos, remain)
                // End of file is the normal way out, and it marks the archive as fully consumed.
                if (len < 0) {
                    Logger.info(tag, "inputStream.read <0 break")
                    isWriteFinish = true
                    break
                }
                buffer.position(pos + len)
            }

            // Switches the buffer from filling to draining; position now points at the first
            // unparsed byte.
            buffer.flip()

            // receive the file head
            if (state == STATE_START) {
                // 如果剩余读缓存区的数据小于接收文件头时的最小数据，则退出数据接收
                // 继续读取inputstream数据，直到满足条件为止
                if (buffer.remaining() < 24) {
                    // The unread bytes stay in the buffer, and the compact() at the top of the
                    // loop moves them to the front before more are read.
                    continue
                }

                // 读取文件头FLAG,可以用来进行错误校验
                @Suppress("UNUSED_VARIABLE")
                val msgHead = buffer.getInt()
                // The fixed head is 24 bytes: an int, the flag int, a skipped long and a long
                // length that sizes the message head below.
                val fileHeadFlag = buffer.getInt()
                buffer.getLong()

                // 如果Flag不是头起始标志，说明数据错误
                originFileLen = buffer.getLong()
                // Any other flag ends the whole archive. The exception carries the last file that
                // was created, and run() keeps the archive because isWriteFinished stays false.
                if (fileHeadFlag != 8192) {
                    Logger.error(
                        tag,
                        "file head length $originFileLen\n" +
                            "Error data in saving file header! Prev file: $originFileName"
                    )
                    Logger.info(tag, "UnTarFileTask FAILURE size=${file.length()} path=${file.name}")
                    throw DataLostException("Error data in saving file header!", prevReceivedFile)
                }

                state = STATE_MESSAGE_HEAD
            }

            // 文件头长度
            val messageBodyLen = originFileLen.toInt()

            // 接收到了文件头部，切换状态为正在接收文件头部
            if (state == STATE_MESSAGE_HEAD) {
                // 缓存区剩余数据不足时，继续读取
                if (buffer.remaining() < messageBodyLen - 8L) {
                    // Waits until at least messageBodyLen - 8 bytes are buffered. For example, an
                    // originFileLen of 120 needs 112 remaining bytes. The state stays
                    // MESSAGE_HEAD, so the next pass skips the fixed head.
                    continue
                }

                // 解析文件头Body
                var filePath = readString(buffer)
                // An empty path ends parsing with isWriteFinish true, so run() still deletes the
                // archive.
                if (filePath.isEmpty()) {
                    Logger.warnDetail(
                        tag,
                        "saveFileFromCache, read data error, previous received file =$prevReceivedFile"
                    )
                    isWriteFinish = true
                    break
                }
                // After the path the message head holds: an int source, a long content length, an
                // int flag and two int socket indexes.
                val fileSource = buffer.getInt()
                remainFileLen = buffer.getLong() // 文件长度

                // 可扩展性字段
                val flag = buffer.getInt()
                val sendSocketIndex = buffer.getInt() // 发送文件的socket索引
                val indexInSocket = buffer.getInt() // 文件在socket中的序号

                // 判断文件是否存在SDcard, 并做相关处理
                if (FileInfo.isSdcardFlag(flag)) {
                    // 转换 sdcard 上文件的路径
                    filePath = SDCardUtils.resolveSdcardPath(filePath) ?: filePath
                }

                // log记录信息中，每隔12s记录一条路径信息，便于后续问题分析
                if (System.currentTimeMillis() - currentTime > SHOW_LOG_MAX_TIME) {
                    Logger.debug(tag, "saveFileFromCache path=$filePath")
                    currentTime = System.currentTimeMillis()
                }

                // When bit 0x20 of flag is set, one more length-prefixed string follows and is
                // parsed as JSON; otherwise no extra info is read.
                val extraInfo = if ((flag and 0x20) == 0x20) {
                    JsonUtils.fromJson2(readString(buffer))
                } else {
                    null
                }

                // A missing extra or key gives 0, and so does an unparsable value. A time of 0
                // later skips the file type lookup and the timestamp restore.
                val lastModifyTime = try {
                    extraInfo?.get("last_modify_time")?.toLong() ?: 0L
                } catch (e: NumberFormatException) { // Just in case data has been dirty
                    Logger.warnDetail(tag, "number format exception:$e")
                    0L
                }

                val recreatedPath = RestoreServiceConnection.recreatePath(BackupRestoreApplication.getGlobalContext(), filePath)
                // A null result means the path could not be mapped; the entry's content is then
                // consumed without being written.
                migrateFile = PathMigrateCompat.instance.migratePathWithDelay(recreatedPath, shouldMigratePath())
                if (migrateFile != null) {
                    originFileName = migrateFile.path
                    // 创建文件信息
                    fileInfo = FileInfo(originFileName)
                    fileInfo.length = remainFileLen
                    fileInfo.source = fileSource
                    fileInfo.flag = flag
                    fileInfo.extraInfo = extraInfo
                    fileInfo.sendSocketIndex = sendSocketIndex
                    fileInfo.indexInSocket = indexInSocket
                    fileInfo.lastModifiedTime = lastModifyTime

                    val realFile = File(fileInfo.realFileSavePath)
                    needSetPermission = migrateFile.needSetPermission()
                    // When permissions are needed, parent directories are created with the given
                    // mode, uid and gid. Each directory whose permission setting fails is stored
                    // as an UpdatePath row, but only when the migrated file has a database id.
                    if (needSetPermission) {
                        val uid = migrateFile.uid ?: -1
                        // 1528 即目录权限 02770，1078 为 gid
                        FileUtils2.mkdirsWithPermissionAndCallback(
                            realFile, true, 1528, uid, 1078,
                            object : FileUtils2.PermissionFailCallback {
                                override fun onPermissionFailed(path: String, uid: Int, gid: Int) {
                                    migrateFile!!.getDbId()?.let {
                                        MelsaRenDatabase.insertUpdatePath(
                                            UpdatePath(
                                                path,
                                                migrateFile!!.pkgName,
                                                it,
                                                uid,
                                                gid
                                            )
                                        )
                                    }
                                }
                            }
                        )
                    }
                    // Writes only when the check is not skipped and the target is missing or has a
                    // different length. For example, an existing 2048-byte file with a header
                    // length of 2048 is kept as is, and its 2048 content bytes are read past.
                    // skipCheck true always takes the skip branch.
                    if (!migrateFile.skipCheck && (!realFile.exists() || realFile.length() != remainFileLen)) {
                        writeFileCount++
                        createSuccess = createFile(File(fileInfo.realFileSavePath))
                        if (createSuccess) {
                            prevReceivedFile = fileInfo
                        } else {
                            Logger.errorLog(tag, "saveFileFromCache createFile fail " + fileInfo.realFileSavePath)
                        }
                    } else {
                        Logger.notice(
                            tag,
                            "saveFile, file exist and length is same. skip:$realFile, length:$remainFileLen"
                        )
                        writeFileCount++
                        fileInfo.isSkipSaveFile = true
                        if (HWNoteHandleFilter.isHwNoteFile(fileInfo.realFileSavePath)) { // 华为便签需要下载
                            Logger.debug(tag,"saveFileFromCache file exist isHwNoteFile ${fileInfo.realFileSavePath} ")
                            HWNoteHandleFilter.onReceiveHwDocFile(fileInfo.realFileSavePath, true)
                        }
                        createSuccess = false
                    }
                    // 接收到文件头后，将状态切换为接收文件内容
                    state = STATE_FILE_CONTENT
                } else {
                    // 路径无法迁移时，跳过该文件的内容
                    Logger.warn(tag, "saveFileFromCache migrate path null, skip content of $recreatedPath")
                    // Resetting these makes the content state discard remainFileLen bytes with no
                    // output stream open.
                    fileInfo = null
                    needSetPermission = false
                    createSuccess = false
                    state = STATE_FILE_CONTENT
                }
            }

            // 接收文件内容
            if (state == STATE_FILE_CONTENT) {
                // 这里添加了原始文件大小为0的处理
                if (remainFileLen == 0L) {
                    // Empty entries open no output stream and consume no content bytes; the file
                    // was already created in the head state unless it was skipped.
                    if (needSetPermission) {
                        AndroidDataFileUtils.setFilePermission(migrateFile?.path, migrateFile?.uid)
                    }
                    Logger.debug(
                        tag,
                        "saveFileFromCache, file length is 0: ${migrateFile?.path} extra:${fileInfo?.extraInfo}" +
                                " needSetPermission$needSetPermission"
                    )
                    remainFileLen = 0
                    state = STATE_START
                    continue
                }

                // Opened once per entry, on the first content pass, and only for files that were
                // just created.
                if (createSuccess && mOutput == null) {
                    mOutput = FileOutputStream(fileInfo!!.realFileSavePath)
                }

                // 要读取的文件内容长度=缓存区剩余长度与与待解析长度取小值
                val avail = buffer.remaining().toLong().coerceAtMost(remainFileLen).toInt()
                val p: Int = buffer.position()

                // 写数据
                try {
                    // With no stream open the bytes are still counted and skipped, because the
                    // position advances below either way.
                    mOutput?.write(buffer.array(), p, avail)
                } catch (e : IOException){
                    // Both streams are closed before rethrowing; run() logs the error and keeps
                    // the archive.
                    Logger.errorLog(tag, "write file [${fileInfo!!.realFileSavePath}]  failed. ${e.message}")
                    runCatching { mOutput?.close() }
                    runCatching { inputStream.close() }
                    throw e
                }

                buffer.position(p + avail)

                // 剩余待读取的文件大小
                remainFileLen -= avail

                // 当全部文件接收完成后，重置为初始状态，准备下一个文件的接收
                if (remainFileLen == 0L) {
                    // Post-processing runs only after the last content byte, and only for entries
                    // that had an output stream.
                    var fileType = 0
                    if (mOutput != null) {
                        var closed = true
                        try {
                            mOutput!!.close()
                        } catch (e: IOException) {
                            closed = false
                        }

                        if (closed) {
                            var canDecode = true
                            // The file type is looked up only when a modification time was sent;
                            // otherwise fileType stays 0 and neither media branch below applies.
                            if (fileInfo!!.lastModifiedTime > 0) {
                                try {
                                    fileType = DebugConfig.getFileType(BackupRestoreApplication.getGlobalContext(), fileInfo!!.realFileSavePath)
                                } catch (e: IOException) {
                                    canDecode = false
                                }
                            }

                            var logInfo = false
                            var setTimeFailed = false
                            if (canDecode) {
                                try {
                                    // 媒体文件需要设置文件的上次修改时间
                                    if (ModuleTypeHelper.isMediaType(fileType)) {
                                        // The sent time is applied in seconds, and only to files
                                        // whose type counts as media.
                                        RUtilCompat.instance.setLastModified(
                                            fileInfo!!.realFileSavePath,
                                            fileInfo!!.lastModifiedTime,
                                            TimeUnit.SECONDS
                                        )
                                        logInfo = true
                                    }
                                } catch (e: IOException) {
                                    setTimeFailed = true
                                }
                            }

                            if (canDecode && !setTimeFailed && (logInfo || needSetPermission)) {
                                Logger.debug(
                                    tag,
                                    "saveFileFromCache ${fileInfo!!.realFileSavePath}, createSuccess: $createSuccess" +
                                            " len:${prevReceivedFile?.length}" +
                                            " extra:${prevReceivedFile?.extraInfo}"
                                )
                            }
                            // Cleared only after a successful close, so the next entry opens its
                            // own stream.
                            mOutput = null
                        }

                        // Permissions are applied after the content is closed, the same call used
                        // for empty entries.
                        if (needSetPermission) {
                            AndroidDataFileUtils.setFilePermission(migrateFile?.path, migrateFile?.uid)
                        }
                    }

                    val keyFullPath = fileInfo?.realFileSavePath ?: ""
                    // A media scan needs a real path, a device that does not skip scans, the
                    // DeviceFlags.isOxygenOs flag, and a key that UnTarFileTaskManager accepts as
                    // a valid untar type.
                    if (keyFullPath.isNotEmpty() && !DeviceUtilCompat.getInstance().shouldSkipMediaScan() && DeviceFlags.isOxygenOs
                        && UnTarFileTaskManager.isValidUntarType(keyEntry.key)) {
                        // 触发media扫描文件
                        MediaFileScanCompat.getInstance().scanFile(keyFullPath)
                    }
                    // Only entries whose looked-up file type equals 128 are checked against
                    // HWNoteHandleFilter here; skipped entries were already checked in the head
                    // state.
                    if (fileType == 128) {
                        if (HWNoteHandleFilter.isHwNoteFile(keyFullPath)) { // 华为便签文件
                            Logger.debug(tag, "saveFileFromCache isHwNoteFile $keyFullPath ")
                            HWNoteHandleFilter.onReceiveHwDocFile(keyFullPath, true)
                        }
                    }

                    remainFileLen = 0
                    state = STATE_START
                }
            }
        } // while end
        // Reached on end of file, on an empty path, or on stop; a close failure is only logged.
        try {
            inputStream.close()
        } catch (e: IOException) {
            Logger.errorWithThrowable(tag, "saveFileFromCache inputStream.close():", e)
        }

        Logger.info(tag, "saveFileFromCache ${file.name} write $writeFileCount write finish $isWriteFinish ")
        // Only the finish flag and the count are meaningful here; run() fills in the key, length
        // and time cost.
        return TaskResult(
            isWriteFinish, writeFileCount, "", 0L, 0L
        )
    }

    /**
     * Loops until stopped. Each pass either handles one task or waits up to 2 s on the shared
     * lock.
     */
    override fun run() {
        Logger.verbose(tag, "UnTarFileTask run start task@$taskId")
        while (!stopped) {
            var task = receivedTarFilesQueue.poll()
            // Only keys starting with "5" pass through the package readiness gate; all other keys
            // are handled at once.
            if (task != null && task.key.startsWith("5")) {
                if (!isTarFileCanUntar(task.key)) {
                    // The task goes back to the tail, and clearing it makes this pass take the
                    // wait branch, so a blocked task is retried at most about every 2 s instead of
                    // in a busy loop.
                    if (!receivedTarFilesQueue.offer(task)) {
                        Logger.warn(tag, "UnTarFileTask run , offer ${task.fullKey} failed")
                    }
                    // 放回队列，等待解tar的条件ok
                    task = null
                }
            }
            if (task != null) {
                val duplexTime: Long
                var taskResult = TaskResult()
                // The length is read before parsing because the archive may be deleted in the
                // finally block.
                val length = task.file.length()
                try {
                    val startTime = SystemClock.elapsedRealtime()
                    taskResult = saveFileFromCache(task.file, task)
                    duplexTime = SystemClock.elapsedRealtime() - startTime
                    taskResult.length = length
                    taskResult.keyEntryString = task.fullKey
                    taskResult.timeCost = duplexTime
                    Logger.debug(
                        tag, "UnTarFileTask end save " + task.file.absolutePath +
                            ", writeFileCount:" + taskResult.writeFileCount +
                            " useTime:$duplexTime" +
                            " isWriteFinish:${taskResult.isWriteFinished}"
                    )
                } catch (e: IOException) {
                    Logger.info(tag, "UnTarFileTask  saveFileFromCache " + e.message)
                } catch (thr: DataLostException) {
                    Logger.info(tag, "UnTarFileTask  saveFileFromCache ${thr.message}")
                } finally {
                    // The archive and its media database row are removed only when the stream was
                    // fully consumed. After an exception or a stop the flag stays false and the
                    // archive remains on disk.
                    if (taskResult.isWriteFinished) {
                        runCatching {
                            val delete = task.file.delete()
                            if (task.isMedia) {
                                MelsaRenDatabase.getDatabase().getUnTarEntityDao().deleteByRealFilePath(task.file.absolutePath)
                            }
                            Logger.info(tag, "UnTarFileTask delete ${task.file.name} $delete")
                        }.onFailure {
                            Logger.warn(tag, "UnTarFileTask error ${task.file.name}")
                        }
                    }
                    // Decremented once for every handled task, whatever its outcome. A key missing
                    // from the map leaves currentCount null in the log.
                    if (unTarFileCount != null) {
                        var currentCount: Int? = null
                        unTarFileCount[task.key]?.let {
                            currentCount = it.decrementAndGet()
                        }
                        Logger.info(tag, " UnTarFileTask.run key:${task.key}  currentCount:$currentCount")
                    }
                    // After an exception the listener receives the default result, with
                    // isWriteFinished false and zero counts.
                    listener?.onTaskFinished(taskResult)
                }
            } else {
                try {
                    // Woken early by cancel() or by any notify on the same lock; otherwise it
                    // polls again after 2000 ms.
                    synchronized(waitTarFileLock) {
                        (waitTarFileLock as Object).wait(2000L)
                    }
                } catch (e: InterruptedException) {
                    Logger.info(tag, "UnTarFileTask  saveFileFromCache " + e.message)
                }
            }
        }

        Logger.verbose(tag, "UnTarFileTask run end task@$taskId")
    }

    /**
     * Passed to migratePathWithDelay for every entry; subclasses can override it to change how
     * paths are migrated.
     */
    open fun shouldMigratePath(): Boolean {
        return false
    }

    /**
     * Null means finished tasks are not reported.
     */
    private var listener: TaskListener? = null

    open fun setListener(listener: TaskListener) {
        this.listener = listener
    }

    interface TaskListener {
        fun onTaskFinished(result: TaskResult)
    }

    /**
     * Filled in two steps: saveFileFromCache() sets the finish flag and the count, then run() sets
     * the key, the archive length and the elapsed milliseconds.
     */
    inner class TaskResult constructor(
        var isWriteFinished: Boolean = false,
        var writeFileCount: Int = 0,
        var keyEntryString: String = "",
        var length: Long = 0,
        var timeCost: Long = 0
    )

    companion object {
        /**
         * Minimum gap in milliseconds between two path log lines during parsing.
         */
        private const val SHOW_LOG_MAX_TIME = 12000L
    }
}
