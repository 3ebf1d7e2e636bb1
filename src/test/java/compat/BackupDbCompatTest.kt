package compat

import android.os.Build
import backupdb.BackupDataInfo
import backupdb.BackupVersionInfo
import com.oplus.backuprestore.common.base.BaseApplication
import com.oplus.backuprestore.compat.db.BackupDbCompat
import com.oplus.foundation.BackupRestoreApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackupDbCompatTest {

    @Before
    fun attach() {
        BaseApplication.attachApplication(RuntimeEnvironment.getApplication())
        // The facade keeps the Application it was made with; Robolectric makes one per test.
        BackupDbCompat::class.java.getDeclaredField("mContext").apply { isAccessible = true }
            .set(BackupDbCompat.getInstance(), RuntimeEnvironment.getApplication())
        RuntimeEnvironment.getApplication().deleteDatabase("backup_config_new.db")
        // The app keeps the backup database in the backup folder its callers name (as
        // BackupFileScanner does).
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "backup-folder").apply { mkdirs() }
        (RuntimeEnvironment.getApplication() as? BackupRestoreApplication)?.setDatabaseDir(dir.absolutePath)
        File(dir, "backup_config_new.db").delete()
    }

    @Test
    fun backupRecordIsSavedAndReadBackFromTheBackupDatabase() {
        val db = BackupDbCompat.getInstance()
        // No database yet: the proxy's defaults.
        assertTrue(db.getDataInfoList().isEmpty())
        assertNull(db.getVersionInfo())

        val saved = db.saveToDataBase(
            BackupVersionInfo(-1, "model-x", "os-13", "14", 34, 27),
            listOf(BackupDataInfo(-1, 16, 3, null, null, null, "com.example.app"), BackupDataInfo(-1, 2, 40, null, null, null))
        )
        assertTrue(saved)
        assertTrue(db.saveEncryptKey("random-key", "iv-value"))

        val rows = db.getDataInfoList()
        assertEquals(listOf(16, 2), rows.map { it.type })
        assertEquals(listOf(16, 2), rows.map { it.id })
        assertEquals(listOf(3, 40), rows.map { it.count })

        val version = db.getVersionInfo()!!
        assertEquals("model-x", version.model)
        assertEquals("os-13", version.osVersion)
        assertEquals("14", version.androidVersion)
        assertEquals(27, version.osVersionInt)
        // The saving phone's SDK level is stored, not the one handed in.
        assertEquals(Build.VERSION.SDK_INT, version.androidSdkInt)
        assertEquals(mapOf("random" to "random-key", "iv" to "iv-value"), db.getEncryptKeyFromDataBase())

        // A second save replaces the first record.
        db.saveToDataBase(BackupVersionInfo(-1, "model-y", "os-14", "15"), listOf(BackupDataInfo(-1, 1, 5, null, null, null)))
        assertEquals(listOf(1), db.getDataInfoList().map { it.type })
        assertEquals("model-y", db.getVersionInfo()!!.model)
    }
}
