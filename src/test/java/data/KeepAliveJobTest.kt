package data

import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import com.oplus.foundation.BackupRestoreApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import work.AppKeepAliveManager

/**
 * J16: the keep-alive work is queued with its delay, a new start replaces the queued one, and the
 * stored UUID is the running process's.
 */
@RunWith(RobolectricTestRunner::class)
class KeepAliveJobTest {

    @Test
    fun keepAliveWorkIsQueuedOnceAndUuidStored() {
        val context = RuntimeEnvironment.getApplication()
        // The manifest does not name BackupRestoreApplication yet: hand its context holder the test app.
        BackupRestoreApplication.sAppContext = context
        WorkManager.initialize(context, Configuration.Builder().setExecutor(Executor { it.run() }).build())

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
    }
}
