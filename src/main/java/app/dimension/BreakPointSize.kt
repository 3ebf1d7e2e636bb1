package app.dimension

/**
 * One window-size breakpoint, in dp.
 */
class BreakPointSize(val dp: Int) {

    override fun toString(): String = "${dp}dp"
}
