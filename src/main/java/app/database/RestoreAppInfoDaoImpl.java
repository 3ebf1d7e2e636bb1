/*
 * Room data access for the RestoreAppInfo table, where each row pairs a package name with a user
 * id. The constructor builds an insertion adapter and a deletion adapter that bind package_name to
 * parameter 1 and user_id to parameter 2. Insert and delete run these adapters inside a
 * transaction, and getAll maps matching rows back into RestoreAppInfo objects through a cursor.
 */
package app.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RestoreAppInfoDaoImpl implements RestoreAppInfoDao {
    public final EntityDeletionOrUpdateAdapter<RestoreAppInfo> __deletionAdapterOfRestoreAppInfo;
    public final EntityInsertionAdapter<RestoreAppInfo> __insertionAdapterOfRestoreAppInfo;
    public final RoomDatabase __db;

    public RestoreAppInfoDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfRestoreAppInfo = new EntityInsertionAdapter<RestoreAppInfo>(roomDatabase) {

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, RestoreAppInfo restoreAppInfo) {
                // A null package name is bound explicitly as SQL NULL because bindString does not
                // take null values.
                if (restoreAppInfo.getPackageName() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, restoreAppInfo.getPackageName());
                }
                supportSQLiteStatement.bindLong(2, restoreAppInfo.getUserId());
            }

            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes a row that breaks a unique constraint overwrite the
                // stored one instead of failing.
                return "INSERT OR REPLACE INTO `RestoreAppInfo` (`package_name`,`user_id`) VALUES (?,?)";
            }
        };
        this.__deletionAdapterOfRestoreAppInfo = new EntityDeletionOrUpdateAdapter<RestoreAppInfo>(roomDatabase) {

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, RestoreAppInfo restoreAppInfo) {
                if (restoreAppInfo.getPackageName() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, restoreAppInfo.getPackageName());
                }
                supportSQLiteStatement.bindLong(2, restoreAppInfo.getUserId());
            }

            @Override
            public String createQuery() {
                // Both columns must match, so deleting a package for one user keeps its rows for
                // other users.
                return "DELETE FROM `RestoreAppInfo` WHERE `package_name` = ? AND `user_id` = ?";
            }
        };
    }

    @Override
    public void insert (RestoreAppInfo restoreAppInfo) {
        // Room's guard against running this blocking call inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfRestoreAppInfo.insert(restoreAppInfo);
            // Reached only if insert did not throw; otherwise endTransaction in the finally block
            // rolls the insert back.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(List<RestoreAppInfo> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handleMultiple executes the bound delete once per entry, and the shared transaction
            // makes the whole list commit or roll back together; an empty list changes nothing.
            this.__deletionAdapterOfRestoreAppInfo.handleMultiple(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<RestoreAppInfo> getAll() {
        // Rows with user_id -1 or a null package_name are filtered out, e.g. rows (a, 0), (b, -1)
        // and (null, 10) yield only (a, 0).
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from RestoreAppInfo where user_id!=-1 and package_name NOT NULL", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "package_name");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "user_id");
            ArrayList<RestoreAppInfo> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                String str = null;
                if (!query.isNull(columnIndexOrThrow)) {
                    str = query.getString(columnIndexOrThrow);
                }
                arrayList.add(new RestoreAppInfo(str, query.getInt(columnIndexOrThrow2)));
            }
            return arrayList;
        } finally {
            query.close();
            // The cursor is closed and the pooled query released even when reading throws.
            acquire.release();
        }
    }

    /**
     * Empty because every column is a plain string or number.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
