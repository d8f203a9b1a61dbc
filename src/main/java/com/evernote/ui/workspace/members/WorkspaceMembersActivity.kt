/*
 * Hosts the members screen by creating a WorkspaceMembersFragment, handing it the launching
 * intent's extras, and setting up a toolbar with the members title and an up button.
 */
package com.evernote.ui.workspace.members

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.oldEverTask.R
import java.util.logging.Logger

class WorkspaceMembersActivity : EvernoteFragmentActivity() {

    lateinit var membersToolbar: Toolbar

    override fun getGAName() = "WorkspaceMembersActivity"
    override fun createFragment(): EvernoteFragment {
        return WorkspaceMembersFragment().apply {
            // The fragment reads EXTRA_WORKSPACE_GUID from these arguments in its onCreate and
            // throws if the extra is absent.
            arguments = intent.extras
        }
    }

    override fun getLayoutId() = R.layout.fragment_shell_workspace_members
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        membersToolbar = findViewById<View>(R.id.toolbar) as Toolbar

        membersToolbar.title = getString(R.string.workspace_members)
        // Registering the toolbar as the support action bar is what lets the up-button setting
        // below take effect on it.
        setSupportActionBar(membersToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun isPinLockable(): Boolean = true

    companion object {
        private val LOGGER = Logger.getLogger("WorkspaceMembersActivity")
    }
}
