package data

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.aldenex.transfersdk.server.BackupService
import java.io.OutputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app-data backup service refuses callers whose signature it does not accept, and unknown data types. */
@RunWith(RobolectricTestRunner::class)
class BackupServiceProtocolTest {

    class SignedBackupService : BackupService() {
        var accepted = false
        val started = AtomicBoolean(false)
        override fun performBackup(appContext: Context, dataType: Int, args: Bundle, outputStream: OutputStream,
                                   isCancel: AtomicBoolean, taskId: String) { started.set(true) }
        override fun verifySignatures(pkgName: String, signatureList: List<String>) = accepted
        override fun isSupportedDataType(dataType: Int) = dataType == 0
        override fun estimateBackupSize(dataType: Int, args: Bundle) = 0L
    }

    private fun request(service: SignedBackupService, type: Int): Bundle {
        val replies = LinkedBlockingQueue<Bundle>()
        val thread = HandlerThread("client").apply { start() }
        val client = Messenger(object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) { replies.add(msg.obj as Bundle) }
        })
        val args = Bundle().apply {
            putInt("param_type", type); putString("param_task_id", "t1"); putString("param_msg_token", "101-0")
        }
        Messenger(service.onBind(Intent())).send(Message.obtain(null, 101, 0, 0, args).apply { replyTo = client })
        var reply: Bundle? = null
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            reply = replies.poll(100, TimeUnit.MILLISECONDS)
            if (reply != null) break
        }
        thread.quitSafely()
        return reply!!
    }

    @Test
    fun refusedCallerAndUnknownTypeGetAnErrorAndNoBackupRuns() {
        val service = Robolectric.buildService(SignedBackupService::class.java).create().get()

        val refused = request(service, 0)
        assertEquals("101-0", refused.getString("param_msg_token"))
        assertEquals("permission denied", refused.getString("return_err_msg"))

        service.accepted = true
        val unknown = request(service, 7)
        assertNotNull(unknown.getString("return_err_msg"))
        assertFalse(service.started.get())
    }
}
