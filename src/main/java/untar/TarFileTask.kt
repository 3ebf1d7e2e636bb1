/*
 * Packs many small backup files into single archives and hands each archive to the transfer
 * manager as one packet. run() is the consumer loop. It pulls file packets from the manager's
 * queue and groups them in metaDataMap by user, type, package and delay flag. A group is packed
 * once its size or file count reaches a threshold, after an idle spell, or when notifyTar asks for
 * its key from another thread. tarCommandFile is a separate path that streams files read from a
 * DelegatingFileWriter straight into archives split by type and size. Each archive entry is an
 * encoded header followed by the raw file bytes, and the manager's size counter is raised and
 * lowered around every archive.
 */
package untar

import android.os.ParcelFileDescriptor
import android.text.TextUtils
import app.backup.util2.VersionUtils
import app.database.TarEntity
import filetransfer.DelegatingFileWriter
import app.log.FileUtils2
import app.log.Logger
import app.clone.filter.DebugFlags
import app.transfer.protocol.FileClient
import app.transfer.protocol.Packet
import app.transfer.protocol.PacketEncoder
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.melsaren.db.MelsaRenDatabase
import com.oplus.melsaren.file.transfer.FileInfo
import com.oplus.melsaren.msg.MessageFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedDeque

/**
 * 小文件打包成tar文件
 *
 * 按用户、类型、包名分类累积小文件，累积的大小或文件个数达到阈值后写入tar文件并发送
 */
class TarFileTask(
    /**
     * 任务ID
     */
    private val taskId: Int
) : Runnable {

    /**
     * 读取fileInfo信息的buffer
     */
    private val buffer = ByteArray(8192 * 64 - 8)

    /** [userId:fileType(_packageName)(_DELAY) -> 对应的tar构建属性] */
    private val metaDataMap: MutableMap<String, TarMetaData> = HashMap()

    /**
     * 通知需要打包的key
     */
    private val notifyKeys = ConcurrentLinkedDeque<String>()

    /**
     * 是否停止，可通过该flag停止
     */
    private var forceStopped = false

    /**
     * 生成Tar文件的计数器
     */
    private var fileSeq = 0

    /**
     * 保存空闲的时间[没有接收到文件]
     */
    private var lastIdleTime = 0L

    /**
     * 记录上一次强制打包的时间
     */
    private var lastForceTarTime = 0L

    /**
     * 将所有的未完成的队列输出到文件传输队列
     */
    private fun flushAll() {
        // Hands every still-queued small file on to the next stage one by one with the true flag,
        // without packing. The lists are not cleared here; the whole map is cleared when run()
        // exits after its break.
        if (metaDataMap.isNotEmpty()) {
            for ((key, infos) in metaDataMap) {
                if (infos.smallFiles.isNotEmpty()) {
                    Logger.info(TAG, "allFileOutTarQueue $key,${infos.smallFiles.size}")
                    infos.smallFiles.forEach {
                        TarFileTaskManager.getInstance().fileInfoOutTarQueue(it, true)
                    }
                }
            }
        }
    }

    /**
     * 将系统中等待的文件先打包一下再说
     */
    private fun tarAllPending() {
        // Resetting the idle mark means the idle timeout in isFlushDue restarts only after run()
        // next sees an empty queue.
        lastIdleTime = 0
        // 遍历所有分类 - 这里不需要处理大文件
        for ((key, tarMetaValue) in metaDataMap) {
            Logger.info(TAG, "doTarInternal key:$key")
            if (TextUtils.isEmpty(key)) {
                continue
            }
            // Groups are filed under keys ending in _DELAY when isUntarDelayed was true, so a key
            // containing that text takes the delayed-init packing path. Every other non-empty
            // group goes to the normal path, and empty groups are skipped.
            if (key.contains("_DELAY") && tarMetaValue.smallFiles.isNotEmpty()) {
                Logger.info(TAG, "TarFileTask need data tar delay file")
                tarAndSendDelayFile(tarMetaValue)
            } else if (tarMetaValue.smallFiles.isNotEmpty()) {
                Logger.info(TAG, "TarFileTask need data tar small file")
                tarAndSendSmallFile(tarMetaValue)
            }
        }
    }

    /**
     * 发送当前队列中所有的文件发送到下一个队列
     */
    private fun sendQueuedFiles(tarMeta: TarMetaData) {
        // Fallback when packing fails: each queued packet is forwarded singly with the false flag,
        // and the caller clears the list afterwards.
        if (tarMeta.smallFiles.isNotEmpty()) {
            Logger.info(TAG, "filesOutTarQueue ${tarMeta.smallFiles.size}")
            tarMeta.smallFiles.forEach {
                TarFileTaskManager.getInstance().fileInfoOutTarQueue(it, false)
            }
        }
    }

    /**
     * 取消任务
     */
    fun forceStop() {
        // run() checks this flag at the top of each loop pass, so the current pass finishes before
        // the thread exits.
        forceStopped = true
        // 先取消分发文件
        TarFileTaskManager.getInstance().stopTar()
        Logger.info(TAG, "forceStop TarFileTask")
    }

    /**
     * 根据文件类型构建要打包的文件路径
     */
    private fun buildTarPath(metaData: TarMetaData): String {
        // Directory layout by type: for 0..3 it is <tar cache>/<userId>/<type name>, and for 5 and
        // 6 the package name sits between userId and type name. For 4 the app cache path is used
        // instead, as <app cache>/<package>/tarfile/<userId>/app.
        val builder = StringBuilder()
        when (metaData.fileType) {
            0.toString(), 1.toString(), 2.toString(), 3.toString() -> {
                builder.append(PathConstants.getInternalMelsaRenTarFileCachePathValue())
                builder.append(File.separator)
                builder.append(metaData.userId)
                builder.append(File.separator)
                builder.append(fileTypeName(metaData.fileType))
            }

            5.toString(), 6.toString() -> {
                builder.append(PathConstants.getInternalMelsaRenTarFileCachePathValue())
                builder.append(File.separator)
                builder.append(metaData.userId)
                builder.append(File.separator)
                builder.append(metaData.packageName)
                builder.append(File.separator)
                builder.append(fileTypeName(metaData.fileType))
            }

            4.toString() -> {
                builder.append(PathConstants.getDataDataMelsaRenAppCachePathValue())
                builder.append(File.separator)
                builder.append(metaData.packageName)
                builder.append(File.separator)
                builder.append("tarfile")
                builder.append(File.separator)
                builder.append(metaData.userId)
                builder.append(File.separator)
                builder.append(fileTypeName(metaData.fileType))
            }
        }
        // fileSeq is pre-incremented, so each call yields a new name even for the same group. For
        // example, taskId 2 with fileSeq 4 gives TAR-FILE-2_5, followed by the manager's time
        // suffix and .tmp.
        return builder.append(File.separator)
            .append("TAR-FILE-").append(taskId).append("_")
            .append(++fileSeq).append(TarFileTaskManager.createTimeSuffix())
            .append(".tmp")
            .toString()
    }

    /**
     * 判断是否需要将等待中的文件全部打包
     */
    private fun isFlushDue(): Boolean {
        // Two triggers. A forced flush fires when the manager's queue holds fewer than 70 packets,
        // isWriteTar() is true and over 20 seconds have passed since the last forced flush; this
        // branch stamps lastForceTarTime, so it fires at most once every 20 seconds. Otherwise it
        // fires when run() has marked an idle start and that was over 20 seconds ago. The queue
        // size is assumed non-null.
        val currentSize = TarFileTaskManager.getInstance().getQueueSize()!!
        if (currentSize < 70
            && TarFileTaskManager.getInstance().isWriteTar()
            && System.currentTimeMillis() - lastForceTarTime > 20_000
        ) {
            lastForceTarTime = System.currentTimeMillis()
            return true
        }
        // 空闲一段时间后就进行打包
        return lastIdleTime != 0L
                && System.currentTimeMillis() - lastIdleTime > 20_000
    }

    /**
     * 写入正常的Tar文件
     */
    private fun writeNormalTar(
        fileInfoArrayList: ArrayList<Packet>?,
        outFile: File, tarFileInfo: FileInfo
    ) {
        // A null or empty list writes nothing and does not create outFile, so callers then read a
        // length of zero from it.
        if (!fileInfoArrayList.isNullOrEmpty()) {
            FileUtils2.createNewFileFast(outFile.absolutePath)
            var fileOutputStream: FileOutputStream? = null
            try {
                fileOutputStream = FileOutputStream(outFile)
                // This buffer is used only for copying file contents; writeSingleFile encodes
                // headers into the class-level buffer.
                val buffer = ByteArray(8192 * 64 - 8)
                for (packet in fileInfoArrayList) {
                    val fileInfo = packet.payload as FileInfo
                    // Packets whose FileInfo has no file are skipped: they are neither listed on
                    // tarFileInfo nor written. Each path is added to the archive's info before its
                    // entry is written.
                    fileInfo.file?.absolutePath?.let { fileAbsPath ->
                        tarFileInfo.addTarSmallFile(fileAbsPath)
                        writeSingleFile(fileInfo, fileOutputStream, buffer)
                    }
                    if (DebugFlags.DEBUG) Logger.debug(TAG, "normalTar $packet ")
                }
            } finally {
                // Close errors are only logged, so they do not hide an exception from the write
                // loop, which still reaches the catch in the tarAndSend caller.
                fileOutputStream?.run {
                    try {
                        close()
                    } catch (e: IOException) {
                        Logger.warn(TAG, "normalTar ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * 写入单个文件的头信息和内容
     */
    private fun writeSingleFile(fileInfo: FileInfo, stream: OutputStream, buffer: ByteArray) {
        var fd: ParcelFileDescriptor? = null
        var fileInputStream: FileInputStream? = null
        val file = fileInfo.file
        // App data files are opened through a descriptor from the app-data compat service and
        // sized by statSize; other files are read directly and sized by length(). A null
        // descriptor returns early, and no entry is written for that file.
        val ifAppDataFile = FileInfo.isAppDataFile(fileInfo)
        try {
            val fileSize: Long
            if (ifAppDataFile) { // 如果是appData文件则需要通过FD进行操作
                fd = AppDataServiceCompat.getInstance()
                    .openAppDataFile(file!!.absolutePath)
                if (fd == null) {
                    Logger.info(TAG, "normalTarSingleFile parcelFD is null")
                    return
                }
                fileInputStream = fd.run { FileInputStream(fileDescriptor) }
                fileSize = fd.statSize
            } else {
                fileInputStream = FileInputStream(file)
                fileSize = file!!.length()
            }
            // Each entry is the encoded header for this FileInfo and size, copied out as many
            // bytes as the ByteBuffer's limit. It is followed by exactly fileSize content bytes,
            // copied from the input stream using the caller's buffer.
            val buf: ByteBuffer =
                PacketEncoder.encode(
                    1012,
                    8192, fileInfo, fileSize, this.buffer
                )
            val bytes = ByteArray(buf.limit())
            buf.get(bytes)
            stream.write(bytes)
            FileClient.copyStream(fileInputStream, stream, fileSize, false, buffer, -1)
        } finally {
            // The stream and the descriptor are both closed here on every path, including the
            // early return; close failures are only logged.
            fileInputStream?.run {
                try {
                    close()
                } catch (e: IOException) {
                    Logger.warn(TAG, "normalTarSingleFile fis ${e.message}")
                }
            }
            fd?.run {
                try {
                    close()
                } catch (e: IOException) {
                    Logger.warn(TAG, "normalTarSingleFile parcelFD ${e.message}")
                }
            }
        }
    }

    /**
     * Called from other threads: the key goes into the concurrent deque, and run() later packs the
     * matching normal and _DELAY groups. The key has no delay suffix; for example, user 0, type 5,
     * package pkg gives 0:5_pkg.
     */
    fun notifyTar(userId: String?, fileType: String?, packageName: String?) {
        val notifyKey = buildNotifyKey(userId, fileType, packageName)
        notifyKeys.offer(notifyKey)
        Logger.debug(TAG, "notifyTar $taskId,$userId,$fileType,$packageName,$notifyKey")
    }

    /**
     * 当累计的普通小文件不小于指定阈值时，需要发送普通的打包文件
     */
    private fun sendCommonTarFile(
        outFile: File?,
        metaData: TarMetaData?,
        commonFileMessage: DelegatingFileWriter,
        fileCount: Int,
        fileLen: Long
    ) {
        // No archive is open before the first group starts in tarCommandFile, so null arguments
        // mean there is nothing to send.
        if (outFile == null || metaData == null) return
        // Type 4 archives are created with message kind 6 and all others with kind 1; both carry
        // the writer's token.
        val normalTar = metaData.fileType != 4.toString()///非应用,则为普通tar
        val pendingTarFile = MessageFactory.INSTANCE
            .createFileMessageWithToken(
                outFile,
                outFile.absolutePath, VersionUtils.getPairedPkgName(), VersionUtils.getPackageName(),
                if (normalTar) 1 else 6,
                commonFileMessage.token
            )
        // The key goes through adjustFileType. With justSupportAppTarFun set, a type 6 archive is
        // therefore labelled as type 5, while its local path still uses type 6.
        val tarFileKey =
            buildFileKey(
                adjustFileType(metaData.fileType),
                metaData.packageName,
                metaData.delayFlag
            )
        pendingTarFile.putExtra("tar-file-userId", metaData.userId)
        pendingTarFile.putExtra("tar-file-key", tarFileKey)
        pendingTarFile.putExtra("untar_file_count", fileCount.toString())
        // Assumes tarFileMessage returns a FileInfo. The fields set here record the member count
        // and the summed member lengths, not the archive's size on disk.
        val dstTarFileInfo = TarFileTaskManager.getInstance().tarFileMessage(pendingTarFile)
        dstTarFileInfo!!.addFlags(1024)
        dstTarFileInfo.fileCount = fileCount
        dstTarFileInfo.length = fileLen
        dstTarFileInfo.markAsTarFile()
        val pendingTarFilePacket =
            Packet(8192, dstTarFileInfo)
        Logger.info(
            TAG, "sendCommonTarFileIfHave send " + outFile.absolutePath
                    + " " + fileLen + " " + fileCount
        )
        // The send count on the writer's record grows by the number of packed files, and the
        // manager's size counter grows by the summed member lengths before the packet is queued.
        commonFileMessage.sendFileRecord.addSendCount(fileCount)
        TarFileTaskManager.getInstance().addSize(fileLen)
        TarFileTaskManager.getInstance().sendPacket(pendingTarFilePacket, false, true, true)
    }

    /**
     * 延迟初始化的文件需要单独处理
     */
    private fun tarAndSendDelayFile(tarMeta: TarMetaData) {
        val tick = System.currentTimeMillis()
        // 1.找到应用指定的路径
        val destPath: String = (PathConstants.getInternalMelsaRenAndroidDataRootPathValue()
                + File.separator + tarMeta.packageName + "/delayInit/")
        val outFile = File(
            PathConstants.getInternalMelsaRenTarFilePathValue() +
                    File.separator + "Lazy-Tar-" + taskId + "_" + ++fileSeq + TarFileTaskManager.createTimeSuffix() + ".tmp"
        )
        // A leftover file with the same name is removed; writeNormalTar then creates it afresh.
        if (outFile.exists()) outFile.delete()
        // The group's total is added first, the archive length is added after writing, and the
        // total is then subtracted again. For example, totalSize 500,000 and a 520,000-byte
        // archive leave a net +520,000. If the write throws, the catch subtracts the total.
        TarFileTaskManager.getInstance().addSize(tarMeta.totalSize)
        val tarFileKey =
            buildFileKey(
                adjustFileType(tarMeta.fileType),
                tarMeta.packageName,
                tarMeta.delayFlag
            )
        try {
            // The token comes from the first queued packet. Every caller reaches this method only
            // with a non-empty list.
            val delayMessage = MessageFactory.INSTANCE
                .createFileMessageWithToken(
                    outFile,
                    destPath + outFile.name,
                    VersionUtils.getPairedPkgName(),
                    VersionUtils.getPackageName(),
                    6,
                    tarFileToken(tarMeta.smallFiles[0])
                )
            delayMessage.putExtra("tar-file-userId", tarMeta.userId)
            delayMessage.putExtra("tar-file-key", tarFileKey)
            // The untar_file_delay extra set to 1 is what separates this message from the one
            // built in tarAndSendSmallFile.
            delayMessage.putExtra("untar_file_delay", "1")
            delayMessage.putExtra(
                "untar_file_count",
                tarMeta.smallFiles.size.toString()
            )
            val fileInfo = TarFileTaskManager.getInstance().tarFileMessage(delayMessage)
            fileInfo!!.addFlags(1024)
            fileInfo.fileCount = tarMeta.smallFiles.size
            fileInfo.length = tarMeta.totalSize
            fileInfo.markAsTarFile()
            // Members are written after the FileInfo is prepared, so writeNormalTar can list each
            // member path on it.
            writeNormalTar(tarMeta.smallFiles, outFile, fileInfo)
            val delayFilePacket =
                Packet(8192, fileInfo)
            TarFileTaskManager.getInstance().addSize(outFile.length())
            TarFileTaskManager.getInstance().addSize(-tarMeta.totalSize)
            TarFileTaskManager.getInstance().sendPacket(delayFilePacket, false, false)
        } catch (e: Exception) {
            Logger.info(TAG, "tarAndSendDelayInitFile ${e.message}")
            TarFileTaskManager.getInstance().addSize(-tarMeta.totalSize)
            sendQueuedFiles(tarMeta)
            TarFileTaskManager.getInstance().checkMemory()
        }
        Logger.info(
            TAG, "tarAndSendDelayInitFile use Time " + (System.currentTimeMillis() - tick) + " " +
                    "size=" + tarMeta.totalSize + " mDelayFileInfoArrayList.size=" + tarMeta.smallFiles.size
                    + " tarFileKey=" + tarFileKey
        )
        // Runs on success and failure alike, so the group is empty afterwards and its map entry is
        // reused for later files.
        tarMeta.totalSize = 0
        tarMeta.smallFiles.clear()
    }

    /**
     * 只负责写tar文件和执行打包发送操作
     */
    private fun tarAndSendSmallFile(tarMeta: TarMetaData) {
        // Empty groups return before a path is built, so no sequence number is used.
        if (tarMeta.smallFiles.size == 0) {
            return
        }
        val tick = System.currentTimeMillis()
        val outFile = File(buildTarPath(tarMeta))
        val fileNotApk = tarMeta.fileType != 4.toString()
        // Same accounting as the delay path: +totalSize now, then +archive length and -totalSize
        // once written, leaving the archive's length on the counter.
        TarFileTaskManager.getInstance().addSize(tarMeta.totalSize)
        val tarFileKey =
            buildFileKey(
                adjustFileType(tarMeta.fileType),
                tarMeta.packageName,
                tarMeta.delayFlag
            )
        try {
            Logger.debug(
                TAG,
                "tarAndSendSmallFile start $tarFileKey,${outFile.absolutePath},$fileNotApk"
            )
            // Type 4 archives use message kind 6 and others kind 1. The flag passed to sendPacket
            // below is true only for type 4.
            val tarCommonMsg = MessageFactory.INSTANCE
                .createFileMessageWithToken(
                    outFile,
                    outFile.absolutePath,
                    VersionUtils.getPairedPkgName(),
                    VersionUtils.getPackageName(),
                    if (fileNotApk) 1 else 6,
                    tarFileToken(tarMeta.smallFiles[0])
                )
            tarCommonMsg.putExtra("tar-file-userId", tarMeta.userId)
            tarCommonMsg.putExtra("tar-file-key", tarFileKey)
            tarCommonMsg.putExtra(
                "untar_file_count", tarMeta.smallFiles.size.toString()
            )
            val tarFileInfo =
                TarFileTaskManager.getInstance().tarFileMessage(tarCommonMsg)
            tarFileInfo!!.addFlags(1024)
            tarFileInfo.fileCount = tarMeta.smallFiles.size
            tarFileInfo.markAsTarFile()
            writeNormalTar(tarMeta.smallFiles, outFile, tarFileInfo)
            val dstTarFileWithMsg = Packet(
                8192, tarFileInfo
            )
            // The archive length is only known after writing, so it is set here rather than with
            // the other fields.
            val fileLen = outFile.length()
            TarFileTaskManager.getInstance().addSize(fileLen)
            tarFileInfo.length = fileLen
            TarFileTaskManager.getInstance().addSize(-tarMeta.totalSize)
            TarFileTaskManager.getInstance().sendPacket(dstTarFileWithMsg, false, !fileNotApk)
            // For supported types, each packed file's path and length is stored against the
            // archive name and the value from toTypeSize; packets without a file path are left
            // out. This runs after the packet is queued, and an insert failure is only logged.
            if (TarFileTaskManager.isSupportedType(tarMeta.fileType)) {
                Logger.info(TAG, "tarAndSendSmallFile write tar info to db")
                val tarFileEntityList = ArrayList<TarEntity>()
                val fileName = outFile.name
                val typeSize = TarFileTaskManager.toTypeSize(tarMeta.fileType)
                for (oldPacket in tarMeta.smallFiles) {
                    val fileInfo = oldPacket.payload as FileInfo
                    val fileAbsPath = fileInfo.file?.absolutePath ?: continue
                    val fileLength = fileInfo.length
                    val tarEntity = TarEntity(fileAbsPath, fileLength, fileName, typeSize)
                    tarFileEntityList.add(tarEntity)
                }
                runCatching {
                    MelsaRenDatabase.getDatabase().getTarEntityDao().insertAll(
                        tarFileEntityList
                    )
                }.onFailure {
                    Logger.warn(TAG, "insertTarFileEntities error:$it")
                }
                Logger.info(
                    TAG, "tarAndSendSmallFile write tar info to db end " + fileName
                            + " " + tarFileEntityList.size
                )
            }
        } catch (e: Exception) {
            // A failure undoes the added size and falls back to forwarding the files one by one.
            Logger.warn(TAG, "tarAndSendSmallFile ${e.message}")
            TarFileTaskManager.getInstance().addSize(-tarMeta.totalSize)
            TarFileTaskManager.getInstance().checkMemory()
            sendQueuedFiles(tarMeta)
        }
        Logger.info(
            TAG,
            "tarAndSendSmallFile use Time " + (System.currentTimeMillis() - tick)
                    + " size=" + tarMeta.totalSize + " mSmallFileInfoArrayList.size=" + tarMeta.smallFiles.size
        )
        // The list is cleared whatever happened, so files already forwarded by the catch are not
        // packed again later.
        tarMeta.totalSize = 0
        tarMeta.smallFiles.clear()
    }

    /**
     * 将指令文件消息中的小文件打包
     *
     * @return 未打包的文件信息
     */
    fun tarCommandFile(commonFileMessage: DelegatingFileWriter): FileInfo? {
        Logger.info(TAG, "tarCommandFileMessage")
        // Reads FileInfos one after another from the writer and streams them into archives of one
        // type each. The first read happens before the loop and each later read at its end.
        // Returns the FileInfo that could not be packed, or null once the writer has no more files
        // or after a write failure.
        var fileInfo: FileInfo? =
            commonFileMessage.readFileInfo(commonFileMessage.pairedVersion!!, commonFileMessage.token, true)
        var fileCount = 0
        var fileLen = 0L
        var typeMeta: TarMetaData? = null
        var fileOutputStream: FileOutputStream? = null
        var outFile: File? = null
        while (true) {
            // If the manager stops being ready, the pending file is returned as it is.
            if (!TarFileTaskManager.getInstance().isReadyWriteTar()) return fileInfo
            if (fileInfo == null) {
                break
            }
            //小于设置大小才放到打包队列，否则直接返回
            if (!TarFileTaskManager.getInstance().isTarSpaceNotMax()
                || fileInfo.length > TarFileTaskManager.getInstance().smallFileLength
            ) {
                // A file over smallFileLength, or a lack of tar space, closes and sends the open
                // archive, and the file is handed back to the caller unpacked.
                Logger.warn(TAG, "tarCommandFileMessage cur tar")
                fileOutputStream?.close()
                sendCommonTarFile(outFile, typeMeta, commonFileMessage, fileCount, fileLen)
                return fileInfo
            }
            val curFileType = fileInfo.extraInfo?.get("tar_file_type")
            // A new archive starts on the first file, on a type change, or when the open one
            // already holds at least smallFileLength bytes; the check runs before the current file
            // is counted. For example, with a threshold of 1,000,000 and 300,000-byte files, the
            // fourth file brings fileLen to 1,200,000, so the fifth starts a new archive and the
            // first holds four files.
            if (typeMeta == null || curFileType != typeMeta.fileType || fileLen >= TarFileTaskManager
                    .getInstance().smallFileLength
            ) {
                //拼接需要的属性，打包成tar文件
                fileOutputStream?.close()
                // 当文件数量不为空时，需要发送
                sendCommonTarFile(outFile, typeMeta, commonFileMessage, fileCount, fileLen)
                val extra = fileInfo.extraInfo
                val userId = extra?.get("tar_file_user_id")
                val fileType = extra?.get("tar_file_type")
                val packageName = extra?.get("tar_file_package_name")
                // The group is registered in metaDataMap only if the key is new. An existing group
                // is left untouched, and this TarMetaData then serves just for the path and the
                // send.
                val key = buildMapKey(userId, fileType, packageName, false)
                typeMeta = TarMetaData().also {
                    it.packageName = packageName
                    it.userId = userId
                    it.fileType = fileType
                    it.delayFlag = false
                    if (key !in metaDataMap) metaDataMap[key] = it
                }
                // Each new archive gets a fresh name from buildTarPath and is opened for writing
                // at once.
                outFile = File(buildTarPath(typeMeta))
                FileUtils2.createNewFileFast(outFile.absolutePath)
                fileOutputStream = FileOutputStream(outFile)
                fileCount = 0
                fileLen = 0
            }
            // Counts are updated before writing so sendCommonTarFile includes this file; the catch
            // below subtracts it again.
            fileCount++
            fileLen += fileInfo.length
            // The header uses the FileInfo's own length as the content size, and the writer then
            // writes the content into the same stream.
            val buf: ByteBuffer = PacketEncoder.encode(
                1012, 8192,
                fileInfo, fileInfo.length, buffer
            )
            val bytes = ByteArray(buf.limit())
            buf[bytes]
            fileOutputStream?.run {
                // The position before the header is kept so a failed entry can be cut back to the
                // end of the previous member.
                val entryStart = channel.position()
                write(bytes)
                try {
                    commonFileMessage.writeFile(fileInfo, this, false, -1)
                } catch (e: Exception) {
                    Logger.info(TAG, "tarCommandFileMessage ${e.message}")
                    // This file's half-written entry is cut off; the files packed before it are still sent
                    val cut = runCatching { channel.truncate(entryStart) }.isSuccess
                    runCatching { close() }
                    // The shortened archive is sent only when truncation succeeded and at least
                    // one earlier member exists; failing on the third file, for example, sends two
                    // files and their summed length. The method then returns null, so the failed
                    // file is not handed back.
                    if (cut && fileCount > 1) {
                        sendCommonTarFile(outFile, typeMeta, commonFileMessage, fileCount - 1, fileLen - fileInfo.length)
                    }
                    return null
                }
            }
            fileInfo = commonFileMessage.readFileInfo(
                commonFileMessage.pairedVersion!!,
                commonFileMessage.token, true
            )
        }
        // 最后文件没发送要关闭，这里要主动关闭一下
        Logger.info(TAG, "tarCommandFileMessage sendFileRecord sent ab")
        // Normal end: the last open archive is closed and sent. fileInfo is null here, because the
        // loop breaks only on a null read.
        fileOutputStream?.run { close() }
        sendCommonTarFile(outFile, typeMeta, commonFileMessage, fileCount, fileLen)
        return fileInfo
    }

    /**
     * 打包线程：从打包队列取文件，按属性分类累积，根据大小和文件个数来决定是否打包发送
     */
    override fun run() {
        Logger.notice(TAG, "TarFileTask run start$taskId:$fileSeq ${Thread.currentThread().name}")
        // Loops while the manager is ready to write tars and forceStop has not been called. Each
        // pass takes at most one file, checks time-based flushing, then serves notify requests.
        while (TarFileTaskManager.getInstance().isReadyWriteTar()) {
            if (forceStopped) break
            // When tar space is at its maximum or the manager asks for delayed tarring, the loop
            // waits one second. It then flushes and exits if the manager's isReady is true, and
            // otherwise takes one packet with the false argument.
            if (!TarFileTaskManager.getInstance().isTarSpaceNotMax()
                || TarFileTaskManager.getInstance().delayTar
            ) {
                // 如果处于繁忙状态，等待1s再尝试去获取文件
                Logger.info(TAG, "TarFileTask run current size not enough, wait!")
                try {
                    Thread.sleep(1000)
                } catch (ignored: InterruptedException) {
                }
                // 如果中断信号量为true，则不再继续获取文件进行打包了
                if (TarFileTaskManager.getInstance().isReady) {
                    // 先终止当前动作，执行收尾工作
                    Logger.warn(TAG, "TarFileTask run tarTaskInterrupt!")
                    // 将所有排队的文件投放到下一的阶段
                    flushAll()
                    break
                }
                // Any packet taken here whose payload is not a DelegatingFileWriter is forwarded
                // unpacked, and the pass restarts.
                val packet = TarFileTaskManager.getInstance().getReceiveTripleQueue(false)
                val commandFileMessage = packet?.payload as? DelegatingFileWriter
                if (commandFileMessage == null) {
                    // A file taken while busy is not tarred: it goes on to be sent as it is
                    packet?.let { TarFileTaskManager.getInstance().fileInfoOutTarQueue(it, false) }
                    continue
                }
                Logger.info(TAG, "run get ab packet")
            }
            // Normal intake: no packet, or a payload that is not a FileInfo, counts as no file for
            // this pass.
            val aFile = TarFileTaskManager.getInstance().getReceiveTripleQueue(true)
            val fileInfo = aFile?.payload as? FileInfo
            if (fileInfo != null) {
                Logger.debug(TAG, "TarFileTask run,getFileInfoFromTarQueue $fileInfo")
                // 1.如果发现同Key的文件则用对应的[TarMetaData]添加
                val extra = fileInfo.extraInfo
                val userId = extra?.get("tar_file_user_id")
                val fileType = extra?.get("tar_file_type")
                val packageName = extra?.get("tar_file_package_name")
                // Flag bit 0x1000 marks a packet that only triggers updateTasks for its user, type
                // and package; it is not added to any group.
                if ((fileInfo.flag and 0x1000) == 0x1000) {
                    TarFileTaskManager.getInstance().updateTasks(userId, fileType, packageName)
                } else {
                    val isDelay =
                        TarFileTaskManager.getInstance().isUntarDelayed(fileInfo)
                    // The delay decision is part of the key; for example, user 0, type 5, package
                    // pkg gives 0:5_pkg or 0:5_pkg_DELAY. Delayed and normal files of the same
                    // package therefore never share an archive.
                    val key = buildMapKey(userId, fileType, packageName, isDelay)
                    val tarMeta: TarMetaData = metaDataMap[key] ?: TarMetaData().also {
                        // 添加完后不会被移除，直到任务结束
                        it.packageName = packageName
                        it.userId = userId
                        it.fileType = fileType
                        it.delayFlag = isDelay
                        metaDataMap[key] = it
                    }
                    aFile?.run {
                        // 将文件保存起来后统一压入
                        tarMeta.smallFiles.add(this)
                        // A group is packed as soon as its summed length reaches smallFileLength
                        // or it holds 2000 files, and the packing call empties it again.
                        tarMeta.totalSize += fileInfo.length
                        // 累计大小或文件个数达到阈值则进行打包
                        if (tarMeta.totalSize >= TarFileTaskManager.getInstance().smallFileLength
                            || tarMeta.smallFiles.size >= 2000
                        ) {
                            if (isDelay) {
                                tarAndSendDelayFile(tarMeta)
                            } else {
                                tarAndSendSmallFile(tarMeta)
                            }
                        }
                    }
                }
                // Receiving a file cancels any idle mark.
                lastIdleTime = 0
            }
            if (isFlushDue()) {
                tarAllPending()
            }
            // 处理通知需要打包的key
            while (notifyKeys.isNotEmpty()) {
                // Each notify key looks up both the normal group and its _DELAY twin, skipping
                // groups that are missing or empty. The normal group goes through
                // tarAndSendSmallFile and the twin through tarAndSendDelayFile.
                val notifyKey = notifyKeys.poll()
                if (TextUtils.isEmpty(notifyKey)) continue
                metaDataMap[notifyKey]?.takeIf {
                    it.smallFiles.size > 0
                }?.let {
                    Logger.info(
                        TAG,
                        "run mEndMetaKeys by notifyTar $taskId,$notifyKey,${it.smallFiles.size}"
                    )
                    tarAndSendSmallFile(it)
                    lastIdleTime = 0
                }
                metaDataMap["${notifyKey}_DELAY"]?.takeIf {
                    it.smallFiles.size > 0
                }?.let {
                    Logger.info(
                        TAG,
                        "run mEndMetaKeys by notifyTar $taskId,${notifyKey}_DELAY,${it.smallFiles.size}"
                    )
                    tarAndSendDelayFile(it)
                    lastIdleTime = 0
                }
            }
            // The idle mark is set only on the first empty pass, so isFlushDue measures its 20
            // seconds from when the queue first ran dry.
            if (fileInfo == null) {
                TarFileTaskManager.getInstance().flushTarPrepare()
                if (lastIdleTime == 0L) lastIdleTime = System.currentTimeMillis()
            }
        }
        // The map is cleared on every exit path. When the isReady branch ended the loop, its files
        // were forwarded by flushAll first.
        metaDataMap.clear()
        Logger.notice(TAG, "TarFileTask run finish")
    }

    /**
     * Returns the token of the packet's FileInfo, or an empty string when the payload is not a
     * FileInfo or has no token.
     */
    private fun tarFileToken(packet: Packet): String {
        return (packet.payload as? FileInfo)?.token ?: ""
    }

    /**
     * Accumulated state for one group key: the queued packets, their summed length, and the user,
     * type, package and delay flag used to build paths and keys. run() creates an entry on first
     * use, and the tarAndSend methods reset its list and size after each archive.
     */
    class TarMetaData {
        var totalSize: Long = 0
        val smallFiles = ArrayList<Packet>()
        val delayFiles = ArrayList<Packet>()
        var delayFlag = false
        @get:JvmName("isDelayInit")
        var delayInit = false

        var userId: String? = ""
        var fileType: String? = ""
        var packageName: String? = ""
        var token: String? = ""
        var extra: String? = ""
    }

    /**
     * Tar文件分类的工具方法
     */
    companion object {
        private const val TAG = "TarFileTask"

        /** 构建用户 + 类型 + 包名 + 数据是否延迟解压的唯一标记 */
        @JvmStatic
        fun buildMapKey(
            userId: String?,
            fileType: String?,
            packageName: String?,
            delayUnTar: Boolean
        ): String {
            // The user id prefixes the file key; for example, user 0, type 4, package pkg, delayed
            // gives 0:4_pkg_DELAY. A null part is written as the text null.
            return "$userId:" + buildFileKey(fileType, packageName, delayUnTar)
        }

        @JvmStatic
        fun buildNotifyKey(userId: String?, fileType: String?, packageName: String?): String {
            // Same as buildMapKey with the delay flag false. run() adds the _DELAY suffix itself
            // when serving notifications.
            return "$userId:" + buildFileKey(fileType, packageName, false)
        }

        /** FileBackupPlugin's name for buildFileKey. */
        @JvmStatic
        fun buildKey(fileType: String?, packageName: String?, delayUnTar: Boolean): String? =
            buildFileKey(fileType, packageName, delayUnTar)

        /** 构建动态保存的key */
        @JvmStatic
        fun buildFileKey(fileType: String?, packageName: String?, delayUnTar: Boolean): String? {
            var fileType = fileType
            // Types 4, 5 and 6 are per package, so the package name is appended; other types share
            // one key per type. Empty or null types skip this step, and a null type with delay set
            // gives null_DELAY.
            if (!TextUtils.isEmpty(fileType)) {
                when (fileType) {
                    "4", "5", "6" -> {
                        fileType = fileType + "_" + packageName
                    }
                }
            }
            return if (delayUnTar) "${fileType}_DELAY" else fileType
        }

        /**
         * 根据属性构建[推送或打包]临时文件存放文件的文件名
         */
        @JvmStatic
        fun fileTypeName(fileType: String?): String? {
            // Maps type codes 0 to 6 to directory names. Any other non-empty value is used as it
            // is, and null or empty gives null.
            return if (!TextUtils.isEmpty(fileType)) fileType?.run {
                when (this) {
                    0.toString() -> "picture"
                    1.toString() -> "video"
                    2.toString() -> "audio"
                    3.toString() -> "doc"
                    4.toString() -> "app"
                    5.toString() -> "android"
                    6.toString() -> "public"
                    else -> this
                }
            } else null
        }

        @JvmStatic
        fun adjustFileType(fileType: String?): String? {
            // Only the type labels sent with archives pass through here. With justSupportAppTarFun
            // set, type 6 is reported as 5, and everything else is unchanged.
            val cutOff =
                TarFileTaskManager.getInstance().justSupportAppTarFun && "6" == fileType
            return if (cutOff) 5.toString() else fileType
        }
    }
}
