/*
 * Declares the operations BackupDbCompat hands to a class created by name at runtime: an extra
 * save of backup info, the defaults used when backup_config_new.db is missing, schema work for
 * other database names, and a support check.
 */
package com.oplus.backuprestore.compat.db

import android.database.sqlite.SQLiteDatabase
import backupdb.BackupDataInfo
import backupdb.BackupVersionInfo
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IBackupDbCompat : ReflectClassNameInstance {
    /**
     * 根据不同的反射类保存数据到数据库
     *
     * @param versionInfo 基础信息
     * @param dataInfoList 备份数据类型保存信息
     */
    fun saveBackupInfo(versionInfo: BackupVersionInfo, dataInfoList: List<BackupDataInfo>):
        Boolean

    /**
     * 根据不同的反射类获取默认基础信息
     */
    fun getDefaultVersionInfo(): BackupVersionInfo?

    /**
     * 根据不同的反射类获取默认备份数据类型保存信息
     */
    fun getDefaultDataInfoList(): List<BackupDataInfo>

    /**
     * 根据不同的反射类升级数据库文件
     */
    fun upgradeDataBase(db: SQLiteDatabase, dbName: String)

    /**
     * 根据不同反射类判断是否支持备份数据
     */
    fun isBackupSupported(): Boolean
}
