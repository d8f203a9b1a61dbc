/*
 * Declares an open, internal class with no members of its own.
 */
package app.ranges

internal open class RangeHelper
