/*
 * Ignores the value it receives and tells the fragment that syncing has finished.
 */
package com.obnevio.mine.fragment

import io.reactivex.functions.Consumer

class RefreshOnErrorConsumer<T>(private val fragment: MineFragment) : Consumer<T> {
    override fun accept(t: T) {
        fragment.onSyncFinished()
    }
}
