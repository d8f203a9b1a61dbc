/*
 * Narrows IntProgression to step 1 and exposes start and endInclusive as a ClosedRange. Equality
 * and hashing ignore the step, and every empty range equals EMPTY.
 */
package app.ranges

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {
	override val endInclusive: Int
		get() = last
	
	override val start: Int
		get() = first
	
	override fun isEmpty(): Boolean = first > last
	
	override fun equals(other: Any?): Boolean = other is IntRange && (this.isEmpty() && other.isEmpty() ||
			                                                                  this.first == other.first && this.last == other.last)
	
	/**
	 * Every empty range hashes to -1, which matches equals treating all of them as equal.
	 */
	override fun hashCode(): Int = if (isEmpty()) -1 else 31 * first + last
	
	override fun toString(): String = "$first..$last"
	
	companion object {
		/** An empty range of values of type Int. */
		val EMPTY: IntRange = IntRange(1, 0)
	}
}
