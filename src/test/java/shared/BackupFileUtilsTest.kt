package shared

import app.backup.util.BackupFileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Deleting local backup records: Data folder, conf file and the APKs no other record names. */
@RunWith(RobolectricTestRunner::class)
class BackupFileUtilsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private fun record(root: File, name: String, vararg apks: String): File {
        val data = File(root, "Data/$name").apply { mkdirs() }
        File(data, "contacts.vcf").writeText("BEGIN:VCARD")
        val app = File(root, "App").apply { mkdirs() }
        File(app, "$name.conf").writeText(apks.joinToString("\n"))
        apks.forEach { File(app, "$it.apk").writeText("apk") }
        return data
    }

    @Test
    fun deleteBackupFiles_removesRecordAndKeepsApksOfOtherRecords() {
        val root = tmp.newFolder("Backup")
        val old = record(root, "20240101120000", "com.a", "com.shared")
        val kept = record(root, "20240202120000", "com.shared", "com.b")

        BackupFileUtils.deleteBackupFiles(listOf(old))

        val app = File(root, "App")
        assertFalse(old.exists())
        assertFalse(File(app, "20240101120000.conf").exists())
        assertFalse(File(app, "com.a.apk").exists())
        assertTrue(File(app, "com.shared.apk").exists())
        assertTrue(kept.exists())
        assertEquals(listOf("com.b.apk", "com.shared.apk"), BackupFileUtils.listApkFiles(kept).map { it.name }.sorted())
    }

    @Test
    fun deleteBackupFiles_deletesAnAppFolderRecordWhole() {
        val app = File(tmp.newFolder("Backup2"), "App").apply { mkdirs() }
        File(app, "com.loose.apk").writeText("apk")

        BackupFileUtils.deleteBackupFiles(listOf(app))

        assertFalse(app.exists())
    }

    @Test
    fun getBaseName_dropsOnlyTheLastExtension() {
        assertEquals("com.example.app", BackupFileUtils.getBaseName("/sdcard/Backup/App/com.example.app.apk"))
        assertEquals("apk", BackupFileUtils.getFileExtension(File("x/com.example.APK"))?.lowercase())
    }
}
