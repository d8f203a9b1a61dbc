package app.rx

import java.util.concurrent.Callable

/** Runs `block` only when the value is requested. */
internal class LazyBlockCallable<T>(private val block: () -> T) : Callable<T> {

    /**
     * Each call runs block again; nothing is cached.
     */
    override fun call() = block()
}
