/*
 * Rx error consumer matching the focus handler: it releases the tab view's lock first, then logs
 * the error.
 */
package com.obnevio.main.view

import org.jetbrains.anko.info
import io.reactivex.functions.Consumer

internal class MainTabUnfocusErrorHandler(private val tabView: MainTabView) : Consumer<Throwable> {

    override fun accept(it: Throwable) {
        tabView.getLock().unlock()
        tabView.info(it.toString())
    }
}
