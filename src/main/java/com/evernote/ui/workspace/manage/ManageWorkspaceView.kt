package com.evernote.ui.workspace.manage

import com.evernote.ui.PresenterView

/**
 * View contract whose event stream feeds ManageWorkspaceEvent values to the presenter.
 */
interface ManageWorkspaceView : PresenterView<ManageWorkspaceEvent>
