/*
 * Collects per-package storage sizes before Oreo by invoking a PackageManager size method by name,
 * with an observer for each package. queryAppStats sends every request and then blocks on a latch
 * that each observer callback counts down; the callbacks append to a concurrent deque and pass
 * each result to the caller's callback. fillStats adds package details and is reused by the Oreo
 * subclass. The query is synchronized because it reuses the same instance fields on every call.
 */
package com.oplus.backuprestore.compat.app.usage

import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageStats
import android.os.Build
import android.os.SystemClock
import androidx.annotation.RequiresApi
import com.oplus.backuprestore.common.base.BaseApplication
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import app.telmelor.PackageStatsObserver
import app.stats.AppInfo
import app.stats.AppStorageStats
import app.log.Logger
import app.log.SdkVersions
import util.getFieldValue
import util.invokeMethodWithParams
import java.io.File
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
open class AppStorageStatsCompatVL : IAppStorageStatsCompat {

    /**
     * Observer callbacks can arrive on threads other than the waiting caller's, so a concurrent
     * deque is used.
     */
    private val results: ConcurrentLinkedDeque<AppStorageStats> = ConcurrentLinkedDeque()
    /**
     * Recreated on each query with one count per requested package; null before the first query.
     */
    private var latch: CountDownLatch? = null
    private var callback: ((AppStorageStats, Long) -> Unit)? = null

    private var startTime: Long = 0

    private inner class UserStatsCallback(private val userId: Int = 0) : PackageStatsObserver {
        override fun onGetStatsCompleted(pStats: PackageStats?, succeeded: Boolean) {
            pStats?.let { stat ->
                val data = stat.dataSize + stat.externalObbSize + stat.externalDataSize + stat.externalMediaSize
                val cache = stat.externalCacheSize
                val dataSize = data + cache
                val appSize = stat.codeSize
                val cacheSize = stat.cacheSize + stat.externalCacheSize
                val pkgName = stat.packageName
                val appStats = fillStats(AppStorageStats(pkgName, userId, appSize, dataSize, cacheSize))
                results.add(appStats)
                callback?.invoke(appStats, SystemClock.elapsedRealtime() - startTime)
            }
            // Counted down even when pStats is null, so a null report still releases its slot.
            latch?.countDown()
        }
    }

    /**
     * Completes the stats with the version code, APK size, label and version name of the package.
     */
    fun fillStats(stats: AppStorageStats): AppStorageStats {
        val packageName = stats.pkgName
        // Uses the stats' uid as the user argument; if no info is found, the stats are returned
        // unchanged.
        val info = PackageManagerCompat
            .getInstance()
            .getApplicationInfo(packageName, stats.uid)
        info?.let {
            // versionCode is read by field name as an int and stored in fileCount, with 0 when the
            // read yields null.
            stats.fileCount = it.getFieldValue("versionCode", Int::class.javaPrimitiveType) ?: 0

            if (stats.uid == 0) {
                // When split APK paths exist only their lengths are summed, otherwise the base APK
                // length is used; for example, splits of 3 MB and 2 MB give 5 MB.
                stats.externalSize = it.splitPublicSourceDirs?.sumOf { pathStr -> File(pathStr).length() }
                    ?: File(it.publicSourceDir).length()
            }
            stats.label = PackageManagerCompat
                .getInstance()
                .getAppName(packageName).toString()
            val pkgInfo = PackageManagerCompat.getInstance().getPackageInfo(packageName, 0)
            stats.summary = pkgInfo?.versionName ?: "unknown"
        }
        return stats
    }

    private val packageManager = BaseApplication.getInstance().packageManager

    private fun getPackageSizeInfo(packageName: String, userId: Int, observer: PackageStatsObserver) {
        // A failure here is only logged and the observer never fires, so that package's latch slot
        // stays open until the timeout.
        try {
            // The invoked PackageManager method takes an IPackageStatsObserver binder, so the
            // plain observer is wrapped.
            val adapter = ObserverAdapter(observer)
            val methodName = if (SdkVersions.isAtLeastNougat) {
                "getPackageSizeInfoAsUser"
            } else {
                "getPackageSizeInfo"
            }
            packageManager.invokeMethodWithParams(
                "android.content.pm.PackageManager",
                methodName, arrayOf(
                    String::class.java, Int::class.javaPrimitiveType,
                    IPackageStatsObserver::class.java
                ), arrayOf(packageName, userId, adapter)
            )
        } catch (e: Exception) {
            Logger.exception(TAG, "getPackageSizeInfo pkg:$packageName, exception:$e")
        }
    }

    /**
     * This synchronized method waits for the results with a timeout
     */
    @Synchronized
    override fun queryAppStats(
        apps: List<AppInfo>,
        callback: ((AppStorageStats, Long) -> Unit)?
    ): List<AppStorageStats> {
        this.callback = callback
        results.clear()
        // Only apps with uid 0 or 999 are queried; every other app is left out of the result.
        val listRootUserApps = mutableListOf<AppInfo>().apply {
            apps.forEach { appInfo ->
                if (appInfo.uid == 0) {
                    add(appInfo)
                }
            }
        }
        val listSystemUserApps = mutableListOf<AppInfo>().apply {
            apps.forEach { appInfo ->
                if (appInfo.uid == 999) {
                    add(appInfo)
                }
            }
        }
        val observer = UserStatsCallback()
        val systemObserver = UserStatsCallback(999)
        // The latch counts only the uid 0 and 999 apps, which are the ones queried.
        this.latch = CountDownLatch(listRootUserApps.size + listSystemUserApps.size)
        try {
            this.startTime = SystemClock.elapsedRealtime()
            listRootUserApps.forEach { getPackageSizeInfo(it.packageName, it.userId, observer) }
            listSystemUserApps.forEach { getPackageSizeInfo(it.packageName, it.userId, systemObserver) }
            // Returns after every count-down or after five minutes, whichever comes first; on
            // timeout the partial results are returned.
            latch?.await(TIMEOUT, TimeUnit.MINUTES)
        } catch (e: Exception) {
            Logger.e(TAG, "queryAllAppStatsForPackage exception:${e.message}")
        }
        // Copies the deque so that later callbacks or the next query's clear do not change the
        // returned list.
        val result = results.toList()
        Logger.debug(TAG, "queryAllAppStatsForPackage apps size:${apps.size} , result size:${results.size}")
        return result
    }

    private class ObserverAdapter(private val observer: PackageStatsObserver?) : IPackageStatsObserver.Stub() {
        override fun onGetStatsCompleted(pStats: PackageStats?, succeeded: Boolean) {
            observer?.onGetStatsCompleted(pStats, succeeded)
        }
    }

    companion object {
        private const val TIMEOUT = 5L
        private const val TAG = "AppStorageStatsCompatVL"
    }
}
