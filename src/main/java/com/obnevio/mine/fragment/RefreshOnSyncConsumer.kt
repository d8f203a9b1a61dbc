/*
 * Ignores the event it receives and tells the fragment that syncing has finished.
 */
package com.obnevio.mine.fragment

import io.reactivex.functions.Consumer

class RefreshOnSyncConsumer<T>(private val fragment: MineFragment) : Consumer<T> {
    override fun accept(event: T) {
        fragment.onSyncFinished()
    }
}
