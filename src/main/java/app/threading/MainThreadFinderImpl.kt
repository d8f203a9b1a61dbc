/*
 * Singleton implementation of MainThreadFinder that declares no members of its own.
 */
package app.threading

object MainThreadFinderImpl : MainThreadFinder
