/*
 * Each call builds a new single-thread executor dispatcher, so tasks sent to it run one at a time.
 */
package com.oplus.foundation.activity.viewmodel

import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

internal val TaskDispatcherProvider: () -> ExecutorCoroutineDispatcher = {
    Executors.newSingleThreadExecutor().asCoroutineDispatcher()
}
