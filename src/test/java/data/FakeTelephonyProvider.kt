package data

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

/**
 * A small stand-in for the system SMS/MMS provider (Robolectric has none), over in-memory SQLite:
 * content://sms, content://mms[/inbox|/sent][/id], content://mms/<id>/addr and content://mms/<id>/part
 * (text parts).
 */
class FakeTelephonyProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, body TEXT," +
            " date INTEGER, type INTEGER, read INTEGER, seen INTEGER, locked INTEGER DEFAULT 0, style_code TEXT, sync_id TEXT)")
        db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_box INTEGER, read INTEGER DEFAULT 0," +
            " date INTEGER, sub_id INTEGER DEFAULT -1, locked INTEGER DEFAULT 0, tr_id TEXT, m_size INTEGER, m_type INTEGER," +
            " m_id TEXT, sub TEXT, ct_t TEXT)")
        db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, address TEXT, type INTEGER, charset INTEGER)")
        db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, ct TEXT, name TEXT, text TEXT)")
        return true
    }

    private fun boxOf(segment: String?): Int? = when (segment) {
        "inbox" -> 1
        "sent" -> 2
        "drafts" -> 3
        "outbox" -> 4
        else -> null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val seg = uri.pathSegments
        val cols = projection?.joinToString() ?: "*"
        if (uri.authority == "sms") {
            return db.query("sms", projection, selection, args, null, null, sort)
        }
        return when {
            seg.size == 2 && seg[1] == "addr" -> db.rawQuery("SELECT $cols FROM addr WHERE msg_id = ?", arrayOf(seg[0]))
            seg.size == 2 && seg[1] == "part" -> db.rawQuery("SELECT $cols FROM part WHERE mid = ?", arrayOf(seg[0]))
            seg.isNotEmpty() && seg.last().all { it.isDigit() } ->
                db.rawQuery("SELECT $cols FROM pdu WHERE _id = ?", arrayOf(seg.last()))
            else -> {
                val box = boxOf(seg.firstOrNull())
                val where = listOfNotNull(box?.let { "msg_box = $it" }, selection?.let { "($it)" }).joinToString(" AND ")
                db.query("pdu", projection, where.ifEmpty { null }, args, null, null, sort)
            }
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val seg = uri.pathSegments
        val v = ContentValues(values)
        val (table, base) = when {
            uri.authority == "sms" -> "sms" to Uri.parse("content://sms")
            seg.size == 2 && seg[1] == "addr" -> { v.put("msg_id", seg[0]); "addr" to uri }
            seg.size == 2 && seg[1] == "part" -> { v.put("mid", seg[0]); "part" to Uri.parse("content://mms/part") }
            else -> { boxOf(seg.firstOrNull())?.let { v.put("msg_box", it) }; "pdu" to uri }
        }
        return ContentUris.withAppendedId(base, db.insert(table, null, v))
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        if (uri.authority == "sms") return db.delete("sms", selection, args)
        db.delete("addr", null, null)
        db.delete("part", null, null)
        return db.delete("pdu", selection, args)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null
}
