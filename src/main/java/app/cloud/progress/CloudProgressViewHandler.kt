/*
 * Turns transfer events into Bundles that are sent to progressCallback. onFinish, onResume and
 * onPause report start, update and completion for one item, but only if its "type" id appears in
 * dataItems. onComplete first settles the backup directory, then reports overall success and, for
 * backups only, a JSON list of the records to upload. The task must be set through setTask before
 * onComplete for its directory to be used. The remaining callbacks only log or do nothing.
 */
package app.cloud.progress

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import app.backup.util2.ModuleTypeHelper
import app.backup3.BackupRecord
import app.cloud.CloudPluginProcessor
import app.log.Logger
import cloud.CloudConfig
import com.oplus.cloud.CloudBrDataHelper
import plugin.process.AbsPluginProcessor
import transfer.TransferCallback
import transfer.TransferUtil
import java.io.File

class CloudProgressViewHandler(
    private val isBackup: Boolean,
    private var backupPath: String?,
    private val dataItems: ArrayList<BackupRecord>?,
    private val progressCallback: CloudBrDataHelper.ResultCallback?
) : TransferCallback {

    /**
     * Set through setTask; onComplete reads its backup directory only when it is a
     * CloudPluginProcessor.
     */
    private var task: AbsPluginProcessor? = null

    override fun onStart(totalSize: Bundle) {
        Logger.d(TAG, "updateAppItem : $totalSize")
    }

    override fun onProgress(totalCount: Int, completedCount: Int) {
        // Progress counts go to TransferUtil, not to progressCallback.
        TransferUtil.reportProgress(this, totalCount, completedCount)
    }

    override fun onFinish(result: Bundle) {
        Logger.d(TAG, "startItem : $result")
        val params = Bundle()
        // A missing type gives an empty id, which containsItem rejects, so nothing is sent.
        val id = result.getString("type", "")
        if ((containsItem(dataItems, id))) {
            params.putString("method", "methodStart")
            params.putString("id", id)
            params.putString("model", CloudConfig.getModuleName(id))
            progressCallback?.let { it.onResult(params) }
        }
    }

    override fun onResult(resultCode: Int, ret: Boolean) {
    }

    override fun onPause(result: Bundle) {
        Logger.d(TAG, "completeItem : $result")
        val params = Bundle()
        val id = result.getString("type", "")
        if ((containsItem(dataItems, id))) {
            params.putString("method", "methodCompleted")
            params.putString("id", id)
            params.putString("model", CloudConfig.getModuleName(id))
            // Bundle.getInt returns 0 when a key is absent, so missing counts are reported as 0.
            params.putInt("completedCount", result.getInt("completedCount"))
            params.putInt("maxCount", result.getInt("maxCount"))
            progressCallback?.let { it.onResult(params) }
        }
    }

    override fun onResume(result: Bundle) {
        Logger.d(TAG, "updateItem : $result")
        val params = Bundle()
        val id = result.getString("type", "")
        if ((containsItem(dataItems, id))) {
            params.putString("method", "methodUpdate")
            params.putString("id", id)
            params.putString("model", CloudConfig.getModuleName(id))
            params.putInt("completedCount", result.getInt("completedCount"))
            params.putInt("maxCount", result.getInt("maxCount"))
            progressCallback?.let { it.onResult(params) }
        }
    }

    override fun onCancel(result: Bundle) {
        Logger.d(TAG, "completeAllItem : $result")
    }

    override fun onError(result: Bundle) {
        Logger.d(TAG, "initItem : $result")
    }

    override fun onComplete(result: Bundle) {
        Logger.d(TAG, "updateMainView : $result")
        if (isBackup) {
            if (task is CloudPluginProcessor) {
                // The task's directory replaces the constructor path and may be null; the upload
                // list below is built from this same value.
                backupPath = task?.getBackupDir()
            }
            BackupPathHandler.handleBackupPath(backupPath)
        }
        // notify UI
        val params = Bundle()
        params.putString("method", "methodAllCompleted")
        // Bundle.getBoolean returns false when is_success is absent.
        params.putBoolean("result", result.getBoolean("is_success"))
        if (isBackup) {
            // Restores send only the method and result keys.
            params.putStringArrayList("extra_key_app_list", getUploadFiles(dataItems, backupPath))
        }
        progressCallback?.let { callback ->
            callback.onResult(params)
        }
    }

    override fun isStopSpeedLimit(): Boolean {
        return false
    }

    @VisibleForTesting
    fun getUploadFiles(dataItemList: ArrayList<BackupRecord>?, backupPath: String?): ArrayList<String> {
        val uploadFiles = ArrayList<String>()
        dataItemList?.forEach { item ->
            Logger.d(
                TAG,
                "getUploadFiles : $item"
            )
            if (!backupPath.isNullOrBlank()) {
                val dir = File(backupPath)
                if (!dir.exists() || !dir.isDirectory) {
                    Logger.d(TAG, "getUploadFiles uri 3 : ${item.toJson()}")
                    uploadFiles.add(item.toJson())
                    return@forEach
                }
                val filePath = dir.absoluteFile.toString() + File.separator +
                        ModuleTypeHelper.getModuleKey(item.id.toInt()) + ".zip"
                val traFile = File(filePath)
                Logger.d(TAG, "getUploadFiles 1: $item,$dir")
                if (!TextUtils.isEmpty(item.model) && traFile.exists()) {
                    // This mutates the record held in dataItems itself, so later readers of that
                    // list see the upload fields.
                    item.setResult(0)
                        .setUploadUri(Uri.fromFile(traFile).toString())
                        .setFileSize(traFile.length())
                    Logger.d(TAG, "getUploadFiles 2 uri : ${item.toJson()}")
                    uploadFiles.add(item.toJson())
                }
            }
        }
        return uploadFiles
    }

    private fun containsItem(dataItemList: ArrayList<BackupRecord>?, id: String?): Boolean {
        // Linear scan by id; a null or empty id, or a null list, gives false.
        if (!TextUtils.isEmpty(id)) {
            dataItemList?.let { list ->
                for (item in list) {
                    if ((id == item.id)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun setTask(task: AbsPluginProcessor?) {
        this.task = task
    }

    companion object {
        private const val TAG = "CloudProgressViewHandler"
    }
}
