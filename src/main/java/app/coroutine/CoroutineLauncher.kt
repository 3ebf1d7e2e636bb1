@file:OptIn(InternalCoroutinesApi::class)

package app.coroutine

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * 协程启动器
 * 分发可取消的协程任务
 */
object CoroutineLauncher {
    /**
     * 启动协程
     *
     * Resumes an already created coroutine through its dispatcher. A failure while doing so
     * is reported to [completion].
     */
    fun startUnitCoroutine(continuation: Continuation<Unit>, completion: Continuation<*>) {
        try {
            // Interception wraps the continuation so the resume below goes through the dispatcher
            // of its context rather than running in this thread.
            val coroutine = continuation.intercepted()
            coroutine.resumeCancellableWith(Result.success(Unit))
        } catch (e: Throwable) {
            // This rethrows after reporting, so the caller sees the exception as well as the
            // completion.
            resumeWithFailure(completion, e)
        }
    }

    /**
     * 启动协程
     *
     * Creates the coroutine for [block] with [receiver] and starts it through its dispatcher.
     */
    fun <R, T> startCoroutineCancellable(block: suspend R.() -> T, receiver: R,
                                         completion: Continuation<T>,
                                         cancellable: ((Throwable) -> Unit)? = null) {
        try {
            // The coroutine is created unintercepted and then intercepted, so it starts on the
            // dispatcher, not inline.
            val coroutine = block.createCoroutineUnintercepted(receiver, completion).intercepted()
            // The cancellable callback is passed through to the cancellable resume.
            coroutine.resumeCancellableWith(Result.success(Unit), cancellable)
        } catch (e: Throwable) {
            resumeWithFailure(completion, e)
        }
    }

    // Reports a failure that happened while starting the coroutine to the completion and rethrows it.
    fun resumeWithFailure(
        completion: Continuation<*>,
        e: Throwable
    ) {
        // The completion is resumed before the rethrow so it is always told of the failure.
        completion.resumeWith(Result.failure(e))
        throw e
    }
}
