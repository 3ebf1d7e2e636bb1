package data

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.app.Service
import com.oplus.backuprestore.service.NotificationsService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J16: the notifications service stays bound for the app and clears its progress notification when the task goes. */
@RunWith(RobolectricTestRunner::class)
class HousekeepingServiceTest {

    @Test
    fun notificationsServiceClearsProgressNotificationWhenTaskRemoved() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel("progress", "progress", NotificationManager.IMPORTANCE_LOW))
        val progress = Notification.Builder(context, "progress").setContentTitle("Backing up").build()
        manager.notify(100, progress)
        manager.notify(101, progress)

        val controller = Robolectric.buildService(NotificationsService::class.java).create()
        val service = controller.get()
        assertEquals(Service.START_STICKY, service.onStartCommand(Intent(), 0, 1))
        assertSame(service, (service.onBind(Intent()) as NotificationsService.ServiceBinder).service)

        service.onTaskRemoved(Intent())

        val left = shadowOf(manager).allNotifications
        assertEquals("only the progress notification 100 is cleared", 1, left.size)
        assertEquals(null, shadowOf(manager).getNotification(100))
    }
}
