package data

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.database.UpdatePath
import com.oplus.melsaren.db.MelsaRenDatabase
import com.oplus.melsaren.workmanager.UpdateAppPathWorker
import java.io.File
import kotlin.concurrent.thread
import screens.Phone
import org.junit.Assert.assertEquals
import com.oplus.foundation.BackupRestoreApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import work.AppKeepAliveManager

/**
 * J16: the keep-alive work is queued with its delay, a new start replaces the queued one, and the
 * stored UUID is the running process's; the path work runs when scheduled.
 */
@RunWith(RobolectricTestRunner::class)
class KeepAliveJobTest {

    @Test
    fun keepAliveWorkIsQueuedOnceAndUuidStored() {
        val context = RuntimeEnvironment.getApplication()
        // The manifest does not name BackupRestoreApplication yet: hand its context holder the test app.
        BackupRestoreApplication.sAppContext = context
        Phone.start()

        AppKeepAliveManager.saveUuid()
        assertEquals(AppKeepAliveManager.getUuid(), AppKeepAliveManager.readStoredUuid())

        AppKeepAliveManager.startKeepWork()
        AppKeepAliveManager.startKeepWork()
        val infos = WorkManager.getInstance(context).getWorkInfosByTag("backup_restore_keep_alive").get()
        assertEquals(1, infos.count { it.state == WorkInfo.State.ENQUEUED })
        assertEquals(1, infos.count { it.state == WorkInfo.State.CANCELLED })

        AppKeepAliveManager.setEnabled(false)
        AppKeepAliveManager.startKeepWork()
        assertEquals(2, WorkManager.getInstance(context).getWorkInfosByTag("backup_restore_keep_alive").get().size)

        // A restored path waits for its app: the path work the restore schedules (its worker
        // started from the main looper, its body on the pool) sets the path's owner and drops the row.
        val app = ApplicationInfo().apply { packageName = "com.example.restored"; uid = 10123 }
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = app.packageName; applicationInfo = app })
        val path = File(context.filesDir, "restored").apply { mkdirs() }.path
        val pathPackages = { var found = emptyList<String>(); thread { found = MelsaRenDatabase.queryAllPackagesOfUpdatePaths() }.join(); found }
        thread { MelsaRenDatabase.insertUpdatePath(UpdatePath(path, app.packageName, 0, 1528, 1078)) }.join()
        assertEquals(listOf(app.packageName), pathPackages())
        UpdateAppPathWorker.scheduleWork(1)
        val end = System.currentTimeMillis() + 20000
        while (pathPackages().isNotEmpty() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        assertEquals(emptyList<String>(), pathPackages())
    }
}
