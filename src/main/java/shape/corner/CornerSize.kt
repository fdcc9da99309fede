package shape.corner

import g3.d_2

/**
 * Describes how much rounded corner size for an edge.
 */
interface CornerSize {

    /**
     * @param shapeSize The shapes size
     * @param density The screen density.
     * @return The corner size in pixels.
     */
    fun calculate(shapeSize: Long, density: d_2): Float
}
