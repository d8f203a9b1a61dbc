package com.obnevio.mine.fragment

import wi.f_2

/**
 * Errors refresh the fragment the same way a finished sync does, so the view never stays in a
 * loading state.
 */
class RefreshOnErrorConsumer<T>(private val fragment: MineFragment) : f_2<T> {
    override fun accept(t: T) {
        fragment.onSyncFinished()
    }
}
