package mtp

import app.log.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * MTP 文件发送引擎（旧手机）：从 [PacketCallback] 取出待发文件，通知新手机通过 MTP 导入，
 * 等待新手机回传导入结果后再发下一个。连接状态不是就绪（0）时停止。
 */
object MtpFileSender : Runnable {
    private const val TAG = "MtpFileSender"
    private const val STATE_READY = 0
    private const val RESULT_WAIT_SECONDS = 60L
    private const val IDLE_WAIT_MILLIS = 1000L

    @Volatile
    private var state = 1

    @Volatile
    private var running = false

    private var callback: PacketCallback? = null
    private val waitLock = Object()

    // mtpPath -> 等待结果的包，结果为 null 表示尚未回传
    private val pending = ConcurrentHashMap<String, MtpSendPacket>()
    private val results = ConcurrentHashMap<String, String>()

    fun getState() = state

    fun setState(newState: Int) {
        state = newState
        if (newState != STATE_READY) {
            notifyContinueSender()
        }
    }

    fun setPacketCallback(packetCallback: PacketCallback) {
        callback = packetCallback
    }

    /**
     * Starts the send loop on [executor] unless it runs already; false when it does not start.
     */
    @Synchronized
    fun startOn(executor: Executor?): Boolean {
        if (running || executor == null || callback == null) {
            Logger.d(TAG, "startOn skip, running: $running")
            return false
        }
        running = true
        executor.execute(this)
        return true
    }

    /** Wakes the loop: a file was queued, a result came in, or the state changed. */
    fun notifyContinueSender() {
        synchronized(waitLock) {
            waitLock.notifyAll()
        }
    }

    /** The new phone's result for a file ("0" imported). */
    fun onPacketSent(resultCode: String, mtpPath: String) {
        if (pending.containsKey(mtpPath)) {
            results[mtpPath] = resultCode
            notifyContinueSender()
        } else {
            Logger.w(TAG, "onPacketSent, unknown $mtpPath")
        }
    }

    override fun run() {
        Logger.d(TAG, "run")
        try {
            while (state == STATE_READY) {
                val cb = callback ?: break
                if (cb.isQuited()) {
                    break
                }
                val packet = cb.peekNext()
                if (packet == null) {
                    waitFor(IDLE_WAIT_MILLIS)
                    continue
                }
                val path = packet.sendInfo.mMtpPath
                pending[path] = packet
                cb.sendMtpInfo(packet)
                val result = awaitResult(path)
                pending.remove(path)
                if (result == "0") {
                    cb.onFailed(packet)
                } else {
                    Logger.w(TAG, "send by mtp failed ($result): $path")
                    cb.onSendFailure(packet)
                }
            }
        } finally {
            // 未完成的文件回到 Wi-Fi 通道
            pending.values.forEach { callback?.onSendFailure(it) }
            pending.clear()
            results.clear()
            running = false
            Logger.d(TAG, "run end, state $state")
        }
    }

    private fun awaitResult(path: String): String? {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(RESULT_WAIT_SECONDS)
        while (state == STATE_READY && System.nanoTime() < deadline) {
            results.remove(path)?.let { return it }
            waitFor(IDLE_WAIT_MILLIS)
        }
        return results.remove(path)
    }

    private fun waitFor(millis: Long) {
        synchronized(waitLock) {
            try {
                waitLock.wait(millis)
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
    }
}
