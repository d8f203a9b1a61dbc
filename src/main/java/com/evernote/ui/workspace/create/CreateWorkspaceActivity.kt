/*
 * Hosts the create-workspace form in a pin-lockable screen. onCreate installs the layout's toolbar
 * as the action bar first, since supportActionBar is null before that call, and then titles it
 * from mMainFragment's toolbarTitle.
 */
package com.evernote.ui.workspace.create

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.oldEverTask.R

open class CreateWorkspaceActivity : EvernoteFragmentActivity() {
    override fun isPinLockable() = true

    override fun createFragment(): EvernoteFragment {
        return CreateWorkspaceFragment()
    }

    override fun getLayoutId() = R.layout.activity_create_workspace

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = mMainFragment?.toolbarTitle
    }

    override fun getGAName() = "CreateWorkspaceActivity"
}
