/*
 * Passes each item only while the owner's sender reports that no sync is running.
 */
package com.evernote.client

internal class NotSyncingFilter<T : Any>(private val owner: SyncEventMapper) : io.reactivex.functions.Predicate<T> {

    override fun test(aLong: T): Boolean {
        return !owner.sender.isSyncRunning()
    }
}
