/*
 * The same create-workspace screen, inflating the tablet layout instead.
 */
package com.evernote.ui.workspace.create

import com.obnevio.oldEverTask.R

class CreateWorkspaceTabletActivity : CreateWorkspaceActivity() {

    override fun getLayoutId() = R.layout.activity_create_workspace_tablet

}
