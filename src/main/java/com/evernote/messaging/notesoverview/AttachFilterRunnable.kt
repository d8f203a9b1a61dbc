/*
 * Shows the child fragment container, puts a new SharedWithMeFilterFragment in it, and turns off
 * pull-to-refresh while the filter is shown.
 */
package com.evernote.messaging.notesoverview

import android.view.View
import android.widget.FrameLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.obnevio.oldEverTask.R

public class AttachFilterRunnable(private val fragment: SharedWithMeFragment) : Runnable {

    override fun run() {
        fragment.requireView().findViewById<FrameLayout>(R.id.child_fragment_container).apply {
            visibility = View.VISIBLE
        }
        // Using replace rather than add means repeated runs leave a single filter fragment in the
        // container.
        fragment.childFragmentManager.beginTransaction().replace(R.id.child_fragment_container, SharedWithMeFilterFragment()).commit()
        // Pull-to-refresh stays off until ShowFilterRunnable enables it again.
        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).apply {
            isEnabled = false;
        }
    }
}
