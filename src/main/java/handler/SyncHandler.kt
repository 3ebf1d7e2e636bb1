package handler

import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.util.Log
import com.aldenex.transfersdk.server.BackupService

/**
 * Worker-thread side of the backup service: 101 starts a backup and answers with the read end of
 * its data pipe, 102 cancels, 103 answers with the result of a finished task, 105 is a keep-alive.
 * Every answer carries back the request's "param_msg_token".
 */
class SyncHandler(service: BackupService, looper: Looper) : StaticHandler<BackupService>(service, looper) {

    override fun onMessage(msg: Message?, ref: BackupService) {
        msg ?: return
        val args = msg.obj as? Bundle ?: Bundle()
        val reply = Bundle()
        args.getString(ReplyHandler.PARAM_MSG_TOKEN)?.let { reply.putString(ReplyHandler.PARAM_MSG_TOKEN, it) }
        when (msg.what) {
            CMD_RETURN_DATA -> {
                val dataType = args.getInt(PARAM_BACKUP_TYPE, 0)
                val taskId = args.getString(PARAM_TASK_ID, "")
                if (!ref.isSupportedDataType(dataType)) {
                    reply.putString("return_err_msg", "unsupported data type $dataType")
                } else {
                    try {
                        reply.putParcelable("return_data_fd", ref.startBackup(dataType, args, taskId))
                    } catch (e: Exception) {
                        reply.putString("return_err_msg", e.message ?: "start backup failed")
                    }
                }
            }
            CMD_CANCEL -> {
                ref.cancelBackup()
                return
            }
            CMD_BACKUP_TASK_RESULT -> {
                // Only failed tasks are recorded; a task with no entry finished its stream.
                val failure = ref.getResultMap().remove(args.getString(PARAM_TASK_ID, ""))
                reply.putBoolean("return_backup_result", failure?.first ?: true)
                reply.putString("return_backup_err_desc", failure?.second ?: "SUCCESS")
            }
            CMD_KEEP_ALIVE -> return
            else -> {
                Log.e(TAG, "unknown cmd ${msg.what}")
                reply.putString("return_err_msg", "unsupported cmd ${msg.what}")
            }
        }
        msg.replyTo?.let { ref.returnMessage(it, msg.what, reply) }
    }

    companion object {
        private const val TAG = "BRE-SyncHandler"
        const val CMD_RETURN_DATA = 101
        const val CMD_CANCEL = 102
        const val CMD_BACKUP_TASK_RESULT = 103
        const val CMD_KEEP_ALIVE = 105
        private const val PARAM_BACKUP_TYPE = "param_type"
        private const val PARAM_TASK_ID = "param_task_id"
    }
}
