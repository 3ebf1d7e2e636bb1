/*
 * Clears one shared AppScanResult, passes a non-empty app list to the subclass's scanApps and
 * returns that same store once the subclass has filled it. close also clears it.
 */
package com.oplus.melsaren.file.scan.apploader

import android.content.Context
import android.os.SystemClock
import app.log.Logger
import app.scan.FileConsumer
import app.scan.TimeCostLogger
import appscan.AppEntity
import appscan.AppScanResult
import appscan.PairedFilter
import com.oplus.melsaren.file.FileConstants
import kotlinx.coroutines.CoroutineScope

internal abstract class AbstractAppFileConsumer(
    private val mContext: Context = FileConstants.globalContext
) : FileConsumer<List<AppEntity>, AppScanResult> {

    companion object {
        private const val TAG = "AbstractAppFileConsumer"
    }

    /**
     * Every consume call returns this same object after clearing it first, so an earlier result is
     * emptied by the next consume on this instance.
     */
    val resultStore: AppScanResult =
        AppScanResult(PairedFilter.getFilter())

    override suspend fun consume(
        scope: CoroutineScope,
        producer: List<AppEntity>,
    ): AppScanResult {
        Logger.i(TAG, "App File consume start")
        val startTime = SystemClock.elapsedRealtime()
        val result = resultStore
        result.clear()
        // An empty list skips scanning and the time-cost log and returns the store just cleared.
        if (producer.isEmpty()) {
            return result
        }
        scanApps(appList = producer)
        TimeCostLogger.logInfoTimeCost(
            TAG,
            "App File consume all job end",
            SystemClock.elapsedRealtime() - startTime
        )
        return result
    }

    override fun close() {
        resultStore.clear()
    }

    abstract suspend fun scanApps(appList: List<AppEntity>)
}
