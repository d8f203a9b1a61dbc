/*
 * Models an int progression from first toward last by a non-zero step. The constructor asks
 * kotlin.ranges.IntProgression to snap last onto the step grid, and iteration passes first, last
 * and step to IntProgressionIterator. All empty progressions compare equal.
 */
package app.ranges

open class IntProgression(start: Int, endInclusive: Int, step: Int) : Iterable<Int> {
	
	override fun hashCode(): Int {
		return if (isEmpty()) -1 else ((31 * first) + last) * 31 + step
	}
	
	override fun equals(other: Any?): Boolean {
		if (other !is IntProgression) return false
		if (isEmpty() && other.isEmpty()) return true
		return first == other.first && last == other.last && step == other.step
	}
	
	/**
	 * Empty when the step points away from last, for example 5..1 step 1.
	 */
	open fun isEmpty(): Boolean = if (step > 0) first > last else first < last
	
	val first: Int
	
	val last: Int
	
	val step: Int
	
	init {
		if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
		if (step == Int.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
		
		this.first = start
		// Snaps last to the final reachable value, so 1..10 step 4 gives last 9.
		this.last = kotlin.ranges.IntProgression.fromClosedRange(start, endInclusive, step).last
		
		this.step = step
	}
	
	override fun iterator(): kotlin.collections.IntIterator = IntProgressionIterator(first, last, step)
	
	override fun toString(): String {
		return if (step > 0) "$first..$last step $step" else "$first downTo $last step ${-step}"
	}
}
