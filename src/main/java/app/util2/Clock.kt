/*
 * Abstracts the current time and elapsed-time checks, with start and duration each in its own
 * unit.
 */
package app.util2

import java.util.concurrent.TimeUnit

interface Clock {
    fun now(): Long
    fun isElapsed(duration: Long, durationUnit: TimeUnit, start: Long, startUnit: TimeUnit): Boolean
}
