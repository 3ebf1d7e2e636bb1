/*
 * Streams one app's backup as a tar archive and turns each entry into a FileInfo for transfer.
 * openAbFd starts the backup on a background thread and blocks on lock until a callback sets
 * abFdSignalled. onDataReady then holds the backup stream open until writeFinished is set.
 * readFileInfo reads the next entry header from the shared inputStream, and writeFile copies that
 * entry's body, so the two calls must alternate in that order. writeFinished is set at end of
 * archive, on any read or copy error, or by setPaused(true), and that releases the callback thread
 * so it can close the stream.
 */
package com.oplus.melsaren.processor

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.text.TextUtils

import androidx.annotation.VisibleForTesting

import app.backup.util2.VersionUtils
import app.clone.filter.TransferFilterList
import app.log.Logger
import app.transfer.protocol.BaseFileTransfer
import app.clone.filter.DebugFlags
import app.transfer.protocol.FileClient

import backup.BackupListener

import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.utils.TaskExecutorManager
import com.oplus.foundation.utils.Version
import com.oplus.melsaren.file.transfer.FileInfo
import com.oplus.melsaren.msg.MessageFactory
import com.aldenex.transfersdk.FileMetadata

import filetransfer.FileDataWriter

import handler.SettingsManager
import handler.TarStreamHelper

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.regex.Pattern

import melsaren.send.SendFileRecord
import melsaren.send.WriteFinishListener

/**
 * tartDataPath and targetAndroidDataPath prefix the receiver-side paths of app-domain and other
 * entries; androidDataPath prefixes the local path that is checked against the no-transfer filter.
 */
class ABFileDataWriter(
    val info: ApplicationInfo,
    private val tartDataPath: String,
    private var androidDataPath: String?,
    private val targetAndroidDataPath: String?,
    private val userId: Int,
    val abDataSize: Long
) : FileDataWriter {

    companion object {
        private const val TAG = "ABFileDataWriter"
    }

    /**
     * Volatile because the callback thread polls it in waitForWriteFinish while the reading thread
     * sets it.
     */
    @Volatile
    private var writeFinished = false
    /**
     * Running total of the entry lengths copied by writeFile.
     */
    private var bytesWritten = 0L
    var listener: WriteFinishListener? = null
    var streamHandler: SendFileRecord? = null
    private var inputStream: InputStream? = null
    var isReady = false
    /**
     * Built once per package; only app-domain entries are tested against these patterns.
     */
    private val excludePatterns: Set<Pattern> = TransferFilterList.getPatternsForPackage(info.packageName)
    private var lock = Object()
    /**
     * Handshake flag guarded by lock; any callback sets it to true to end the wait at the bottom
     * of openAbFd.
     */
    private var abFdSignalled = false

    @Volatile
    private var open = true

    override fun isRunning() = open
    override fun setRunning(value: Boolean) {
        open = value
    }
    override fun setPaused(value: Boolean) {
        Logger.info(TAG, "set writeFinish=$value")
        writeFinished = value
    }

    /**
     * Opens the backup stream on first use, then returns the next transferable entry, or null once
     * the archive is exhausted or broken.
     */
    override fun readFileInfo(paredVersion: Version, token: String, isTar: Boolean): FileInfo? {
        if (writeFinished) return null

        if (inputStream == null) openAbFd()

        // No stream means the backup failed or ended before delivering data, so the transfer is
        // finished at once.
        if (inputStream == null) {
            writeFinished = true
            setRunning(false)
            listener?.onWriteFinished()
            return null
        }

        // Loops so that filtered or type 2 entries never reach the caller; each pass consumes one
        // header.
        while (true) {
            val metadata: FileMetadata
            try {
                val meta = TarStreamHelper.readMetadata(inputStream)
                // A null header is the end of the archive; unlike the error paths, this leaves the
                // running state unchanged.
                if (meta == null) {
                    writeFinished = true
                    listener?.onWriteFinished()
                    return null
                }
                metadata = meta
            } catch (e: IOException) {
                writeFinished = true
                setRunning(false)
                listener?.onWriteFinished()
                Logger.warn(TAG, "getNextFileInfo ${e.message}")
                return null
            }

            if (metadata.type == 2) {
                continue
            }

            if (DebugFlags.isVerbose) {
                Logger.info(TAG, "getNextFileInfo $metadata")
            }

            // An entry with an empty domain ends the transfer rather than being skipped.
            if (TextUtils.isEmpty(metadata.domain)) {
                writeFinished = true
                listener?.onWriteFinished()
                return null
            }

            // App-domain entries resolve under info.dataDir and are tagged type "4", e.g.
            // relativePath "files/a.txt" with dataDir "/data/user/0/pkg" gives
            // "/data/user/0/pkg/files/a.txt"; all other entries use androidDataPath and type "5".
            if (TarStreamHelper.isAppDomain(metadata.domain)) {
                val relativePath = TarStreamHelper.getRelativePath(metadata)
                val fullPath = info.dataDir + File.separatorChar + relativePath
                // A filtered entry's body must still be consumed so that the next read lands on a
                // header.
                if (TransferFilterList.matchesAnyPattern(fullPath, excludePatterns)) {
                    Logger.warn(TAG, "getNextFileInfo $fullPath skip")
                    inputStream?.skip(metadata.size)
                    TarStreamHelper.skipBytes(inputStream, metadata.size)
                    continue
                }
                val fileMsg = MessageFactory.INSTANCE.createFileMessageWithToken(
                    File(fullPath),
                    "$tartDataPath${File.separator}$relativePath",
                    VersionUtils.getPairedPkgName(),
                    VersionUtils.getPackageName(),
                    6,
                    token
                )
                fileMsg.putExtra("tar_file_user_id", "$userId")
                fileMsg.putExtra("tar_file_package_name", info.packageName)
                fileMsg.putExtra("tar_file_type", "4")
                val info = BaseFileTransfer.buildFileInfo(fileMsg, paredVersion)
                // The length is the tar entry size, which tells writeFile exactly how many bytes
                // belong to this entry.
                info.length = metadata.size
                return info
            }

            val relativePath = TarStreamHelper.getRelativePath(metadata)
            val filePath = "$androidDataPath${File.separatorChar}$relativePath"
            if (TransferFilterList.isNoNeedTransferPath(info.packageName, filePath)) {
                Logger.warn(TAG, "getNextFileInfo $filePath skip")
                inputStream?.skip(metadata.size)
                TarStreamHelper.skipBytes(inputStream, metadata.size)
                continue
            }
            val fileMsg = MessageFactory.INSTANCE.createFileMessageWithToken(
                File(filePath),
                "$targetAndroidDataPath${File.separator}$relativePath",
                VersionUtils.getPairedPkgName(),
                VersionUtils.getPackageName(),
                6,
                token
            )
            fileMsg.putExtra("tar_file_user_id", "$userId")
            fileMsg.putExtra("tar_file_package_name", info.packageName)
            fileMsg.putExtra("tar_file_type", "5")
            val info = BaseFileTransfer.buildFileInfo(fileMsg, paredVersion)
            info.length = metadata.size
            return info
        }
    }

    /**
     * Copies the body of the entry that the preceding readFileInfo returned, reading from the same
     * shared stream; a fresh 512 KiB buffer is allocated on each call.
     */
    override fun writeFile(info: FileInfo, outputStream: OutputStream, flag: Boolean, status: Int) {
        val buffer = ByteArray(512 * 1024)
        try {
            FileClient.copyStream(inputStream, outputStream, info.length, flag, buffer, status)
            TarStreamHelper.skipBytes(inputStream, info.length)
        } catch (e: Exception) {
            Logger.warn(TAG, "writeFileDataToOutPut ${e.message} finish")
            writeFinished = true
            setRunning(false)
            listener?.onWriteFinished()
            throw e
        }
        bytesWritten += info.length
        if (DebugFlags.isVerbose) {
            Logger.info(TAG, "writeFileDataToOutPut $info")
        }
    }

    /**
     * Starts the app backup in the background and blocks until the backup stream
     * has been opened or the backup has ended.
     */
    @VisibleForTesting
    fun openAbFd() {
        Logger.info(TAG, "openAbFd")
        // Cleared first so that a signal from an earlier backup cannot end this wait.
        synchronized(lock) { abFdSignalled = false }
        // The backup must run off this thread because onDataReady blocks until all entries are
        // written.
        TaskExecutorManager.runInBackground {
            SettingsManager.getInstance().getBackupClient(BackupRestoreApplication.getGlobalContext()).startBackup(
                info.packageName,
                userId,
                object : BackupListener {
                    var hasNotifyOpen = false

                    override fun onDataReady(type: Int, args: Bundle, fd: ParcelFileDescriptor) {
                        try {
                            // AutoCloseInputStream closes the duplicated descriptor when the
                            // stream is closed.
                            inputStream = ParcelFileDescriptor.AutoCloseInputStream(fd.dup())
                            Logger.info(TAG, "onBackupStreamStart pv=${TarStreamHelper.describe(inputStream)}")
                            synchronized(lock) {
                                abFdSignalled = true
                                lock.notifyAll()
                            }
                            // Stops onBackupFinished from signalling a second time.
                            hasNotifyOpen = true
                            // Keep the backup stream alive until all entries have been written.
                            waitForWriteFinish()
                            inputStream?.close()
                        } catch (e: IOException) {
                            // With inputStream null, readFileInfo treats the backup as finished.
                            inputStream = null
                            synchronized(lock) {
                                abFdSignalled = true
                                lock.notifyAll()
                            }
                            Logger.info(TAG, "onBackupStreamStart e=${e.message}")
                        }
                    }

                    override fun onBackupFinished(type: Int, args: Bundle, resultCode: Int, desc: String?) {
                        // If the backup ends without ever delivering data, this still wakes
                        // openAbFd so that it does not wait forever.
                        if (!hasNotifyOpen) {
                            Logger.info(TAG, "onBackupEnd hasNotifyOpen")
                            hasNotifyOpen = true
                            synchronized(lock) {
                                abFdSignalled = true
                                lock.notifyAll()
                            }
                        }
                        Logger.info(TAG, "onBackupEnd ${args.getString("param_pkg")}r=$resultCode desc=$desc")
                    }

                    override fun onBackupStart(type: Int, args: Bundle) {
                        Logger.info(TAG, "onBackupStart ${args.getString("param_pkg")}")
                    }
                }
            )
        }
        // This wait loops until one of the callbacks has signalled that the stream was opened or
        // the backup ended.
        synchronized(lock) { while (!abFdSignalled) lock.wait() }
    }

    /**
     * Polls every 2 seconds; an interrupt is logged and the loop goes on.
     */
    private fun waitForWriteFinish() {
        while (!writeFinished) {
            Logger.info(TAG, "waitABFileWritFinished")
            try {
                Thread.sleep(2000L)
            } catch (e: InterruptedException) {
                Logger.warn(TAG, "waitABFileWritFinished ${e.message}")
            }
        }
    }
}
