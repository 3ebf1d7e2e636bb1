/*
 * Room data access for the sent_entity table of file path, size and type rows. Inserts replace
 * conflicting rows, and deletes use shared precompiled statements. The counting and summing
 * methods each read a single aggregate value from the first cursor row. Every write runs in its
 * own transaction, which commits only if the statement completes.
 */
package app.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class SentEntityDaoImpl implements SentEntityDao {
    /**
     * SharedSQLiteStatement reuses one compiled statement between calls, so each acquire must be
     * paired with a release.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    public final SharedSQLiteStatement __preparedStmtOfDeleteByType;
    public final EntityInsertionAdapter<SentEntity> __insertionAdapterOfSentEntity;
    public final RoomDatabase __db;

    public SentEntityDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfSentEntity = new EntityInsertionAdapter<SentEntity>(roomDatabase) {

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, SentEntity sentEntity) {
                // Null text fields are bound as SQL NULL since bindString does not take null.
                if (sentEntity.getFilePath() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, sentEntity.getFilePath());
                }
                supportSQLiteStatement.bindLong(2, sentEntity.getFileSize());
                if (sentEntity.getFileType() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, sentEntity.getFileType());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `sent_entity` (`file_path`,`file_size`,`file_type`) VALUES (?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {

            @Override
            public String createQuery() {
                return "DELETE FROM sent_entity";
            }
        };
        this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(roomDatabase) {

            @Override
            public String createQuery() {
                return "DELETE FROM sent_entity WHERE file_type = ?";
            }
        };
    }

    @Override
    public void insertAll(List<SentEntity> list) {
        // Room's guard against running this blocking call inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Binds and executes the statement once per entity; the surrounding transaction makes
            // the batch all-or-nothing.
            this.__insertionAdapterOfSentEntity.insert(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after it ends,
        // so it is handed back even if the delete throws.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            // Removes every row; the affected row count is not used.
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(acquire);
        }
    }

    @Override
    public long sumFileSize(int i) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT SUM(file_size) FROM sent_entity WHERE file_type = ?", 1);
        acquire.bindLong(1, i);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // An aggregate returns one row; SUM over no matching rows is NULL, which getLong reads
            // as 0. Example: sizes 100 and 250 of the requested type give 350.
            return query.moveToFirst() ? query.getLong(0) : 0;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public void deleteByType(String str) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteByType.acquire();
        // A null type is bound as NULL, and since file_type = NULL is never true in SQL, nothing
        // is deleted.
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        // Binding happens before the transaction starts; only execution is inside it.
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByType.release(acquire);
        }
    }

    @Override
    public long count() {
        // COUNT(file_path) skips rows whose path is NULL, so paths a, b and NULL give 2.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(file_path) FROM sent_entity", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            return query.moveToFirst() ? query.getLong(0) : 0;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public int countByPath(String str) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(file_path) FROM sent_entity WHERE file_path = ?", 1);
        // For a null path the comparison is never true, so the count is 0.
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // The count comes back as an int, unlike count, which returns a long.
            return query.moveToFirst() ? query.getInt(0) : 0;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public int countByType(int i) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(file_path) FROM sent_entity WHERE file_type = ?", 1);
        acquire.bindLong(1, i);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            return query.moveToFirst() ? query.getInt(0) : 0;
        } finally {
            query.close();
            acquire.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
