@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * 协程作用域
 *
 * Starts coroutines in the current thread without dispatching them.
 */
object ScopedRunner {
    /**
     * Runs [block] with [receiver] in the current thread, inside the thread context of [completion].
     */
    fun <R, T> startCoroutineInContext(block: (suspend R.() -> T), receiver: R,
                                       completion: Continuation<T>) {
        // The probed continuation, not the raw completion, receives every result below.
        val task = probeCoroutineCreated(completion)
        val result = try {
            val context = completion.context
            // The thread context of the completion is installed only while the block runs
            // synchronously, up to its first suspension.
            val oldValue = updateThreadContext(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(receiver, task)
            } finally {
                // we should restore to original value regardless of have it resumed or suspended
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            // A throw before the first suspension completes the coroutine with failure instead of
            // reaching the caller.
            task.resumeWith(Result.failure(e))
            return
        }

        // 该协程未挂起，直接用结果恢复
        if (result !== COROUTINE_SUSPENDED) {
            // Only a value returned without suspending is delivered here; a suspended block
            // resumes the task itself later.
            @Suppress("UNCHECKED_CAST")
            task.resumeWith(Result.success(result as T))
        }
    }

    /**
     * Runs [block] with [receiver] in the current thread and completes [context] with its result.
     * Returns [COROUTINE_SUSPENDED] when the block suspended or children are still running.
     */
    internal fun <T, R> runInScope(context: ScopeCoroutine<in T>, receiver: R,
                          block: (suspend R.() -> T)): Any? = try {
        // The scope coroutine itself is the continuation, so a later resume after suspension
        // completes it directly.
        block.startCoroutineUninterceptedOrReturn(receiver, context)
    } catch (e: Throwable) {
        // A synchronous throw is wrapped like an exceptional state so makeCompletingOnce below
        // handles both paths alike.
        CompletedExceptionally(e)
    }.let { result ->
        if (result === COROUTINE_SUSPENDED) {
            COROUTINE_SUSPENDED
        } else {
            // Completion can still wait for children; then the caller is told it suspended even
            // though the block returned.
            when (val state = context.makeCompletingOnce(result)) {
                // The scope stays incomplete until its children finish, so no value can be
                // returned yet.
                COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
                is CompletedExceptionally -> throw state.cause
                else -> state.unboxState()
            }
        }
    }
}
