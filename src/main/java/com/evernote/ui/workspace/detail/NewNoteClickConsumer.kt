/*
 * Consumer that records a "new-note-click" tracking event through the app tracker only when the
 * workspace data object it receives is empty; non-empty objects produce nothing.
 */
package com.evernote.ui.workspace.detail

import com.evernote.util.AppServices
import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.Consumer

class NewNoteClickConsumer(private val viewModelRef: WorkspaceDetailViewModel) : Consumer<WorkspaceDataObject> {
    override fun accept(workspaceDataObject: WorkspaceDataObject) {
        if (workspaceDataObject.isEmpty()) {
            AppServices.tracker().trackEvent("new-note-click", "success", "1")
        }
    }
}
