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

/**
 * Room DAO for UpdatePath rows: restored files whose owner is set again once their app exists.
 */
public final class UpdatePathDaoImpl implements UpdatePathDao {
    public final EntityDeletionOrUpdateAdapter<UpdatePath> __deletionAdapterOfUpdatePath;
    public final EntityInsertionAdapter<UpdatePath> __insertionAdapterOfUpdatePath;
    public final RoomDatabase __db;

    public UpdatePathDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfUpdatePath = new EntityInsertionAdapter<UpdatePath>(roomDatabase) {

            @Override
            public void bind(SupportSQLiteStatement statement, UpdatePath updatePath) {
                statement.bindString(1, updatePath.getFilePath());
                if (updatePath.getPackageName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, updatePath.getPackageName());
                }
                statement.bindLong(3, updatePath.getUserId());
                statement.bindLong(4, updatePath.getMode());
                statement.bindLong(5, updatePath.getGid());
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `UpdatePath` (`file_path`,`package_name`,`user_id`,`mode`,`gid`) VALUES (?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfUpdatePath = new EntityDeletionOrUpdateAdapter<UpdatePath>(roomDatabase) {

            @Override
            public void bind(SupportSQLiteStatement statement, UpdatePath updatePath) {
                statement.bindString(1, updatePath.getFilePath());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `UpdatePath` WHERE `file_path` = ?";
            }
        };
    }

    @Override
    public void insert(UpdatePath updatePath) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfUpdatePath.insert(updatePath);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(UpdatePath updatePath) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfUpdatePath.handle(updatePath);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<String> queryAllPackages() {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT DISTINCT package_name FROM UpdatePath WHERE package_name NOT NULL", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            ArrayList<String> list = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                list.add(query.getString(0));
            }
            return list;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public List<PackageUser> queryUserAppInfoGroup(String packageName) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT package_name, user_id FROM UpdatePath WHERE package_name = ? GROUP BY package_name, user_id", 1);
        acquire.bindString(1, packageName);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            ArrayList<PackageUser> list = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                list.add(new PackageUser(query.getString(0), query.getInt(1)));
            }
            return list;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public List<UpdatePath> queryByPackageName(String packageName) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM UpdatePath WHERE package_name = ?", 1);
        acquire.bindString(1, packageName);
        return queryPaths(acquire);
    }

    @Override
    public List<UpdatePath> queryByPackageAndUserId(String packageName, int userId) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM UpdatePath WHERE package_name = ? AND user_id = ?", 2);
        acquire.bindString(1, packageName);
        acquire.bindLong(2, userId);
        return queryPaths(acquire);
    }

    private List<UpdatePath> queryPaths(RoomSQLiteQuery acquire) {
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int path = CursorUtil.getColumnIndexOrThrow(query, "file_path");
            int pkg = CursorUtil.getColumnIndexOrThrow(query, "package_name");
            int user = CursorUtil.getColumnIndexOrThrow(query, "user_id");
            int mode = CursorUtil.getColumnIndexOrThrow(query, "mode");
            int gid = CursorUtil.getColumnIndexOrThrow(query, "gid");
            ArrayList<UpdatePath> list = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                list.add(new UpdatePath(query.getString(path), query.isNull(pkg) ? null : query.getString(pkg),
                        query.getInt(user), query.getInt(mode), query.getInt(gid)));
            }
            return list;
        } finally {
            query.close();
            acquire.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
