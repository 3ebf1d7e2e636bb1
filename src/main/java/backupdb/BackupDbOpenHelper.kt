package backupdb

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.oplus.backuprestore.compat.db.BackupDbCompat

/**
 * Opens a backup folder's database (the Application maps its name into the folder set by
 * setDatabaseDir); a new file gets its tables from BackupDbCompat, an older one is upgraded there.
 */
class BackupDbOpenHelper(
    context: Context,
    private val dbName: String,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, dbName, factory, version) {

    override fun onCreate(db: SQLiteDatabase) {
        BackupDbCompat.getInstance().createTables(db, dbName)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        BackupDbCompat.getInstance().upgradeDataBase(db, dbName)
    }
}
