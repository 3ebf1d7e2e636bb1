/*
 * Forwards every IAppDataServiceCompat call, with arguments and results untouched, to the
 * implementation from AppDataServiceCompatFactory.create() unless another one is passed in.
 * Because the only parameter has a default, Kotlin also emits a no-argument constructor, which
 * lets AppDataServiceCompat create this class by name through reflection.
 */
package com.oplus.backuprestore.compat.exsystemservice.appdata

import android.os.ParcelFileDescriptor
import factory.AppDataServiceCompatFactory

/**
 * 代理类
 */
class AppDataServiceCompatProxy(
    private val compat: IAppDataServiceCompat = AppDataServiceCompatFactory.create()
) : IAppDataServiceCompat {
    override fun updateSelinuxContext(path: String) = compat.updateSelinuxContext(path)

    override fun getAppDataFileList(path: String)= compat.getAppDataFileList(path)

    override fun stopService() = compat.stopService()

    override fun isStarted() = compat.isStarted()

    override fun backup(srcPath: String, destPath: String) = compat.backup(srcPath, destPath)

    override fun restore(srcPath: String, destPath: String, force: Boolean) =
        compat.restore(srcPath, destPath, force)

    override fun deleteFileOrFolder(path: String) = compat.deleteFileOrFolder(path)

    override fun unTar(
        tarZipPath: String, unTarPath: String, isCompressed: Boolean, excludePaths: Array<String>?
    ) = compat.unTar(tarZipPath, unTarPath, isCompressed, excludePaths)

    override fun tar(
        tarZipPath: String,
        needTarFilePath: String,
        needCompress: Boolean,
        excludePaths: Array<String>?
    ) = compat.tar(tarZipPath, needTarFilePath, needCompress, excludePaths)

    override fun setFilePermission(path: String, mode: Int, uid: Int, gid: Int) =
        compat.setFilePermission(path, mode, uid, gid)

    override fun startService() = compat.startService()

    override fun setDebugMode(enable: Boolean) = compat.setDebugMode(enable)

    /**
     * The descriptor is handed straight to the caller, which must close it; null means the
     * underlying implementation could not open the path.
     */
    override fun openAppDataFile(path: String): ParcelFileDescriptor? {
        return compat.openAppDataFile(path)
    }
}
