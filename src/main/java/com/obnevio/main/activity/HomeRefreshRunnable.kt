/*
 * Runnable that calls refreshHomeTab on the activity held by the given MainTabRefresher.
 */
package com.obnevio.main.activity

class HomeRefreshRunnable(private val owner: MainActivity.MainTabRefresher) : Runnable {
    override fun run() {
        owner.activity.refreshHomeTab()
    }
}
