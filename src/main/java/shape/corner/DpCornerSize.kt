/*
 * Corner size fixed in dp, independent of the shape's size. shapeSize is ignored.
 */
package shape.corner

import g3.d_2

internal class DpCornerSize(private val size: Float) : CornerSize {

    //[calculate]：重写父类的方法，实现将提供的尺寸值（size）由分辨率无关像素
    // （density-independent pixels）转换为绝对像素值（px）
    override fun calculate(shapeSize: Long, density: d_2) = density.v1(size)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DpCornerSize) return false
        // compareTo makes NaN equal to NaN and tells 0.0 apart from -0.0, which matches the
        // bit-based hashCode.
        if (size.compareTo(other.size) != 0) return false
        return true
    }

    override fun hashCode(): Int {
        return size.hashCode()
    }

    override fun toString(): String {
        return "CornerSize(size = $size.dp)"
    }
}
