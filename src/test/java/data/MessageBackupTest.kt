package data

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.Telephony
import org.robolectric.RuntimeEnvironment
import app.backup2.MessageBackup
import app.backup2.MmsBackupHelper
import app.backup2.MmsRestoreHelper
import app.backup2.SmsBackupHelper
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sms.SmsItem

/** SMS (VMSG) and MMS (PDU + index) backups restored into the message provider. */
@RunWith(RobolectricTestRunner::class)
class MessageBackupTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var root: File

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(FakeTelephonyProvider::class.java, "sms")
        Robolectric.setupContentProvider(FakeTelephonyProvider::class.java, "mms")
        root = File(context.filesDir, "backup").apply { deleteRecursively(); mkdirs() }
    }

    private fun count(uri: Uri) = context.contentResolver.query(uri, null, null, null, null)!!.use { it.count }

    @Test
    fun smsBodiesSurviveVmsgAndRestoreSkipsExisting() {
        val bodies = listOf("first line\nsecond: with colon\nEND:VBODY inside", "Grüße 你好 = 100%")
        bodies.forEachIndexed { i, body ->
            context.contentResolver.insert(Telephony.Sms.CONTENT_URI, ContentValues().apply {
                put("address", "+100$i"); put("body", body); put("date", 1_700_000_000_000L + i)
                put("type", if (i == 0) 1 else 2); put("read", i); put("seen", 1)
            })
        }
        // Backup side: each provider row written in VMSG form, as the SMS backup writes sms.vmsg.
        val vmsg = StringBuilder()
        context.contentResolver.query(Telephony.Sms.CONTENT_URI, null, null, null, "_id")!!.use {
            while (it.moveToNext()) vmsg.append(SmsItem.fromCursor(it).toString())
        }
        File(root, "Sms").mkdirs()
        File(root, "Sms/sms.vmsg").writeText(vmsg.toString())
        context.contentResolver.delete(Telephony.Sms.CONTENT_URI, null, null)

        repeat(2) {
            val backup = MessageBackup.create(context, root.path)
            assertTrue(backup is SmsBackupHelper)
            assertEquals(2, backup.getCount())
            backup.prepare()
            while (backup.restoreNext()) { /* next */ }
            backup.finish()
        }

        context.contentResolver.query(Telephony.Sms.CONTENT_URI, null, null, null, "date")!!.use {
            assertEquals("restored once, not again on the second run", 2, it.count)
            it.moveToFirst()
            assertEquals(bodies[0].replace("END:VBODY", "/END:VBODY"), it.getString(it.getColumnIndex("body")))
            assertEquals("1700000000000", it.getString(it.getColumnIndex("date")))
            assertEquals(1, it.getInt(it.getColumnIndex("type")))
            assertEquals(0, it.getInt(it.getColumnIndex("read")))
            it.moveToNext()
            assertEquals(bodies[1], it.getString(it.getColumnIndex("body")))
            assertEquals(2, it.getInt(it.getColumnIndex("type")))
        }
    }

    @Test
    fun mmsRoundTripSkipsDuplicatesAndUnreadablePdu() {
        val resolver = context.contentResolver
        val msg = resolver.insert(Uri.parse("content://mms/inbox"), ContentValues().apply {
            put("date", 1_700_000_123L); put("tr_id", "T42"); put("m_size", 10); put("m_type", 132)
            put("sub", "Picnic"); put("ct_t", "application/vnd.wap.multipart.related"); put("read", 1)
        })!!
        val id = msg.lastPathSegment
        resolver.insert(Uri.parse("content://mms/$id/addr"), ContentValues().apply { put("address", "+4912345"); put("type", 137) })
        resolver.insert(Uri.parse("content://mms/$id/part"), ContentValues().apply { put("ct", "text/plain"); put("text", "Bring ☀ and food") })
        // Binary part data goes through the part URI's stream (registered: Robolectric's file descriptors
        // cannot be closed on this JDK).
        val image = ByteArray(300) { (it * 7).toByte() }
        val imagePart = resolver.insert(Uri.parse("content://mms/$id/part"), ContentValues().apply { put("ct", "image/png"); put("name", "a.png") })!!
        shadowOf(resolver).registerInputStream(imagePart, ByteArrayInputStream(image))

        val mmsDir = File(root, "Mms").path
        MmsBackupHelper(context, mmsDir).apply {
            prepare()
            while (backupNextMms()) { /* next */ }
            finishBackup()
        }
        assertTrue(File(mmsDir, "1.pdu").exists())
        resolver.delete(Uri.parse("content://mms"), null, null)

        val restoredImage = ByteArrayOutputStream()
        shadowOf(resolver).registerOutputStream(Uri.parse("content://mms/part/4"), restoredImage)
        val restore = MessageBackup.create(context, root.path)
        assertTrue(restore is MmsRestoreHelper)
        assertEquals(1, restore.getCount())
        assertTrue(restore.restoreNext())
        assertEquals(1, count(Uri.parse("content://mms/inbox")))
        val newId = resolver.query(Uri.parse("content://mms"), null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("Picnic", it.getString(it.getColumnIndex("sub")))
            assertEquals("T42", it.getString(it.getColumnIndex("tr_id")))
            it.getLong(it.getColumnIndex("_id"))
        }
        resolver.query(Uri.parse("content://mms/$newId/part"), null, null, null, "_id")!!.use {
            it.moveToFirst()
            assertEquals("Bring ☀ and food", it.getString(it.getColumnIndex("text")))
            it.moveToNext()
            assertEquals(4L, it.getLong(it.getColumnIndex("_id")))
            assertEquals("a.png", it.getString(it.getColumnIndex("name")))
            assertTrue(image.contentEquals(restoredImage.toByteArray()))
        }
        resolver.query(Uri.parse("content://mms/$newId/addr"), null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("+4912345", it.getString(it.getColumnIndex("address")))
        }

        // Same date and tr_id: already there, so a second restore inserts nothing.
        val again = MessageBackup.create(context, root.path)
        again.getCount()
        assertTrue(again.restoreNext())
        assertEquals(1, count(Uri.parse("content://mms")))

        // A damaged PDU is passed over without an insert; a missing one ends the record.
        resolver.delete(Uri.parse("content://mms"), null, null)
        File(mmsDir, "1.pdu").writeBytes(byteArrayOf(0x8C.toByte(), 0x84.toByte(), 0x98.toByte(), 'x'.code.toByte()))
        val damaged = MessageBackup.create(context, root.path)
        damaged.getCount()
        assertTrue(damaged.restoreNext())
        assertEquals(0, count(Uri.parse("content://mms")))
        File(mmsDir, "1.pdu").delete()
        val missing = MessageBackup.create(context, root.path)
        missing.getCount()
        assertEquals(false, missing.restoreNext())
    }
}
