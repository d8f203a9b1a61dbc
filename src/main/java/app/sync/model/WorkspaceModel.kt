/*
 * Holds one workspace row as mutable fields and converts it two ways: into ContentValues for a
 * database write, and into a WorkspaceRecord. Null fields are left out of the ContentValues
 * instead of being written as null, so an update built from it leaves those columns untouched.
 */
package app.sync.model

import android.content.ContentValues
import app.model.WorkspaceJoinPolicy
import app.model.WorkspaceRecord
import app.model.NotebookRestrictions
import com.evernote.client.PrivilegeConverter

data class WorkspaceModel(
        var guid: String,
        var contactId: Int? = null,
        var name: String? = null,
        var backingNotebookGuid: String? = null,
        var serviceCreated: Long? = null,
        var serviceUpdated: Long? = null,
        var userId: Int? = null,
        var usn: Int,
        var sharingUpdateCounter: Int? = null,
        var workspaceRestrictions: NotebookRestrictions? = null,
        var notebookRestrictions: NotebookRestrictions? = null,
        var workspaceUpdateCount: Int? = null,
        var needsCatchUp: Boolean? = null,
        var isDirty: Boolean,
        var descriptionText: String? = null,
        var workspaceType: WorkspaceJoinPolicy? = null
) {
    /**
     * Only guid, usn and is_dirty are always present. Restrictions are stored as flags from
     * PrivilegeConverter.toFlags, and workspaceType is stored as its value field rather than as
     * the enum itself.
     */
    val contentValues
        get() = ContentValues().apply {
            put("guid", guid)

            contactId?.let {put("contact_id", it)}
            name?.let {put("name", it)}
            backingNotebookGuid?.let {put("backing_notebook_guid", it)}
            serviceCreated?.let {put("service_created", it)}
            serviceUpdated?.let {put("service_updated", it)}
            userId?.let {put("user_id", it)}
            put("usn", usn)
            sharingUpdateCounter?.let {put("sharing_update_counter", it)}
            workspaceRestrictions?.let {put("workspace_restrictions", PrivilegeConverter.toFlags(it))}
            notebookRestrictions?.let {put("notebook_restrictions", PrivilegeConverter.toFlags(it))}
            workspaceUpdateCount?.let {put("workspace_update_count", it)}
            needsCatchUp?.let {put("needs_catch_up", it)}
            descriptionText?.let {put("description_text", it)}
            workspaceType?.let {put("workspace_type", it.value)}
            put("is_dirty", isDirty)
        }


    /**
     * Only guid, name, descriptionText and workspaceType are copied. A null field leaves its
     * setter uncalled, so the record keeps its own default for it.
     */
    fun toWorkspace(): WorkspaceRecord {
        val workspace = WorkspaceRecord()
        workspace.setGuid(guid)
        name?.let { workspace.setName(it) }
        descriptionText?.let { workspace.setDescriptionText(it) }
        workspaceType?.let { workspace.setWorkspaceType(it) }
        return workspace
    }
}
