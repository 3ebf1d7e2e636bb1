/*
 * Contract for app-data file work during backup and restore. It covers starting and stopping a
 * helper service, archiving and extracting, copying app data in and out, deleting, changing
 * permissions, and listing or opening files, each reporting through an Int or a nullable result.
 */
package com.oplus.backuprestore.compat.exsystemservice.appdata

import android.os.ParcelFileDescriptor
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IAppDataServiceCompat: ReflectClassNameInstance {
    fun startService()

    /**
     * 停止获取数据服务。不同的平台 会存在差别 ，相关的实现 需要即时添加
     * @return true 获取服务停止成功，false 获取服务停止失败
     */
    fun stopService(): Boolean

    /**
     * 判断APPDATA Service 是否可用
     * @return true 服务可用，false 服务不可用
     */
    fun isStarted(): Boolean

    fun tar(
        tarZipPath: String,
        needTarFilePath: String,
        needCompress: Boolean,
        excludePaths: Array<String>?
    ): Int

    fun unTar(
        tarZipPath: String,
        unTarPath: String,
        isCompressed: Boolean,
        excludePaths: Array<String>?
    ): Int

    fun deleteFileOrFolder(path: String): Int

    fun backup(srcPath: String, destPath: String): Int

    fun restore(srcPath: String, destPath: String, force: Boolean = false): Int

    fun setFilePermission(path: String, mode: Int, uid: Int, gid: Int): Int

    fun setDebugMode(enable: Boolean)

    fun openAppDataFile(path: String): ParcelFileDescriptor?

    //获取文件的List
    fun getAppDataFileList(path: String): List<BaseFileWrapper>?

    fun updateSelinuxContext(path: String): Int
}
