/*
 * Restores backed-up pictures, videos and audio from the restore root onto external storage and
 * reports progress per type. onPrepare records the selected type codes, onRestore copies each
 * type's folder in turn through doRestoreFile and then requests a media scan, and onDestroy
 * reports whether every selected type finished. The copy loop shares isPause, isCancel and
 * pauseLock with onPause, onContinue and onCancel, which pause, resume or stop it between files.
 */
package com.oplus.plugins.file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import app.media.MediaLastModifyTimeStore
import app.log.FileUtils2
import app.log.Logger
import app.log.SdkVersions
import com.oplus.backup.sdk.v2.common.host.BREngineConfig
import com.oplus.backup.sdk.v2.component.IPluginHandler
import com.oplus.backup.sdk.v2.component.plugin.RestorePlugin
import com.oplus.backup.sdk.v2.host.listener.ProgressHelper
import com.oplus.backuprestore.compat.media.MediaFileScanCompat
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/*
若增加新的恢复类型文件类型，请增加文件对应的拷贝流程，部分流程有所差异
 */
class MediaFileRestorePlugin : RestorePlugin() {
    private var fileSelectType: Array<String>? = null
    private var isCancel = false
    private var isPause = false
    private val pauseLock = Object()
    /**
     * Counters of completed files per type. They are never reset, so counts carry over if the same
     * instance restores again.
     */
    private val mPicCompletedCount = AtomicInteger()
    private val mVidCompletedCount = AtomicInteger()
    private val mAudCompletedCount = AtomicInteger()
    /**
     * Set only by isAllComplete. It stays false when no type was selected, or when any type was
     * cancelled or had no folder.
     */
    private var allCompleted = false
    /**
     * Maps each type code string to a finished flag. onPrepare sets every selected type to false.
     */
    private val isTypeCompletedMap = HashMap<String, Boolean>()

    companion object {
        private const val TAG = "MediaFileRestorePlugin"
        private const val FOLDER_IMAGE = "Image"
        private const val FOLDER_VIDEO = "Video"
        private const val FOLDER_AUDIO = "Audio"
        private const val LMT_FILE_NAME = ".medialmtRecord"
        private const val SELECT_FILE_TYPES = "select_file_types"
        private const val PARAMS = "params"
        private const val TYPE_VIDEO = 96
        private const val TYPE_AUDIO = 64
        private const val TYPE_PICTURE = 32
    }

    override fun onContinue(bundle: Bundle) {
        isPause = false
        // isPause is cleared before notify so that the woken loop in doRestoreFile leaves its
        // wait. Only one waiter is woken.
        synchronized(pauseLock) { pauseLock.notify() }
    }

    override fun onPause(bundle: Bundle) {
        isPause = true
    }

    override fun onPrepare(bundle: Bundle): Bundle {
        isTypeCompletedMap.clear()
        // Types come from the nested params bundle. Without that bundle, fileSelectType keeps its
        // previous value.
        val bundleParams = bundle.getBundle(PARAMS)
        if (bundleParams != null) {
            val fileTypes = bundleParams.getStringArray(SELECT_FILE_TYPES)
            fileTypes?.forEach {
                isTypeCompletedMap[it] = false
            }
            fileSelectType = fileTypes
        }
        return bundle
    }

    override fun onRestore(bundle: Bundle) {
        val rootPath = brEngineConfig.restoreRootPath
        Logger.i(TAG, "onRestore rootPath:$rootPath")
        fileSelectType?.forEach {
            // Codes are decimal strings, and a non-numeric one makes toInt throw. 32 maps to
            // Image, 96 to Video, 64 to Audio and any other code to Video, so type "32" restores
            // from rootPath/Image.
            val selectType = it.toInt()
            val path = when (selectType) {
                TYPE_PICTURE -> {
                    FOLDER_IMAGE
                }

                TYPE_VIDEO -> {
                    FOLDER_VIDEO
                }

                TYPE_AUDIO -> {
                    FOLDER_AUDIO
                }

                else -> {
                    FOLDER_VIDEO
                }
            }
            doRestoreFile(rootPath + File.separator + path, it)
        }
        // This runs after all types, even after a cancel. From R on, a scan broadcast is sent for
        // the whole external storage root.
        if (SdkVersions.isAtLeastR()) {
            val sendBroadcast = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            sendBroadcast.data = Uri.fromFile(Environment.getExternalStorageDirectory())
            context.sendBroadcast(sendBroadcast)
        } else {
            MediaFileScanCompat.getInstance().notifyScanState(4)
        }
    }

    override fun onCancel(bundle: Bundle) {
        Logger.i(TAG, "onCancel")
        // Also clears isPause and wakes a paused loop so it sees isCancel and returns.
        isCancel = true
        isPause = false
        synchronized(pauseLock) { pauseLock.notify() }
    }

    override fun onDestroy(bundle: Bundle): Bundle {
        Logger.i(TAG, "onDestroy")
        val bundle = Bundle()
        // Reports 1 only when isAllComplete has set allCompleted, and 2 otherwise.
        ProgressHelper.putBRResult(bundle, if (allCompleted) 1 else 2)
        return bundle
    }

    override fun onPreview(bundle: Bundle): Bundle? {
        return null
    }

    override fun onCreate(
        context: Context,
        brPluginHandler: IPluginHandler,
        config: BREngineConfig,
    ) {
        super.onCreate(context, brPluginHandler, config)
        Logger.i(TAG, "onCreate")
    }

    private fun doRestoreFile(rootPath: String, fileType: String) {
        val rootFile = File(rootPath)
        // The maximum for progress counts every file under rootFile except .medialmtRecord files,
        // the same set that listFile collects.
        val fileNum: Int = getFileNum(rootFile)
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val externalPath = externalStorageDirectory.path
        val mediaLastModifyLmt = MediaLastModifyTimeStore(rootPath)
        mediaLastModifyLmt.loadRecords()
        val rootList = rootFile.listFiles()
        if (rootList != null) {
            for (sd in rootList) {
                val allFiles = mutableListOf<File>()
                listFile(sd, allFiles)
                for (file in allFiles) {
                    // Checked before each file. While paused, the thread waits on pauseLock until
                    // onContinue or onCancel notifies. An interrupt is logged, and the wait
                    // repeats if still paused.
                    synchronized(pauseLock) {
                        while (isPause) {
                            try {
                                Logger.v(TAG, "on pause wait lock here")
                                pauseLock.wait()
                            } catch (e: InterruptedException) {
                                Logger.w(TAG, "doRestoreFile, InterruptedException: $e")
                            }
                        }
                    }

                    // 取消执行
                    if (isCancel) {
                        // Returning here skips clear, the completion flag and isAllComplete, so a
                        // cancelled restore never sets allCompleted.
                        return
                    }

                    // 文件路径计算
                    val filePath = file.path
                    // With rootPath /r/Image, /r/Image/DCIM/a.jpg becomes DCIM/a.jpg under
                    // external storage. replace removes every occurrence of rootPath in the path.
                    val fileDesPath = filePath.replace(rootPath, "")
                    val fileDes = File(externalPath, fileDesPath)
                    if (!fileDes.exists()) {
                        FileUtils2.mkdirsFast(fileDes.parentFile)
                    }
                    // 源文件和目标文件大小一致则跳过,当遇到中断恢复流程时
                    if (fileDes.exists() && file.length() == fileDes.length()) {
                        Logger.d(TAG, "file exists:${fileDes.absolutePath}")
                    } else {
                        // Copied files get their recorded modify time back from the records loaded
                        // for this folder. Skipped files are left as they are.
                        FileUtils2.copyFileWithNio(file.absolutePath, fileDes.absolutePath)
                        mediaLastModifyLmt.restoreLastModifyTime(fileDes.absolutePath)
                    }
                    // 媒体扫描
                    MediaFileScanCompat.getInstance().scanFile(fileDes.absolutePath)
                    // 单类型文件进度统计
                    val herculeanEffortAtomicByType = getFileCompleteAtomicByType(fileType)
                    // 更新进度
                    val progressBundle = Bundle()
                    ProgressHelper.putFileType(progressBundle, fileType)
                    // Each file, copied or skipped, raises its type's counter by one, so the 3rd
                    // of 10 images reports 3 of 10.
                    ProgressHelper.putCompletedCount(
                        progressBundle,
                        herculeanEffortAtomicByType.incrementAndGet()
                    )
                    ProgressHelper.putMaxCount(progressBundle, fileNum)
                    pluginHandler.updateProgress(progressBundle)
                }
            }
            mediaLastModifyLmt.clear()
            if (!isCancel) {
                // A type whose folder is missing or unreadable never reaches this line. Its flag
                // stays false, so the result is 2.
                isTypeCompletedMap[fileType] = true
            }
        }
        isAllComplete()
    }

    private fun getFileCompleteAtomicByType(type: String): AtomicInteger {
        return when (type) {
            TYPE_PICTURE.toString() -> {
                mPicCompletedCount
            }

            TYPE_VIDEO.toString() -> {
                mVidCompletedCount
            }

            TYPE_AUDIO.toString() -> {
                mAudCompletedCount
            }

            else -> {
                // Unknown types share the picture counter.
                mPicCompletedCount
            }
        }
    }

    private fun listFile(file: File, allFiles: MutableList<File>) {
        if (file.isFile) {
            if (!file.isMediaLmtRecordFile()) {
                allFiles.add(file)
            }
            return
        }
        val files = file.listFiles() ?: return
        for (f in files) {
            listFile(f, allFiles)
        }
    }

    private fun getFileNum(file: File): Int {
        val listFiles: Array<File> = file.listFiles() ?: return 0
        var count = 0
        for (f in listFiles) {
            if (f.isDirectory) {
                count += getFileNum(File(f.absolutePath))
            } else if (!f.isMediaLmtRecordFile()) {
                count++
            }
        }
        return count
    }

    private fun isAllComplete(): Boolean {
        // An empty map counts as complete.
        isTypeCompletedMap.values.forEach {
            if (!it) {
                return false
            }
        }
        allCompleted = true
        return true
    }

    private fun File.isMediaLmtRecordFile(): Boolean {
        return name == LMT_FILE_NAME
    }
}
