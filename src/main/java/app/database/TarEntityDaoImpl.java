/*
 * Room data access for the tar_entity table, whose rows link a file path and size to a
 * tar_file_name and an integer tar_file_type. Rows go in through an INSERT OR REPLACE adapter.
 * They can be listed or deleted per tar_file_name, or cleared all at once. Each write runs in its
 * own transaction, which commits only when the statement completes.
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

public final class TarEntityDaoImpl implements TarEntityDao {
    /**
     * Each shared statement keeps one compiled delete; every acquire is matched by a release in a
     * finally block.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    public final SharedSQLiteStatement __preparedStmtOfDeleteByName;
    public final EntityInsertionAdapter<TarEntity> __insertionAdapterOfTarEntity;
    public final RoomDatabase __db;

    public TarEntityDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfTarEntity = new EntityInsertionAdapter<TarEntity>(roomDatabase) {

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, TarEntity tarEntity) {
                // Text fields are bound as SQL NULL when null, since bindString does not accept
                // null; the size and type go in as longs.
                if (tarEntity.getFilePath() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, tarEntity.getFilePath());
                }
                supportSQLiteStatement.bindLong(2, tarEntity.getFileSize());
                if (tarEntity.getTarFileName() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, tarEntity.getTarFileName());
                }
                supportSQLiteStatement.bindLong(4, tarEntity.getTarFileType());
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `tar_entity` (`file_path`,`file_size`,`tar_file_name`,`tar_file_type`) VALUES (?,?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {

            @Override
            public String createQuery() {
                return "DELETE FROM tar_entity";
            }
        };
        this.__preparedStmtOfDeleteByName = new SharedSQLiteStatement(roomDatabase) {

            @Override
            public String createQuery() {
                return "DELETE FROM tar_entity WHERE tar_file_name = ?";
            }
        };
    }

    @Override
    public void insertAll(List<TarEntity> list) {
        // Room's guard against running this blocking call inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Each entity in the list is bound and executed in turn; a failure on any one rolls
            // the whole batch back because setTransactionSuccessful is never reached.
            this.__insertionAdapterOfTarEntity.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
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
    public List<TarEntity> getByTarFileName(String str) {
        // A null name is bound as NULL; since tar_file_name = NULL is never true, the result is
        // then an empty list.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM tar_entity WHERE tar_file_name = ?", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // Columns are found by name, so the SELECT * column order does not matter; a missing
            // column throws.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "file_path");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "file_size");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "tar_file_name");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "tar_file_type");
            ArrayList<TarEntity> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                String str2 = null;
                // Nullable text columns are checked with isNull first so stored NULLs come back as
                // null.
                String string = query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow);
                long j = query.getLong(columnIndexOrThrow2);
                if (!query.isNull(columnIndexOrThrow3)) {
                    str2 = query.getString(columnIndexOrThrow3);
                }
                // Example: a row (/a/b.jpg, 2048, x.tar, 1) becomes new TarEntity("/a/b.jpg",
                // 2048L, "x.tar", 1).
                arrayList.add(new TarEntity(string, j, str2, query.getInt(columnIndexOrThrow4)));
            }
            return arrayList;
        } finally {
            query.close();
            // The cursor is closed and the pooled query released even if mapping a row throws.
            acquire.release();
        }
    }

    @Override
    public void deleteByTarFileName(String str) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction starts, and released after
        // endTransaction.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteByName.acquire();
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.__db.beginTransaction();
        try {
            // Removes every row for that tar_file_name; for a null name nothing matches.
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByName.release(acquire);
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
