/*
 * Rx error consumer that releases the tab view's lock and logs the throwable's text.
 */
package com.obnevio.main.view

import org.jetbrains.anko.info
import io.reactivex.functions.Consumer

internal class MainTabFocusErrorHandler(private val tabView: MainTabView) : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        tabView.getLock().unlock()
        tabView.info(it.toString())
    }
}
