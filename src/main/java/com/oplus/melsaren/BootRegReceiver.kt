package com.oplus.melsaren

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.log.Logger
import app.util.MelsaRenReceiveBreakRestoreUtils
import com.realme.backuprestore.R

/**
 * After a reboot (or when the setup wizard hands over to this app) a transfer restore that was cut
 * off is offered again: a notification opens the main screen with "retry_restore", which shows
 * the resume dialog. The main screen cancels the notification when it opens.
 */
class BootRegReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "BootRegReceiver"
        private const val CHANNEL_ID = "break_restore"
        private const val NOTIFICATION_ID = 1001

        @JvmStatic
        fun cancelNotification(context: Context) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
                ?.cancel(NOTIFICATION_ID)
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        Logger.i(TAG, "onReceive ${intent?.action}")
        if (MelsaRenReceiveBreakRestoreUtils.getReceiveRestoreData(context) == null) {
            return
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.restore_break), NotificationManager.IMPORTANCE_DEFAULT)
        )
        val open = Intent(context, MelsaRenMainActivity::class.java)
            .putExtra("retry_restore", true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_phone_clone_icon)
            .setContentTitle(context.getString(R.string.restore_break))
            .setContentText(context.getString(R.string.restore_continue_tip))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }
}
