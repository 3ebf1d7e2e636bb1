/*
 * Runs a deferred restore step for the packages in TransferFilterList.canDelayPackages.
 * startImportTask caches each package's application info and queues every file from each package's
 * delayInit directory into one shared deque. It then starts five DelayUnTarTask workers on a
 * thread pool, which drain that deque under a shared lock. runningTaskCount tracks the live
 * workers. The last worker to finish reports to the weakly held listener and, unless cancelAll
 * ran, cancels the periodic JobScheduler job that scheduleUnTarDelayFilesJob registers.
 */
package untar

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import app.clone.filter.DebugFlags
import app.clone.filter.TransferFilterList
import app.log.Logger
import app.log.SdkVersions
import app.transfer.protocol.AppInfoCache
import com.oplus.backuprestore.compat.app.WhiteListManagerCompat
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.service.ImportSuperAppFileService
import com.oplus.backuprestore.utils.MultiUserUtils
import com.oplus.foundation.BackupRestoreApplication
import java.io.File
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class DelayUnTarManager {

    /**
     * Held weakly so this process-wide manager does not keep the listener alive; if it has been
     * collected, the finish report is skipped.
     */
    private var listener: WeakReference<ImportTaskListener>? = null

    /**
     * Written by startImportTask and cancelAll, read on worker threads when the last worker
     * finishes.
     */
    private var cancelled = false

    /**
     * Filled by startImportTask and shared by every worker of a run, each taking files from it
     * until it is empty.
     */
    private val receivedTarFilesQueue = ConcurrentLinkedDeque<UnTarFileTaskManager.UntarTask>()

    /**
     * The same lock object is handed to every worker so they coordinate on the one deque.
     */
    private val waitTarFileLock = Any()

    /**
     * Workers of the current run that have not returned yet; while it is above zero,
     * startImportTask starts nothing new.
     */
    private val runningTaskCount = AtomicInteger(0)

    /**
     * Collects every worker startImportTask creates so cancelAll can cancel each one.
     */
    private val delayUnTarTasks = Collections.synchronizedList(mutableListOf<DelayUnTarTask>())

    private val executor: ExecutorService =
        Executors.newCachedThreadPool(NamedThreadFactory())

    companion object {
        private const val TAG = "DelayUnTarManager"

        // One id is shared by getPendingJob, schedule and cancel, so at most one such job exists.
        private const val TRANSFER_IMPORT_DELAY_FIL_CHECK_JOB_ID = 110

        private const val WORKER_THREAD_NUM = 5

        private var instance: DelayUnTarManager? = null

        // The null check and assignment run under getInstance's lock, so only one instance is
        // made.
        private fun getOrCreateInstance(): DelayUnTarManager? {
            if (instance == null) {
                instance = DelayUnTarManager()
            }
            return instance
        }

        // Runs on a pool thread and decrements only after run returns. With five workers the count
        // goes 5, 4, 3, 2, 1, 0, and only the worker that reaches 0 reports and clears the job.
        private fun runDelayUnTarTask(
            delayUnTarTask: DelayUnTarTask,
            manager: DelayUnTarManager
        ) {
            delayUnTarTask.run()
            val remaining = manager.runningTaskCount.decrementAndGet()
            if (remaining == 0) {
                val importTaskListener = manager.listener?.get()
                importTaskListener?.onImportFinished(manager.cancelled)
                if (!manager.cancelled) {
                    manager.clearScheduleUnTarDelayFilesJob(BackupRestoreApplication.getAppContext())
                }
            }
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): DelayUnTarManager {
            return requireNotNull(getOrCreateInstance())
        }
    }

    /**
     * Called when there is nothing left to import or when a run finishes without being cancelled.
     */
    private fun clearScheduleUnTarDelayFilesJob(context: Context) {
        Logger.d(TAG, "clearScheduleUnTarDelayFilesJob to check file import result")
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        Logger.d(TAG, "clearScheduleUnTarDelayFilesJob cancel job")
        scheduler.cancel(TRANSFER_IMPORT_DELAY_FIL_CHECK_JOB_ID)
    }

    fun scheduleUnTarDelayFilesJob(context: Context) {
        Logger.d(TAG, "scheduleJob to check file import result")
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // From Nougat, an already pending job is left as is and the method returns, so the
        // whitelist window is not renewed. Earlier releases cancel and reschedule instead.
        if (SdkVersions.isAtLeastNougat()) {
            val jobInfo = scheduler.getPendingJob(TRANSFER_IMPORT_DELAY_FIL_CHECK_JOB_ID)
            if (jobInfo != null) {
                Logger.d(TAG, "scheduleJob has job")
                return
            }
        } else {
            scheduler.cancel(TRANSFER_IMPORT_DELAY_FIL_CHECK_JOB_ID)
        }

        Logger.d(TAG, "scheduleJob protect-self for 25H")
        // 24 h plus 1 h is 86,400,000 + 3,600,000 = 90,000,000 ms, which is 25 hours.
        WhiteListManagerCompat.getInstance()
            .addToWhiteList(context.packageName, 24 * 60 * 60 * 1000 + 60 * 60 * 1000L)

        // Runs ImportSuperAppFileService every 12 hours (43,200,000 ms), kept across reboots, only
        // while the device is idle and charging, with no network needed.
        val builder = JobInfo.Builder(
            TRANSFER_IMPORT_DELAY_FIL_CHECK_JOB_ID,
            ComponentName(context, ImportSuperAppFileService::class.java)
        )
            .setPeriodic(12 * 60 * 60 * 1000L)
            .setPersisted(true)
            .setRequiresDeviceIdle(true)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
            .setRequiresCharging(true)
        // Battery-not-low and storage-not-low constraints exist only from Oreo.
        if (SdkVersions.isAtLeastOreo()) {
            builder.setRequiresBatteryNotLow(true)
            builder.setRequiresStorageNotLow(true)
        }
        scheduler.schedule(builder.build())
    }

    /** ApplicationRestorePlugin's name for scheduleUnTarDelayFilesJob. */
    fun scheduleJob(context: Context) = scheduleUnTarDelayFilesJob(context)

    /**
     * Clearing the old reference only drops this manager's link to the previous listener.
     */
    fun setImportTaskListener(importTaskListener: ImportTaskListener) {
        this.listener?.clear()
        listener = WeakReference(importTaskListener)
    }

    /**
     * Synchronized so two callers cannot both pass the count check and start ten workers. Returns
     * true if a run is active or started, and false, with the job cancelled, when nothing can be
     * imported.
     */
    @Synchronized
    fun startImportTask(): Boolean {
        if (runningTaskCount.get() > 0) {
            Logger.d(TAG, "startImportTask is running")
            return true
        }

        Logger.d(TAG, "startImportTask")
        val androidDataDelayPkg = TransferFilterList.canDelayPackages

        if (androidDataDelayPkg.isEmpty()) {
            Logger.d(TAG, "startImportTask androidDataDelayPkg empty")
            clearScheduleUnTarDelayFilesJob(BackupRestoreApplication.getAppContext())
            return false
        }

        // Info for user 0 is cached under the package name, and info for user 999 under the
        // multi-user key.
        for (pkg in androidDataDelayPkg) {
            val applicationInfo =
                PackageManagerCompat.getInstance().getApplicationInfo2(pkg, 0)
            if (applicationInfo != null) {
                AppInfoCache.getInstance().put(pkg, applicationInfo)
            }
            // Also cache the app info of user 999 under its multi-user key
            val applicationInfoClone =
                PackageManagerCompat.getInstance().getApplicationInfo2(pkg, 999)
            if (applicationInfoClone != null) {
                val cloneKey = MultiUserUtils.getMultiUserPackageKey(pkg)
                AppInfoCache.getInstance().put(cloneKey, applicationInfoClone)
            }
        }

        // Checks the cache as a whole, not just the entries added in this call.
        if (AppInfoCache.getInstance().getAll().isEmpty()) {
            Logger.w(TAG, "startImportTask, delay untar app info is empty!")
            clearScheduleUnTarDelayFilesJob(BackupRestoreApplication.getAppContext())
            return false
        }

        receivedTarFilesQueue.clear()
        // One package with a missing or empty delayInit directory ends the whole start, even if
        // other packages have files.
        for (pkg in androidDataDelayPkg) {
            val delayFileDir =
                DebugFlags.getAppDataPath(BackupRestoreApplication.getAppContext(), 0, pkg) + "/delayInit/"
            val dir = File(delayFileDir)
            if (!(dir.exists() && dir.isDirectory)) {
                Logger.d(TAG, "startImportTask delayInit dir not exist")
                clearScheduleUnTarDelayFilesJob(BackupRestoreApplication.getAppContext())
                return false
            }
            val delayFiles = dir.listFiles()
            if (delayFiles == null || delayFiles.isEmpty()) {
                Logger.d(TAG, "startImportTask delayInit dir is empty")
                clearScheduleUnTarDelayFilesJob(BackupRestoreApplication.getAppContext())
                return false
            }

            Logger.d(TAG, "startImportTask $pkg delayFiles.length=${delayFiles.size}")
            for (file in delayFiles) {
                // Files queued before an early return stay in the deque until the next call
                // clears it and lists them again.
                receivedTarFilesQueue.offer(UnTarFileTaskManager.UntarTask("", file, pkg))
            }
        }

        // Reset before launching so a cancel from an earlier run does not mark this run as
        // cancelled.
        cancelled = false
        repeat(WORKER_THREAD_NUM) {
            // Counted before execute, so an early worker finishing fast cannot drop the count to 0
            // while later workers are still being launched.
            runningTaskCount.incrementAndGet()
            val delayUnTarTask = DelayUnTarTask(receivedTarFilesQueue, waitTarFileLock, null)
            delayUnTarTasks.add(delayUnTarTask)
            executor.execute {
                runDelayUnTarTask(delayUnTarTask, this)
            }
        }
        return true
    }

    fun cancelAll() {
        // Set first so the last worker reports cancelled and leaves the scheduled job in place.
        cancelled = true
        if (delayUnTarTasks.isEmpty()) return
        delayUnTarTasks.forEach { it.cancel() }
    }

    /**
     * Names worker threads "DelayUnTarManager" followed by an increasing number.
     */
    private class NamedThreadFactory : ThreadFactory {
        /**
         * Incremented on every newThread call, giving names such as DelayUnTarManager1 and
         * DelayUnTarManager2.
         */
        private var threadCount = 0
        override fun newThread(r: Runnable): Thread {
            return Thread(r, TAG + (++threadCount))
        }
    }
}
