/*
 * Runs a short chain of background jobs that re-apply stored file permissions and SELinux contexts
 * to the data of restored apps. scheduleWork enqueues a one-off request carrying a run counter.
 * doWork starts the app data service, runs updateSeInfoByFuse for that counter, stops the service
 * and enqueues the next run until the counter reaches 2. The work reads records from
 * MelsaRenDatabase, looks each package up per user through PackageManagerCompat and acts only on
 * apps that are installed. Path records are deleted once applied, so failed ones are tried again
 * on a later run.
 */
package com.oplus.melsaren.workmanager

import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.annotation.VisibleForTesting
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.database.PackageUser
import app.database.RestoreAppInfo
import app.database.UpdatePath
import app.log.FileUtils2
import app.log.Logger
import app.log.SdkVersions
import com.oplus.backuprestore.common.utils.FileUtilsCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat
import com.oplus.backuprestore.compat.feature.FeatureCompat
import com.oplus.backuprestore.utils.MultiUserUtils
import com.oplus.foundation.BackupRestoreApplication
import com.oplus.melsaren.db.MelsaRenDatabase
import java.io.File
import java.util.concurrent.TimeUnit

// Re-applies the directory permissions and SELinux contexts of restored apps in the background.
class UpdateAppPathWorker(context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {
    companion object {
        /**
         * Serves as both the log tag and the WorkManager tag, so cancelAllWork removes every
         * request enqueued by scheduleWork.
         */
        private const val TAG = "UpdateAppSeInfoWorker"
        private const val EXECUTE_COUNT = "execute_count"
        /**
         * Delay in seconds (30 minutes) before the later runs of the chain.
         */
        private const val DELAY_TIME: Long = 1800
        private const val TOP_APP_PKG_QQ = "com.tencent.mobileqq"
        private const val TOP_APP_PKG_WECHAT = "com.tencent.mm"
        // mode 02770
        private const val FILE_PERMISSION_FILE_PROTECT_NEW = 1528
        /**
         * Group id passed with every chmod in setFilePermissionRecursively and reported to the
         * fail callback.
         */
        private const val FILE_GID = 1078

        @JvmStatic
        fun scheduleWork(executeCount: Int) {
            Logger.i(TAG, "scheduleWork ,executeCount:$executeCount")
            val inputData = Data.Builder().putInt(EXECUTE_COUNT, executeCount).build()
            val builder =
                OneTimeWorkRequest.Builder(UpdateAppPathWorker::class.java).setInputData(inputData)
                    .addTag(TAG)
            // Run 1 starts at once, counts 0 and 2 wait DELAY_TIME, and counts above 2 get no
            // delay. A chain started at 1 runs now, runs once more 1800 s later, and doWork
            // enqueues nothing after run 2.
            if (executeCount == 1) {
                builder.setInitialDelay(0, TimeUnit.SECONDS)
            } else if (executeCount <= 2) {
                builder.setInitialDelay(DELAY_TIME, TimeUnit.SECONDS)
            }
            val oneTimeWorkRequest = builder.build()
            WorkManager.getInstance(BackupRestoreApplication.getGlobalContext())
                .enqueue(oneTimeWorkRequest)
        }

        @JvmStatic
        fun cancelAllWork() {
            WorkManager.getInstance(BackupRestoreApplication.getGlobalContext())
                .cancelAllWorkByTag(TAG)
        }

        // Changes the permissions of a file, or of a whole directory tree recursively.
        @JvmOverloads
        @JvmStatic
        fun setFilePermissionRecursively(
            path: File, uid: Int, isChmod: Boolean,
            failCallback: FileUtils2.PermissionFailCallback? = null
        ) {
            // With isChmod true, regular files are left unchanged, but directories are still
            // chmodded and walked. Paths that are neither a file nor a directory, such as missing
            // ones, are ignored.
            if (path.isFile) {
                if (isChmod) {
                    return
                }
                // A non-zero return counts as a failure. The callback, if one is given, receives
                // the path, mode and gid, and the walk continues.
                if (FileUtilsCompat.getInstance().chmod(
                        path.absolutePath,
                        FILE_PERMISSION_FILE_PROTECT_NEW,
                        uid, FILE_GID,
                    ) != 0
                ) {
                    failCallback?.onPermissionFailed(
                        path.absolutePath, FILE_PERMISSION_FILE_PROTECT_NEW,
                        FILE_GID
                    )
                    Logger.e(
                        TAG,
                        "resetAndroidDataPermission set perm fail ${path.absolutePath}"
                    )
                }
            } else if (path.isDirectory) {
                if (FileUtilsCompat.getInstance().chmod(
                        path.absolutePath,
                        FILE_PERMISSION_FILE_PROTECT_NEW,
                        uid, FILE_GID
                    ) != 0
                ) {
                    failCallback?.onPermissionFailed(
                        path.absolutePath, FILE_PERMISSION_FILE_PROTECT_NEW,
                        FILE_GID
                    )

                    Logger.e(
                        TAG,
                        "resetAndroidDataPermission set perm fail dir ${path.absolutePath}"
                    )
                }
                // A directory gets its own mode before its children are visited. If listFiles
                // returns null, only that branch ends.
                path.listFiles()?.asIterable()?.forEach {
                    setFilePermissionRecursively(it, uid, isChmod, failCallback)
                }
            }
        }

        @JvmStatic
        fun updateAppDataSeInfo() {
            // For every restored app still installed for its user, asks the app data service to
            // refresh the SELinux context of its dataDir. Entries with uid 0 are skipped, and the
            // result is only logged.
            val restoreAppInfoList = MelsaRenDatabase.queryAllRestoreAppInfo()
            Logger.i(TAG, "updateAppDataSeInfo restoreAppInfoList size ${restoreAppInfoList.size}")
            restoreAppInfoList.forEach {
                PackageManagerCompat.getInstance().getApplicationInfo(it.packageName, it.userId)
                    ?.let { applicationInfo ->
                        if (applicationInfo.uid != 0) {
                            val updateSelinuxContext =
                                AppDataServiceCompat.getInstance().updateSelinuxContext(
                                    applicationInfo.dataDir
                                )
                            Logger.d(
                                TAG,
                                "UpdateAppSeInfoWorker doWork updateSelinuxContext ${applicationInfo.dataDir} result $updateSelinuxContext"
                            )
                        }
                    }
            }
            Logger.i(TAG, "updateAppDataSeInfo end")
        }

        @JvmStatic
        fun checkAndUpdateAppPaths() {
            val packages = MelsaRenDatabase.queryAllPackagesOfUpdatePaths()
            Logger.i(TAG, "checkAndUpdateAppPaths  packages size :${packages.size}")
            packages.forEach { packageName ->
                checkAndUpdatePathsForPackage(packageName)
            }
            Logger.i(TAG, "checkAndUpdateAppPaths end ")
        }

        @JvmStatic
        fun checkAndUpdatePathsForPackage(packageName: String?) {
            Logger.d(TAG, "checkAndUpdatePathsForPackage $packageName")
            // A null package name does nothing.
            packageName?.let {
                val needUpdatePathApps = MelsaRenDatabase.queryUserAppInfoGroup(it)
                Logger.d(
                    TAG,
                    "checkAndUpdatePathsForPackage $packageName need update path of app count ${needUpdatePathApps.size}"
                )
                // Maps each (package, user) pair that has path records to its ApplicationInfo.
                // Pairs not installed for that user get no entry, so their paths stay in the
                // database.
                val applicationInfoMap = mutableMapOf<PackageUser, ApplicationInfo>()
                needUpdatePathApps.forEach { packageUser ->
                    PackageManagerCompat.getInstance().getApplicationInfo(
                        packageUser.packageName,
                        packageUser.userId
                    )?.let { applicationInfo ->
                        applicationInfoMap[packageUser] = applicationInfo
                    }
                }
                val restoreUpdatePathList = MelsaRenDatabase.queryUpdatePathsByPackage(it)
                val validUpdatePathList = mutableListOf<UpdatePath>()

                // Records without a package name are skipped
                restoreUpdatePathList.forEach { updatePath ->
                    if (updatePath.packageName != null) {
                        validUpdatePathList.add(updatePath)
                    }
                }
                // packageName is non-null here because of the filter above. The stored mode and
                // gid are applied together with the uid the package has in that record's user.
                validUpdatePathList.forEach { updatePath ->
                    applicationInfoMap[PackageUser(updatePath.packageName!!, updatePath.userId)]?.let { applicationInfo ->
                        val result = AppDataServiceCompat.getInstance().setFilePermission(
                            updatePath.filePath, updatePath.mode, applicationInfo.uid, updatePath.gid
                        )
                        // Only records that were applied are deleted. Failures stay stored and are
                        // tried again by the next run.
                        if (result == 0) {
                            MelsaRenDatabase.removeUpdatePath(updatePath)
                        } else {
                            Logger.w(TAG, "checkAndUpdateAppPaths setFilePermission fail: $updatePath")
                        }
                    }
                }
            }
        }
    }

    @VisibleForTesting
    fun updateSeInfoByFuse(fuseEnabled: Boolean, executeCount: Int) {
        // Below R nothing is done. With FUSE, stored paths are applied on every run and the
        // top-app reset happens only on run 1. On S and later, the SELinux refresh also runs only
        // on run 1, with or without FUSE.
        if (SdkVersions.isAtLeastR()) {
            if (fuseEnabled) {
                checkAndUpdateAppPaths()
                if (executeCount == 1) {
                    resetTopAppDataPermission()
                }
            }
            if (SdkVersions.isAtLeastS() && executeCount == 1) {
                updateAppDataSeInfo()
            }
        }
    }

    // Resets the data directory permissions of QQ and WeChat only
    @VisibleForTesting
    fun resetTopAppDataPermission() {
        // Every restore record is read, but only those whose package equals TOP_APP_PKG_QQ or
        // TOP_APP_PKG_WECHAT get their data tree reset.
        val restoreAppInfoList = MelsaRenDatabase.queryAllRestoreAppInfo()
        Logger.i(TAG, "resetAndroidDataPermissionForTopApp")
        val allowAllDataSet = mutableListOf<RestoreAppInfo>()
        restoreAppInfoList.forEach {
            if (it.packageName == TOP_APP_PKG_QQ || it.packageName == TOP_APP_PKG_WECHAT) {
                allowAllDataSet.add(it)
            }
        }

        Logger.i(TAG, "resetAndroidDataPermissionForTopApp app count:${allowAllDataSet.size}")
        allowAllDataSet.forEach {
            val applicationInfo = PackageManagerCompat.getInstance()
                .getApplicationInfo(it.packageName, it.userId)
            if (applicationInfo != null) {
                // Apps not installed for the record's user, or without a data path from
                // MultiUserUtils, are skipped.
                val dataPath = MultiUserUtils.getMultiUserDataPath(it.packageName, it.userId)
                if (dataPath != null) {
                    Logger.d(TAG, "resetAndroidDataPermission for $dataPath ,  $it")
                    // isChmod is false, so files as well as directories get the new mode.
                    setFilePermissionRecursively(
                        File(dataPath),
                        applicationInfo.uid, isChmod = false
                    )
                    Logger.d(TAG, "resetAndroidDataPermission end $dataPath ,  $it")
                }
            }
        }

        // Writes every record read at the start back to the database, not only the two packages
        // handled above.
        restoreAppInfoList.forEach { MelsaRenDatabase.insertRestoreAppInfo(it) }
        Logger.i(TAG, "resetAndroidDataPermissionForTopApp end")
    }

    override fun doWork(): Result {
        // Missing input gives 0. On run 0, only the FUSE path update runs, and run 1 is then
        // enqueued.
        val executeCount = inputData.getInt(EXECUTE_COUNT, 0)
        val supportFuse = FeatureCompat.getInstance().supportFuseEnable()
        Logger.i(TAG, "doWork, executeCount:$executeCount  fuseEnable:$supportFuse")
        // All service calls in updateSeInfoByFuse happen between startService and stopService,
        // after a fixed two-second wait on this worker thread.
        AppDataServiceCompat.getInstance().startService()
        Thread.sleep(2000)
        updateSeInfoByFuse(supportFuse, executeCount)
        AppDataServiceCompat.getInstance().stopService()
        // The next run is enqueued whatever happened above, and the result is always success. A
        // failed update is therefore retried by the next run of the chain, not by WorkManager.
        if (executeCount < 2) {
            scheduleWork(executeCount + 1)
        }
        return Result.success()
    }
}
