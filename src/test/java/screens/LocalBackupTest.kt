package screens

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.oplus.foundation.activity.adapter.AbstractPrepareDataAdapter
import com.oplus.foundation.activity.adapter.bean.IPrepareGroupItem
import com.oplus.foundation.activity.adapter.viewholder.GroupViewHolder
import android.widget.Button
import android.widget.TextView
import com.oplus.backuprestore.activity.BackupRestoreMainActivity
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.foundation.BackupRestoreApplication
import com.realme.backuprestore.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast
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
    fun removeRecords() = Phone.removeRecords()

    @Test
    fun backupFromTheScreensWritesTheRecordFolder() {
        val activity = Robolectric.buildActivity(BackupRestoreMainActivity::class.java).setup().get()
        settle()
        activity.requireViewById<View>(R.id.btn_new_backup).shown().performClick()
        settle(2)

        // the data-type page previews each plugin; contacts and call log have data and come checked
        activity.startButton()
        val list = activity.requireViewById<RecyclerView>(R.id.recycler_view)
        val types = list.adapter as AbstractPrepareDataAdapter
        val checked = (0 until types.itemCount).map { types.getItem(it) }.filterIsInstance<IPrepareGroupItem>()
            .flatMap { it.childItems }.filter { it.isChecked }.map { it.id }
        assertEquals(listOf("1", "272"), checked.sorted())
        assertEquals(types.itemCount, list.shown().childCount)
        // loading has ended: the header reads the selection, and each row has icon, name and box side by side
        assertNotEquals(activity.getString(R.string.preparing_data), activity.requireViewById<TextView>(R.id.tv_title).shown().text.toString())
        val (icon, name, box) = list.rows()[0].run { listOf(groupIcon, titleText, checkBox) }.map { v -> Rect().also { v.shown().getGlobalVisibleRect(it) } }
        assertTrue("$icon $name $box", icon.right <= name.left && name.right <= box.left && box.top < name.bottom && name.top < box.bottom)

        activity.runToFinish {
            // each type its own row; no empty head lines of other states above the list
            assertEquals(listOf("Contacts", "Call history"), activity.requireViewById<RecyclerView>(R.id.recycler_view).rows().map { it.titleText.shown().text.toString() })
            assertTrue(listOf(R.id.transfer_break_tips, R.id.head_group_speed_title, R.id.subtitle_divider).none { activity.requireViewById<View>(it).isShown })
        }
        assertEquals(activity.getString(R.string.backup_success),
            activity.requireViewById<TextView>(R.id.pop_group_text).shown().text.toString())

        val records = File(PathConstants.getInternalBackupPathValue(), "Data").listFiles()!!
        assertEquals(1, records.size)
        assertTrue(File(records[0], "Contact/contact.vcf").length() > 0)
        assertTrue(File(records[0], "CallRecord/callrecord_backup.xml").length() > 0)
    }

    @Test
    fun backUpStaysOffWhileNothingIsChecked() {
        val activity = Robolectric.buildActivity(BackupRestoreMainActivity::class.java).setup().get()
        settle()
        activity.requireViewById<View>(R.id.btn_new_backup).shown().performClick()
        settle(2)
        val start = activity.startButton()

        // the toolbar's select-all box: everything with data is checked, so a tap unchecks all
        val selectAll = activity.window.decorView.toolbar()!!.menu.findItem(R.id.action_select_all).actionView!!.shown()
        selectAll.performClick()
        waitFor { !start.isEnabled }
        // and the page's own guard turns an empty selection away
        start.performClick()
        settle(2)
        assertEquals(activity.getString(R.string.backup_option_warning), ShadowToast.getTextOfLatestToast())
        assertEquals(null, File(PathConstants.getInternalBackupPathValue(), "Data").listFiles()?.firstOrNull())

        selectAll.performClick()
        waitFor { start.isEnabled }
    }

    private fun RecyclerView.rows() = (0 until childCount).map { (getChildViewHolder(getChildAt(it)) as GroupViewHolder).binding }

    private fun View.toolbar(): Toolbar? = this as? Toolbar
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).toolbar() } }
}
