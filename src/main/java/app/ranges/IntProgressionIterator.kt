/*
 * Walks from first to last by step and knows from the start whether it is empty. Returning end
 * clears hasNextValue, so a further nextInt throws.
 */
package app.ranges

class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
	private val end = last
	private var hasNextValue: Boolean = if (step > 0) first <= last else first >= last
	private var nextValue = if (hasNextValue) first else last
	override fun hasNext(): Boolean = hasNextValue
	override fun nextInt(): Int {
		val value = nextValue
		if (value == end) {
			if (!hasNextValue) throw kotlin.NoSuchElementException()
			hasNextValue = false
		}
		else {
			nextValue += step
		}
		return value
	}
}
