/*
 * Collects scanned media file paths in memory and writes them, one path per line, to temporary
 * text files, with one file for each media type and owner. addFileEntity queues a record, and when
 * the queue length reaches a multiple of the flush size, drainRecords passes every queued record
 * to writeRecord. writeRecord opens one buffered UTF-8 writer per key the first time that key
 * appears. onScanFileEnd must run when the scan finishes: it drains both queues, flushes and
 * closes the writers, then resets state so the next scan opens fresh files.
 */
package com.oplus.melsaren.file.scan.fileloader

import app.log.FileUtils2
import app.log.Logger
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.melsaren.file.scan.entity.MediaFileEntity
import stream.AppConfOutputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.Writer
import java.util.HashMap
import java.util.LinkedList

class StorageFileTmpPathWriter {
    /**
     * Records not yet written. The app side and the common side each have their own queue and
     * writer map, which selectRecords and selectWriters choose between.
     */
    private val commonRecords = LinkedList<FileRecord>()
    private val appRecords = LinkedList<FileRecord>()

    private val commonWriters = HashMap<String, Writer>()
    private val appWriters = HashMap<String, Writer>()

    private val outputStreams = mutableListOf<FileOutputStream>()

    fun closeAllFileStreams() {
        Logger.w(TAG, "closeAllFileStream ")
        try {
            outputStreams.forEach {
                it.close()
            }
        } catch (e: IOException) {
            Logger.w(TAG, "closeFileWriter IOException : ${e.message}")
        }
    }

    /**
     * Each writer in the chosen map is flushed before it is closed so that buffered lines reach
     * the file. Closing the BufferedWriter also closes the OutputStreamWriter it wraps.
     */
    private fun closeAndFlushWriters(isApp: Boolean) {
        Logger.i(TAG, "closeAndFlushFileWriter ")
        val writers = selectWriters(isApp)
        try {
            writers.values.forEach {
                val writer = it
                writer.flush()
                writer.close()
            }
        } catch (e: IOException) {
            Logger.w(TAG, "closeAndFlushFileWriter IOException : ${e.message}")
        }
    }

    private fun flushWriters(isApp: Boolean) {
        val writers = selectWriters(isApp)
        try {
            writers.entries.forEach {
                val writer = it.value
                writer.flush()
            }
        } catch (e: IOException) {
            Logger.w(TAG, "flushWriter IOException : ${e.message}")
        }
    }

    private fun drainRecords(isApp: Boolean) {
        val records = selectRecords(isApp)
        // The count is read once before polling, so records offered during the drain wait for the
        // next drain.
        for (i in 0 until records.size) {
            records.poll()?.let {
                writeRecord(it)
            }
        }
        flushWriters(isApp)
    }

    /**
     * Returns true when the queue length is an exact multiple of the threshold, e.g. 1000 queued
     * common records gives 1000 % 1000 == 0. A drain empties the queue, so this fires again after
     * the next 1000. An empty queue also gives true.
     */
    fun shouldFlush(isApp: Boolean) =
        if (isApp) appRecords.size % FLUSH_SIZE_APP == 0 else commonRecords.size % FLUSH_SIZE_COMMON == 0

    /**
     * Closes the streams and drops the queues and writer maps without writing pending records, so
     * call onScanFileEnd first to keep them. When needDelete is set, the temporary directories are
     * also wiped and recreated.
     */
    fun reset(needDelete: Boolean = false) {
        Logger.w(TAG, "reset")
        closeAllFileStreams()

        commonRecords.clear()
        commonWriters.clear()

        appRecords.clear()
        appWriters.clear()

        if (needDelete) {
            clearCacheFile()
        }
    }


    fun onScanFileEnd() {
        Logger.i(TAG, "scanFileEnd ")
        // The queues are drained before the writers are closed so that queued records still have
        // open writers to go to.
        drainRecords(true)
        drainRecords(false)
        closeAndFlushWriters(true)
        closeAndFlushWriters(false)

        reset()
    }

    private fun writeRecord(
        record: FileRecord
    ) {
        // Records with the same media type and owner share one key, so they share one open file.
        val key = record.getKey()
        val writers = selectWriters(record.isDirectory())
        var writer = writers[key]
        if (writer == null) {
            record.savedFileName?.let { name ->
                try {
                    val file = File(name)
                    if (!file.exists() && !file.createNewFile()) {
                        Logger.e(TAG, "innerWrite, file.createNewFile failed!")
                    }
                    val fos = AppConfOutputStream(file, true)
                    outputStreams.add(fos)
                    val fs = OutputStreamWriter(fos, "UTF-8")
                    writers[key] = BufferedWriter(fs)
                    writer = writers[key]
                } catch (e: RuntimeException) {
                    Logger.e(TAG, "write error, RuntimeException = ${e.message}")
                } catch (e: Exception) {
                    Logger.e(TAG, "write error, Exception = ${e.message}")
                }
            }
        }

        try {
            // If no file name was derived or opening the file threw, writer is still null and this
            // record is skipped without an error.
            writer?.write(record.getValue())
        } catch (e: IOException) {
            Logger.w(TAG, "write IOException : ${e.message}")
        }
    }

    interface FileRecord {
        val savedFileName: String?

        fun isDirectory(): Boolean

        fun getKey(): String

        fun getValue(): String
    }

    class FilePathRecord(val entity: MediaFileEntity) : FileRecord {
        /**
         * Worked out on first access only. A null name, from an unknown media type, means the
         * record never gets a file.
         */
        override val savedFileName: String? by lazy {
            getTmpFilePath(entity.mediaType, entity.owner)
        }

        override fun isDirectory() = false

        /**
         * The leading empty string makes + join text instead of adding numbers, e.g. mediaType 32
         * and owner 0 give "320", not 32.
         */
        override fun getKey() = "" + entity.mediaType + entity.owner

        override fun getValue() = "${entity.path}\n"
    }

    fun addFileEntity(entity: MediaFileEntity) {
        val record = FilePathRecord(entity)
        commonRecords.offer(record)
        if (shouldFlush(entity.isAppPath())) {
            drainRecords(record.isDirectory())
        }
    }

    private fun selectRecords(isApp: Boolean) = if (isApp) appRecords else commonRecords

    private fun selectWriters(isApp: Boolean) = if (isApp) appWriters else commonWriters

    companion object {
        private const val TAG = "StorageFileTmpPathWriter"

        private const val FLUSH_SIZE_COMMON: Int = 1000

        private const val FLUSH_SIZE_APP: Int = 5000

        /**
         * Maps the media type code to a category and appends the owner, e.g. type 64 with userID 0
         * gives "<tmp dir>/audio_tmp_0". Any other type, including null, logs an error and returns
         * null.
         */
        fun getTmpFilePath(type: Int?, userID: Int): String? {
            val category = when (type) {
                32 -> {
                    "picture_tmp"
                }
                64 -> {
                    "audio_tmp"
                }
                96 -> {
                    "video_tmp"
                }
                128 -> {
                    "document_tmp"
                }
                else -> {
                    Logger.e(TAG, "write error, unknown path " + " type = $type")
                    null
                }
            }
            return if (category != null) {
                PathConstants.getMelsaRenFilePathTmpDirPathValue() + File.separator + category + "_" + userID
            } else null
        }

        @JvmStatic
        fun clearCacheFile() {
            Logger.w(TAG, "clearCacheFile")
            // Both temporary directories are deleted and then recreated empty, so writers opened
            // afterwards find their parent directory in place.
            val delFiles = arrayOf<File>(
                File(PathConstants.getMelsaRenFilePathTmpDirPathValue()),
                File(PathConstants.getMelsaRenAppFilePathTmpDirPathValue())
            )
            for (file in delFiles) {
                FileUtils2.deleteFileOrFolder(file)

                if (!file.exists()) {
                    val isSuccess: Boolean = file.mkdirs()
                    Logger.w(TAG, " StorageFileTmpPathWriter mkdirs $isSuccess")
                }
            }
        }
    }
}
