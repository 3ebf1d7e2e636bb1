/*
 * Builds WorkManager at app startup through the androidx.startup Initializer contract, using its
 * own configuration in place of the default one. The work executor and the internal task executor
 * are both fixed pools of the same size. Their threads come from an ExecutorThreadFactory that
 * wraps the default factory and is paired with a callback that turns AppKeepAliveManager off when
 * resetKeepAlive is called. It declares no startup dependencies.
 */
package com.oplus.foundation.app.keepalive

import android.content.Context
import androidx.startup.Initializer
import androidx.work.Configuration
import androidx.work.WorkManager
import app.log.Logger
import work.AppKeepAliveManager
import work.ExecutorThreadFactory
import work.KeepAliveCallback
import java.util.concurrent.Executors

class WorkManagerInitializer : Initializer<WorkManager> {
    companion object {
        private const val TAG = "WorkManagerInitializer"
        private const val MAX_THREAD_COUNT = 4
        private const val MIN_THREAD_COUNT = 2
    }

    override fun create(context: Context): WorkManager {
        Logger.i(TAG, "create")
        // one thread fewer than the cores, kept between MIN_THREAD_COUNT and MAX_THREAD_COUNT
        val threadCount = MIN_THREAD_COUNT.coerceAtLeast(
            (Runtime.getRuntime().availableProcessors() - 1).coerceAtMost(MAX_THREAD_COUNT)
        )
        // Two sample thread counts: 8 cores give min(7, 4) = 4, and 2 cores give max(1, 2) = 2.
        val workManagerConfiguration = Configuration.Builder().setExecutor(
            Executors.newFixedThreadPool(
                threadCount,
                ExecutorThreadFactory(
                    Executors.defaultThreadFactory(), ExecutorKeepAliveCallback()
                )
            )
        ).setTaskExecutor(
            Executors.newFixedThreadPool(
                threadCount,
                ExecutorThreadFactory(
                    Executors.defaultThreadFactory(), TaskExecutorKeepAliveCallback()
                )
            )
        ).build()

        // initialize throws if WorkManager is already initialized in this process, so it has to
        // come before getInstance, which then returns the instance built from this configuration.
        WorkManager.initialize(context, workManagerConfiguration)
        return WorkManager.getInstance(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    /**
     * Handed to the thread factory of the work executor; resetKeepAlive disables
     * AppKeepAliveManager.
     */
    class ExecutorKeepAliveCallback : KeepAliveCallback {
        override fun resetKeepAlive() {
            AppKeepAliveManager.setEnabled(false)
        }
    }

    /**
     * Handed to the thread factory of the task executor, with the same effect as the work
     * executor's callback.
     */
    class TaskExecutorKeepAliveCallback : KeepAliveCallback {
        override fun resetKeepAlive() {
            AppKeepAliveManager.setEnabled(false)
        }
    }
}
