/*
 * Copies the given workspace into a WorkspaceModel marked as not dirty, then changes it and saves
 * it through the account's workspace DAO. Finally it returns the stored workspace, read back by
 * guid.
 */
package com.evernote.ui

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.Function
import app.model.WorkspaceJoinPolicy
import app.sync.model.WorkspaceModel

class NotebookUpdateFunction(private val clickListener: TestPreferenceClickListener) : Function<Any, Any> {
    override fun apply(dataObject: Any): Any {
        val data = dataObject as WorkspaceDataObject
        WorkspaceModel(
                data.workspace.guid,
                data.workspace.contactId,
                data.workspace.name,
                data.workspace.backingNotebookGuid,
                data.workspace.serviceCreated,
                data.workspace.serviceUpdated,
                data.workspace.userId,
                data.workspace.updateSequenceNum,
                data.workspace.sharingUpdateCounter,
                isDirty = false,
                descriptionText = data.workspace.descriptionText,
                workspaceType = data.workspace.workspaceType).run {
            // Appends random digits to the name and description, makes the workspace invite-only and saves it
            name = "$name${(Math.random() * 10).toInt()}"
            // The description is built from the name already changed on the line above. A name of
            // "Team" becomes "Team4", and the description becomes "Team47", where each added digit
            // is 0 to 9.
            descriptionText = "${name}${(Math.random() * 10).toInt()}"
            workspaceType = WorkspaceJoinPolicy.INVITE_ONLY
            // blockingAwait holds the calling thread until the write completes, so the read below
            // sees the saved workspace.
            clickListener.activity.account.workspaceDao().createWorkspace(this).blockingAwait()
        }
        // blockingGet holds the thread until the read finishes, and !! throws if it yields null.
        return clickListener.activity.account.workspaceDao().getWorkspace(data.workspace.guid).blockingGet()!!
    }
}
