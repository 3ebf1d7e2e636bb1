/*
 * Runs submitted Runnables one at a time on a single named background thread, in the order they
 * were submitted. The SupervisorJob keeps one failed task from cancelling the scope.
 */
package com.oplus.melsaren.file.transfer

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FileWorkManager {
    /**
     * Building scope reads this, so the executor is created with the instance.
     */
    private val mCommandDispatcher: ExecutorCoroutineDispatcher by lazy {
        Executors.newSingleThreadExecutor { r -> Thread(r, TAG) }
            .asCoroutineDispatcher()
    }

    private val scope = CoroutineScope(mCommandDispatcher + SupervisorJob())

    /**
     * Cancelling first stops queued tasks; later doBackgroundSingleWork calls run nothing.
     */
    fun shutdown() {
        scope.cancel()
        mCommandDispatcher.close()
    }

    fun doBackgroundSingleWork(callBack: Runnable) {
        scope.launch { callBack.run() }
    }

    companion object {
        private const val TAG = "FileMessageHandler"
    }
}
