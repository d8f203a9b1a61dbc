/*
 * Holds a created workspace and its backing notebook; either may be null.
 */
package com.evernote.database.dao

import app.sync.model.NotebookModel
import app.sync.model.WorkspaceModel

data class CreateWorkspaceResult(
    val workspace: WorkspaceModel?,
    val backingNotebook: NotebookModel?
)
