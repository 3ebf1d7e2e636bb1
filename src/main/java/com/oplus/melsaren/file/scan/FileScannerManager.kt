/*
 * Runs a one-shot background scan that loads app data and media file data in parallel, stores both
 * results and lets other threads block until each half is done. scan sets two volatile flags,
 * launches a coroutine that creates both loaders and runs them, and each half clears its own flag
 * and notifies its monitor when it ends. The appScanResult and mediaFileScanResult getters wait on
 * those monitors, so callers read a finished result or a freshly built empty one. One shared
 * instance holds all state, so every caller sees the same scan.
 */
package com.oplus.melsaren.file.scan

import android.os.SystemClock
import app.log.Logger
import app.scan.ScanLoaderFactory
import app.scan.TimeCostLogger
import util.HypnusUtil
import appscan.AppScanResult
import appscan.Processor
import com.oplus.backuprestore.compat.hypnusservice.HypnusServiceCompat
import com.oplus.melsaren.file.scan.fileloader.MediaFileScanResult
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmOverloads
import kotlin.jvm.Volatile
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import app.scan.FileLoader as FileFlow

/**
 * The private constructor means the companion's lazy holder is the only way to get an instance.
 */
class FileScannerManager private constructor() {
    private var appScanner: Processor<String, AppScanResult>? = null
    private var mediaFileScanner: FileFlow<Int, MediaFileScanResult>? = null
    private var mAppScanResult: AppScanResult? = null
    /**
     * Each flag is true from the moment scan accepts a request until its half of the work ends;
     * waiters loop on it under the matching lock.
     */
    @Volatile
    private var appScanning: Boolean = false
    @Volatile
    private var mediaScanning: Boolean = false
    private val appScanLock = Object()
    private val mediaScanLock = Object()
    private var mMediaFileScanResult: MediaFileScanResult? = null

    // for scan job
    private var scanJob: Job? = null

    companion object {
        private const val TAG = "FileScannerManager"

        private val instanceHolder: Lazy<FileScannerManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FileScannerManager() }

        @JvmStatic
        fun getInstance(): FileScannerManager = instanceHolder.value

        /** The property form some Kotlin callers use. */
        val instance: FileScannerManager
            @JvmName("instanceValue") get() = instanceHolder.value
    }

    /**
     * Blocks the calling thread until the app half finishes; if no scan is running it returns at
     * once, and a null result becomes a new empty AppScanResult.
     */
    val appScanResult: AppScanResult
        get() {
            waitForAppScan()
            return mAppScanResult ?: AppScanResult()
        }

    val mediaFileScanResult: MediaFileScanResult
        get() {
            waitForMediaScan()
            return mMediaFileScanResult ?: MediaFileScanResult()
        }

    /**
     * Cancels the job and closes both loaders; stored results are left untouched, and the job's
     * completion clears the scanning flags.
     */
    fun cancelOrResetTask() {
        Logger.i(
            TAG,
            "cancelOrResetTask, mMediaFileScanResult:${mMediaFileScanResult?.hashCode()}  " +
                    "mAppScanResult : ${mAppScanResult?.hashCode()}"
        )
        // Clearing the references lets a later scan assign new loaders; the completion handler
        // from scan still releases both flags once the cancelled job finishes.
        scanJob?.cancel()
        scanJob = null
        appScanner?.close()
        appScanner = null
        mediaFileScanner?.close()
        mediaFileScanner = null
    }

    private fun resetHypnusBoost() {
        if (HypnusUtil.isHypnusSupported()) {
            // The boost and the reset use the same first argument, 12; the boost passes 120000 as
            // the second and the reset passes 0.
            HypnusServiceCompat.proxy.setBoost(12, 0)
        }
    }

    private fun boostHypnus() {
        if (HypnusUtil.isHypnusSupported()) {
            HypnusServiceCompat.proxy.setBoost(12, 120000)
        }
    }

    /**
     * Passing the CoroutineExceptionHandler key puts this element in the handler slot of the
     * context, so an exception the launched job does not catch is logged here instead of reaching
     * the default handler.
     */
    class ScanExceptionHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val errorMessage = exception.stackTraceToString()
            Logger.d(TAG, "FileScannerManager catch an exception :\n$errorMessage")
        }
    }

    private fun releaseAppScanLock() {
        synchronized(appScanLock) {
            // The flag check makes release idempotent, so it can be called from the finally blocks
            // and again from the completion handler without a second notify.
            if (appScanning) {
                Logger.i(TAG, "release appScanLock")
                appScanning = false
                appScanLock.notifyAll()
            }
        }
    }

    private fun releaseMediaScanLock() {
        synchronized(mediaScanLock) {
            if (mediaScanning) {
                Logger.i(TAG, "release mediaScanLock")
                mediaScanning = false
                mediaScanLock.notifyAll()
            }
        }
    }

    /**
     * supervisorScope stops a failure in one async from cancelling the other, and each await
     * rethrows only its own child's exception into the matching catch.
     */
    private suspend fun runScanJobs(maxCacheCapacity: Int, source: String) = supervisorScope {
        val mediaFileScanJob = async { mediaFileScanner?.load(maxCacheCapacity) }
        val appScanJob = async { appScanner?.load(source) }
        try {
            // Media is awaited first because the app result needs the media result for
            // applySdcardExtendSizes; if media failed, that call gets null.
            mMediaFileScanResult = mediaFileScanJob.await()
            Logger.d(TAG, "mediaFileScanResult : $mMediaFileScanResult")
        } catch (e: Exception) {
            Logger.v(TAG, "mediaFileScanJob return an exception :\n${e.stackTraceToString()}")
        } finally {
            // Media waiters wake as soon as media ends, even while the app half is still running.
            releaseMediaScanLock()
        }
        try {
            mAppScanResult = appScanJob.await()
            mAppScanResult?.applySdcardExtendSizes(mMediaFileScanResult)
            Logger.d(TAG, "mAppScanResult : $mAppScanResult")
        } catch (e: Exception) {
            Logger.v(TAG, "appScanJob return an exception :\n${e.stackTraceToString()}")
        } finally {
            releaseAppScanLock()
        }
    }

    @JvmOverloads
    fun scan(maxCacheCapacity: Int = 0, source: String = "MelsaRen",
             scope: CoroutineScope = GlobalScope) {
        // The check and both flag sets happen in one synchronized block, so two concurrent calls
        // cannot both start a scan.
        synchronized(appScanLock) {
            if (isScanning()) {
                Logger.w(TAG, "scanning, do not scan again.")
                return
            }
            appScanning = true
            mediaScanning = true
            Logger.w(TAG, "not scanning, begin.")
        }
        scanJob = scope.launch(ScanExceptionHandler(CoroutineExceptionHandler)) {
            val startTime = SystemClock.elapsedRealtime()
            boostHypnus()
            appScanner = ScanLoaderFactory.createAppFileLoader()
            mediaFileScanner = ScanLoaderFactory.createFileLoader()
            runScanJobs(maxCacheCapacity, source)
            resetHypnusBoost()
            TimeCostLogger.logInfoTimeCost(
                TAG, "all scan Loader end", SystemClock.elapsedRealtime() - startTime
            )
        }.also {
            // Runs on normal end, exception or cancellation, so waiters are woken even if
            // runScanJobs never reached its finally blocks.
            it.invokeOnCompletion {
                releaseMediaScanLock()
                releaseAppScanLock()
            }
        }
    }

    private fun waitForMediaScan() {
        synchronized(mediaScanLock) {
            // The while loop re-tests the flag after each wakeup; an interrupt is only logged, and
            // the thread goes back to waiting.
            while (mediaScanning) {
                Logger.v(TAG, "media file not scanning end.")
                try {
                    mediaScanLock.wait()
                } catch (e: InterruptedException) {
                    Logger.w(TAG, "media file waitScanning  exception: $e.")
                }
            }
        }
    }

    fun waitForAppScan() {
        synchronized(appScanLock) {
            while (appScanning) {
                Logger.v(TAG, "app not scanning end.")
                try {
                    appScanLock.wait()
                } catch (e: InterruptedException) {
                    Logger.w(TAG, "app waitScanning  exception: $e.")
                }
            }
        }
    }

    /**
     * Reads both volatile flags without a lock, so it is true from the moment scan accepts a
     * request until both halves have released.
     */
    fun isScanning(): Boolean {
        return appScanning || mediaScanning
    }
}
