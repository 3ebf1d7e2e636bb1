/*
 * Holds four shared BreakPointSize thresholds, two for width and two for height; @JvmField in an
 * object makes each one a static field that Java reads directly.
 */
package app.breakpoint

import app.dimension.BreakPointSize

object BreakPoints {

    @JvmField
    val widthSw600 = BreakPointSize(600)

    @JvmField
    val widthSw840 = BreakPointSize(840)

    @JvmField
    val heightSw480 = BreakPointSize(480)

    @JvmField
    val heightSw900 = BreakPointSize(900)

    override fun toString(): String {
        return "BreakPoints Base-Width ($widthSw600, $widthSw840), Base-Height ($heightSw480, $heightSw900)"
    }
}
