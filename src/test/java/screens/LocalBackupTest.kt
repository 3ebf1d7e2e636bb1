package screens

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.oplus.backuprestore.activity.BackupRestoreMainActivity
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.foundation.BackupRestoreApplication
import com.realme.backuprestore.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.io.File

/**
 * J2: "new backup" on the local backups page, the data-type page, "back up", and the progress page
 * runs the backup through the engine into the contacts and call-log plugin services: a
 * Backup/Data/<timestamp> folder with both files, and the page shows completion.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = BackupRestoreApplication::class)
class LocalBackupTest {

    @Before
    fun phone() {
        Phone.start()
        Phone.withContactsAndCallLog()
        removeRecords()
    }

    @After
    fun removeRecords() {
        File(PathConstants.getInternalBackupPathValue()).deleteRecursively()
        File(PathConstants.getInternalPublicBackupPathValue()).deleteRecursively()
    }

    @Test
    fun backupFromTheScreensWritesTheRecordFolder() {
        val activity = Robolectric.buildActivity(BackupRestoreMainActivity::class.java).setup().get()
        settle()
        activity.requireViewById<View>(R.id.btn_new_backup).performClick()
        settle(2)

        // the data-type page previews each plugin; contacts and call log have data and come checked
        val start = activity.requireViewById<Button>(R.id.btn_backup)
        waitFor { start.isEnabled }
        start.performClick()
        settle(2)

        val finish = activity.requireViewById<View>(R.id.btn_finish)
        waitFor { finish.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.backup_success),
            activity.requireViewById<TextView>(R.id.pop_group_text).text.toString())

        val records = File(PathConstants.getInternalBackupPathValue(), "Data").listFiles()!!
        assertEquals(1, records.size)
        assertTrue(File(records[0], "Contact/contact.vcf").length() > 0)
        assertTrue(File(records[0], "CallRecord/callrecord_backup.xml").length() > 0)
    }
}
