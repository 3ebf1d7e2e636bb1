package task

import android.os.Bundle
import com.oplus.cloud.filter.AbstractCloudUIFilter
import plugin.process.AbsPluginProcessor
import transfer.TransferCallback
import transfer.TransferData

/**
 * The filter of a cloud backup: selects the plugins of the modules the cloud app asked for, runs
 * the backup and reports each module's start, progress and end to the callback.
 */
class BackupTask(callback: TransferCallback?) : AbstractCloudUIFilter(callback) {

    override val runState: Int = 1

    override val endState: Int = 3

    /** The key the task is kept under in the processor's filter chain. */
    fun getTaskKey(): String = TASK_KEY

    fun start(data: TransferData, processor: AbsPluginProcessor) {
        // The backup root (the cloud folder) is set up before the plugins run, as BackupUiFilter does.
        processor.getBackupConfig()
        startTask(data, processor)
    }

    /** The app plugin gets the selected apps as its package list. */
    override fun buildPluginParams(data: TransferData?): Bundle? {
        val ret = Bundle()
        data?.selectedMedia?.let { ret.putStringArray("app_packages", it.toTypedArray()) }
        return ret
    }

    companion object {
        const val TASK_KEY = "CloudBackupTask"
    }
}
