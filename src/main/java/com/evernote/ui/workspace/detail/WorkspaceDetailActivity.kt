/*
 * Hosts a WorkspacePagerFragment, hands it this activity's intent, and asks for PIN lock.
 */
package com.evernote.ui.workspace.detail

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment

/**
 * Activity to host [WorkspacePagerFragment]
 */
class WorkspaceDetailActivity : EvernoteFragmentActivity() {

    override fun getGAName(): String {
        return "WorkspaceDetailActivity"
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun createFragment(): EvernoteFragment {
        val intent = intent
        val fragment = WorkspacePagerFragment()
        WorkspacePagerFragment.setIntent(fragment, intent)
        return fragment
    }
}
