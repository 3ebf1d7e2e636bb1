/*
 * Bound Android service base that streams backup data to a client through a pipe. onCreate starts
 * a worker HandlerThread and builds a Messenger over a main-thread ReplyHandler. onBind returns
 * that Messenger's binder and creates a three-thread executor, which onUnbind shuts down.
 * startBackup gives the write end of a pipe to a BackupTask on the executor, which calls the
 * subclass's performBackup, and returns a duplicate of the read end to the caller. Failures are
 * recorded per task id in resultMap, and one shared cancel flag lets cancelBackup signal the
 * running task.
 */
package com.aldenex.transfersdk.server

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import handler.ReplyHandler
import handler.SyncHandler
import java.io.IOException
import java.io.OutputStream
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Backup Service: Abstract class, deal with memory caching and Binder interactive.
 * */
abstract class BackupService : Service() {

    companion object {
        private const val TAG = "BRE-BackupService"

        /**
         * Names each thread "backup_" plus the name the default factory already gave it, e.g.
         * "backup_pool-1-thread-1"; inside apply, name refers to the Thread's own property.
         */
        fun newBackupThread(runnable: Runnable): Thread {
            val t = Executors.defaultThreadFactory().newThread(runnable).apply {
                name = "backup_${name}"
            }
            return t
        }
    }

    // cache
    private val resultMap: HashMap<String, Pair<Boolean, String>> = hashMapOf()

    // Work thread
    private var workerThread: HandlerThread? = null
    // Work thread Handler
    private var syncHandler: Handler? = null
    // Main thread reply Handler
    private var replyHandler: Handler? = null
    /**
     * Wraps replyHandler, so incoming client messages are handled on the main looper; its binder
     * is what onBind returns, so onCreate must run before the first bind.
     */
    private var messenger: Messenger? = null
    /**
     * Set through setClientMessenger and cleared in onDestroy.
     */
    private var clientMessenger: Messenger? = null
    /**
     * One flag shared by every BackupTask: startBackup resets it and cancelBackup sets it, so a
     * cancel reaches whichever task is polling it.
     */
    private val cancelFlag = AtomicBoolean(false)
    /**
     * While null or shut down, startBackup submits nothing and records the task as failed.
     */
    private var taskExecutor: ExecutorService? = null
    /**
     * Cached on the first bind so later binds return the same binder.
     */
    private var binder: IBinder? = null

    override fun onBind(intent: Intent?): IBinder? {
        if (binder == null) {
            Log.d(TAG, "onBind first")
            binder = messenger?.binder
        }
        // Each bind assigns a fresh pool built with newBackupThread, so up to three backup tasks
        // run at once.
        taskExecutor = Executors.newFixedThreadPool(3) {
            runnable -> newBackupThread(runnable)
        }
        return binder
    }

    /**
     * Order matters: the worker thread must be started before its looper backs SyncHandler, and
     * SyncHandler is passed into ReplyHandler, which the messenger then wraps.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
        val workerThread = HandlerThread("plugin_sync_thread")
        workerThread.start()

        val syncHandler = SyncHandler(this, workerThread.looper)
        this.syncHandler = syncHandler

        this.workerThread = workerThread

        val replyHandler = ReplyHandler(this, mainLooper, syncHandler)
        this.replyHandler = replyHandler

        messenger = Messenger(replyHandler)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        clientMessenger = null
        // quitSafely lets messages already due on the worker looper finish before it stops.
        workerThread?.quitSafely()
        resultMap.clear()
    }

    /**
     * Shuts the executor down only if it is still live, letting submitted tasks finish, then nulls
     * it so startBackup reports "taskExecutor invalid" until the next bind.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        Log.d(TAG, "onUnbind")
        taskExecutor?.let {
            if (!it.isShutdown) it else null
        }?.let {
            it.shutdown()
        } ?: run {
            Log.d(TAG, "onUnbind already shutdown")
        }
        taskExecutor = null
        return super.onUnbind(intent)
    }

    internal fun setClientMessenger(msg: Messenger?) {
        clientMessenger = msg
    }

    internal fun startBackup(dataType: Int, args: Bundle, taskId: String): ParcelFileDescriptor {
        Log.d(TAG, "backupData $dataType $args")
        // Reset first, so a cancel aimed at an earlier task does not stop this one.
        cancelFlag.set(false)

        val pkg = packageName
        // An empty package name is only logged; the backup still proceeds.
        if (TextUtils.isEmpty(pkg)) {
            Log.e(TAG, "backupData pkg null")
        }

        val pipe = ParcelFileDescriptor.createPipe()
        val writeSide = pipe[1]
        val backupTask =
            BackupTask(applicationContext, dataType, args, writeSide, cancelFlag, taskId)
        // With no live executor, nothing is submitted: the task is recorded as failed and the write
        // end is closed so the reader does not block. Only the read end is returned in that case.
        taskExecutor?.let {
            if (!it.isShutdown) it else null
        }?.apply {
            submit(backupTask)
        } ?: run {
            Log.e(TAG, "backupAppData taskExecutor invalid")
            getResultMap()[taskId] = Pair(false, "taskExecutor invalid")
            writeSide.closeWithError("taskExecutor invalid")
        }
        // The caller receives a duplicate of the read end, and the original is closed so only the
        // duplicate keeps that side of the pipe open.
        val framework = ParcelFileDescriptor.dup(pipe[0].fileDescriptor)
        pipe[0].close()
        return framework
    }

    internal fun cancelBackup() {
        // Only sets the flag: stopping depends on performBackup polling isCancel, and BackupTask
        // checks the flag when it chooses how to close the pipe.
        cancelFlag.set(true)
        Log.d(TAG, "onCancelBackup")
    }

    /**
     * Return Msg to the given messenger.
     * */
    internal fun returnMessage(messenger: Messenger, what: Int, data: Bundle) {
        // 传递数据
        val msg = Message.obtain(null, what, 0, 0, data)
        // The bundle travels as Message.obj, and both int arguments are 0.
        Log.d(TAG, "returnMsg $what $data")
        try {
            // A RemoteException, for example when the client process has died, is logged and
            // swallowed, so callers see no failure.
            messenger.send(msg)
        } catch (e: RemoteException) {
            Log.e(TAG, "returnMsg remote exception ${e.message}")
        }
    }

    /**
     * Formats bytes as uppercase hex pairs joined by colons, e.g. [0x0A, 0xFF] becomes "0A:FF".
     */
    private fun bytesToHex(block: ByteArray): String {
        val hex = StringBuffer()
        val end = block.size

        for (i in 0 until end) {
            appendHexByte(block[i], hex)
            if (i < end - 1) {
                hex.append(":")
            }
        }
        return hex.toString()
    }

    private fun appendHexByte(b: Byte, dst: StringBuffer) {
        val digits = charArrayOf(
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        )

        // Infix calls group left to right, so this is (b and 0xf0) ushr 4; masking first removes
        // the sign extension of negative bytes, e.g. 0xAB (-85) gives high 0xA and low 0xB.
        val high = b.toInt() and 0xf0 ushr 4
        val low = b.toInt() and 0x0f

        dst.append(digits[high])
        dst.append(digits[low])
    }

    /**
     * Returns the 32-byte digest; every Java platform must provide SHA-256, so getInstance does
     * not throw here.
     */
    private fun sha256(byteArray: ByteArray): ByteArray {
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(byteArray)

        return messageDigest.digest()
    }

    /**
     * 1. Get caller pkgName.
     * 2. Get caller signature.
     * 3. Verify caller signature if it could handle incoming command.
     * */
    @SuppressLint("PackageManagerGetSignatures")
    internal fun checkPermission(callerUid: Int): Boolean {
        Log.d(TAG, "checkPermissionInner uid=$callerUid")
        val callingApps = application.packageManager.getPackagesForUid(callerUid)
        // For a uid shared by several packages, only the first package is checked.
        val callerPkgName = callingApps?.firstOrNull() ?: ""
        var signatureList = arrayListOf<String>()
        try {
            // From API 28 the certificates come from GET_SIGNING_CERTIFICATES, and on older
            // releases from GET_SIGNATURES; the branch below reads the field that matches the flag
            // used.
            val pkgInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                application.packageManager.getPackageInfo(
                    callerPkgName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
            } else {
                application.packageManager.getPackageInfo(
                    callerPkgName,
                    PackageManager.GET_SIGNATURES
                )
            }

            pkgInfo?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // One fingerprint is added per current signer: the SHA-256 of the
                    // certificate's encoded bytes, in colon-separated hex.
                    it.signingInfo?.let { signingInfo ->
                        signingInfo.apkContentsSigners?.forEach { signature ->
                            val signatureEncoded: String = bytesToHex(sha256(signature.toByteArray()))
                            signatureList.add(signatureEncoded)
                        }
                    }
                } else {
                    it.signatures?.forEach { signature ->
                        val signatureEncoded: String = bytesToHex(sha256(signature.toByteArray()))
                        signatureList.add(signatureEncoded)
                    }
                }
            }

        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package is only logged, so verifySignatures then receives an empty list.
            Log.e(TAG, "checkPermissionInner NameNotFoundException $callerPkgName")
        }
        Log.d(TAG, "checkPermissionInner $callerPkgName $signatureList")

        return verifySignatures(callerPkgName, signatureList)
    }

    internal fun isOtherPackage(pkgName: String): Boolean {
        // True when pkgName differs from this service's own package name.
        return pkgName != packageName
    }

    internal fun getResultMap(): HashMap<String, Pair<Boolean, String>> {
        // Returns the live map, not a copy; this class stores only failures here, as false paired
        // with an error message.
        return resultMap
    }

    /**
     * Runs on an executor thread and writes into the pipe whose read end startBackup returned; it
     * can poll isCancel to stop early, and any exception it throws is recorded as this task's
     * failure.
     */
    abstract fun performBackup(
        appContext: Context,
        dataType: Int,
        args: Bundle,
        outputStream: OutputStream,
        isCancel: AtomicBoolean,
        taskId: String
    )

    /**
     * Receives the caller's package name and its SHA-256 certificate fingerprints in colon hex;
     * the result becomes checkPermission's answer.
     */
    abstract fun verifySignatures(pkgName: String, signatureList: List<String>): Boolean

    abstract fun isSupportedDataType(dataType: Int): Boolean

    abstract fun estimateBackupSize(dataType: Int, args: Bundle): Long

    inner class BackupTask(
        private val appContext: Context,
        private val dataType: Int,
        private val args: Bundle,
        private val outFd: ParcelFileDescriptor,
        private val isCancel: AtomicBoolean,
        private val taskId: String
    ) : Runnable {

        override fun run() {
            var outStream: OutputStream? = null
            var errMsg: String = "SUCCESS"
            try {
                // AutoCloseOutputStream also closes the write descriptor when the stream is
                // closed.
                outStream = ParcelFileDescriptor.AutoCloseOutputStream(outFd)
                performBackup(appContext, dataType, args, outStream, isCancel, taskId)
            } catch (e: Exception) {
                errMsg = e.message ?: "Unknown Error"
                Log.d(TAG, "backupApp failure $errMsg")
                // The exception message, or "Unknown Error" if it has none, is stored under taskId
                // and later passed to closeWithError.
                getResultMap()[taskId] = Pair(false, errMsg)
            } finally {
                // Chooses how the pipe ends: an empty message gives a plain close, a set cancel
                // flag gives "user cancel", and any other case closes with errMsg so the reader
                // sees it. IOExceptions during closing are only logged.
                try {
                    outStream?.close()
                    if (TextUtils.isEmpty(errMsg)) {
                        Log.d(TAG, "close success")
                        outFd.close()
                    } else if (isCancel.get()) {
                        Log.d(TAG, "close cancel")
                        outFd.closeWithError("user cancel")
                    } else {
                        Log.e(TAG, "close $errMsg")
                        outFd.closeWithError(errMsg)
                    }
                } catch (e: IOException) {
                    Log.e(TAG, "BackupTask.run finally ${e.message}")
                }
            }
        }
    }
}
