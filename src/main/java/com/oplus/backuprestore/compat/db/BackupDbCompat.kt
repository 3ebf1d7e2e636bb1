/*
 * Reads and writes the backup configuration stored in SQLite databases in the app's database
 * directory, and relies on a proxy implementing IBackupDbCompat for defaults, schema work on other
 * databases and an extra save step. A single shared instance is reached through getInstance.
 * Readers check whether backup_config_new.db exists, then either query its data, version or
 * EncryptInfo table or ask the proxy for defaults. Writers replace table contents inside one
 * transaction. Each method opens its own BackupDbOpenHelper and closes the database before
 * returning, so no connection is shared between calls.
 */
package com.oplus.backuprestore.compat.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import backupdb.BackupDataInfo
import backupdb.BackupDbOpenHelper
import backupdb.BackupVersionInfo
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.compat.OSBaseApplication
import app.log.Logger

/**
 * Implements IBackupDbCompat only by forwarding to proxy; the database reading and writing methods
 * are its own.
 */
class BackupDbCompat(private val proxy: IBackupDbCompat) : IBackupDbCompat {

    companion object {
        @JvmStatic
        fun getInstance(): BackupDbCompat {
            return Holder.instance
        }

        private const val TAG = "BackupDbCompat"
    }

    /**
     * Captured at construction; every database path and helper below resolves against this
     * application context.
     */
    private val mContext: Context = OSBaseApplication.getApplicationContext()

    private object Holder {
        // The nested object is initialised on first access to instance, so the proxy is created
        // once and lazily; the as cast throws ClassCastException if the created object does not
        // implement IBackupDbCompat.
        private val proxy: IBackupDbCompat = ReflectClassNameInstance.newInstanceByName(
            "com.oplus.backuprestore.compat.db.BackupDbCompatProxy") as IBackupDbCompat
        val instance = BackupDbCompat(proxy)
    }

    /**
     * 获取备份数据类型保存信息
     */
    fun getDataInfoList(): List<BackupDataInfo> {
        val newDbFile = mContext.getDatabasePath("backup_config_new.db")
        Logger.d(TAG, "getDataInfoListFromDataBase, new db exist = " + newDbFile.exists())
        // Only the file's presence decides the branch: a database that exists but is empty or
        // unreadable yields an empty list, not the proxy defaults.
        return if (newDbFile.exists()) {
            getDataInfoListFromDataBase()
        } else getDefaultDataInfoList()
    }

    /**
     * 从数据库读取备份数据类型保存信息
     */
    fun getDataInfoListFromDataBase(): List<BackupDataInfo> {
        val dataInfoList = ArrayList<BackupDataInfo>()

        var db: SQLiteDatabase? = null
        val helper = BackupDbOpenHelper(mContext, "backup_config_new.db", null, 1)
        try {
            db = helper.readableDatabase
            // Every row of data is read, and use closes the cursor even when a column lookup
            // throws; the packageName column is never read on this path.
            db.query("data", null, null, null, null, null, null)?.use {
                val versionColumnId = it.getColumnIndexOrThrow("_id")
                val mimeTypeColumnName =
                    it.getColumnIndexOrThrow("mimeType")
                val countColumnName =
                    it.getColumnIndexOrThrow("count")
                val fileNameColumnName =
                    it.getColumnIndexOrThrow("fileName")
                val data1ColumnName =
                    it.getColumnIndexOrThrow("data1")
                val data2ColumnName =
                    it.getColumnIndexOrThrow("data2")

                while (it.moveToNext()) {
                    val id = it.getInt(versionColumnId)
                    val mimeType = it.getInt(mimeTypeColumnName)
                    val count = it.getInt(countColumnName)
                    val fileName = it.getString(fileNameColumnName)
                    val data1 = it.getString(data1ColumnName)
                    val data2 = it.getString(data2ColumnName)
                    val saveInfoItemBean = BackupDataInfo(
                        id, mimeType, count, fileName, data1, data2)
                    dataInfoList.add(saveInfoItemBean)
                }
            }
        } catch (e: Exception) {
            // Failures are only logged: rows added before the exception stay in the returned list,
            // so a caller cannot tell a partial read from a complete one.
            Logger.w(TAG, "getDataInfoListFromDataBaseCompatNew, exception:$e")
        } finally {
            db?.close()
        }
        return dataInfoList
    }

    /**
     * 获取加密key
     */
    fun getEncryptKeyFromDataBase():HashMap<String,String>{
        val newDbFile = mContext.getDatabasePath("backup_config_new.db")
        Logger.d(TAG, "getVersionInfoFromDataBase, new db exist = " + newDbFile.exists())
        // 新数据库存在时读取新数据库，否则读取旧数据库
        val backupDbName = if (newDbFile.exists()) "backup_config_new.db"
        else "backup_config.db"
        val dbHash = HashMap<String,String>()

        var db: SQLiteDatabase? = null
        // The older database is opened through the same helper at version 1 and queried for
        // EncryptInfo as well; if that table is absent the query throws and an empty map comes
        // back.
        val helper = BackupDbOpenHelper(mContext, backupDbName, null, 1)
        try {
            db = helper.readableDatabase
            db.query("EncryptInfo", null, null, null,
                null, null, null)?.use {
                val keyColumn = it.getColumnIndexOrThrow(
                    "_id")
                val randomColumnName =
                    it.getColumnIndexOrThrow("random")
                val ivColumnName =
                    it.getColumnIndexOrThrow("iv")

                // Each row overwrites the same two keys, so the map holds the last row's random
                // and iv, or is empty when there are no rows.
                while (it.moveToNext()) {
                    val Key = it.getInt(keyColumn)
                    val randomItem = it.getString(randomColumnName)
                    val ivItem = it.getString(ivColumnName)
                    dbHash.put("random",randomItem)
                    dbHash.put("iv",ivItem)
                }
            }
        } catch (e: Exception) {
            Logger.w(TAG, "getEncryptKeyFromDb, exception:$e")
        } finally {
            db?.close()
        }
        return dbHash
    }

    /**
     * 从数据库读取已保存的基础信息
     */
    fun getVersionInfoFromDataBase(): BackupVersionInfo? {
        var db: SQLiteDatabase? = null
        val helper = BackupDbOpenHelper(mContext, "backup_config_new.db", null, 1)
        try {
            db = helper.readableDatabase
            db.query("version", null, null, null, null, null, null, null)?.use {
                // Only the first row is used; saveToDataBase leaves at most one row in version.
                if (it.moveToFirst()) {
                    val idColumn = it.getColumnIndexOrThrow("_id")
                    val modelColumn = it.getColumnIndexOrThrow("model")
                    val osColumn = it.getColumnIndexOrThrow("OS")
                    val androidColumn = it.getColumnIndexOrThrow("android")
                    val id = it.getInt(idColumn)
                    val model = it.getString(modelColumn)
                    val os = it.getString(osColumn)
                    val android = it.getString(androidColumn)
                    val versionInfo = BackupVersionInfo(id, model, os, android)
                    // getColumnIndex returns -1 for a column an older table lacks, and then
                    // androidSdkInt and osInt are left as the constructor set them.
                    val androidSdkColumn = it.getColumnIndex("androidSdkInt")
                    val osIntColumn = it.getColumnIndex("OsInt")
                    if (androidSdkColumn > 0 && osIntColumn > 0) {
                        val androidSdk = it.getInt(androidSdkColumn)
                        val osInt = it.getInt(osIntColumn)
                        versionInfo.androidSdkInt = androidSdk
                        versionInfo.osInt = osInt
                    }
                    // Returning from inside use still closes the cursor, and the finally block
                    // closes the database.
                    return versionInfo
                }
            }
        } catch (e: Exception) {
            Logger.w(TAG, "getVersionInfoCompatNew, exception:$e")
        } finally {
            db?.close()
        }
        return null
    }

    /**
     * 根据不同数据库位置，获取已保存的基础信息
     */
    fun getVersionInfo(): BackupVersionInfo? {
        val newDbFile = mContext.getDatabasePath("backup_config_new.db")
        Logger.d(TAG, "getVersionInfoFromDataBase, new db exist = " + newDbFile.exists())
        return if (newDbFile.exists()) {
            getVersionInfoFromDataBase()
        } else getDefaultVersionInfo()
    }

    /**
     * 创建表
     */
    fun createTables(db: SQLiteDatabase, dbName: String) {
        // These three tables match the columns read and written in this class; any other database
        // name leaves its schema to the proxy.
        if (dbName == "backup_config_new.db") {
            db.execSQL("CREATE TABLE data" +
                "(_id INTEGER PRIMARY KEY, mimeType INTEGER, count INTEGER, fileName TEXT, data1 TEXT, data2 TEXT, "
                + "packageName TEXT)")
            db.execSQL("CREATE TABLE version"
                + "(_id INTEGER PRIMARY KEY, model TEXT, OS TEXT, android TEXT, androidSdkInt INTEGER, OsInt INTEGER)")
            db.execSQL("CREATE TABLE EncryptInfo"
                    + "(_id INTEGER PRIMARY KEY, random TEXT, iv TEXT)")
        } else {
            proxy.upgradeDataBase(db, dbName)
        }
    }

    /**
     * 保存加密数据到数据库
     *
     */
    fun saveEncryptKey(randomItem:String,ivItem:String):Boolean{
        var db: SQLiteDatabase? = null
        val helper = BackupDbOpenHelper(mContext, "backup_config_new.db", null, 1)

        try {
            db = helper.writableDatabase
            // Delete and insert share one transaction: if either throws before
            // setTransactionSuccessful, endTransaction rolls back and the previous key row
            // survives.
            db.beginTransaction()
            // 先删除原有的数据
            db.delete("EncryptInfo", null, null)
            val values = ContentValues()
            values.put("random", randomItem)
            values.put("iv", ivItem)

            db.insert("EncryptInfo", "insertError", values)

            db.setTransactionSuccessful()
            // The finally block still runs after this return, and endTransaction commits because
            // the transaction was marked successful.
            return true
        } catch (e: Exception) {
            Logger.w(TAG, "saveToDataBaseCompatNew exception:$e")
        } finally {
            // db stays null when opening failed, so there is then no transaction to end or
            // database to close.
            db?.endTransaction()
            db?.close()
        }
        return false
    }

    /**
     * 保存数据到数据库
     *
     * @param versionInfo 基础信息
     * @param dataInfoList 备份数据类型保存信息
     */
    fun saveToDataBase(
        versionInfo: BackupVersionInfo, dataInfoList: List<BackupDataInfo>): Boolean {
        var db: SQLiteDatabase? = null
        val helper = BackupDbOpenHelper(mContext, "backup_config_new.db", null, 1)

        try {
            db = helper.writableDatabase
            db.beginTransaction()
            // 先删除原有的数据
            db.delete("data", null, null)
            db.delete("version", null, null)

            // 先存储基础信息
            val values = ContentValues()
            values.put("model", versionInfo.model)
            values.put("OS", versionInfo.os)
            values.put("android", versionInfo.android)
            // The SDK level comes from the running device rather than from versionInfo, unlike the
            // other version columns.
            values.put("androidSdkInt", Build.VERSION.SDK_INT)
            values.put("OsInt", versionInfo.osInt)
            db.insert("version", "insertError", values)

            val dataInfoIterator: Iterator<BackupDataInfo> = dataInfoList.iterator()

            // 再存储备份数据类型保存信息
            while (dataInfoIterator.hasNext()) {
                val saveInfoItemBean = dataInfoIterator.next()
                // Only mimeType, count and packageName are written; SQLite assigns _id as the
                // INTEGER PRIMARY KEY, and fileName, data1 and data2 stay null.
                val infoItemValues = ContentValues()
                infoItemValues.put("mimeType", saveInfoItemBean.mimeType)
                infoItemValues.put("count", saveInfoItemBean.count)
                infoItemValues.put("packageName", saveInfoItemBean.packageName)
                db.insert("data", "insertError", infoItemValues)
            }
            // The local writes are marked successful before the proxy runs, so endTransaction
            // commits them even when proxy.saveBackupInfo returns false or throws, and the proxy
            // call runs while the transaction is still open.
            db.setTransactionSuccessful()

            // 最后通过代理保存数据
            val isSuccess = proxy.saveBackupInfo(versionInfo, dataInfoList)
            return isSuccess
        } catch (e: Exception) {
            // An exception from the proxy lands here after setTransactionSuccessful, so the tables
            // are still committed while false is returned.
            Logger.w(TAG, "saveToDataBaseCompatNew exception:$e")
        } finally {
            db?.endTransaction()
            db?.close()
        }
        return false
    }

    /**
     * Forwarded unchanged, so defaults, upgrades and the support check depend entirely on the
     * class Holder loads.
     */
    override fun saveBackupInfo(versionInfo: BackupVersionInfo, dataInfoList: List<BackupDataInfo>):
        Boolean = proxy.saveBackupInfo(versionInfo, dataInfoList)

    override fun getDefaultVersionInfo(): BackupVersionInfo? = proxy.getDefaultVersionInfo()

    override fun getDefaultDataInfoList(): List<BackupDataInfo> = proxy.getDefaultDataInfoList()

    override fun upgradeDataBase(db: SQLiteDatabase, dbName: String) = proxy.upgradeDataBase(db, dbName)

    override fun isBackupSupported(): Boolean = proxy.isBackupSupported()
}
