/*
 * Maps any value to Unit and discards it, for Rx chains.
 */
package app.unit

import io.reactivex.functions.Function

object UnitFunction : Function<Any, Unit> {
    override fun apply(t: Any) {}
}
