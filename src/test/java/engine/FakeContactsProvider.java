package engine;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * A small stand-in for the system contacts and call log providers (Robolectric has none): the
 * tables and views the plugins read (contacts, raw_contacts, raw_contact_entities, data,
 * view_raw_contacts, phone_lookup, call_log/calls) over an in-memory SQLite database.
 */
public class FakeContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    private static final String DATA_COLUMNS;

    static {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            sb.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        }
        DATA_COLUMNS = sb.toString();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
                + "account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0, raw_contact_is_read_only INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT"
                + DATA_COLUMNS + ", is_primary INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW view_raw_contacts AS SELECT * FROM raw_contacts");
        StringBuilder dataCols = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            dataCols.append(", d.data").append(i).append(" AS data").append(i);
        }
        db.execSQL("CREATE VIEW raw_contact_entities AS SELECT r._id AS _id, r.contact_id AS contact_id, r.deleted AS deleted,"
                + " 0 AS starred, 0 AS raw_contact_is_user_profile, r.account_name AS account_name, r.account_type AS account_type,"
                + " NULL AS data_set, r.account_type AS account_type_and_data_set, 0 AS dirty, NULL AS sourceid, 1 AS version,"
                + " d._id AS data_id" + dataCols + ", 1 AS data_version, d.is_primary AS is_primary, 0 AS is_super_primary,"
                + " d.mimetype AS mimetype, NULL AS res_package, NULL AS data_sync1, NULL AS data_sync2, NULL AS data_sync3,"
                + " NULL AS data_sync4 FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER,"
                + " type INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT, countryiso TEXT, new INTEGER DEFAULT 1)");
        return true;
    }

    private String table(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if ("call_log".equals(uri.getAuthority())) {
            return "calls";
        }
        switch (seg.get(0)) {
            case "contacts":
                return "(SELECT DISTINCT contact_id AS _id FROM raw_contacts WHERE deleted = 0)";
            case "raw_contacts":
                return "raw_contacts";
            case "raw_contact_entities":
                return "raw_contact_entities";
            case "data":
                return "data";
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
            String number = uri.getLastPathSegment();
            return db.rawQuery("SELECT n.data1 AS display_name, p.data2 AS type, p.data3 AS label FROM data p"
                    + " LEFT JOIN data n ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = 'vnd.android.cursor.item/name'"
                    + " WHERE p.mimetype = 'vnd.android.cursor.item/phone_v2' AND p.data1 = ?", new String[]{number});
        }
        String cols = projection == null ? "*" : String.join(", ", projection);
        String sql = "SELECT " + cols + " FROM " + table(uri) + (selection == null ? "" : " WHERE " + selection)
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insertOrThrow(table, "_id", values);
        if ("raw_contacts".equals(table) && !values.containsKey("contact_id")) {
            ContentValues cv = new ContentValues();
            cv.put("contact_id", id);
            db.update("raw_contacts", cv, "_id = ?", new String[]{String.valueOf(id)});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
