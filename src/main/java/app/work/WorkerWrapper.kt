package app.work

import androidx.work.c_2
import androidx.work.impl.WorkerStoppedException
import app.workcore.DirectExecutor
import app.workcore.WorkLogger
import com.google.common.util.concurrent.e_2
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import kotlinx.coroutines.suspendCancellableCoroutine

internal val TAG: String = WorkLogger.tagWithPrefix("WorkerWrapper")

/**
 * Waits for the result like [java.util.concurrent.Future.get], but ignores
 * interrupts while waiting and restores the interrupt flag afterwards.
 */
internal fun <V> Future<V>.getUninterruptibly(): V {
    // Interrupts do not end the wait; the loop retries get() and the finally block sets the flag
    // again so callers still see the interrupt.
    var interrupted = false

    try {
        while (true) {
            try {
                return get()
            } catch (_: InterruptedException) {
                interrupted = true
            }
        }
    } finally {
        if (interrupted) {
            Thread.currentThread().interrupt()
        }
    }
}

internal fun ExecutionException.unwrapExecutionCause(): Throwable {
    // Rethrows the failure the future completed with instead of the wrapper; a null cause makes !!
    // throw NullPointerException.
    return cause!!
}

/**
 * Suspends until the future completes; cancelling the coroutine cancels the
 * future and stops the worker when the cancellation came from a stop request.
 */
internal suspend fun <T> e_2<T>.await(
    workerId: c_2,
): T {
    try {
        // A future that is already done returns or throws at once, without suspending or adding a
        // listener.
        if (isDone) {
            return getUninterruptibly()
        }
    } catch (e: ExecutionException) {
        throw e.unwrapExecutionCause()
    }
    return suspendCancellableCoroutine { cont ->
        g(AwaitListener(this, cont), DirectExecutor.INSTANCE)
        cont.invokeOnCancellation {
            // Only a stop request passes its reason to workerId; any other cancellation just
            // cancels the future.
            if (it is WorkerStoppedException) {
                workerId.k(it.reason)
            }
            // false lets a task that is already running finish instead of interrupting its thread.
            cancel(false)
        }
    }
}
