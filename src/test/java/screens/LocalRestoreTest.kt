package screens

import android.content.ContentValues
import android.provider.CallLog
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.crypto.BackupCrypto
import com.oplus.backuprestore.activity.BackupRestoreMainActivity
import com.oplus.backuprestore.utils.PathConstants
import com.oplus.foundation.BackupRestoreApplication
import com.realme.backuprestore.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.io.File
import javax.crypto.Cipher

/**
 * J3: a tap on a backup record of the local backups list (one J2 made from the screens) opens its
 * restore page; "restore" runs the selection through the engine into the contacts and call-log
 * plugins, which put the record's contact and call back into the providers, and the page shows
 * completion.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = BackupRestoreApplication::class)
class LocalRestoreTest {

    @Before
    fun phone() {
        Phone.start()
        Phone.withContactsAndCallLog()
        removeRecords()
    }

    @After
    fun removeRecords() = Phone.removeRecords()

    private fun names(): List<String> {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        resolver.query(ContactsContract.Data.CONTENT_URI, arrayOf("data1"), "mimetype = ?",
            arrayOf(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE), null)!!.use { c ->
            return List(c.count) { c.moveToPosition(it); c.getString(0) }
        }
    }

    /** The non-empty texts of [view]'s rows, each as shown. */
    private fun texts(view: View): List<String> = if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.takeIf { it.text.isNotEmpty() }?.shown()?.text?.toString())

    /** With Phone's: 3 contacts and 2 calls, counts other than their types' ids (1, 272). */
    private fun twoContactsAndACallMore() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        for (name in listOf("Bo Lind", "Cara Holm")) {
            val raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues())!!.lastPathSegment!!.toLong()
            resolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply { put("raw_contact_id", raw)
                put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE); put("data1", name); put("data2", name.substringBefore(' ')); put("data3", name.substringAfter(' ')) })
        }
        resolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply { put("number", "+4967890"); put("date", 1_699_999_900_000L); put("duration", 7); put("type", CallLog.Calls.OUTGOING_TYPE) })
    }

    /** The record J2 makes from the screens, then the list again. */
    private fun backUpFromTheScreens(activity: BackupRestoreMainActivity) {
        activity.requireViewById<View>(R.id.btn_new_backup).shown().performClick()
        settle(2)
        activity.runToFinish().performClick()
    }

    @Test
    fun restoreOfARecordPutsTheContactsBack() {
        val activity = Robolectric.buildActivity(BackupRestoreMainActivity::class.java).setup().get()
        settle()
        twoContactsAndACallMore()
        backUpFromTheScreens(activity)
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        resolver.delete(ContactsContract.Data.CONTENT_URI, null, null)
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null)
        resolver.delete(CallLog.Calls.CONTENT_URI, null, null)
        assertEquals(emptyList<String>(), names())

        // back on the list, which shows the new record
        waitFor { activity.findViewById<ListView>(R.id.prepare_restore_lv)?.let { it.isShown && it.count - it.footerViewsCount == 1 } == true }
        val list = activity.requireViewById<ListView>(R.id.prepare_restore_lv)
        list.performItemClick((list.getChildAt(0) ?: list.adapter.getView(0, null, list)).shown(), 0, 0)
        settle(2)
        // each type's row shows the count backed up, not the type's id
        activity.startButton()
        val rows = activity.requireViewById<RecyclerView>(R.id.recycler_view).shown()
        assertEquals(mapOf("Contacts" to listOf("3"), "Call history" to listOf("2")),
            (0 until rows.childCount).associate { texts(rows.getChildAt(it)).let { t -> t[0] to t.drop(1) } })

        // loading has ended: the header reads the selection
        assertNotEquals(activity.getString(R.string.preparing_data), activity.requireViewById<TextView>(R.id.tv_title).shown().text.toString())
        activity.runToFinish()
        assertEquals(activity.requireViewById<TextView>(R.id.head_group_main_title).text.toString(),
            activity.getString(R.string.restore_success), activity.requireViewById<TextView>(R.id.pop_group_text).shown().text.toString())
        assertEquals(listOf("Anna Berg", "Bo Lind", "Cara Holm"), names())
        resolver.query(CallLog.Calls.CONTENT_URI, arrayOf("number"), null, null, null)!!.use { c ->
            assertTrue("calls: ${c.count}", c.moveToFirst() && c.count == 2)
            assertEquals("+4912345", c.getString(0))
        }
    }

    @Test
    fun decryptingARecordFileWithAnotherKeyFails() {
        // a record's file sealed as the backup seals it (AES-CBC, a 32-character key, a 16-character nonce), with keys of the test's own
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val vcf = File(dir, "contact.vcf").apply { writeText("BEGIN:VCARD\nVERSION:2.1\nN:Berg;Anna;;;\nEND:VCARD\n") }
        val sealed = File(dir, "contact.vcf.sealed")
        val opened = File(dir, "contact.vcf.opened")
        val key = "0123456789abcdef0123456789abcdef"
        val nonce = "n0nce-for-a-test"
        assertTrue(BackupCrypto.processFile(Cipher.ENCRYPT_MODE, key, vcf, sealed, nonce))
        assertTrue(BackupCrypto.processFile(Cipher.DECRYPT_MODE, key, sealed, opened, nonce))
        assertEquals(vcf.readText(), opened.readText())

        assertFalse(BackupCrypto.processFile(Cipher.DECRYPT_MODE, "fedcba9876543210fedcba9876543210", sealed, opened, nonce))
    }
}
