/*
 * Talks to the system binder service registered as oplus_app_data_service. bindAndStart looks up
 * the binder through ServiceManagerCompat, wraps it as IOplusAppDataService and asks it to start,
 * and startService repeats that until it succeeds. Each operation first calls ensureServiceStarted
 * and returns -1 or null while the binder or service is missing. Otherwise it forwards to the
 * remote call, logging and swallowing any exception so the caller sees only a failure code.
 * stopService clears binder, service and both flags so that the next operation binds from scratch.
 */
package com.oplus.backuprestore.compat.exsystemservice.appdata

import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import app.log.Logger
import com.oplus.backuprestore.compat.os.ServiceManagerCompat
import com.oplus.exsystemservice.appdata.IOplusAppDataService
import com.oplus.exsystemservice.appdata.OPlusFileWrapper

class AppDataServiceCompatV113 : IAppDataServiceCompat {
    /**
     * Set by isStarted after its first startService call and cleared by stopService, so only the
     * first isStarted after creation or after a stop tries to bind.
     */
    @Volatile
    private var initialized = false

    private var started = false
    /**
     * Guards the attempts in startService and serves as the wait object. wait releases it, so
     * another thread can enter that block during a wait. Nothing in this class notifies it, so
     * each wait lasts the full 500 ms unless the thread is interrupted.
     */
    private val lock = Object()

    private var binder: IBinder? = null
    private var service: IOplusAppDataService? = null

    override fun startService() {
        if (started) {
            return
        }
        synchronized(lock) {
            started = bindAndStart()
            // 0..RETRY_MAX_COUNT is inclusive, giving 11 more attempts, each after a wait, so a
            // service that never starts costs 12 bindAndStart calls and about 5.5 s of waiting.
            // The loop runs even when the first attempt succeeded, which adds one wait before the
            // break.
            for (i in 0..RETRY_MAX_COUNT) {
                try {
                    @Suppress("WaitNotInLoop")
                    lock.wait(500)
                } catch (e: InterruptedException) {
                }
                started = bindAndStart()
                if (started) {
                    break
                }
            }
        }
    }

    override fun stopService(): Boolean {
        // With nothing bound, the flags are cleared and the stop counts as done.
        if (binder == null || service == null) {
            Logger.w(TAG, "stopAppDataService, service is null")
            started = false
            initialized = false

            return true
        }
        var ret = false
        try {
            ret = service?.stop() ?: false
        } catch (e: RemoteException) {
            Logger.w(TAG, "stopAppDataService exception:${e}")
        }
        Logger.d(TAG, "stopAppDataService result:${ret}")
        started = false
        initialized = false
        binder = null
        service = null

        return ret
    }

    override fun setDebugMode(enable: Boolean) {
    }

    override fun isStarted(): Boolean {
        // Later calls return the cached started flag without binding again, until stopService
        // clears initialized.
        if (!initialized) {
            startService()
            initialized = true
        }
        return started
    }

    fun ensureServiceStarted() {
        startService()
    }

    fun isServiceBound(): Boolean {
        // Checks only that both references are set, not that the binder is still alive.
        return binder != null && service != null
    }

    override fun backup(srcPath: String, destPath: String): Int {
        ensureServiceStarted()
        if (!isServiceBound()) {
            Logger.w(TAG, "backup, service not started")
            return -1
        }
        var ret = -1
        try {
            ret = service?.backup(srcPath, destPath) ?: -1
        } catch (e: Exception) {
            Logger.w(TAG, "backup, exception:${e}")
        }
        return ret
    }

    /**
     * Without force a rename is tried first; with force the remote restore is called directly. Any
     * negative result from either step falls back to the remote restore. So force=true with a
     * first result of -2 calls restore a second time, while a rename returning -1 leads to a
     * single restore call. An exception at any point yields -1.
     */
    override fun restore(srcPath: String, destPath: String, force: Boolean): Int {
        ensureServiceStarted()
        if (!isServiceBound()) {
            Logger.w(TAG, "restore, service not started")
            return -1
        }
        var ret = -1
        try {
            if (!force) {
                ret = rename(srcPath, destPath)
            } else {
                ret = service?.restore(srcPath, destPath) ?: ret
            }
            if (ret < 0) {
                Logger.w(TAG, "restore first fail, use restore try again. force:${force}")
                ret = service?.restore(srcPath, destPath) ?: -1
            }
        } catch (e: Exception) {
            Logger.w(TAG, "restore, exception:${e}")
            ret = -1
        }
        return ret
    }

    override fun deleteFileOrFolder(path: String): Int {
        ensureServiceStarted()
        if (!isServiceBound()) {
            Logger.w(TAG, "deleteFileOrFolder, service not started")
            return -1
        }
        var ret = -1
        try {
            ret = service?.deleteFileOrFolder(path) ?: -1
        } catch (e: Exception) {
            Logger.w(TAG, "deleteFileOrFolder, exception:${e}")
        }
        return ret
    }

    override fun updateSelinuxContext(path: String): Int {
        Logger.w(TAG, "updateSelinuxContext path $path")
        ensureServiceStarted()
        if (!isServiceBound()) {
            Logger.w(TAG, "updateSelinuxContext, service not started")
            return -1
        }
        var ret = -1
        try {
            ret = service?.updateSelinuxContext(path) ?: -1
        } catch (e: Exception) {
            Logger.w(TAG, "updateSelinuxContext, exception:${e}")
        }
        return ret
    }

    override fun unTar(
        tarZipPath: String, unTarPath: String, isCompressed: Boolean, excludePaths: Array<String>?
    ): Int {
        ensureServiceStarted()
        if (!isServiceBound()) {
            Logger.w(TAG, "unTar, service not started")
            return -1
        }
        var ret = -1
        try {
            ret = service?.unTar(tarZipPath, unTarPath, isCompressed, excludePaths) ?: -1
        } catch (e: Exception) {
            Logger.w(TAG, "unTar, exception:${e}")
        }
        return ret
    }

    override fun setFilePermission(path: String, mode: Int, uid: Int, gid: Int): Int {
        ensureServiceStarted()
        if (!isServiceBound()) {
            Logger.w(TAG, "setFilePermission, service not started")
            return -1
        }
        var ret = -1
        try {
            ret = service?.setFilePermission(path, mode, uid, gid) ?: -1
        } catch (e: Exception) {
            Logger.w(TAG, "setFilePermission, exception:${e}")
        }
        return ret
    }

    override fun tar(
        tarZipPath: String,
        needTarFilePath: String,
        needCompress: Boolean,
        excludePaths: Array<String>?
    ): Int {
        ensureServiceStarted()
        if (!isServiceBound()) {
            Logger.w(TAG, "tar, service not started")
            return -1
        }
        var ret = -1
        try {
            // needTarFilePath goes before tarZipPath here, the reverse of this method's parameter
            // order; keep that order when editing.
            ret = service?.tar(needTarFilePath, tarZipPath, needCompress, excludePaths) ?: -1
        } catch (e: Exception) {
            Logger.w(TAG, "tar, exception:${e}")
        }
        return ret
    }

    /**
     * Used by restore when force is false; like the other operations it returns -1 when unbound or
     * when the remote call throws.
     */
    fun rename(srcPath: String, destPath: String): Int {
        ensureServiceStarted()
        if (!isServiceBound()) {
            Logger.w(TAG, "rename, service not started")
            return -1
        }
        var ret = -1
        try {
            ret = service?.rename(srcPath, destPath) ?: -1
        } catch (e: Exception) {
            Logger.w(TAG, "rename, exception:${e}")
        }
        return ret
    }

    /**
     * Reuses a live binder that already has a service, returning true without calling start()
     * again. Otherwise the binder is fetched anew; when the lookup yields null, binder stays null
     * and false is returned. Success means the remote start() returned 0; any other code or a
     * RemoteException gives false.
     */
    private fun bindAndStart(): Boolean {
        if (binder?.isBinderAlive == true && service != null) {
            return true
        }
        binder = ServiceManagerCompat.instance.getService(APP_DATA_SERVICE_NAME)
        binder ?: return false

        // The interface is rebuilt whenever it does not wrap the binder just obtained.
        if (service?.asBinder() != binder) {
            service = IOplusAppDataService.Stub.asInterface(binder!!)
        }
        var ret = false
        service?.apply {
            try {
                ret = start() == 0
                Logger.d(TAG, "startAppDataServiceIfNecessary, started:${ret}")
            } catch (e: RemoteException) {
                Logger.w(TAG, "startAppDataServiceIfNecessary exception:${e}")
            }
        } ?: Logger.w(TAG, "startAppDataServiceIfNecessary, appDataService is null")

        return ret
    }

    override fun getAppDataFileList(path: String): List<OPlusFileWrapper>? {
        ensureServiceStarted()
        if (!isServiceBound()) {
            Logger.w(TAG, "getAppDataFileList, service not started")
            return null
        }
        var ret: List<OPlusFileWrapper>? = null
        try {
            ret = service?.getAppDataFileList(path)
        } catch (e: Exception) {
            Logger.w(TAG, "getAppDataFileList, exception:${e}")
        }
        return ret
    }

    /**
     * Null when unbound or when the remote call throws; a returned descriptor belongs to the
     * caller, who must close it.
     */
    override fun openAppDataFile(path: String): ParcelFileDescriptor? {
        ensureServiceStarted()
        if (!isServiceBound()) {
            Logger.w(TAG, "openAppDataFile, service not started")
            return null
        }
        var ret: ParcelFileDescriptor? = null
        try {
            ret = service?.openAppDataFile(path)
        } catch (e: Exception) {
            Logger.w(TAG, "openAppDataFile, exception:${e}")
        }
        return ret
    }

    companion object {
        private const val TAG = "AppDataServiceCompatV113"
        private const val APP_DATA_SERVICE_NAME = "oplus_app_data_service"
        private const val RETRY_MAX_COUNT = 10
    }
}
