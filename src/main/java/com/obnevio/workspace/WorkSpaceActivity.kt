/*
 * Activity that shows the workspaces list fragment for the current account and closes itself when
 * the action-bar home icon is tapped.
 */
package com.obnevio.workspace

import android.os.Bundle
import com.evernote.ui.workspace.list.WorkspacesListFragment
import com.evernote.util.Global
import com.obnevio.base.BaseActivity
import com.obnevio.oldEverTask.R

class WorkSpaceActivity :BaseActivity(){
    private var listFragment: WorkspacesListFragment? = null
    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cospace)
        // The fragment is created only once per activity instance.
        if (listFragment == null) {
            listFragment = WorkspacesListFragment()
        }
        // The arguments carry the activity's account, which the account manager places in a fresh
        // Bundle.
        listFragment!!.arguments = Global.accountManager()
            .putAccountInBundle(Bundle(), account)
        showFragment(listFragment!!)
    }
}
