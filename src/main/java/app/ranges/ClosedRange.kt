/*
 * Describes a range bounded by an inclusive start and an inclusive end.
 */
package app.ranges

interface ClosedRange<T : Comparable<T>>  {
	val start: T
	val endInclusive: T
}
