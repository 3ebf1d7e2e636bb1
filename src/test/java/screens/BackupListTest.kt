package screens

import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.backup.util2.BackupFileScanner
import com.oplus.backuprestore.activity.BackupRestoreMainActivity
import com.oplus.backuprestore.utils.PathConstants
import com.realme.backuprestore.R
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File
import java.time.Duration

/**
 * J1: from the main menu's "local backups" page, the list shows the backup records found under the
 * backup root, and the empty state when there is none.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class BackupListTest {

    @Before
    fun phone() {
        Phone.start()
        removeRecords()
    }

    @After
    fun removeRecords() = Phone.removeRecords()

    private fun openList(): BackupRestoreMainActivity {
        val activity = Robolectric.buildActivity(BackupRestoreMainActivity::class.java).setup().get()
        // The scan runs on its own thread; the page keeps the loading state 300 ms after it.
        repeat(30) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        return activity
    }

    @Test
    fun listShowsRecordUnderBackupRoot() {
        val record = File(PathConstants.getInternalPublicBackupPathValue(), "Data/20261201101010")
        File(record, "Contact").mkdirs()
        File(record, "Contact/contact.vcf").writeText("BEGIN:VCARD\nVERSION:2.1\nN:;Ann;;;\nEND:VCARD\n")

        val activity = openList()
        val list = activity.requireViewById<ListView>(R.id.prepare_restore_lv)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(1, list.count - list.headerViewsCount - list.footerViewsCount)
        list.getChildAt(list.headerViewsCount).shown()
        val shown = list.adapter.getItem(list.headerViewsCount) as BackupFileScanner.ScanResult
        assertEquals(record.canonicalPath, shown.backupFile.canonicalPath)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.empty_text).visibility)
    }

    @Test
    fun listShowsRecordOnTheSdCard() {
        // a mounted SD card: the virtual one Android makes on a loop disk (its volume id public:7,...)
        val app = RuntimeEnvironment.getApplication()
        val sd = File(app.filesDir.parentFile, "sdcard").apply { mkdirs() }
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(StorageVolumeBuilder("public:7,1", sd, "SD card",
            Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).setIsPrimary(false).setIsEmulated(false).build())
        val record = File(sd, "Backup/Data/20261201101010")
        File(record, "Contact").mkdirs()
        File(record, "Contact/contact.vcf").writeText("BEGIN:VCARD\nVERSION:2.1\nN:;Ann;;;\nEND:VCARD\n")

        val list = openList().requireViewById<ListView>(R.id.prepare_restore_lv)
        assertEquals(1, list.count - list.headerViewsCount - list.footerViewsCount)
        assertEquals(record.canonicalPath, (list.adapter.getItem(list.headerViewsCount) as BackupFileScanner.ScanResult).backupFile.canonicalPath)
    }

    @Test
    fun listShowsMobileBackupRecordWhosePreviewHasNoSizes() {
        // a MobileBackup record whose seven-line preview names a contacts module but leaves its size line empty
        val root = File(PathConstants.getInternalBackupPathValue(), "MobileBackup")
        val record = File(root, "Data/20261201101010")
        File(record, "Contact").mkdirs()
        File(record, "Contact/contact.vcf").writeText("BEGIN:VCARD\nVERSION:2.1\nN:;Ann;;;\nEND:VCARD\n")
        File(root, ".Preview").mkdirs()
        File(root, ".Preview/20261201101010.preview").writeText("OnePlus\nONEPLUS A6000\n11\n1\n{\"818008\":1}\n\n1764583810000\n")

        val list = openList().requireViewById<ListView>(R.id.prepare_restore_lv)
        assertEquals(1, list.count - list.headerViewsCount - list.footerViewsCount)
        val shown = list.adapter.getItem(list.headerViewsCount) as BackupFileScanner.ScanResult
        assertEquals(record.canonicalPath, shown.backupFile.canonicalPath)
        assertEquals("\u200E0 B 1 types", shown.sizeText)
        val summary = list.getChildAt(list.headerViewsCount).requireViewById<TextView>(R.id.record_summary).shown()
        assertEquals("${shown.timeText}  \u200E0 B 1 types", summary.text.toString())
    }

    @Test
    fun emptyStateWithoutRecords() {
        val activity = openList()
        val tips = activity.requireViewById<TextView>(R.id.empty_text).shown()
        activity.requireViewById<View>(R.id.iv_empty).shown()
        assertEquals(View.VISIBLE, tips.visibility)
        assertEquals(activity.getString(R.string.prepare_restore_no_data), tips.text.toString())
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.prepare_restore_lv).visibility)
    }
}
