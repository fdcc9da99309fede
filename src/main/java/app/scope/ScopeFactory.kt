package app.scope

import le.j_2
import th.c1_2
import th.t2_2

/**
 * Constructs a new context scope.
 * If the dispatcher's context can't be obtained, a fallback context is used instead.
 */
public fun createScope(): ContextScope {
    // Only NotImplementedError and IllegalStateException fall back to j_2.x; any other error
    // propagates to the caller.
    val context = try {
        c1_2.c().a1()
    } catch (error: NotImplementedError) {
        j_2.x
    } catch (error: IllegalStateException) {
        j_2.x
    }

    return ContextScope(context.e0(t2_2.b()))
}
