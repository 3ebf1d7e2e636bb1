/*
 * Routes replies arriving on the engine's reply thread to BackupEngine.receiveReturn, which wakes
 * the thread waiting on that reply's token. All four reply commands are handled the same way, and
 * any other code is logged and dropped.
 */
package backup

import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.util.Log
import backup.BackupEngine.Companion.CMD_BACKUP_TASK_RESULT
import backup.BackupEngine.Companion.CMD_CANCEL
import backup.BackupEngine.Companion.CMD_RETOREE_TASK_RESULT
import backup.BackupEngine.Companion.CMD_RETURN_DATA
import handler.StaticHandler

class ReceiverMsgHandler(backupPluginProxy: BackupEngine, looper: Looper) : StaticHandler<BackupEngine>(backupPluginProxy , looper) {

    companion object {
        private const val TAG = "ReceiverMsgHandler"
    }

    override fun onMessage(message: Message?, t: BackupEngine) {
        message?.run {
            when (what) {
                CMD_RETURN_DATA, CMD_CANCEL, CMD_BACKUP_TASK_RESULT, CMD_RETOREE_TASK_RESULT -> {
                    // The cast expects obj to be a Bundle that carries the request's token.
                    t.receiveReturn(obj as Bundle)
                }
                else -> {
                    Log.e(TAG, "handleMessage unknown cmd $what")
                }
            }
        }
    }
}
