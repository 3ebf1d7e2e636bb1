/*
 * Room database backing the sent, tar, untar, update-path and restore-app-info tables, stored as
 * "sent_info.db" and built once, lazily, from the global application context with the version 1 to
 * 2 migration attached. Callers reach the restore-app-info and update-path tables through
 * companion helpers that open the shared instance and forward to the DAO. Each helper catches any
 * Exception, logs it, and skips the write or returns a new empty list, so a database failure
 * reaches callers only as a log line. The other DAOs are reached through the instance accessors at
 * the bottom.
 */
package com.oplus.melsaren.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.log.Logger
import app.database.PackageUser
import app.database.RestoreAppInfo
import app.database.RestoreAppInfoDao
import app.database.SentEntity
import app.database.SentEntityDao
import app.database.TarEntity
import app.database.TarEntityDao
import app.database.UnTarEntity
import app.database.UnTarEntityDao
import app.database.UpdatePath
import app.database.UpdatePathDao
import com.oplus.foundation.BackupRestoreApplication

/**
 * The version here must equal the end version given to Migration1To2, or Room finds no path from a
 * version 1 file.
 */
@Database(entities = [SentEntity::class, TarEntity::class, UnTarEntity::class, UpdatePath::class, RestoreAppInfo::class], version = 2, exportSchema = false)
abstract class MelsaRenDatabase : RoomDatabase() {
    companion object {
        private const val TAG = "MelsaRenDatabase"

        /**
         * SYNCHRONIZED lazy builds the database once even when several threads ask at the same
         * time; the first access needs the global application context to be available already.
         */
        private val databaseLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Room.databaseBuilder(BackupRestoreApplication.getGlobalContext(), MelsaRenDatabase::class.java, "sent_info.db")
                .addMigrations(Migration1To2(1, 2))
                .build()
        }

        fun getDatabase(): MelsaRenDatabase {
            return databaseLazy.value
        }

        /**
         * Alias of getDatabase, returning the same single instance.
         */
        fun getInstance(): MelsaRenDatabase = getDatabase()

        /**
         * Insert failures are swallowed and only logged with the entity, so callers cannot tell
         * whether the row was stored.
         */
        fun insertRestoreAppInfo(restoreAppInfo: RestoreAppInfo) {
            try {
                getDatabase().getRestoreAppInfoDao().insert(restoreAppInfo)
            } catch (e: java.lang.Exception) {
                Logger.e(TAG, "insertRestoreAppInfo Exception $restoreAppInfo")
            }
        }

        fun removeRestoreAppInfo(installAppInfoList: List<RestoreAppInfo>) {
            try {
                getDatabase().getRestoreAppInfoDao().delete(installAppInfoList)
            } catch (e: java.lang.Exception) {
                Logger.e(TAG, "removeRestoreAppInfo Exception $installAppInfoList")
            }
        }

        /**
         * An empty result can mean either an empty table or a failed query, since both give an
         * empty list.
         */
        fun queryAllRestoreAppInfo(): List<RestoreAppInfo> {
            return try {
                getDatabase().getRestoreAppInfoDao().getAll()
            } catch (e: java.lang.Exception) {
                Logger.w(TAG, "queryAllRestoreAppInfo Exception ")
                ArrayList<RestoreAppInfo>()
            }
        }

        fun insertUpdatePath(updatePath: UpdatePath) {
            Logger.d(TAG, "insertUpdatePath updatePath $updatePath");
            try {
                getDatabase().getUpdatePathDao().insert(updatePath)
            } catch (e: java.lang.Exception) {
                Logger.e(TAG, "insertUpdatePath Exception $updatePath")
            }
        }

        fun removeUpdatePath(updatePath: UpdatePath) {
            try {
                getDatabase().getUpdatePathDao().delete(updatePath)
            } catch (e: java.lang.Exception) {
                Logger.e(TAG, "removeUpdatePath Exception $updatePath")
            }
        }

        /**
         * Returns the package names the update-path DAO reports, or an empty list if the query
         * throws.
         */
        fun queryAllPackagesOfUpdatePaths(): List<String> {
            return try {
                getDatabase().getUpdatePathDao().queryAllPackages()
            } catch (e: java.lang.Exception) {
                Logger.w(TAG, "queryAllPackagesOfUpdatePaths Exception ")
                ArrayList<String>()
            }
        }

        fun queryUserAppInfoGroup(packageName: String): List<PackageUser> {
            return try {
                getDatabase().getUpdatePathDao().queryUserAppInfoGroup(packageName)
            } catch (e: java.lang.Exception) {
                Logger.w(TAG, "queryUserAppInfoGroup Exception ")
                ArrayList<PackageUser>()
            }
        }

        fun queryUpdatePathsByPackage(packageName: String): List<UpdatePath> {
            return try {
                getDatabase().getUpdatePathDao().queryByPackageName(packageName)
            } catch (e: java.lang.Exception) {
                Logger.w(TAG, "queryUpdatePathsByPackage Exception ")
                ArrayList<UpdatePath>()
            }
        }

        /**
         * Same as the one-argument version but filtered by user id as well; rows inserted without
         * a user id hold -1 under the version 2 schema.
         */
        fun queryUpdatePathsByPackage(packageName: String, userId: Int): List<UpdatePath> {
            return try {
                getDatabase().getUpdatePathDao().queryByPackageAndUserId(packageName, userId)
            } catch (e: java.lang.Exception) {
                Logger.w(TAG, "queryUpdatePathsByPackage Exception ")
                ArrayList<UpdatePath>()
            }
        }
    }

    /**
     * Room generates the bodies of these abstract DAO getters.
     */
    abstract fun getSentEntityDao(): SentEntityDao
    abstract fun getUnTarEntityDao(): UnTarEntityDao
    abstract fun getTarEntityDao(): TarEntityDao
    abstract fun getRestoreAppInfoDao(): RestoreAppInfoDao
    abstract fun getUpdatePathDao(): UpdatePathDao

    // The names the clean-up and resume helpers call.
    fun sentEntityDao(): SentEntityDao = getSentEntityDao()

    /**
     * unTarEntityDao and unTarDao both return the same untar DAO as getUnTarEntityDao.
     */
    fun unTarEntityDao(): UnTarEntityDao = getUnTarEntityDao()

    fun unTarDao(): UnTarEntityDao = getUnTarEntityDao()
}
