/*
 * Hosts the workspace-management screen by supplying ManageWorkspaceFragment from createFragment.
 * onCreate then installs the layout's toolbar as the action bar and titles it with the fragment's
 * toolbarTitle.
 */
package com.evernote.ui.workspace.manage

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.oldEverTask.R

open class ManageWorkspaceActivity : EvernoteFragmentActivity() {
    override fun getGAName(): String {
        return "CreateWorkspaceActivity"
    }

    override fun createFragment(): EvernoteFragment {
        return ManageWorkspaceFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            // The title comes from the hosted fragment, so it is null if that fragment is not set
            // yet.
            actionBar.setTitle(mMainFragment?.toolbarTitle)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_workspace
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
