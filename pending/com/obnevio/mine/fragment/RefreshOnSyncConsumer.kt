package com.obnevio.mine.fragment

import wi.f_2

/**
 * Ignores the event value; any sync event refreshes the fragment.
 */
class RefreshOnSyncConsumer<T>(private val fragment: MineFragment) : f_2<T> {
    override fun accept(event: T) {
        fragment.onSyncFinished()
    }
}
