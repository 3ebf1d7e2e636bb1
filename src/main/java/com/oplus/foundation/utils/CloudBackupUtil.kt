/*
 * Coordinates a local backup or restore with a cloud full-backup service that may be running at
 * the same time. getConflictType reads the cloud state, where 2 means backing up, 4 means
 * restoring and anything else means no conflict. autoResolveIfConflict and waitCloudPause pause or
 * disconnect the cloud service, record the interrupted operation in pendingResumeType and
 * broadcast it locally. They then run the caller's callback either at once or after the cloud task
 * flag clears. checkIfNeedResume later resumes a paused cloud backup, or shuts down a paused
 * restore, and clears pendingResumeType. CloudService pause, resume and disconnect calls run in
 * the background, but the shared fields change on the calling thread.
 */
package com.oplus.foundation.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cloud.CloudService
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.cloud.ProcessUpdateManager
import com.oplus.foundation.BackupRestoreApplication
import com.realme.backuprestore.R
import app.dialog.DialogProvider
import app.extensions.bindProgressAnimation
import app.extensions.isFinishingOrDestroyed
import app.backup3.BackupGuideHelper
import kotlinx.coroutines.delay
import app.log.Logger
import app.backup.util.StatisticsHelper
import transfer.ProcessTaskManager
import java.util.HashMap
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger

object CloudBackupUtil {
    private const val TAG = "CloudBackupUtil"
    /**
     * Counts how many times the task scheduled by runPluginDelay has run; only reset() zeroes it.
     */
    private val delayCount = AtomicInteger(0)
    private var supportFullBackup = false
    /**
     * Set only by sendPauseBroadcast(true) and cleared only by checkIfNeedResume.
     */
    private var pauseRequested = false
    /**
     * Handle of the runPluginDelay task; while non-null, new runPluginDelay calls are ignored.
     */
    private var delayTask: TimerTask? = null

    // 0：云端备份，1：云端恢复，-1：无
    var pendingResumeType = -1
        /**
         * Written by pause and disconnectIfConflict, sent as the cloud_type extra by
         * sendPauseBroadcast, and reset to -1 by checkIfNeedResume.
         */
        private set

    /**
     * Stays false until init runs, and until then isSupportFullBackup queries on every call.
     */
    private var initialized = false
    val isPauseRequested: Boolean
        get() = pauseRequested

    /**
     * @param callBack 如果返回true,立即执行回调；如果返回false，会在点击弹框阻断或者全量备份还原完毕回调
     */
    @JvmStatic
    fun autoResolveIfConflict(
        activity: ComponentActivity,
        dialogCreator: DialogProvider,
        taskType: Int, callBack: () -> Unit,
    ): Boolean {
        // Any value other than 2 or 4, including -1 when full backup is unsupported or the query
        // fails, falls through to the immediate callback below.
        val conflictType = getConflictType()
        val isAutoBackupStatus = isAutoBackup()
        Logger.debug(TAG, "autoResolveIfConflict: $conflictType, $isAutoBackupStatus")
        // 2：云端正在备份
        if (conflictType == 2) {
            val statisticsParamMap = HashMap<String, String>()
            // The statistics event records the local task type and whether the cloud side was
            // backing up ("0") or restoring ("1").
            statisticsParamMap["local_backup_type"] = taskType.toString()
            statisticsParamMap["cloud_backup_type"] = "0"
            StatisticsHelper.onEvent(
                BackupRestoreApplication.getGlobalContext(),
                "local_backup_conflict_with_cloud",
                statisticsParamMap
            )
            return autoResolveWithoutTip(
                isAutoBackupStatus,
                activity,
                dialogCreator,
                2046,
                callBack
            )
        }
        // 4：云端正在恢复
        if (conflictType == 4) {
            val statisticsParamMap = HashMap<String, String>()
            statisticsParamMap["local_backup_type"] = taskType.toString()
            statisticsParamMap["cloud_backup_type"] = "1"
            StatisticsHelper.onEvent(
                BackupRestoreApplication.getGlobalContext(),
                "local_backup_conflict_with_cloud",
                statisticsParamMap
            )
            return autoResolveWithoutTip(
                isAutoBackupStatus,
                activity,
                dialogCreator,
                2045,
                callBack
            )
        }
        callBack()
        return true
    }

    @JvmStatic
    fun autoResolveWithoutTip(
        isAutoBackupStatus: Boolean,
        activity: ComponentActivity,
        dialogCreator: DialogProvider,
        tipId: Int,
        callBack: () -> Unit
    ): Boolean {
        // Only 2046 maps to cloud backup (0); every other tipId, including 2045, is treated as
        // cloud restore (1).
        val type = if (tipId == 2046)
            0
        else
            1
        // The cloud service is paused without asking, and the callback runs on this thread before
        // the background pause has necessarily finished.
        if (isAutoBackupStatus) {
            pause(type)
            callBack()
            return true
        }

        // Positive button waits for the cloud pause and then runs callBack; negative button only
        // dismisses, so callBack never runs in that case.
        DialogUtils.showDialog(
            activity,
            dialogCreator,
            tipId,
            { dialog, _ ->
                waitCloudPause(activity, AutoResolveCallback(callBack), type)
                dialog.dismiss()
            },
            { dialog, _ ->
                dialog.dismiss()
            })
        return false
    }

    @JvmStatic
    fun pause(type: Int) {
        Logger.debug("CloudBackupUtil", "pause: $type")
        // Pausing runs in the background, but pendingResumeType is set right away, so it is
        // already updated when pause returns.
        TaskExecutorManager.runInBackground {
            try {
                CloudService.getInstance().setPauseFlag(true)
                CloudService.getInstance().pause()
            } catch (e: Exception) {
                Logger.e(TAG, "resume failed, ${e.message}")
            }
        }
        pendingResumeType = type
    }

    fun resume() {
        Logger.debug("CloudBackupUtil", "resume")
        // Clears the pause flag, resumes the cloud task, then shuts the service down, in that
        // order.
        TaskExecutorManager.runInBackground {
            try {
                CloudService.getInstance().setPauseFlag(false)
                CloudService.getInstance().resume()
                CloudService.getInstance().shutDown()
            } catch (e: Exception) {
                Logger.e(TAG, "resume failed, ${e.message}")
            }
        }
    }

    @JvmStatic
    fun disconnectCloud(needPause: Boolean) {
        Logger.debug("CloudBackupUtil", "disconnectCloud  needPause:$needPause")
        // With needPause true only the flag is set and the service stays up; with false the flag
        // is cleared and the service is shut down.
        TaskExecutorManager.runInBackground {
            try {
                CloudService.getInstance().setPauseFlag(needPause)
                if (!needPause) {
                    Logger.debug("CloudBackupUtil", "disconnectCloud  shutDown")
                    CloudService.getInstance().shutDown()
                }
            } catch (e: Exception) {
                Logger.e(TAG, "disconnectCloud failed, ${e.message}")
            }
        }
    }

    @JvmStatic
    fun sendPauseBroadcast(needResume: Boolean) {
        // Passing false leaves pauseRequested unchanged rather than clearing it.
        if (needResume) {
            pauseRequested = true
        }
        val resumeIntent = Intent("com.oplus.backuprestore.pause_cloud")
        resumeIntent.putExtra("cloud_type", pendingResumeType)
        val localBroadcastManager = LocalBroadcastManager.getInstance(
            BackupRestoreApplication.getGlobalContext()
        )
        localBroadcastManager.sendBroadcast(resumeIntent)
    }

    @JvmStatic
    @Synchronized
    fun reset() {
        Logger.debug("CloudBackupUtil", "reset")
        // After cancelling, delayTask is nulled so the next runPluginDelay can schedule again.
        delayTask?.cancel()
        delayTask = null
        delayCount.set(0)
    }

    /**
     * Start of the current 60-second wait window; the progress listener moves it forward from
     * another callback.
     */
    @Volatile
    var waitStartTime = 0L

    interface DelayedTask {
        fun execute()
    }

    @JvmStatic
    @JvmOverloads
    fun waitCloudPause(
        activity: Activity?, callBack: PauseCallback,
        type: Int = -1, tipId: Int = R.string.cancel_please_wait
    ) {
        Logger.debug("CloudBackupUtil", "waitCloudPause pause")
        // A negative type means "pause whatever conflicts": disconnectIfConflict only sets the
        // flag and pendingResumeType when the cloud state is 2 or 4.
        if (type < 0) {
            disconnectIfConflict()
        } else {
            pause(type)
        }
        sendPauseBroadcast(false)
        // When no cloud task is flagged, completion runs at once on the calling thread and no
        // dialog is shown.
        if (ProcessTaskManager.getInstance().taskFlag == 0) {
            callBack.onComplete()
            return
        }
        val dialog = showLoadingDialog(activity, tipId)
        TaskExecutorManager.runOnUIThread {
            waitStartTime = SystemClock.elapsedRealtime()
            val progressListener = object : ProcessUpdateManager.UpdateListener{
                override fun onUpdate() {
                    waitStartTime =SystemClock.elapsedRealtime()
                }
            }
            ProcessUpdateManager.instance.addListener(progressListener)
            // Polls once a second; the loop ends when the task flag clears, when the activity
            // finishes, or after 60 s without a progress update. For example, a single update at
            // 30 s makes it give up at about 90 s.
            while (true) {
                val current = SystemClock.elapsedRealtime()
                Logger.debug("CloudBackupUtil", "waitCloudPause wait check $current , $waitStartTime")
                if (ProcessTaskManager.getInstance().taskFlag == 0) {
                    break
                }
                if (SystemClock.elapsedRealtime() - waitStartTime < 60 * 1000) {
                    if (null != activity && activity.isFinishing) {
                        break
                    }
                    delay(1000)
                } else {
                    break
                }
            }
            // The listener is removed on every exit path of the loop, so later progress updates
            // stop touching waitStartTime.
            ProcessUpdateManager.instance.removeListener(progressListener)
            // If the activity is finishing, neither the dialog dismissal nor onComplete happens
            // here.
            if (null == activity || !activity.isFinishing) {
                dialog?.dismiss()
                callBack.onComplete()
            }
        }
    }

    @JvmStatic
    fun showLoadingDialog(
        activity: Activity?,
        waitResId: Int
    ): AlertDialog? {
        // Returns null instead of showing anything when there is no live activity; the dialog
        // cannot be cancelled by the user.
        if (null != activity && !activity.isFinishingOrDestroyed) {
            val waitDialog =
                COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Rotating)
                    .setCancelable(false)
                    .setTitle(waitResId)
                    .show()
            waitDialog.bindProgressAnimation()
            return waitDialog
        } else {
            Logger.debug(TAG, "showLoadingDialog, activity is not running")
        }
        return null
    }

    @JvmStatic
    fun isSupportFullBackup(useCache: Boolean = true): Boolean {
        // useCache=false forces a fresh query, and the fresh result also replaces the cached
        // value.
        if (!useCache || !initialized) {
            supportFullBackup =
                BackupGuideHelper.isFullBackupSupported(BackupRestoreApplication.getGlobalContext())
        }
        return supportFullBackup
    }

    fun isAutoBackup(): Boolean {
        return try {
            // Returns the result of isAutoBackupOff. On an exception it returns true, so
            // autoResolveWithoutTip pauses the cloud silently instead of showing the dialog.
            BackupGuideHelper.isAutoBackupOff(BackupRestoreApplication.getGlobalContext())
        } catch (e: Exception) {
            Logger.e(TAG, "isAutoBackup failed, ${e.message}")
            true
        }
    }

    @JvmStatic
    fun getConflictType(): Int {
        // Yields -1 when full backup is unsupported or the state query throws, so callers treat
        // both as no conflict.
        return if (isSupportFullBackup()
        ) try {
            BackupGuideHelper.getFullBackupState(BackupRestoreApplication.getGlobalContext(),)
        } catch (e: Exception) {
            -1
        } else -1
    }

    fun init() {
        // Queried before initialized is set, so this call always reads the real value and later
        // calls reuse it.
        val support: Boolean = isSupportFullBackup()
        initialized = true
        if (support) {
            CloudService.getInstance().init(BackupRestoreApplication.getGlobalContext())
        }
        Logger.debug(TAG, "init, isSupportFullBackup: $supportFullBackup")
    }

    @JvmStatic
    @Synchronized
    fun runPluginDelay(callback: DelayedTask?) {
        // A task already scheduled or finished blocks new ones, and the new callback is dropped
        // until reset() clears delayTask.
        if (null != delayTask) {
            Logger.debug(TAG, "runPluginDelay has begin")
            return
        }
        delayTask = TaskExecutorManager.scheduleInBackground(200) {
            delayCount.incrementAndGet()
            Logger.debug(TAG, "runPluginDelay $delayCount")
            val conflictType = getConflictType()
            // The callback runs once the cloud is no longer backing up or restoring, or on the
            // third run at the latest. Because delayTask is cancelled but not nulled, further
            // calls stay blocked.
            if (delayCount.get() > 2 ||
                (
                        conflictType != 2 &&
                                conflictType != 4)
            ) {
                callback?.execute()
                delayTask?.cancel()
            }
        }
    }

    fun jumpToCloud(
        context: Context,
        isBackup: Boolean,
        entryFrom: String,
        needReturn: Boolean
    ): Boolean {
        return try {
            // needReturn selects the for-result guide; any exception from either launch returns
            // false instead of propagating.
            if (needReturn) {
                BackupGuideHelper.startGuideForResult(
                    context,
                    entryFrom,
                    isBackup,
                )
            } else {
                BackupGuideHelper.startGuide(
                    context,
                    entryFrom,
                    isBackup,
                )
            }
            true
        } catch (e: Exception) {
            Logger.debug(TAG, "jumpToCloud failed, ${Log.getStackTraceString(e)}")
            false
        }
    }

    @JvmStatic
    fun disconnectIfConflict() {
        Logger.debug("CloudBackupUtil", "disconnectIfConflict")
        val conflictType = getConflictType()
        // Only the flag is set (disconnectCloud(true) skips shutDown); with no conflict,
        // pendingResumeType keeps its previous value.
        if (conflictType == 2) {
            pendingResumeType = 0
            disconnectCloud(true)
        } else if (conflictType == 4) {
            pendingResumeType = 1
            disconnectCloud(true)
        }
    }

    @JvmStatic
    fun checkIfNeedResume() {
        // pauseRequested is cleared even when nothing needs resuming.
        pauseRequested = false
        if (pendingResumeType == -1) {
            Logger.info(TAG, "checkIfNeedResume no need")
        } else if (pendingResumeType == 0) {
            Logger.info(TAG, "checkIfNeedResume need resume backup")
            // A paused cloud backup is resumed, while a paused cloud restore is not resumed; its
            // service is only unflagged and shut down. Values other than -1, 0 or 1 are left as
            // they are.
            resume()
            pendingResumeType = -1
        } else if (pendingResumeType == 1) {
            Logger.info(TAG, "checkIfNeedResume no need resume restore")
            CloudBackupUtil.disconnectCloud(false)
            pendingResumeType = -1
        }
    }

    @JvmStatic
    fun resumeIfNeed() {
        checkIfNeedResume()
    }

    /**
     * Declared as a fun interface so Kotlin and Java callers can pass a lambda, as waitCloudPause
     * expects.
     */
    fun interface PauseCallback {
        fun onComplete()
    }
}
