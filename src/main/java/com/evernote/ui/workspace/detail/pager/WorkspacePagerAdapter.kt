/*
 * Supplies a two-page pager: position 0 is the notes-and-notebooks detail page and position 1 is
 * the dashboard. Each page is a new fragment that gets the launching intent's extras as its
 * arguments. Page titles come from string resources through the application context. Any other
 * position throws NotImplementedError.
 */
package com.evernote.ui.workspace.detail.pager

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import com.evernote.Evernote
import com.evernote.adapter.EvernoteFragmentPagerAdapter
import com.evernote.ui.workspace.detail.WorkspaceDashboardFragment
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.obnevio.oldEverTask.R

class WorkspacePagerAdapter(manager: FragmentManager,
                            private val intent: Intent) : EvernoteFragmentPagerAdapter(manager) {
    private val appContext: Context = Evernote.getAppContext()

    override fun getPageTitle(position: Int) = when (position) {
        0 -> appContext.getString(R.string.workspace_notes_notebooks)
        1 -> appContext.getString(R.string.workspace_dashboard)
        else -> throw NotImplementedError()
    }

    /**
     * Must stay in step with the cases in getPageTitle and getItem; a larger count would reach
     * their throwing else branches.
     */
    override fun getCount() = 2

    override fun getItem(position: Int) = when (position) {
        0 -> WorkspaceDetailFragment().apply { arguments = intent.extras }
        1 -> WorkspaceDashboardFragment().apply { arguments = intent.extras }
        else -> throw NotImplementedError()
    }

    /**
     * Looks up the fragment the base adapter holds for position 0. It returns null, after logging,
     * when there is none or it is not a WorkspaceDetailFragment, so callers must handle null.
     */
    fun getWorkspaceDetailFragment(): WorkspaceDetailFragment? {
        return getFragment(0) as? WorkspaceDetailFragment ?: let {
            if (logging.Logger2.isLoggable(5, null)) {
                logging.Logger2.log(5, null, null,
                        "getWorkspaceDetailFragment - weak reference does not contain fragment; returning null")
            }
            null
        }
    }
}
