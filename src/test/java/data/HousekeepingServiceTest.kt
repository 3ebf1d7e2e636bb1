package data

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.app.Service
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.MatrixCursor
import android.net.Uri
import app.clone.filter.DebugFlags
import app.clone.filter.TransferFilterList
import app.transfer.protocol.PacketEncoder
import com.oplus.backuprestore.service.ImportSuperAppFileService
import com.oplus.melsaren.file.transfer.FileInfo
import java.io.File
import screens.Phone
import com.oplus.backuprestore.service.NotificationsService
import com.oplus.foundation.service.ForeGroundService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * J16: the notifications service stays bound for the app and clears its ongoing notification when
 * the task goes; the delayed import imports what the clone filter config let the send delay.
 */
@RunWith(RobolectricTestRunner::class)
class HousekeepingServiceTest {

    @Test
    fun notificationsServiceClearsTheOngoingNotificationWhenTaskRemoved() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel("other", "other", NotificationManager.IMPORTANCE_LOW))
        manager.notify(101, Notification.Builder(context, "other").setContentTitle("other").build())
        // the old phone's transfer goes to the background: the app's ongoing notification shows
        com.oplus.foundation.activity.NotificationManager.showNotification(true, 1)
        Robolectric.buildService(ForeGroundService::class.java, shadowOf(context).nextStartedService).create().startCommand(0, 1)
        assertEquals(2, shadowOf(manager).allNotifications.size)

        val controller = Robolectric.buildService(NotificationsService::class.java).create()
        val service = controller.get()
        assertEquals(Service.START_STICKY, service.onStartCommand(Intent(), 0, 1))
        assertSame(service, (service.onBind(Intent()) as NotificationsService.ServiceBinder).service)

        service.onTaskRemoved(Intent())

        val left = shadowOf(manager).allNotifications
        assertEquals("only the ongoing notification is cleared", 1, left.size)
        assertNotNull(shadowOf(manager).getNotification(101))
    }

    @Test
    fun delayedImportImportsTheLazyTarOfAnAppTheConfigNames() {
        val context = RuntimeEnvironment.getApplication()
        val pkg = "com.example.lazy"
        Phone.start()
        // the filter config's newer copy names the app and its folder: the send delays that folder
        Robolectric.setupContentProvider(RomUpdateProvider::class.java, "com.nearme.romupdate.provider.db")
        DebugFlags.update(context)
        val dataPath = DebugFlags.getAppDataPath(context, 0, pkg)
        assertTrue(TransferFilterList.isCanDelayFolder(pkg, "$dataPath/files/cache"))
        val app = ApplicationInfo().apply { packageName = pkg }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app })
        // what the old phone sent of it waits as a Lazy-Tar file in the app's delayInit folder
        val target = File(dataPath, "files/cache/a.txt")
        val bytes = "imported later".toByteArray()
        val head = PacketEncoder.encode(1012, 8192, FileInfo(target.path), bytes.size.toLong(), ByteArray(1024))
        val lazyTar = File(dataPath, "delayInit/Lazy-Tar-1_1.tmp").apply { parentFile!!.mkdirs() }
        lazyTar.outputStream().use { it.write(head.array(), 0, head.limit()); it.write(bytes) }

        // the scheduled job imports it into the app's folder and drops the Lazy-Tar file
        val job = Robolectric.buildService(ImportSuperAppFileService::class.java).create().get()
        assertTrue(job.onStartJob(null))
        val end = System.currentTimeMillis() + 20000
        while (lazyTar.exists() && System.currentTimeMillis() < end) Thread.sleep(100)
        job.onStopJob(null)
        assertArrayEquals(bytes, target.readBytes())
        assertFalse(lazyTar.exists())
    }

    /** The phone's ROM update provider, serving the newer copy of the clone filter config. */
    class RomUpdateProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf("version", "xml")).apply {
                if (selection?.contains("apps_melsaren_debug_flags") == true) addRow(arrayOf(1,
                    """<filter><version>1</version><map name="delay_folders"><item key="com.example.lazy">files/cache</item></map></filter>"""))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
