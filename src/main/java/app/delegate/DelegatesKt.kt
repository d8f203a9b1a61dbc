/*
 * Creates a property delegate that throws if read before any assignment.
 */
package app.delegate

fun <T : Any> notNull(): ReadWriteProperty<Any?, T> = NotNullVar()
