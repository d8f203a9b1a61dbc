package com.obnevio.main.view

import org.jetbrains.anko.info
import wi.f_2

/**
 * On error, releases the tab view's lock so later focus updates are not blocked, then logs the
 * error.
 */
internal class MainTabFocusErrorHandler(private val tabView: MainTabView) : f_2<Throwable> {
    override fun accept(it: Throwable) {
        tabView.getLock().unlock()
        tabView.info(it.toString())
    }
}
