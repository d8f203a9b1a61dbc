package app.unit

import functions.ApplyFunction

/**
 * Function that ignores its argument, including null, and returns Unit.
 */
object UnitFunction : ApplyFunction<Any?, Unit> {
    override fun apply(t: Any?) {}
}
