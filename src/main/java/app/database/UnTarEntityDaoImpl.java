/*
 * Room data access for the un_tar_entity table of real file paths, an extra text field and file
 * sizes. Rows are added one at a time with INSERT OR REPLACE. They are read back either whole or
 * as the path column alone, and deleted by path or all together. getAllUnTarEntitiesPath and
 * queryAll simply delegate to getRealFilePaths and getAll. Each write runs in its own transaction,
 * which commits only when the statement completes.
 */
package app.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UnTarEntityDaoImpl implements UnTarEntityDao {
    /**
     * Both deletes share compiled statements that must be released after use so they can be handed
     * out again.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    public final SharedSQLiteStatement __preparedStmtOfDeleteByRealFilePath;
    public final EntityInsertionAdapter<UnTarEntity> __insertionAdapterOfUnTarEntity;
    public final RoomDatabase __db;

    public UnTarEntityDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfUnTarEntity = new EntityInsertionAdapter<UnTarEntity>(roomDatabase) {

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, UnTarEntity unTarEntity) {
                // Null paths and extras are bound as SQL NULL because bindString does not take
                // null.
                if (unTarEntity.getRealFilePath() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, unTarEntity.getRealFilePath());
                }
                if (unTarEntity.getTarFileExtra() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, unTarEntity.getTarFileExtra());
                }
                supportSQLiteStatement.bindLong(3, unTarEntity.getFileSize());
            }

            @Override
            public String createQuery() {
                // A row that breaks a unique constraint replaces the stored one instead of
                // failing.
                return "INSERT OR REPLACE INTO `un_tar_entity` (`real_file_path`,`tar_file_extra`,`file_size`) VALUES (?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {

            @Override
            public String createQuery() {
                return "DELETE FROM un_tar_entity";
            }
        };
        this.__preparedStmtOfDeleteByRealFilePath = new SharedSQLiteStatement(roomDatabase) {

            @Override
            public String createQuery() {
                return "DELETE FROM un_tar_entity WHERE real_file_path = ?";
            }
        };
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally after it ends, so a failing
        // delete still returns the statement.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(acquire);
        }
    }

    @Override
    public void insert(UnTarEntity unTarEntity) {
        // Room's guard against running this blocking call inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfUnTarEntity.insert(unTarEntity);
            // Skipped if insert throws, so endTransaction rolls the insert back.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<UnTarEntity> getAll() {
        // There is no WHERE clause, so every row is returned, including ones with null paths.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM un_tar_entity", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // Columns are looked up by name, so their order in SELECT * does not matter.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "real_file_path");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "tar_file_extra");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
            ArrayList<UnTarEntity> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                String str = null;
                String string = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                if (!query.isNull(columnIndexOrThrow2)) {
                    str = query.getString(columnIndexOrThrow2);
                }
                // Example: a row (/x/y, NULL, 512) becomes new UnTarEntity("/x/y", null, 512L).
                arrayList.add(new UnTarEntity(string, str, query.getLong(columnIndexOrThrow3)));
            }
            return arrayList;
        } finally {
            query.close();
            // The cursor is closed and the pooled query released even if reading throws.
            acquire.release();
        }
    }

    @Override
    public List<String> getRealFilePaths() {
        // Only one column is selected, so each row is read at index 0 without a name lookup.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT real_file_path FROM un_tar_entity", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            ArrayList<String> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // A NULL path is added as a null entry, so the list has one element per row.
                arrayList.add(query.isNull(0) ? null : query.getString(0));
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public void deleteByRealFilePath(String str) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteByRealFilePath.acquire();
        // For a null path nothing is deleted, because real_file_path = NULL is never true in SQL.
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        // Binding happens before the transaction; only execution runs inside it.
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByRealFilePath.release(acquire);
        }
    }

    @Override
    public List<String> getAllUnTarEntitiesPath() {
        return getRealFilePaths();
    }

    @Override
    public List<UnTarEntity> queryAll() {
        return getAll();
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
