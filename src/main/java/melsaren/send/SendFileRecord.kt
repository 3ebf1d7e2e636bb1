package melsaren.send

import app.log.Logger
import com.oplus.backup.sdk.v2.host.PluginInfo
import com.oplus.melsaren.msg.CommandMessage
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

/**
 * Tracks files queued and confirmed for one plugin and fires the listener once all are confirmed
 * after sending is marked complete.
 */
open class SendFileRecord(
    val plugin: PluginInfo,
    private val commandMessage: CommandMessage,
    private val onSendFileRecord: SendFileRecordListener,
) {
    open fun isCompleted() = completed

    companion object {
        /**
         * Shared across records so tokens stay distinct, for example "id_1", "id_2"; resetCounter
         * restarts numbering at 1.
         */
        private val counter = AtomicInteger(0)
        fun resetCounter() = counter.set(0)
        private fun buildToken(prefix: String) = prefix + "_" + counter.incrementAndGet()
    }

    val token = buildToken(plugin.uniqueID)
    private val sendCount = AtomicInteger(0)
    private val sentCount = AtomicInteger(0)
    /**
     * Volatile so a completion flag set on one thread is seen by checks on another.
     */
    @Volatile
    private var completed = false

    /**
     * get record info
     * @return String
     */
    fun getRecordInfo(): String = "[$token,send:${sendCount.get()},sent:${sentCount.get()}]"

    /**
     * on check send completed
     */
    fun checkSendCompleted() {
        val sendC = sendCount.get()
        val sentC = sentCount.get()
        Logger.d("SendFileRecord", "checkSendCompleted  , SendFileRecord:${getRecordInfo()}")
        // Fires only after setSendCompleted; the listener can fire more than once if this is
        // called again.
        if (isCompleted() && sentC >= sendC) {
            onSendFileRecord.onSendFileRecord(token, plugin, commandMessage)
        }
    }

    /**
     * force the completion callback when only a few sent files are still unconfirmed
     */
    fun resendIfLost() {
        val sendC = sendCount.get()
        val sentC = sentCount.get()
        Logger.d("SendFileRecord", "checkSendCompleted  , SendFileRecord:${getRecordInfo()}")
        // Tolerates up to 5 unconfirmed files, for example 100 sent and 95 confirmed still fires
        // the listener.
        if (isCompleted() && sendC - sentC <= 5) {
            Logger.w(
                "SendFileRecord",
                "checkSendCompleted ,file may lost!! Send restore message force. recordInfo:${getRecordInfo()}"
            )
            onSendFileRecord.onSendFileRecord(token, plugin, commandMessage)
        }
    }

    /**
     * mark sending as completed and check
     */
    fun setSendCompleted() {
        Logger.d("SendFileRecord", "setSendCompleted mToken:$token")
        // Set before checking so that confirmations already counted can trigger the callback at
        // once.
        completed = true
        checkSendCompleted()
    }

    /**
     * increment send count
     */
    /** How the record's writer ended: 0 sent, 1 nothing (more) to send or no socket. */
    var result = 0

    /** The stream the record's data is read from, closed once the writer has ended. */
    var stream: Closeable? = null

    fun closeStream() {
        try {
            stream?.close()
        } catch (e: IOException) {
            Logger.w("SendFileRecord", "closeStream ${e.message}")
        }
        stream = null
    }

    fun incrementSendCount() {
        sendCount.incrementAndGet()
    }

    /**
     * increment
     * @param sendCount int
     */
    fun addSendCount(sendCount: Int) {
        this.sendCount.addAndGet(sendCount)
    }

    /**
     * increment
     * @param sentCount int
     */
    fun addSentCount(sentCount: Int) {
        this.sentCount.addAndGet(sentCount)
    }
}
