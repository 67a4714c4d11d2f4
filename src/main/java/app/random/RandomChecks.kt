package app.random

/** Range checks and bit arithmetic shared by [Random]. */
internal object RandomChecks {
    fun checkIntRange(from: Int, until: Int) = require(until > from) { "Random range is empty: [$from, $until)." }

    fun checkLongRange(from: Long, until: Long) = require(until > from) { "Random range is empty: [$from, $until)." }

    /** Index of the highest set bit: 8 gives 3, Int.MIN_VALUE gives 31. */
    fun log2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)
}
