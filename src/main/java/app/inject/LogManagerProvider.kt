/*
 * Interface through which callers obtain the LogManager instance.
 */
package app.inject

interface LogManagerProvider {
    fun getLogManager(): LogManager
}
