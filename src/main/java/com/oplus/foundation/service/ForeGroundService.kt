package com.oplus.foundation.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.log.Logger
import com.realme.backuprestore.R

/**
 * Keeps the process in the foreground, with an ongoing notification, while a transfer, backup or
 * restore runs with its screen in the background (NotificationManager starts and binds it). The
 * notification opens the app again; the binder ends the foreground state when the task is done.
 */
class ForeGroundService : Service() {

    companion object {
        private const val TAG = "ForeGroundService"
        private const val CHANNEL_ID = "foreground_task"
        private const val NOTIFICATION_ID = 100
    }

    class ForegroundBinder(private val service: ForeGroundService) : Binder() {
        fun stopForeground() {
            Logger.d(TAG, "stopForeground")
            service.stopForeground(STOP_FOREGROUND_REMOVE)
            service.stopSelf()
        }
    }

    private val binder by lazy { ForegroundBinder(this) }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val operation = intent?.getIntExtra("operation", 0) ?: 0
        Logger.d(TAG, "onStartCommand operation:$operation")
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        )
        val contentIntent = packageManager.getLaunchIntentForPackage(packageName)?.let {
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_phone_clone_icon)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.phone_clone_backup_data_transmitting))
            .setContentIntent(contentIntent)
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        return START_NOT_STICKY
    }
}
