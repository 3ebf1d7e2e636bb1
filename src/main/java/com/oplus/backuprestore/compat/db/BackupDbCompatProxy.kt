/*
 * Supplies fixed answers for IBackupDbCompat: saving reports success without storing anything,
 * there are no default version or data entries, upgrades do nothing and backup is always reported
 * as supported.
 */
package com.oplus.backuprestore.compat.db

import android.database.sqlite.SQLiteDatabase
import backupdb.BackupDataInfo
import backupdb.BackupVersionInfo

class BackupDbCompatProxy : IBackupDbCompat {
    override fun saveBackupInfo(
        versionInfo: BackupVersionInfo,
        dataInfoList: List<BackupDataInfo>
    ): Boolean {
        return true
    }

    override fun getDefaultVersionInfo(): BackupVersionInfo? {
        return null
    }

    override fun getDefaultDataInfoList(): List<BackupDataInfo> {
        return emptyList()
    }

    override fun upgradeDataBase(db: SQLiteDatabase, dbName: String) {
    }

    override fun isBackupSupported(): Boolean {
        return true
    }
}
