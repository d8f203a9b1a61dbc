package app.threading

/**
 * Finds the main thread; MainThreadFinderImpl is the shared instance.
 */
interface MainThreadFinder
