/*
 * Wall-clock Clock based on System.currentTimeMillis that converts both values to milliseconds
 * before comparing.
 */
package app.util2

import java.util.concurrent.TimeUnit

object SystemClock2 : Clock {
    override fun now(): Long {
        return System.currentTimeMillis()
    }

    override fun isElapsed(duration: Long, timeUnit: TimeUnit, start: Long, sinceTimeUnit: TimeUnit): Boolean {
        // Example: 5 SECONDS since 1000 SECONDS becomes 5000 ms and 1,000,000 ms, which is true
        // once now reaches 1,005,000.
        return hasPassed(timeUnit.toMillis(duration), sinceTimeUnit.toMillis(start))
    }

    fun hasPassed(duration: Long, start: Long): Boolean {
        // Reaching the end exactly counts as elapsed.
        return now() >= start + duration
    }
}
