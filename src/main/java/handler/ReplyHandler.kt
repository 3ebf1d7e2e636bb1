package handler

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.util.Log
import com.aldenex.transfersdk.server.BackupService

/**
 * Main-thread side of the backup service's Messenger: checks the caller's signature, keeps its
 * reply Messenger and hands the command to the worker thread's SyncHandler. A refused caller gets
 * "return_err_msg" back under the command it sent.
 */
class ReplyHandler(service: BackupService, looper: Looper, private val syncHandler: Handler) :
    StaticHandler<BackupService>(service, looper) {

    override fun onMessage(msg: Message?, ref: BackupService) {
        msg ?: return
        // A message from this process carries no sending uid.
        val uid = if (msg.sendingUid >= 0) msg.sendingUid else Process.myUid()
        if (!ref.checkPermission(uid)) {
            Log.e(TAG, "caller $uid refused, cmd ${msg.what}")
            val replyTo = msg.replyTo ?: return
            val reply = Bundle()
            (msg.obj as? Bundle)?.getString(PARAM_MSG_TOKEN)?.let { reply.putString(PARAM_MSG_TOKEN, it) }
            reply.putString("return_err_msg", "permission denied")
            ref.returnMessage(replyTo, msg.what, reply)
            return
        }
        msg.replyTo?.let { ref.setClientMessenger(it) }
        syncHandler.sendMessage(Message.obtain(msg))
    }

    companion object {
        private const val TAG = "BRE-ReplyHandler"
        const val PARAM_MSG_TOKEN = "param_msg_token"
    }
}
