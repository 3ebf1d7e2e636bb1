/*
 * Runs package backups against a bound remote service by exchanging Messenger messages and
 * blocking the calling thread until each reply arrives. initEngine starts a HandlerThread whose
 * ReceiverMsgHandler receives replies, then binds the service and waits for onServiceConnected.
 * runBackup sends a data request and then a result request, each through waitForReturn, and
 * reports the outcome to a BackupListener. Requests and replies are paired by a token kept in
 * waitForReturnMap, which receiveReturn uses to wake the waiting thread. taskCount and
 * backupRunning decide when releaseIdle may quit the thread and unbind, and a keep-alive runnable
 * pings the service while tasks are counted.
 */
package backup

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.ParcelFileDescriptor
import android.util.Log
import handler.SettingsManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * serverIntent is the intent passed to bindService, and appContext is used for binding in
 * initEngine and for unbinding in releaseIdle.
 */
class BackupEngine(private val serverIntent: Intent, private val appContext: Context) {

    /**
     * The thread and handler that receive service replies are null until createMsgHandler runs and
     * again after releaseMsgHandler.
     */
    private var msgThread: HandlerThread? = null
    private var msgHandler: Handler? = null

    /**
     * replyMessenger is attached as replyTo on every outgoing message. serviceMessenger comes from
     * the bound binder and is cleared on disconnect; while it is null, sendMessage drops messages
     * and waitForReturn throws.
     */
    private var replyMessenger: Messenger? = null
    private var serviceMessenger: Messenger? = null
    /**
     * connectService waits on this monitor, and onServiceConnected notifies it.
     */
    private val waitLock = Object()
    private val connected = AtomicBoolean(false)

    /**
     * Maps each outstanding request token to the object its sender is blocked on; receiveReturn
     * removes the entry when the reply arrives.
     */
    private var waitForReturnMap = ConcurrentHashMap<String, PendingReturn>()

    /**
     * Set between startBackupTask and stopBackupTask so that releaseIdle keeps the connection even
     * while no runBackup is counted.
     */
    private var backupRunning = AtomicBoolean(false)

    /**
     * Supplies the numeric part of each request token; it is reset to 0 on release, so tokens
     * restart at cmd-0.
     */
    private val tokenCounter = AtomicLong(0)

    /**
     * Counts runBackup calls in progress; runBackup increments it at the start and finishTask
     * decrements it.
     */
    private val taskCount = AtomicInteger(0)

    /**
     * Serves both as the binding callback and as the keep-alive job posted on msgHandler.
     */
    private inner class KeepAliveConnection : ServiceConnection, Runnable {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // connected is set inside the lock, so a thread woken in connectService cannot
            // reacquire the lock until connected is already true.
            synchronized(waitLock) {
                serviceMessenger = Messenger(binder)
                waitLock.notifyAll()
                connected.set(true)
                // Starts the keep-alive loop 7000 ms after connecting.
                msgHandler?.postDelayed(this, 7000)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            connected.set(false)
            serviceMessenger = null
            // Clears pending on every waiter and wakes it, so waitForReturn leaves its loop and
            // returns the null it stored.
            for (pending in waitForReturnMap.values) {
                synchronized(pending.lock) {
                    pending.pending.set(false)
                    pending.lock.notifyAll()
                }
            }
            msgHandler?.removeCallbacks(this)
        }

        // Reposts itself first, so the loop repeats every 7000 ms whether or not a message goes
        // out; it only sends while taskCount is above zero.
        override fun run() {
            msgHandler?.postDelayed(this, 7000)
            if (taskCount.get() > 0) {
                sendMessage(105, Bundle())
                Log.d("BRE-BackupEngine", "send keep alive")
            }
        }
    }

    private val connection = KeepAliveConnection()

    companion object {

        private const val TAG = "BRE-BackupEngine"

        const val CMD_RETURN_DATA = 101

        const val CMD_CANCEL = 102

        const val CMD_BACKUP_TASK_RESULT = 103

        const val CMD_RETOREE_TASK_RESULT = 104

        private const val ACTION_ACQUIRE = "com.mov.action.acquire"

        private const val SINGLE_WAIT_TIME_MILLIS = 1500L

        private const val TIME_OUT = 5000L

        const val PARAM_PACKAGE = "param_pkg"

        const val PARAM_USER_ID = "param_user"

        private const val PARAM_MSG_TOKEN = "param_msg_token"

        private const val PARAM_BACKUP_TYPE = "param_type"

        private const val PARAM_TASK_ID = "param_task_id"

        private const val PARAM_ACQUIRE_INTENT = "param_acquire_intent"

        private const val PARAM_DEVICE_TITLE = "device_title"

        private const val PARAM_APP_TITLE = "app_title"


    }

    /**
     * Launches the acquire activity in the package SettingsManager names, passing backIntent and
     * both titles as extras. It returns false and logs if startActivity throws, for example when
     * no activity handles the action.
     */
    fun startAcquireActivity(
        activityContext: Activity,
        backIntent: Intent,
        deviceTitle: String,
        appTitle: String
    ): Boolean {
        return try {
            val acquireIntent = Intent(ACTION_ACQUIRE)
            acquireIntent.setPackage(SettingsManager.getInstance().getTargetPackage())
            acquireIntent.putExtra(PARAM_ACQUIRE_INTENT, backIntent)
            acquireIntent.putExtra(PARAM_DEVICE_TITLE, deviceTitle)
            acquireIntent.putExtra(PARAM_APP_TITLE, appTitle)
            activityContext.startActivity(acquireIntent)
            true
        } catch (e: Exception) {
            Log.e(
                TAG, "acquire failed: " + e.message
            )
            false
        }
    }

    /**
     * Synchronized, so two startBackup calls on one engine run one after another; the backup type
     * is always 0.
     */
    @Synchronized
    fun startBackup(pkgName: String, i: Int, listener: BackupListener) {
        val param = Bundle()
        param.putString(PARAM_PACKAGE, pkgName)
        param.putInt(PARAM_USER_ID, i)
        runBackup(0, param, listener)
    }

    fun runBackup(
        i: Int,
        bundle: Bundle,
        backupListener: BackupListener
    ) {
        // A result code of 1 reports a failed backup to the listener.
        var errorMessage: String? = ""
        var resultCode = 0
        try {
            // The task is counted before initEngine, so finishTask in the finally block balances
            // it even when init fails.
            Log.d(TAG, "backupPackage taskCount" + taskCount.incrementAndGet())
            if (initEngine()) {
                val sb = StringBuilder()
                sb.append(System.currentTimeMillis())
                sb.append("_")
                sb.append(i.toLong())
                // taskId is the current millis, an underscore and the type, for example <millis>_0
                // for type 0; it links the result request to the data request.
                val taskId = sb.toString()
                bundle.putInt(PARAM_BACKUP_TYPE, i)
                bundle.putString(PARAM_TASK_ID, taskId)
                backupListener.onBackupStart(i, bundle)
                // Blocks until the service replies to the data request or disconnects. A null
                // result skips onDataReady but still goes on to the result request.
                val waitForReturn = waitForReturn(bundle, CMD_RETURN_DATA)
                if (waitForReturn != null && waitForReturn.containsKey("return_err_msg")) {
                    resultCode = 1
                    errorMessage = waitForReturn.getString("return_err_msg")
                    Log.e(
                        TAG,
                        "backupDataByPkg fail server err = " + waitForReturn.getString("return_err_msg")
                    )
                    // Returning here still runs finally, so the listener receives resultCode 1
                    // with the server's message.
                    return
                }
                if (waitForReturn != null) {
                    val parcelFileDescriptor =
                        waitForReturn.getParcelable<ParcelFileDescriptor?>("return_data_fd")
                    if (parcelFileDescriptor != null) {
                        backupListener.onDataReady(i, bundle, parcelFileDescriptor)
                    }
                }
                val bundle2 = Bundle()
                bundle2.putString(PARAM_TASK_ID, taskId)
                // The second round trip is sent even when no descriptor came back. A null reply
                // sets resultCode to 1.
                val waitForReturn2 = waitForReturn(bundle2, CMD_BACKUP_TASK_RESULT)
                if (waitForReturn2 != null) {
                    // A reply without return_backup_result counts as a failure because the default
                    // is false.
                    if (!waitForReturn2.getBoolean("return_backup_result", false)) {
                        resultCode = 1
                    }
                    // errorMessage is read from the reply even on success, so it may be null.
                    errorMessage = waitForReturn2.getString("return_backup_err_desc")
                } else {
                    resultCode = 1
                }
            } else {
                resultCode = 1
                errorMessage = "init engine failure"
                Log.e(TAG, "backupPackage, initInner failure")
            }
        } catch (e: Exception) {
            resultCode = 1
            errorMessage = e.message
            Log.d(TAG, "backupPackage " + e.message)
        } finally {
            // Runs exactly once per runBackup on every path, before the task count drops.
            backupListener.onBackupFinished(i, bundle, resultCode, errorMessage)
            finishTask("backupPackage")
        }
    }

    /**
     * Sends the cancel without waiting for a reply.
     */
    fun cancelBackup() {
        Log.d(TAG, "cancelBackup")
        sendMessage(CMD_CANCEL, Bundle())
    }

    /**
     * Waits at most three times, for 1500, 3000 and 4500 ms (about 9 seconds in all), and returns
     * as soon as connected is true. It can return still unconnected, which initEngine reports as
     * false.
     */
    fun connectService(context: Context) {
        context.bindService(serverIntent, connection, 73)
        for (i in 0..2) {
            if (connected.get()) {
                return
            }
            synchronized(waitLock) {
                try {
                    waitLock.wait(SINGLE_WAIT_TIME_MILLIS * (i + 1))
                } catch (e: InterruptedException) {
                    Log.e(TAG, "connectServiceBlock exception :" + e.message)
                }
            }
        }
    }

    /**
     * Replaces any previous thread so that replyMessenger always points at a live looper; it must
     * run before any send so that replies have somewhere to arrive.
     */
    fun createMsgHandler() {
        releaseMsgHandler()
        val handlerThread = HandlerThread("msg_receive_thread")
        handlerThread.start()
        msgHandler = ReceiverMsgHandler(this, handlerThread.looper)
        replyMessenger = Messenger(msgHandler)
        msgThread = handlerThread
    }

    /**
     * Only unbinds while connected. unbindService does not trigger onServiceDisconnected, so the
     * state is cleared here.
     */
    fun disconnectService(context: Context) {
        Log.d(TAG, "disconnectService " + connected.get())
        if (connected.get()) {
            try {
                context.unbindService(connection)
            } catch (e: Exception) {
                Log.e(TAG, "disconnectService " + e.message)
            }
            serviceMessenger = null
            connected.set(false)
        }
    }

    /**
     * Creates the reply thread and binds only when they are missing, so repeated calls cost little
     * once connected; it may block inside connectService.
     */
    @Synchronized
    fun initEngine(): Boolean {
        if (msgThread == null) {
            Log.d(TAG, "initBackupEngine createMsgHandler")
            createMsgHandler()
        }
        if (!connected.get()) {
            Log.d(TAG, "initBackupEngine connectServiceBlock")
            connectService(appContext)
        }
        return connected.get()
    }

    /**
     * Runs on the reply thread. A reply whose token is unknown or already answered is logged and
     * dropped.
     */
    fun receiveReturn(bundle: Bundle) {
        val string = bundle.getString(PARAM_MSG_TOKEN, "")
        Log.d(TAG, "receiveReturn $string $bundle")
        // remove lets each token be answered only once.
        val pendingReturn = waitForReturnMap.remove(string)
        if (pendingReturn == null) {
            Log.d(TAG, "receiveReturn not found")
            return
        }
        synchronized(pendingReturn.lock) {
            pendingReturn.pending.set(false)
            // The reply is stored and pending cleared before notifyAll, so the waiter's loop exits
            // with this bundle.
            pendingReturn.returnBundle.putBundle("return", bundle)
            pendingReturn.lock.notifyAll()
            Log.d(TAG, "receiveReturn")
        }
    }

    /**
     * Releases only when no runBackup is counted and no task window is open; tokens restart from 0
     * afterwards.
     */
    @Synchronized
    fun releaseIdle() {
        if (taskCount.get() == 0 && !backupRunning.get()) {
            releaseMsgHandler()
            disconnectService(appContext)
            tokenCounter.set(0)
        }
    }

    fun releaseMsgHandler() {
        Log.d(TAG, "releaseMsgHandler")
        val msgThread_ = msgThread
        if (msgThread_ != null) {
            // Quitting the looper also discards the keep-alive runnable queued on it.
            msgThread_.looper?.quit()
            msgThread = null
            msgHandler = null
            replyMessenger = null
        }
    }

    /**
     * If the service is not bound, the message is dropped with a log. Send errors are logged
     * rather than thrown, so callers see no failure.
     */
    fun sendMessage(i: Int, bundle: Bundle) {
        Log.d(TAG, "sendMessage $i $bundle")
        if (serviceMessenger == null) {
            Log.e(TAG, "sendMessage serviceMessenger is null")
            return
        }
        try {
            // The bundle travels as obj, and ReceiverMsgHandler casts reply obj values back to
            // Bundle.
            val obtain = Message.obtain(null as Handler?, i, 0, 0, bundle)
            obtain.replyTo = replyMessenger
            serviceMessenger?.send(obtain)
        } catch (e: Exception) {
            Log.e(TAG, "sendMessage " + e.message)
        }
    }

    /**
     * Opens the task window before initializing so that releaseIdle cannot tear down the
     * connection mid-start; it returns whether the service is connected.
     */
    fun startBackupTask(): Boolean {
        Log.d(TAG, "startBackupTask " + taskCount.get())
        backupRunning.set(true)
        return try {
            initEngine()
        } catch (e: Exception) {
            Log.e(TAG, "startBackupTask " + e.message)
            false
        }
    }

    /**
     * Closes the window, asks the service to cancel, and then releases if no backup is still
     * counted.
     */
    fun stopBackupTask() {
        Log.d(TAG, "stopBackupTask finish " + taskCount.get())
        backupRunning.set(false)
        cancelBackup()
        releaseIdle()
    }

    /**
     * Pairs with the increment in runBackup.
     */
    fun finishTask(tag: String) {
        Log.d(TAG, "$tag finish taskCount" + taskCount.decrementAndGet())
        releaseIdle()
    }

    /**
     * Sends cmd with param and blocks until receiveReturn or a disconnect clears pending; it
     * throws if the service is not bound.
     */
    @Throws(Exception::class)
    fun waitForReturn(
        param: Bundle,
        cmd: Int
    ): Bundle? {
        if (serviceMessenger == null) {
            Log.e(TAG, "waitForReturn, serviceMessenger == null")
            throw Exception("should not call before service connection")
        }
        // The token is the command and the counter, for example 101-0 for the first data request
        // and 103-1 for the result request after it.
        val sb = cmd.toString() + "-" + tokenCounter.getAndIncrement()
        val pendingReturn = PendingReturn()
        param.putString(PARAM_MSG_TOKEN, sb)
        // The entry is registered before sending so that a fast reply finds it.
        waitForReturnMap[sb] = pendingReturn
        // Holding the lock while sending means receiveReturn cannot store and notify until this
        // thread is waiting, so the wake-up is not missed.
        synchronized(pendingReturn.lock) {
            sendMessage( cmd, param)
            Log.d(TAG, "waitForReturn token=$sb")
            // Each wait lasts at most TIME_OUT (5000 ms). A timeout only re-checks pending and the
            // messenger, so the loop ends on a reply, on a disconnect, or by throwing once
            // serviceMessenger is null.
            while (pendingReturn.pending.get()) {
                if (!pendingReturn.pending.get()) {
                    Log.d(TAG, "waitForReturn break")
                    break
                }
                if (serviceMessenger == null) {
                    throw Exception("should not call before service connection")
                }
                // Storing null first means a wake-up caused by a disconnect returns null rather
                // than a stale bundle.
                pendingReturn.returnBundle.putBundle("return", null as Bundle?)
                try {
                    pendingReturn.lock.wait(TIME_OUT)
                } catch (e: InterruptedException) {
                    Log.d(TAG, "waitForReturn exception " + e.message)
                }
            }
        }
        // Returns the service's reply bundle, or null after a disconnect.
        return pendingReturn.returnBundle.getBundle("return")
    }
}
