/*
 * Runnable that re-evaluates tab 2's popup on the activity's MainTabView.
 */
package com.obnevio.main.activity

class HomeStatusRunnable(private val owner: MainActivity.MainTabRefresher) : Runnable {
    override fun run() {
        MainActivity.mainTabViewOf(owner.activity).updatePopupVisibility()
    }
}
