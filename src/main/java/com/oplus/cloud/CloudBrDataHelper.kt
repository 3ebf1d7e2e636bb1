/*
 * Connects a cloud service to the backup and restore processors. loadConfig builds a load engine
 * and hands the loaded data items back through ResultCallback as JSON strings in a Bundle.
 * startBackup and startRestore take those strings back and rebuild the BackupRecords. Each then
 * builds TransferData from the selected ids and registers a new BackupTask or RestoreTask in the
 * processor's filterChain before starting it. Before a restore, each downloaded file is copied
 * from its content uri into the cloud restore dir and unzipped there. The processor field holds
 * the processor from the latest of these three calls, and stopProcessor and clearProcessor act on
 * it.
 */
package com.oplus.cloud

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import cloud.CloudConfig
import com.oplus.foundation.model.GroupItem
import engine.CloudLoadEngine
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import backup.loaddata.LoadDataEngineDecorator
import backup.loaddata.LoadDataListener
import melsaren.statistics.LoadError
import app.log.CloseableUtils
import app.log.FileUtils2
import app.log.Logger
import plugin.process.AbsPluginProcessor
import app.cloud.ProcessorFactory
import app.cloud.progress.CloudProgressViewHandler
import progress.CloudUtils
import app.backup3.BackupRecord
import task.BackupTask
import task.RestoreTask
import transfer.TransferData
import app.backup.util2.VersionUtils

class CloudBrDataHelper(private val mContext: Context) {
    /**
     * Reassigned by every call to loadConfig, startBackup or startRestore. stopProcessor acts on
     * it only when it is non-null, and clearProcessor resets it.
     */
    var processor: AbsPluginProcessor? = null

    fun loadConfig(isBackup: Boolean, phoneName: String?, callback: ResultCallback?) {
        Logger.i(TAG, "getConfig $isBackup , $phoneName")
        // Runs before the engine is built; for a backup, onGroupsLoaded later reads
        // VersionUtils.getLocalVersion().
        VersionUtils.initVersion(mContext)
        // The module list is previewed through the backup processor (type 0) for a restore too;
        // startRestore uses type 1. The last one made is kept for stopProcessor.
        val cloudProcessor = ProcessorFactory.getProcessor(mContext, 0).also { processor = it }
        val engine = CloudLoadEngine(cloudProcessor, isBackup).apply {
            // Only a restore passes phoneName to initConfig; for a backup, phoneName is only
            // logged.
            if (!isBackup) {
                initConfig(phoneName)
            }
        }
        val loadDataEngineDecorator = LoadDataEngineDecorator(engine)
        loadDataEngineDecorator.setListener(object :
            LoadDataListener {
            override fun onLoadStart() {
                Logger.i(TAG, "onLoadStart")
            }

            // The result always carries "extra_key_app_list", which may be an empty list.
            // "extra_key_support_info" is added only for a backup. When callback is null, the
            // result is dropped.
            override fun onGroupsLoaded(allDataList: ArrayList<GroupItem>) {
                Logger.i(TAG, "onLoadCompleted")
                val list = initDataList(allDataList, isBackup)
                val result = Bundle().apply {
                    if (isBackup) {
                        putString(
                            "extra_key_support_info",
                            VersionUtils.getLocalVersion().toSummary()
                        )
                    }
                    putStringArrayList("extra_key_app_list", list)
                }
                callback?.onResult(result)
            }

            override fun onLoadFinished() {
            }

            override fun onGroupsUpdated(groups: ArrayList<GroupItem>) {}
            override fun onGroupsChanged(groups: ArrayList<GroupItem>) {}
            override fun onStatusChanged(status: LoadError) {}
        })
        // Results reach the caller only through onGroupsLoaded; the other listener events are
        // ignored.
        loadDataEngineDecorator.loadData()
    }

    /**
     * Flattens the groups into one list of JSON strings, one per non-null data item, in group
     * order and then item order. A null list or null dataItems adds nothing.
     */
    private fun initDataList(allDataList: ArrayList<GroupItem>?, isBackup: Boolean): ArrayList<String> {
        Logger.i(TAG, "initDataList ")
        val itemList = mutableListOf<BackupRecord>()
        allDataList?.forEach {
            it.dataItems?.forEach { dataItem ->
                if (dataItem != null) {
                    // Item id "352" is dropped only inside group "8"; the same item id in any
                    // other group is kept.
                    if ("8" == it.id && "352" == dataItem.id) {
                        // do nothing
                    } else {
                        val bean = BackupRecord().apply {
                            setId(dataItem.id).setPackageName(dataItem.packageName).setChecked(dataItem.checked)
                            // The module name is looked up by item id and set only when it is
                            // non-empty; otherwise the record keeps its default model.
                            if (!TextUtils.isEmpty(CloudConfig.getModuleName(dataItem.id))) {
                                setModel(CloudConfig.getModuleName(dataItem.id))
                            }
                            Logger.d(TAG, "initDateList $this")
                        }
                        itemList.add(bean)
                    }
                }
            }
        }
        val strList = ArrayList<String>().apply {
            itemList.forEach {
                add(it.toJson())
            }
        }
        return strList
    }

    /**
     * Prepares the restore. It first empties the restore dir. Then, for each record with a
     * downloadUri, it copies the uri content into a file in that dir and unzips the file into a
     * subfolder named after the file head. A failure in one entry is logged and the loop moves on
     * to the next record.
     */
    private fun initRestoreFiles(
        context: Context,
        itemList: ArrayList<BackupRecord>?
    ) {
        val path = CloudConfig.getCloudRestoreDir(context)
        // When the restore dir is null or blank, nothing is deleted or created.
        if (!path.isNullOrBlank()) {
            Logger.v(
                TAG, "initRestoreFiles, "
                        + "path = " + path
            )
            // The dir is deleted and recreated, so files left by an earlier restore are not mixed
            // with this run's files.
            FileUtils2.deleteFileOrFolder(File(path))
            val pathFile = File(path)
            if (!pathFile.exists()) {
                if (!pathFile.mkdirs()) Logger.e(
                    TAG,
                    "initRestoreFiles, pathFile.mkdirs failed!"
                )
            }
        }
        itemList?.forEach {
            if (!TextUtils.isEmpty(it.downloadUri)) {
                val uriStr = it.downloadUri
                // Keeps the file name: everything after the last "/" of the uri string.
                val fileName = uriStr.substring(
                    uriStr.lastIndexOf("/") + 1, uriStr.length
                )
                // Takes the name up to the first "(", or up to the first "." when there is none;
                // e.g. "a(1).zip" gives "a". With neither, the entry is skipped.
                val headEnd = fileName.indexOf("(").let { if (it < 0) fileName.indexOf(".") else it }
                if (headEnd < 0) {
                    Logger.w(TAG, "initRestoreFiles, invalid file name :$fileName")
                    return@forEach
                }
                // Example: a uri ending "/photo.tar.gz" gives fileName "photo.tar.gz", fileHead
                // "photo" and targetPath "<dir>/photo".
                val fileHead =
                    fileName.substring(0, headEnd)
                val descFile = File(path + File.separator + fileName)
                val targetPath = path + File.separator + fileHead
                Logger.d(TAG, "$uriStr,$fileName,$targetPath")
                // Skips any entry whose file name or unzip target resolves outside the restore
                // dir, such as "..".
                if (!isInsideDir(path, descFile) || !isInsideDir(path, File(targetPath))) {
                    Logger.w(TAG, "initRestoreFiles, invalid file name :$fileName")
                    return@forEach
                }
                val uri = Uri.parse(uriStr)
                var pfd: ParcelFileDescriptor? = null
                try {
                    // If opening fails, pfd stays null and the copy is skipped, but the unzip
                    // below is still attempted.
                    pfd = context.contentResolver.openFileDescriptor(uri, "r")
                } catch (e: FileNotFoundException) {
                    Logger.w(TAG, "initRestoreFiles FileNotFoundException :${e.message}")
                }
                pfd?.let { it1 ->
                    var fs: FileInputStream? = null
                    var bis: BufferedInputStream? = null
                    var bos: BufferedOutputStream? = null
                    var fos: FileOutputStream? = null
                    try {
                        fs = FileInputStream(it1.fileDescriptor)
                        bis = BufferedInputStream(fs)
                        fos = FileOutputStream(descFile)
                        bos = BufferedOutputStream(fos)
                        // Copies in 5120-byte chunks until read returns -1. Only len bytes are
                        // written, so a short last read does not write stale buffer bytes.
                        val buf = ByteArray(1024 * 5)
                        var len: Int
                        while (bis.read(buf).also { len = it } != -1) {
                            bos.write(buf, 0, len)
                        }
                        bos.flush()
                    } catch (e: IOException) {
                        Logger.w(TAG, "initRestoreFiles IOException :${e.message}")
                    } finally {
                        // Closes whichever of the descriptor and the streams were opened, even
                        // after an IOException.
                        CloseableUtils.closeAll(false, pfd, bis, bos, fos, fs)
                    }
                }
                try {
                    // Runs whether or not the copy succeeded. An IOException is logged and the
                    // loop continues with the next record.
                    CloudUtils.unzip(descFile.absolutePath, targetPath)
                } catch (e: IOException) {
                    Logger.w(TAG, "initRestoreFiles CloudUtils.unzip exception :${e.message}")
                }
            }
        }
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved before the check. The prefix
     * ends in a separator, so "/x/restore2" is not taken as inside "/x/restore". A null or blank
     * dir counts as inside, and a canonicalisation failure counts as outside.
     */
    private fun isInsideDir(dir: String?, file: File): Boolean {
        if (dir.isNullOrBlank()) return true
        return try {
            val base = File(dir).canonicalFile
            val target = file.canonicalFile
            val prefix = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
            target == base || target.path.startsWith(prefix)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Collects the non-empty record ids as selectTypes. For a restore, transferId is the restore
     * dir; for a backup, it stays "". A null or empty list returns null. Records whose ids are all
     * empty still give a TransferData, with an empty selectTypes.
     */
    private fun initTransferData(
        cloudPluginProcessor: AbsPluginProcessor,
        allDataList: ArrayList<BackupRecord>?,
        isBackup: Boolean
    ): TransferData? {
        var path: String? = ""
        Logger.i(TAG, "initTransferData isBackup:$isBackup")
        if (!isBackup) {
            path = CloudConfig.getCloudRestoreDir(cloudPluginProcessor.context)
        }
        allDataList?.also {
            if (it.size > 0) {
                val itemList = ArrayList<String>()
                it.forEach { item ->
                    if (!TextUtils.isEmpty(item.id)) itemList.add(item.id)
                }
                val transferData = TransferData()
                transferData.transferId = path
                transferData.selectTypes = itemList
                return transferData
            }
        }
        Logger.i(TAG, "selectedDataList null")
        return null
    }

    /**
     * Rebuilds the records from JSON. Strings for which fromJson returns null are skipped.
     */
    fun startBackup(backupResultRecords: ArrayList<String>?, callback: ResultCallback?) {
        Logger.i(TAG, "onBackup ")
        val cloudProcessor = ProcessorFactory.getProcessor(mContext, 0).also { processor = it }
        val itemList = ArrayList<BackupRecord>()
        backupResultRecords?.forEach {
            BackupRecord.fromJson(it)?.also { item ->
                itemList.add(item)
                Logger.d(TAG, "onBackup ${item.toJson()}")
            }
        }
        val transferData = initTransferData(cloudProcessor, itemList, true)
        // The handler is tied to this processor through setTask and receives its backupDir.
        val fp = CloudProgressViewHandler(true, cloudProcessor.backupDir, itemList, callback).apply { setTask(cloudProcessor) }
        val uniqueTask = BackupTask(fp)
        val taskId = uniqueTask.getTaskKey()
        val filteredFilters = cloudProcessor.filterChain
        // Any task already registered under this key is removed first, and the new task is then
        // put under that key.
        filteredFilters.remove(taskId)
        filteredFilters.put(taskId, uniqueTask)
        // With no usable records, transferData is null: the task stays registered but is never
        // started.
        transferData?.also {
            uniqueTask.start(it, cloudProcessor)
        }
    }

    fun startRestore(backupResultRecords: ArrayList<String>?, callback: ResultCallback?) {
        Logger.i(TAG, "onRestore ")
        val cloudProcessor = ProcessorFactory.getProcessor(mContext, 1).also { processor = it }
        val itemList = ArrayList<BackupRecord>()
        backupResultRecords?.forEach {
            BackupRecord.fromJson(it)?.also { item ->
                itemList.add(item)
                Logger.d(TAG, "onRestore ${item.toJson()}")
            }
        }
        // Must run before initTransferData so the restore dir already holds the unzipped files
        // when the task starts.
        initRestoreFiles(mContext, itemList)
        val transferData = initTransferData(cloudProcessor, itemList, false)
        // Unlike a backup, nothing is registered unless there is TransferData and a non-empty
        // restore dir.
        if (transferData != null && !TextUtils.isEmpty(transferData.transferId)) {
            Logger.d(TAG, "onRestore restore path : ${transferData.transferId}")
            val fp = CloudProgressViewHandler(false, "", itemList, callback).apply { setTask(cloudProcessor) }
            val uniqueTask = RestoreTask(fp)
            val taskId = uniqueTask.getTaskKey()
            val filteredFilters = cloudProcessor.filterChain
            filteredFilters.remove(taskId)
            filteredFilters.put(taskId, uniqueTask)
            uniqueTask.start(transferData, cloudProcessor)
        } else {
            Logger.i(TAG, "onRestore return restore path is null!")
        }
    }

    fun stopProcessor(context: Context?) {
        Logger.i(TAG, "stopProcessor")
        // Does nothing when there is no processor or when context is null; context is not
        // otherwise used. The processor stays set, so hasProcessor still returns true until
        // clearProcessor is called.
        if (processor != null && context != null) {
            // Stops the processor first, then releases its filter chain, which holds the
            // registered tasks.
            processor!!.stop2()
            processor!!.filterChain?.release()
        }
    }

    fun clearProcessor() {
        processor = null
    }

    /**
     * True from the first loadConfig, startBackup or startRestore until clearProcessor is called.
     */
    fun hasProcessor(): Boolean {
        return processor != null
    }

    /**
     * Receives the load result from loadConfig. It is also passed to CloudProgressViewHandler for
     * backup and restore.
     */
    interface ResultCallback {
        fun onResult(result: Bundle?)
    }

    companion object {
        private const val TAG = "CloudBrDataHelper"
    }
}
