/*
 * Holds a MainThreadFinder given at construction and declares no body.
 */
package app.threading

class MainThreadPoster(private val mainThreadFinder: MainThreadFinder)
