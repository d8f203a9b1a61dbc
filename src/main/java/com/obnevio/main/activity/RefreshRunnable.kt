/*
 * Runnable that reloads tab 2's bundled icons on the activity's MainTabView.
 */
package com.obnevio.main.activity

class RefreshRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        MainActivity.mainTabViewOf(activity).updateSelectedIcons()
    }
}
