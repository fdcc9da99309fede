package shape.corner

import g3.d_2

/**
 * A shared instance that gives 0 pixels for any shape size and density.
 */
private val ZeroCornerSize =
    object : CornerSize {
        override fun calculate(shapeSize: Long, density: d_2) = 0f
        override fun toString() = "ZeroCornerSize"
    }

/**
 * Percent of the smallest dimension of the shape.
 *
 * @param percent a number between 0 and 100
 */
fun percentCornerSize(percent: Int): CornerSize = PercentCornerSize(percent.toFloat())

/**
 * Units are the same as Dp in Android
 */
fun dpCornerSize(size: Float): CornerSize = DpCornerSize(size)
