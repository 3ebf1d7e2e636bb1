/*
 * Drives a native app-data helper for backup and restore. File operations go to
 * AppDataNativeService only after waitForService has brought it up, by writing the package
 * manager's backup/restore state through reflection and polling the native side until it reports
 * ready. The isServiceStarted flag is shared by every path. The public file operations are
 * @Synchronized on the instance, while start-up polling holds a separate lock object. Backup and
 * restore restart the native side after a negative result, and stopService resets the state to 0.
 */
package com.oplus.backuprestore.compat.exsystemservice.appdata

import android.content.pm.PackageManager
import android.os.ParcelFileDescriptor
import app.log.Logger
import app.log.ReflectUtils2 as ReflectUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import compress.ZipUtil
import service.AppDataNativeService
import java.io.FileNotFoundException
import kotlin.concurrent.thread

class AppDataServiceCompatVO : com.oplus.backuprestore.compat.exsystemservice.appdata.IAppDataServiceCompat {
    companion object {
        private const val TAG = "AppDataServiceCompatVO"
    }

    /**
     * Set only from nativeService.isServiceReady() and cleared on stop or restart; isStarted and
     * the fast path of waitForService read it without any lock.
     */
    private var isServiceStarted: Boolean = false
    private val nativeService = AppDataNativeService()

    private val lock = Object()

    fun isAppDataServiceSupported(): Boolean {
        return false
    }

    fun stopAppDataNativeService(): Boolean {
        // Stopping runs on a new thread, so true is returned before the stop happens; that thread
        // waits for any @Synchronized operation already in progress.
        thread {
            stopService()
        }
        return true
    }

    /**
     * Clears the flag before waitForService so the poll loop runs again instead of returning at
     * once.
     */
    private fun restartService() {
        Logger.d(TAG, "reStartAppDataNativeService")
        nativeService.stopService()
        isServiceStarted = false
        waitForService()
    }

    private fun setBackupRestoreState(state :Int) {
        ReflectUtils.invokeMethodWithParams(
            SdkCompatO2OSApplication.getInstance().packageManager,
            PackageManager::class.java.name,
            "setBackupRestoreState", arrayOf<Class<*>>(Int::class.java), arrayOf(state
            ))
    }

    private fun startServiceIfNecessary(){
        if(!isServiceStarted) {
            Logger.d(TAG, "startAppDataServiceIfNecessary:$isServiceStarted")
            // Each attempt writes 0 and then 1, so the state passes through 0 before reaching 1
            // even if it was already 1.
            setBackupRestoreState(0)
            setBackupRestoreState(1)
        }
    }

    @Synchronized
    override fun stopService(): Boolean {
        Logger.d(TAG, "stopService:$isServiceStarted")
        if (isServiceStarted) {
            nativeService.stopService()
            setBackupRestoreState(0)
            isServiceStarted = false
        }
        return true
    }

    override fun startService() {
        waitForService()
    }

    override fun isStarted(): Boolean {
        return isServiceStarted
    }

    fun waitForService() {
        if (isServiceStarted) {
            return
        }
        synchronized(lock) {
            var count = 0
            // count runs from 1 to 11, so there are at most 11 attempts of about 500 ms each,
            // roughly 5.5 s in all. If none succeeds the flag stays false, and callers such as
            // backup still go on to the native call.
            while (count <= 10) {
                ++count
                startServiceIfNecessary()
                try {
                    // No notify is issued on lock in this class, so this acts as a timed pause
                    // that releases lock while it waits.
                    lock.wait(500)
                } catch (e: InterruptedException) {
                }
                isServiceStarted = nativeService.isServiceReady()

                if (isServiceStarted) {
                    Logger.d(TAG, "isServiceStarted:$isServiceStarted")
                    break
                }
            }
        }
    }

    private fun ensureServiceStarted() {
        waitForService()
    }

    @Synchronized
    override fun deleteFileOrFolder(path: String): Int {
        ensureServiceStarted()
       return nativeService.deleteFileOrFolder(path)
    }

    @Synchronized
    override fun backup(srcPath: String, destPath: String): Int {
        ensureServiceStarted()
        val ret = nativeService.backup(srcPath, destPath)
        // Example: a result of -1 restarts the native side, and the caller still receives -1;
        // deleteFileOrFolder and setFilePermission do not restart on failure.
        if (ret < 0) {
            // Restart the native service after a failure
            restartService()
        }
        return ret
    }

    @Synchronized
    override fun restore(srcPath: String, destPath: String, force: Boolean): Int {
        ensureServiceStarted()
        val ret = nativeService.restore(srcPath, destPath)
        if (ret < 0) {
            restartService()
        }
        return ret
    }

    @Synchronized
    override fun setFilePermission(path: String, mode: Int, uid: Int, gid: Int): Int {
        ensureServiceStarted()
        return nativeService.setFilePermission(path, mode, uid, gid)
    }

    override fun updateSelinuxContext(path: String): Int {
        return -1
    }

    override fun unTar(
        tarZipPath: String,
        unTarPath: String,
        isCompressed: Boolean,
        excludePaths: Array<String>?
    ): Int {
        ZipUtil.unzip(tarZipPath, unTarPath)
        return 0
    }

    override fun tar(
            tarZipPath: String,
            needTarFilePath: String,
            needCompress: Boolean,
            excludePaths: Array<String>?
    ): Int {
        ZipUtil.zip(needTarFilePath, tarZipPath)
        return 0
    }

    override fun openAppDataFile(path: String): ParcelFileDescriptor? {
        throw FileNotFoundException("not support")
    }

    override fun getAppDataFileList(path: String): List<BaseFileWrapper>? {
        return null
    }

    override fun setDebugMode(enable: Boolean) {}
}
