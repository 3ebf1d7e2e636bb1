/*
 * Runs a single worker loop that drains a queue of MtpSendInfo requests, copying each from the MTP
 * device to a temp ".mtp" path supplied by the callback. Producers call enqueue, which wakes the
 * loop; when the queue is empty, the loop waits up to 30 seconds or until enqueue or notifyExit
 * notifies waitLock. Each result goes through onImportFinished, which reports success when the
 * copied size equals the expected length, feeds the speed window, and forces MTP to stop after
 * more than five failures in a row. The loop ends when the callback stops running or the manager
 * has no device, and reset then clears the queue.
 */
package mtp

import android.os.SystemClock
import com.oplus.mtp.MTPManager
import com.oplus.mtp.MtpSendInfo
import app.log.Logger
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedDeque
import kotlin.math.abs

/**
 * MTP 文件接收引擎
 * 管理接收队列、速度统计和异常处理
 */
object MtpFileReceiver : Runnable {
    private val fileQueue = ConcurrentLinkedDeque<MtpSendInfo>()

    private val waitLock = Object()

    /**
     * -1 means no speed has been computed yet, which makes the first addBytes call update at once.
     */
    private var readSpeed = -1f
    private var lastSpeedUpdate = 0L
    private var speedStartTime = 0L
    private var bytesInWindow = 0L
    private var consecutiveFailures = 0

    /**
     * Placeholder until a real callback is assigned; isRunning returns false, so run exits at
     * once.
     */
    var callback: ReceiveCallback = object : ReceiveCallback {
        override fun isRunning(): Boolean {
            return false
        }

        override fun getTempPath(sendInfo: MtpSendInfo): String {
            return ""
        }

        override fun onSpeedChanged(speed: Float) {
            Logger.error("MtpFileReceiver", "onSpeedChanged default impl")
        }

        override fun onReceivedOneMtpPacketFinished(
            result: String,
            sendInfo: MtpSendInfo,
            isDownloadSuccess: Boolean,
            fileResult: File?
        ) {
            Logger.error("MtpFileReceiver", "onReceivedOneMtpPacketFinished default impl")
        }
    }

    /**
     * 更新速度统计
     */
    @Synchronized
    fun addBytes(bytes: Long) {
        bytesInWindow += bytes

        // For example, 8,000,000 bytes counted over 4 s since speedStartTime give 2,000,000 bytes
        // per second.
        val now = System.currentTimeMillis()
        // 每4秒更新一次速度
        if (now - lastSpeedUpdate > 4000 || readSpeed == -1f) {
            updateSpeed()
            lastSpeedUpdate = System.currentTimeMillis()
        }
    }

    @Synchronized
    fun updateSpeed() {
        // Elapsed time is measured from speedStartTime, which initSpeedTime sets; the window
        // restarts after each report.
        val elapsed = (System.currentTimeMillis() - speedStartTime) / 1000f
        if (elapsed > 0) {
            readSpeed = abs(bytesInWindow / elapsed)
            callback.onSpeedChanged(readSpeed)
        }

        Logger.debug("MtpFileReceiver", "readSpeed: $readSpeed")

        // 重置计数器
        speedStartTime = System.currentTimeMillis()
        bytesInWindow = 0
    }

    /**
     * 发送退出通知唤醒线程
     */
    fun notifyExit() {
        Logger.debug("MtpFileReceiver", "exit")
        synchronized(waitLock) {
            waitLock.notifyAll()
        }
    }

    fun reset() {
        clearQueue()
        lastSpeedUpdate = 0L
        bytesInWindow = 0L
        speedStartTime = 0L
        readSpeed = 0f
        // Reports -1 to listeners, while readSpeed itself is left at 0.
        callback.onSpeedChanged(-1f)
    }

    fun clearQueue() {
        Logger.debug("MtpFileReceiver", "onMtpFailure clear the queue")
        fileQueue.clear()
    }

    fun enqueue(fileInfo: MtpSendInfo) {
        fileQueue.offer(fileInfo)
        synchronized(waitLock) {
            waitLock.notifyAll()
        }
    }

    /**
     * import is the copied byte count; when same is true the file already existed, so its bytes
     * are not counted toward speed.
     */
    fun onImportFinished(fileInfo: MtpSendInfo, import: Long, same: Boolean, f: File) {
        if (import == fileInfo.mLength) {
            consecutiveFailures = 0
            callback.onReceivedOneMtpPacketFinished("0", fileInfo, same, f)
            if (!same){
                addBytes(import) // 在传输过程中更新速度
            }
        } else {
            //防止空文件
            try {
                f.deleteOnExit()
                Logger.debug("MtpFileReceiver", "run delete file " + fileInfo.mTargetPath)
            } catch (e: IOException) {
                Logger.error("MtpFileReceiver", "run delete file error")
            }

            callback.onReceivedOneMtpPacketFinished("1", fileInfo, same, f)

            // 增加失败计数
            consecutiveFailures++
            // 当连续失败超过 5 次就强制停止 MTP 传输
            if (consecutiveFailures > 5) {
                Logger.debug("MtpFileReceiver", "run force stop mtp")

                // Reached on the sixth consecutive failure; any success resets the count to zero.
                MTPManager.Companion.getInstance().forceStop()
            }
        }
    }

    @Synchronized
    fun initSpeedTime() {
        if (speedStartTime == 0L) {
            speedStartTime = System.currentTimeMillis()
        }
    }

    fun waitForFile(){
        Logger.debug("MtpFileReceiver", "run fileInfo = null")
        try {
            val start = SystemClock.elapsedRealtime()
            synchronized(waitLock) {
                // Returns after 30 s, or earlier when enqueue or notifyExit calls notifyAll.
                waitLock.wait(30000)
            }
            // Feeding zero bytes lets an idle period still refresh the speed, so it drops toward
            // 0.
            addBytes(0)
            Logger.debug(
                "MtpFileReceiver",
                "run wait " + (SystemClock.elapsedRealtime() - start)
            )
        } catch (e: InterruptedException) {
            Logger.warn("MtpFileReceiver", "run mWaitWriteFileLock waiting interrupt")
        }
    }

    override fun run() {
        Logger.debug("MtpFileReceiver", "run")
        consecutiveFailures = 0
        callback.onSpeedChanged(0f)


        while (callback.isRunning()) {
            val mtpManager = MTPManager.Companion
            if (mtpManager.getInstance().mtpDevice == null) {
                break
            }
            // Sets the window start only once, on the first pass.
            initSpeedTime()
            val sendInfo: MtpSendInfo? = fileQueue.poll()
            if (sendInfo == null) {
                waitForFile()
            } else {
                val mtpDeviceWrapper = mtpManager.getInstance().mtpDevice
                if (mtpDeviceWrapper != null) {
                    var import = 0L
                    val dstFile = callback.getTempPath(sendInfo) + ".mtp"
                    val f = File(dstFile)
                    // A temp file already present with exactly the expected length is treated as
                    // done and is not copied again.
                    var same = false
                    // 判断文件大小相同，则认为文件存在
                    if (f.exists() && f.isFile && f.length() == sendInfo.mLength) {
                        Logger.debug("MtpFileReceiver", "run dst file same " + f.absolutePath)
                        same = true
                        import = sendInfo.mLength
                    } else {
                        import = mtpDeviceWrapper.importFile(sendInfo.mMtpPath, dstFile)
                    }
                    Logger.debug(
                        "MtpFileReceiver",
                        "run import $import ? " + sendInfo.mLength + " " + f.absolutePath
                    )
                    onImportFinished(sendInfo, import, same, f)
                } else {
                    // With no device, the request is reported as failed with no file.
                    callback.onReceivedOneMtpPacketFinished("1", sendInfo, false)
                }
            }
        }
        // Runs however the loop ends, so pending requests are dropped.
        reset()
    }
}
