package app.util3

/**
 * Last value reached from start by step without passing end, e.g. (0, 10, 3) gives 9.
 */
fun getProgressionLastElement(start: Int, end: Int, step: Int): Int =
    when {
        step > 0 -> if (start >= end) end else end - floorMod(floorMod(end, step) - floorMod(start, step), step)
        step < 0 -> if (start <= end) end else end + floorMod(floorMod(start, -step) - floorMod(end, -step), -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }

// Remainder of a by b, moved into [0, b) when b is positive
private fun floorMod(a: Int, b: Int): Int {
    val remainder = a % b
    return if (remainder < 0) remainder + b else remainder
}
