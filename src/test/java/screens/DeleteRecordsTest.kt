package screens

import android.content.DialogInterface
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.coui.appcompat.checkbox.COUICheckBox
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.oplus.backuprestore.activity.BackupRestoreMainActivity
import com.oplus.backuprestore.utils.PathConstants
import com.realme.backuprestore.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * J4: on the local backups list, edit mode, one record selected, delete, and the confirmation
 * (dialog 2040) removes the record's folder and reloads the list into its empty state.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class DeleteRecordsTest {

    @Before
    fun phone() {
        Phone.start()
        removeRecords()
    }

    @After
    fun removeRecords() = Phone.removeRecords()

    @Test
    fun deleteSelectedRecordEmptiesTheList() {
        val record = File(PathConstants.getInternalPublicBackupPathValue(), "Data/20261201101010")
        val (activity, list) = listWithOneRecord(record)

        // the toolbar's "edit" item, then a tap on the record selects it
        shadowOf(activity).clickMenuItem(R.id.action_edit)
        settle(2)
        val navigation = activity.requireViewById<BottomNavigationView>(R.id.navi_delete_button)
        assertEquals(View.VISIBLE, navigation.shown().visibility)
        list.performItemClick((list.getChildAt(0) ?: list.adapter.getView(0, null, list)).shown(), 0, list.adapter.getItemId(0))
        settle(2)

        // "delete" in the bottom bar asks for confirmation first
        navigation.selectedItemId = R.id.navigation_delete
        settle(2)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(record.exists())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).shown().performClick()
        val tips = activity.requireViewById<TextView>(R.id.empty_text)
        waitFor { tips.visibility == View.VISIBLE }

        assertFalse(record.exists())
        assertEquals(activity.getString(R.string.prepare_restore_no_data), tips.shown().text.toString())
        assertEquals(View.GONE, list.visibility)
        assertEquals(View.GONE, navigation.visibility)
    }

    @Test
    fun editModeEnteredAgainStartsWithNothingChecked() {
        val (activity, list) = listWithOneRecord(File(PathConstants.getInternalPublicBackupPathValue(), "Data/20261201101010"))

        // "edit", back without picking a record, then "edit" again
        shadowOf(activity).clickMenuItem(R.id.action_edit)
        settle(2)
        activity.onBackPressedDispatcher.onBackPressed()
        settle(2)
        shadowOf(activity).clickMenuItem(R.id.action_edit)
        settle(2)

        val row = list.getChildAt(0) ?: list.adapter.getView(0, null, list)
        assertFalse(row.requireViewById<COUICheckBox>(R.id.record_checkbox).shown().isChecked)
    }

    private fun listWithOneRecord(record: File): Pair<BackupRestoreMainActivity, ListView> {
        File(record, "Contact").mkdirs()
        File(record, "Contact/contact.vcf").writeText("BEGIN:VCARD\nVERSION:2.1\nN:;Ann;;;\nEND:VCARD\n")
        val activity = Robolectric.buildActivity(BackupRestoreMainActivity::class.java).setup().get()
        val list = activity.requireViewById<ListView>(R.id.prepare_restore_lv)
        waitFor { list.count - list.footerViewsCount == 1 }
        return activity to list
    }
}
