package com.obnevio.main.view

import org.jetbrains.anko.info
import wi.f_2

/**
 * On error, releases the tab view's lock so later icon updates are not blocked, then logs the
 * error.
 */
internal class MainTabUnfocusErrorHandler(private val tabView: MainTabView) : f_2<Throwable> {

    override fun accept(it: Throwable) {
        // The lock is released before logging, so it is freed even if logging fails.
        tabView.getLock().unlock()
        tabView.info(it.toString())
    }
}
