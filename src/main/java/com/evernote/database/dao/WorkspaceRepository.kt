package com.evernote.database.dao

import android.content.Intent
import app.model.WorkspaceJoinPolicy
import app.model.NotebookRestrictions
import app.sync.model.NotebookModel
import app.sync.model.WorkspaceMembershipModel
import app.sync.model.WorkspaceModel
import com.evernote.ui.avatar.RecipientEntry
import io.reactivex.Single
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable

/**
 * Workspace storage and lookup; most calls return deferred tasks that run per account.
 */
interface WorkspaceRepository {
    /** Create a new workspace! */
    fun createWorkspace(
        workspace: WorkspaceModel,
        needsCatchUp: Boolean = true,
        localGuid: String = workspace.guid,
        uploadResolved: Boolean = false,
        isForLinkFIS: Boolean = false
    ): Completable

    /** Create a workspace along with a new backing notebook */
    fun createWorkspaceWithNotebook(name: String, notebookName: String, joinPolicy: WorkspaceJoinPolicy): Single<CreateWorkspaceResult>

    /**
     * Adds a backing notebook for a workspace that already exists.
     */
    fun createBackingNotebook(workspace: WorkspaceModel): Completable

    /**
     * A Maybe completes empty when no workspace has that guid.
     */
    fun getWorkspace(guid: String): Maybe<WorkspaceModel>

    /** Return workspaces that haven't been synced */
    fun getUnsyncedWorkspaces(): Observable<WorkspaceModel>

    /** Returns all workspaces */
    fun getAllWorkspaces(): Observable<WorkspaceModel>

    /** Returns all non-deleted workspaces */
    fun getActiveWorkspaces(): Observable<WorkspaceModel>

    /** Set the update count for a workspace */
    fun setUpdateCount(id: String, count: Int)

    /** Returns the associated backing notebook for the workspace with guid id. [includeRestrictions] indicates whether you also want to get the restricitons for this workspace. */
    fun getBackingNotebook(id: String, includeRestrictions: Boolean): Observable<NotebookModel>

    /**
     * Returns the record with its counts and restrictions for the workspace with this id.
     */
    fun getWorkspaceData(id: String): Single<WorkspaceDataObject>

    /**
     * Runs synchronously; it returns nothing to wait on.
     */
    fun deleteWorkspace(guid: String)

    fun getMembers(guid: String): Single<List<RecipientEntry>>

    /**
     * Replaces the notebook memberships of the workspace with the given list.
     */
    fun updateNotebooks(guid: String, notebooks: List<WorkspaceMembershipModel>): Completable

    /**
     * Looks a workspace guid up by name; completes empty when none matches.
     */
    fun findGuid(name: String): Maybe<String>

    fun getWorkspaceName(id: String): Single<String>

    fun getWorkspaceGuid(id: String): Single<String>

    /** The workspace that holds the notebook; fails when it has none here. */
    fun workspaceForNotebook(notebookGuid: String): Single<WorkspaceModel> =
        getWorkspaceGuid(notebookGuid).flatMap { getWorkspace(it).toSingle() }

    /**
     * Runs synchronously, like deleteWorkspace.
     */
    fun leaveWorkspace(guid: String)

    /** Returns objects related to the workspace */
    fun getWorkspaceDetails(guid: String): Single<WorkspaceDataObject>

    /** Returns all the workspace data objects */
    fun getAllWorkspaceData(): Observable<WorkspaceDataObject>

    /** Returns a Single that emits true if the workspace is fully synced and false otherwise */
    fun isSynced(guid: String): Single<Boolean>

    /**
     * Completes empty when the workspace has no count to report.
     */
    fun getNoteCount(guid: String): Maybe<Int>

    /**
     * Emits notebooks with their notes, in the order given by sort.
     */
    fun getNotebookWorkspaceItem(guid: String, sort: WorkspaceSort): Observable<NotebookWorkspaceItem>

    fun getWorkspaceIntent(guid: String): Intent

    /** The members screen of the space. */
    fun getMembersIntent(guid: String): Intent =
        Intent().setClassName(com.evernote.Evernote.getEvernoteApplicationContext(),
            "com.evernote.ui.workspace.members.WorkspaceMembersActivity")
            .putExtra("EXTRA_WORKSPACE_GUID", guid)

    /** The notebook that new notes of the space go to (its backing notebook; "" when it has none). */
    fun getNewNoteTarget(guid: String): Single<String> =
        getWorkspace(guid).map { it.backingNotebookGuid ?: "" }.toSingle("")

    /** Each space the account leaves, once it is left. */
    fun leftWorkspaces(): Observable<WorkspaceModel>

    /**
     * Completes empty when no restrictions are found for this guid.
     */
    fun getRestrictions(guid: String): Maybe<NotebookRestrictions>

    fun getNotebookRestrictions(guid: String): Single<NotebookRestrictions>

    /**
     * Emits the number of members as one value.
     */
    fun getMemberCount(guid: String): Single<Int>
}
