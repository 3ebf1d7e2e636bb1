/*
 * Stands in when no app data service is available: every path operation returns -1, lookups and
 * file opens return null, startService and setDebugMode do nothing, isStarted reports false and
 * stopService reports true.
 */
package com.oplus.backuprestore.compat.exsystemservice.appdata

import android.os.ParcelFileDescriptor

class AppDataServiceCompatNone : IAppDataServiceCompat {
    override fun tar(
        tarZipPath: String,
        needTarFilePath: String,
        needCompress: Boolean,
        excludePaths: Array<String>?,
    ) = -1

    override fun deleteFileOrFolder(path: String) = -1

    override fun updateSelinuxContext(path: String) = -1

    override fun setFilePermission(path: String, mode: Int, uid: Int, gid: Int) = -1

    override fun startService() {
    }

    /**
     * True here matches AppDataServiceCompatV113, which also reports true when there is nothing
     * bound to stop.
     */
    override fun stopService() = true

    override fun isStarted() = false

    override fun backup(srcPath: String, destPath: String) = -1

    override fun restore(srcPath: String, destPath: String, force: Boolean) = -1

    override fun getAppDataFileList(path: String): List<BaseFileWrapper>? {
        return null
    }

    override fun openAppDataFile(path: String): ParcelFileDescriptor? {
        return null
    }

    override fun setDebugMode(enable: Boolean) {
    }

    override fun unTar(
        tarZipPath: String, unTarPath: String, isCompressed: Boolean, excludePaths: Array<String>?,
    ): Int {
        return -1
    }
}
