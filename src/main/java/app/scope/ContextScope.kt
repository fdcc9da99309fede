package app.scope

import le.i_2
import th.a2_2
import th.m0_2

/**
 * A coroutine scope that is also an [AutoCloseable].
 * Closing it cancels its coroutine context.
 */
public class ContextScope internal constructor(coroutineContext: le.i_2) : AutoCloseable, m0_2 {
    private val coroutineContext: i_2 = coroutineContext

    public override fun q(): i_2 = coroutineContext

    /**
     * Closing passes the same context that q() returns to a2_2.e, with null as the second
     * argument.
     */
    override fun close(): Unit = a2_2.e(q(), null)
}
