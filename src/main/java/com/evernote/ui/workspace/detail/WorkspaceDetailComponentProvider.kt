package com.evernote.ui.workspace.detail

/**
 * What the detail screen finds its component builder through (the account's component).
 */
interface WorkspaceDetailComponentProvider {
    fun workspaceDetailComponentBuilder(): WorkspaceDetailComponent.Builder
}
