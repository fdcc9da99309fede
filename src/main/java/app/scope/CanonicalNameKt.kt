package app.scope

import df.d_2

/**
 * Returns a canonical name of the class, or null if there is no class.
 */
public fun d_2<*>?.canonicalName(): String? {
    // A null receiver returns null without calling t().
    return this?.t()
}
