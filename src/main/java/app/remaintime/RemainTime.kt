package app.remaintime

/**
 * One piece of work in the remaining-time estimate: [count] units (items or MB) at [timeUnit] ms
 * each. [type] is the phase it belongs to (0 while receiving, 1 restoring) and [timeCase] what
 * is timed (1 small app install, 2 large app install, 6 untar packet, 0 anything else).
 * remainTime is what is left in ms: the remaining units times the unit.
 */
data class RemainTime(
    val type: Int,
    val timeCase: Int,
    var timeUnit: Float,
    var count: Float,
    var key: String? = null,
    var packageName: String? = null,
    var remainCount: Float = count
) {
    constructor(type: Int, timeUnit: Float, count: Float) : this(type, 0, timeUnit, count)

    val remainTime: Float
        get() = timeUnit * remainCount

    fun updateRemainCount(remain: Int) {
        remainCount = remain.coerceAtLeast(0).toFloat()
    }
}
