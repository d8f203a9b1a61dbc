/*
 * Returns the screen from the filter view: it shows the search header, and removes and hides the
 * child fragment container. It then resets the filter to the default item and turns
 * pull-to-refresh back on.
 */
package com.evernote.messaging.notesoverview

import android.view.View
import android.widget.FrameLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment.ShareFilterItem
import com.obnevio.oldEverTask.R
import logging.Logger2

class ShowFilterRunnable(private val fragment: SharedWithMeFragment) : Runnable {

    override fun run() {
        fragment.setSearchHeaderVisible(true)

        // Failures while removing are only logged at level 3, so the filter reset and the refresh
        // re-enable still run.
        try {
            fragment.removeChildFragment()
            fragment.requireView().findViewById<FrameLayout>(R.id.child_fragment_container).apply {
                visibility = View.GONE
            }
        } catch (e: Exception) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, e, "Unexpected exception removing filterFragment")
            }
        }

        // The view model receives the default filter item, replacing any filter chosen in the
        // child fragment.
        fragment.viewModel.accept(SharedWithMeAction.ChangeFilterItem(ShareFilterItem.defaultItem))

        // This undoes the disable done by AttachFilterRunnable.
        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).apply {
            this.isEnabled = true
        }
    }

}
