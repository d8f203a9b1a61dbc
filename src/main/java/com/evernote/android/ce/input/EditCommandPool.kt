/*
 * Holds one process-wide synchronized pool of up to 32 EditCommands; recycle releases a batch,
 * ignoring already-pooled instances.
 */
package com.evernote.android.ce.input

import androidx.core.util.Pools
import java.util.Objects

private val pool: Pools.Pool<EditCommand> = Pools.SynchronizedPool(32)

fun getPool(): Pools.Pool<EditCommand> {
    return pool
}

fun Collection<EditCommand>.recycle() {
    for (ev in this) {
        Objects.requireNonNull(ev)
        try {
            pool.release(ev)
        } catch (ignored: IllegalStateException) {
        }
    }
}
