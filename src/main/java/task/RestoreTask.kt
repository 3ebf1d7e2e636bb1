package task

import android.os.Bundle
import com.oplus.cloud.filter.AbstractCloudUIFilter
import plugin.process.AbsPluginProcessor
import transfer.TransferCallback
import transfer.TransferData

/**
 * The filter of a cloud restore: selects the plugins of the downloaded modules, runs the restore
 * and reports each module's start, progress and end to the callback.
 */
class RestoreTask(callback: TransferCallback?) : AbstractCloudUIFilter(callback) {

    override val runState: Int = 2

    override val endState: Int = 4

    /** The key the task is kept under in the processor's filter chain. */
    fun getTaskKey(): String = TASK_KEY

    fun start(data: TransferData, processor: AbsPluginProcessor) {
        // The restore root is the folder the downloaded modules were unpacked into, as RestoreUiFilter does.
        processor.setRootPath(data.transferId)
        startTask(data, processor)
    }

    /** The app plugin gets the package list and the app names of the backup. */
    override fun buildPluginParams(data: TransferData?): Bundle? {
        val ret = Bundle()
        data?.selectedDocs?.let { ret.putStringArray("app_packages", it.toTypedArray()) }
        data?.selectedFiles?.let { ret.putStringArray("app_name", it.toTypedArray()) }
        return ret
    }

    companion object {
        const val TASK_KEY = "CloudRestoreTask"
    }
}
