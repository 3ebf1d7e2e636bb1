/*
 * Runs work on coroutines in one shared scope: right away on the default dispatcher, the main
 * dispatcher or a one-thread dispatcher, or later through a shared Timer. The Timer-based methods
 * build a TimerTask whose run() only launches a coroutine, schedule it, and return it so the
 * caller can cancel it before it fires. Once it has fired, cancelling the task does not stop the
 * coroutine it already launched. Because the scope uses a SupervisorJob, a failing block does not
 * cancel the other coroutines.
 */
package com.oplus.foundation.utils

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

object TaskExecutorManager : CoroutineScope {

    /**
     * Has one worker thread, so runnables passed to runOnSingleThread run one at a time and never
     * in parallel with each other.
     */
    val mSingleDispatcher: ExecutorCoroutineDispatcher by lazy {
        Executors.newFixedThreadPool(1) { runnable -> Thread(runnable, "TaskExecutorManager Single Task") }
            .asCoroutineDispatcher()
    }
    /**
     * One Timer thread serves every delayed and periodic task. Since each run() only launches a
     * coroutine, it returns at once and does not hold up the other tasks.
     */
    val mTimer: Timer by lazy {
        Timer("TaskExecutorManager-Timer")
    }
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Launches with no dispatcher argument run on Dispatchers.Default.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Blocks always run with the manager itself as receiver scope.
    @JvmStatic
    fun runInBackgroundDelay(delayTime: Long, block: suspend CoroutineScope.() -> Unit): TimerTask {
        val timerTask = object : TimerTask() {
            override fun run() {
                launch {
                    block(this@TaskExecutorManager)
                }
            }
        }
        // Fires once after delayTime milliseconds.
        mTimer.schedule(timerTask, delayTime)
        return timerTask
    }

    /**
     * Runs the block on the UI thread after the delay; the returned task cancels it.
     */
    @JvmStatic
    fun runOnUIThreadBlockDelay(delayTime: Long, block: () -> Unit): TimerTask =
        runOnUIThreadDelay(delayTime, Runnable(block))

    @JvmStatic
    fun runOnUIThreadDelay(delayTime: Long, runnable: Runnable): TimerTask {
        val timerTask = object : TimerTask() {
            override fun run() {
                launch(Dispatchers.Main) {
                    runnable.run()
                }
            }
        }
        mTimer.schedule(timerTask, delayTime)
        return timerTask
    }

    @JvmStatic
    fun runOnUIThreadDelay(
        delayTime: Long,
        block: suspend CoroutineScope.() -> Unit
    ): TimerTask {
        val timerTask = object : TimerTask() {
            override fun run() {
                launch(Dispatchers.Main) {
                    block(this@TaskExecutorManager)
                }
            }
        }
        mTimer.schedule(timerTask, delayTime)
        return timerTask
    }

    @JvmStatic
    fun scheduleInBackground(
        period: Long,
        block: suspend CoroutineScope.() -> Unit
    ): TimerTask {
        val timerTask = object : TimerTask() {
            override fun run() {
                launch {
                    block(this@TaskExecutorManager)
                }
            }
        }
        // Runs first at once, then every period milliseconds. Each tick launches a new coroutine
        // without waiting for the last, so slow blocks can overlap. Timer rejects a period of zero
        // or less.
        mTimer.schedule(timerTask, 0L, period)
        return timerTask
    }

    @JvmStatic
    fun runInBackground(block: suspend CoroutineScope.() -> Unit): Job {
        return launch {
            block(this@TaskExecutorManager)
        }
    }

    /**
     * Unlike the block overload, this returns no Job, so the caller cannot cancel or join the
     * work.
     */
    @JvmStatic
    fun runInBackground(runnable: Runnable) {
        launch {
            runnable.run()
        }
    }

    @JvmStatic
    fun runOnSingleThread(runnable: Runnable) {
        launch(mSingleDispatcher) {
            runnable.run()
        }
    }

    @JvmStatic
    fun runOnUIThread(block: suspend CoroutineScope.() -> Unit): Job {
        return launch(Dispatchers.Main) {
            block(this@TaskExecutorManager)
        }
    }

    @JvmStatic
    fun runOnUIThread(runnable: Runnable) {
        launch(Dispatchers.Main) {
            runnable.run()
        }
    }
}
