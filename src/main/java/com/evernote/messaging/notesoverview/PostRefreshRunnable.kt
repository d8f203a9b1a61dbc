/*
 * Posts a step to the fragment's handler that hides the search header while a search is active.
 */
package com.evernote.messaging.notesoverview

class PostRefreshRunnable(private val fragment: SharedWithMeFragment) : Runnable {

    override fun run() {
        fragment.mHandler.post {
            if (fragment.searchManager.isSearchActive())
                fragment.setSearchHeaderVisible(false)
        }
    }
}
