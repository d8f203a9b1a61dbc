/*
 * Same workspace-management screen as its parent, but using the tablet layout.
 */
package com.evernote.ui.workspace.manage

import com.obnevio.oldEverTask.R

class ManageWorkspaceTabletActivity : ManageWorkspaceActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_create_workspace_tablet
    }
}
