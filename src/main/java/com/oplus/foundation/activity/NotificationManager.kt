/*
 * Process-wide singleton that starts `ForeGroundService` with an "operation" extra and, for the
 * old phone, binds to it so it can later ask the service to stop being foreground. Each shown
 * notification also starts a coroutine that waits 7,200,000 ms and then adds the app package to a
 * whitelist. That step reschedules itself, so the protection keeps renewing until
 * `cancelNotification` cancels the job. `isRestoringSystemUI` suppresses notifications that would
 * be triggered on pause.
 */
package com.oplus.foundation.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.core.content.ContextCompat
import app.log.Logger
import app.log.SdkVersions
import com.oplus.backuprestore.compat.app.WhiteListManagerCompat
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.foundation.service.ForeGroundService
import com.oplus.foundation.utils.TaskExecutorManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object NotificationManager {

    private const val TAG = "NotificationManager"

    /**
     * Uses the application context, so holding it in a singleton does not keep an Activity alive.
     */
    private val mContext: Context = BackupRestoreApplication.getAppContext()

    /**
     * Set and cleared only by `ForegroundServiceConnection`; while it is null,
     * `cancelNotification` can only cancel the protect job.
     */
    private var foregroundBinder: ForeGroundService.ForegroundBinder? = null

    private var protectJob: Job? = null

    /**
     * One `Intent` is reused across calls, so extras from earlier calls, including bundle extras,
     * remain unless they are overwritten.
     */
    private val mForeGroundIntent: Intent by lazy {
        Intent(mContext, ForeGroundService::class.java)
    }

    private val foregroundConnection: ForegroundServiceConnection by lazy {
        ForegroundServiceConnection()
    }

    /**
     * Volatile so that a value written on one thread is seen by reads on other threads.
     */
    @Volatile
    @JvmField
    var isRestoringSystemUI = false

    fun setRestoringSystemUI(isRestoring: Boolean) {
        Logger.d(TAG, "set isRestoringSystemUI to $isRestoring")
        isRestoringSystemUI = isRestoring
    }

    fun showNotification(isOldPhone: Boolean, onPauseOperation: Int, bundle: Bundle? = null) {
        Logger.d(TAG, "showNotification, onPauseOperation:$onPauseOperation")
        mForeGroundIntent.putExtra("operation", onPauseOperation)
        bundle?.let {
            mForeGroundIntent.putExtras(it)
        }
        if (isOldPhone) {
            if (SdkVersions.isAtLeastOreo) {
                ContextCompat.startForegroundService(mContext, mForeGroundIntent)
            } else {
                mContext.startService(mForeGroundIntent)
            }
            // Flags of 0 mean binding does not create the service; it relies on the start call
            // just above.
            mContext.bindService(mForeGroundIntent, foregroundConnection, 0)
        }
        // Renew the self protection after two hours
        protectJob?.cancel()
        protectJob = TaskExecutorManager.launch {
            delay(7200000L)
            addSelfToProtect()
        }
    }

    fun showNotificationWhenOnPause(isOldPhone: Boolean, onPauseOperation: Int) {
        Logger.d(
            TAG,
            "showNotificationWhenOnPause, onPauseOperation:$onPauseOperation isRestoringSystemUI $isRestoringSystemUI"
        )
        if (isRestoringSystemUI) {
            return
        }
        showNotification(isOldPhone, onPauseOperation)
    }

    fun showNotificationWhenOnCompleted(isOldPhone: Boolean, onPauseOperation: Int) {
        // The extra is written even for the new phone, so a later start of the shared intent
        // carries this operation.
        mForeGroundIntent.putExtra("operation", onPauseOperation)
        if (!isOldPhone) {
            Logger.d(TAG, "showNotificationWhenOnCompleted return")
            return
        }
        Logger.d(TAG, "showNotificationWhenOnCompleted onPauseOperation:$onPauseOperation")
        if (SdkVersions.isAtLeastOreo) {
            ContextCompat.startForegroundService(mContext, mForeGroundIntent)
        } else {
            mContext.startService(mForeGroundIntent)
        }
    }

    fun cancelNotification() {
        Logger.d(TAG, "cancelNotification  foregroundBinder $foregroundBinder")
        foregroundBinder?.stopForeground()
        protectJob?.cancel()
    }

    /**
     * Whitelists the package for 7,200,000 ms and schedules the next renewal after the same delay,
     * so the entry is refreshed every two hours until `protectJob` is cancelled.
     */
    private fun addSelfToProtect() {
        WhiteListManagerCompat.getInstance().addToWhiteList(
            mContext.packageName,
            7200000L
        )
        protectJob?.cancel()
        protectJob = TaskExecutorManager.launch {
            delay(7200000L)
            addSelfToProtect()
        }
    }

    class ForegroundServiceConnection : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, iBinder: IBinder?) {
            Logger.d(TAG, "onServiceConnected")
            // Any binder of another type leaves `foregroundBinder` null.
            val binder: ForeGroundService.ForegroundBinder? =
                if (iBinder is ForeGroundService.ForegroundBinder) iBinder else null
            foregroundBinder = binder
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            Logger.d(TAG, "onServiceDisconnected")
            foregroundBinder = null
        }
    }
}
