/*
 * Corner size given as a percentage of a value derived from the shape size.
 */
package shape.corner

import g3.d_2
import q1.k_2
import z.e_2

internal class PercentCornerSize(private val percent: Float) : CornerSize {
    init {
        // Checks that the percentage lies between 0 and 100 inclusive; both ends are allowed.
        if (percent < 0.0f || percent > 100.0f) {
            e_2.a("The percent should be in the range of [0, 100]")
        }
    }

    /**
     * Scales k_2.h(shapeSize) by percent / 100, so 25 gives a factor of 0.25. Density is unused.
     */
    override fun calculate(shapeSize: Long, density: d_2) =
        k_2.h(shapeSize) * (percent / 100.0f)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PercentCornerSize) return false
        return percent.compareTo(other.percent) == 0
    }

    override fun hashCode(): Int {
        return percent.hashCode()
    }

    override fun toString(): String {
        return "CornerSize(size = $percent%)"
    }
}
