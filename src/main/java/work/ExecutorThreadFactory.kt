/*
 * Wraps another ThreadFactory. Each thread it creates gets a handler that logs any uncaught
 * exception and then calls resetKeepAlive on the listener.
 */
package work

import java.util.concurrent.ThreadFactory
import app.log.Logger

/**
 * 为新线程设置未捕获异常处理并通知监听者的线程工厂
 */
class ExecutorThreadFactory(val factory: ThreadFactory, val executorListener: KeepAliveCallback) :
    ThreadFactory {

    override fun newThread(r: Runnable?): Thread {
        val newThread = factory.newThread(r)
        Logger.log(TAG, "newThread ${newThread.id}")
        // This replaces any handler that the wrapped factory had set on the thread.
        newThread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
            Logger.e(TAG, "newThread $t ${e?.message}")
            executorListener.resetKeepAlive()
        }
        return newThread
    }

    companion object {
        const val TAG = "WorkManagerExecutor"
    }
}
