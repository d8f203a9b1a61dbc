/*
 * Reads and writes one account's workspaces in its SQLite database and wraps each query in an
 * RxJava type. Most reads go through workspaces(), which adds a WHERE fragment to a SELECT. It
 * runs that SELECT through rows() and maps each row with toModel. Creating a workspace with a
 * backing notebook first inserts a dirty notebook row, then the workspace row, then the
 * workspaces_to_notebook link. Leaving a workspace deletes its rows and sends its last model on
 * leftWorkspaces().
 */
package com.evernote.database.dao

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.model.NotebookRestrictions
import app.model.WorkspaceJoinPolicy
import app.sync.model.NotebookModel
import app.sync.model.WorkspaceMembershipModel
import app.sync.model.WorkspaceModel
import com.evernote.Evernote
import com.evernote.client.Account
import com.evernote.client.PrivilegeConverter
import com.evernote.ui.avatar.RecipientEntry
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.util.UUID

/**
 * The account's workspace store: the workspaces, workspaces_to_notebook and workspaces_membership
 * tables of its database.
 */
class WorkspaceDao(private val account: Account) : WorkspaceRepository {

    /** One notebook or note row of a workspace, in the column order of WorkspaceRowMapper. */
    data class ItemInWorkspaceRow(
        val guid: String,
        val backingGuid: String?,
        val linkedGuid: String?,
        val name: String?,
        val updatedOn: Long
    )

    /**
     * Nothing is cached in this class: each access goes back to account.databaseHelper.
     */
    private val readable: SQLiteDatabase get() = account.databaseHelper.readableDatabase
    private val writable: SQLiteDatabase get() = account.databaseHelper.writableDatabase

    /**
     * Calls moveToNext until it returns false and collects map's result for each row; use closes
     * the cursor even when map throws, and no rows give an empty list.
     */
    private fun <T> rows(sql: String, args: Array<String>, map: (Cursor) -> T): List<T> =
        readable.rawQuery(sql, args).use { c -> generateSequence { if (c.moveToNext()) map(c) else null }.toList() }

    private fun toModel(c: Cursor): WorkspaceModel {
        // These readers give null when the column is not in the result (index -1) or holds NULL,
        // so partial selects map without failing.
        fun str(col: String) = c.getColumnIndex(col).takeIf { it >= 0 && !c.isNull(it) }?.let { c.getString(it) }
        fun long(col: String) = c.getColumnIndex(col).takeIf { it >= 0 && !c.isNull(it) }?.let { c.getLong(it) }
        // guid must be present and non-null or the !! throws. usn falls back to 0, is_dirty is
        // true only for exactly 1, and needs_catch_up is true for any non-zero value and null when
        // NULL.
        return WorkspaceModel(
            guid = str("guid")!!,
            contactId = long("contact_id")?.toInt(),
            name = str("name"),
            backingNotebookGuid = str("backing_notebook_guid"),
            serviceCreated = long("service_created"),
            serviceUpdated = long("service_updated"),
            userId = long("user_id")?.toInt(),
            usn = long("usn")?.toInt() ?: 0,
            sharingUpdateCounter = long("sharing_update_counter")?.toInt(),
            workspaceRestrictions = long("workspace_restrictions")?.let { PrivilegeConverter.fromFlags(it.toInt()) },
            notebookRestrictions = long("notebook_restrictions")?.let { PrivilegeConverter.fromFlags(it.toInt()) },
            workspaceUpdateCount = long("workspace_update_count")?.toInt(),
            needsCatchUp = long("needs_catch_up")?.let { it != 0L },
            isDirty = long("is_dirty") == 1L,
            descriptionText = str("description_text"),
            workspaceType = long("workspace_type")?.let { WorkspaceJoinPolicy.findByValue(it.toInt()) }
        )
    }

    /**
     * defer runs the query on each subscription, not when the method is called. where is pasted
     * into the SQL as it stands, while values go in as bound arguments; an empty where selects
     * every row.
     */
    private fun workspaces(where: String, vararg args: String): Observable<WorkspaceModel> =
        Observable.defer { Observable.fromIterable(rows("SELECT * FROM workspaces $where", arrayOf(*args), ::toModel)) }

    override fun createWorkspace(
        workspace: WorkspaceModel,
        needsCatchUp: Boolean,
        localGuid: String,
        uploadResolved: Boolean,
        isForLinkFIS: Boolean
    ): Completable = Completable.fromAction {
        // A workspace uploaded under a local guid comes back with the service's guid: the local row goes.
        if (localGuid != workspace.guid) writable.delete("workspaces", "guid=?", arrayOf(localGuid))
        // CONFLICT_REPLACE overwrites a row that clashes on a unique constraint instead of
        // failing.
        writable.insertWithOnConflict("workspaces", null, workspace.contentValues, SQLiteDatabase.CONFLICT_REPLACE)
        val backing = workspace.backingNotebookGuid
        // Only a workspace that already names a backing notebook is linked here;
        // createBackingNotebook links one later.
        if (backing != null) {
            linkNotebook(workspace.guid, backing)
        }
    }

    override fun createWorkspaceWithNotebook(name: String, notebookName: String, joinPolicy: WorkspaceJoinPolicy): Single<CreateWorkspaceResult> =
        Single.fromCallable {
            // The guid is made locally, and the row starts dirty with usn 0.
            val workspace = WorkspaceModel(guid = UUID.randomUUID().toString(), name = name, usn = 0, isDirty = true,
                serviceCreated = System.currentTimeMillis(), serviceUpdated = System.currentTimeMillis(), workspaceType = joinPolicy)
            // The notebook goes in first so that its guid is the backing notebook before the
            // workspace row is written.
            val notebook = insertNotebook(notebookName)
            workspace.backingNotebookGuid = notebook.getGuid()
            // blockingAwait runs the insert on the current thread, so a failure there fails the
            // returned Single.
            createWorkspace(workspace).blockingAwait()
            CreateWorkspaceResult(workspace, notebook)
        }

    override fun createBackingNotebook(workspace: WorkspaceModel): Completable = Completable.fromAction {
        // A workspace with no name gets a notebook with an empty name.
        val notebook = insertNotebook(workspace.name ?: "")
        // The passed model changes in place as well as the stored row.
        workspace.backingNotebookGuid = notebook.getGuid()
        val values = ContentValues().apply { put("backing_notebook_guid", notebook.getGuid()) }
        writable.update("workspaces", values, "guid=?", arrayOf(workspace.guid))
        linkNotebook(workspace.guid, notebook.getGuid()!!)
    }

    /** A new local notebook, dirty and not yet sent. */
    private fun insertNotebook(name: String): NotebookModel {
        val guid = UUID.randomUUID().toString()
        val values = ContentValues().apply {
            put("guid", guid); put("name", name); put("usn", 0); put("dirty", 1); put("offline", 0); put("published", 0)
        }
        writable.insert("notebooks", null, values)
        return NotebookModel(guid = guid, name = name, usn = 0, dirty = true)
    }

    private fun linkNotebook(workspaceGuid: String, notebookGuid: String) {
        val values = ContentValues().apply { put("workspace_guid", workspaceGuid); put("notebook_guid", notebookGuid) }
        // CONFLICT_IGNORE keeps an existing link when the pair clashes on a unique constraint, so
        // linking twice does not throw.
        writable.insertWithOnConflict("workspaces_to_notebook", null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    /**
     * An empty Maybe when no row has that guid.
     */
    override fun getWorkspace(guid: String): Maybe<WorkspaceModel> = workspaces("WHERE guid=?", guid).firstElement()

    override fun getUnsyncedWorkspaces(): Observable<WorkspaceModel> = workspaces("WHERE is_dirty=1")

    override fun getAllWorkspaces(): Observable<WorkspaceModel> = workspaces("")

    /**
     * Rows with a negative usn are left out; a NULL usn is not below 0, so such rows stay in.
     */
    override fun getActiveWorkspaces(): Observable<WorkspaceModel> =
        workspaces("WHERE guid NOT IN (SELECT guid FROM workspaces WHERE usn < 0)")

    override fun setUpdateCount(id: String, count: Int) {
        val values = ContentValues().apply { put("workspace_update_count", count) }
        // An unknown id matches no row, and nothing changes.
        writable.update("workspaces", values, "guid=?", arrayOf(id))
    }

    override fun getBackingNotebook(id: String, includeRestrictions: Boolean): Observable<NotebookModel> = Observable.defer {
        // An empty stream means the workspace is absent or has no matching notebook row.
        // permissions is filled only when includeRestrictions is true and the column is not NULL.
        Observable.fromIterable(rows(
            "SELECT n.guid, n.name, n.usn, n.dirty, n.permissions FROM notebooks n JOIN workspaces w ON w.backing_notebook_guid=n.guid WHERE w.guid=?",
            arrayOf(id)
        ) { c ->
            NotebookModel(guid = c.getString(0), name = c.getString(1), usn = c.getInt(2), dirty = c.getInt(3) != 0,
                permissions = if (includeRestrictions && !c.isNull(4)) c.getInt(4) else null)
        })
    }

    /**
     * The int in the first column of the first row, or 0 when there is no row.
     */
    private fun count(sql: String, guid: String): Int = rows(sql, arrayOf(guid)) { it.getInt(0) }.firstOrNull() ?: 0

    /**
     * The counts run only for an existing workspace, and the fourth value is always 0. An unknown
     * id gives WorkspaceDataObject.EMPTY, not an error.
     */
    override fun getWorkspaceData(id: String): Single<WorkspaceDataObject> =
        getWorkspace(id).map { workspace ->
            WorkspaceDataObject(
                workspace.toWorkspace(),
                count("SELECT COUNT(*) FROM workspaces_to_notebook WHERE workspace_guid=?", id),
                count(NOTE_COUNT_SQL, id),
                0,
                workspace.workspaceRestrictions ?: NotebookRestrictions(),
                workspace.notebookRestrictions ?: NotebookRestrictions()
            )
        }.toSingle(WorkspaceDataObject.EMPTY)

    override fun deleteWorkspace(guid: String) {
        writable.delete("workspaces_to_notebook", "workspace_guid=?", arrayOf(guid))
        writable.delete("workspaces_membership", "workspace_guid=?", arrayOf(guid))
        writable.delete("workspaces", "guid=?", arrayOf(guid))
    }

    override fun getMembers(guid: String): Single<List<RecipientEntry>> = Single.fromCallable {
        // key and sortKey both come from recipient_id, and count holds privilege.
        rows("SELECT recipient_id, privilege FROM workspaces_membership WHERE workspace_guid=?", arrayOf(guid)) { c ->
            RecipientEntry().apply { key = c.getString(0); sortKey = c.getInt(0); count = c.getInt(1) }
        }
    }

    override fun updateNotebooks(guid: String, notebooks: List<WorkspaceMembershipModel>): Completable = Completable.fromAction {
        val db = writable
        // The delete and the inserts share one transaction. If an insert throws, endTransaction
        // runs without setTransactionSuccessful, and the old rows come back: old rows A and B with
        // a new list C, D that fails on D still leave A and B.
        db.beginTransaction()
        try {
            db.delete("workspaces_membership", "workspace_guid=?", arrayOf(guid))
            notebooks.forEach { db.insert("workspaces_membership", null, it.toContentValues()) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun findGuid(name: String): Maybe<String> = Maybe.defer {
        // There is no ORDER BY, so with duplicate names whichever row SQLite returns first wins;
        // no match gives an empty Maybe.
        rows("SELECT guid FROM workspaces WHERE name=?", arrayOf(name)) { it.getString(0) }
            .firstOrNull()?.let { Maybe.just(it) } ?: Maybe.empty()
    }

    /**
     * toSingle() with no default fails with NoSuchElementException for an absent workspace; a null
     * name becomes "".
     */
    override fun getWorkspaceName(id: String): Single<String> = getWorkspace(id).map { it.name ?: "" }.toSingle()

    override fun getWorkspaceGuid(id: String): Single<String> = Single.fromCallable {
        // id may be a notebook guid, which gives its linked workspace, or a workspace guid, which
        // gives itself; UNION drops duplicates. With neither, first() throws and the Single fails.
        rows("SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid=? UNION SELECT guid FROM workspaces WHERE guid=?",
            arrayOf(id, id)) { it.getString(0) }.first()
    }

    /**
     * A PublishRelay keeps nothing: a subscriber sees only workspaces left after it subscribed.
     */
    private val leftRelay = com.jakewharton.rxrelay2.PublishRelay.create<WorkspaceModel>()

    override fun leftWorkspaces(): Observable<WorkspaceModel> = leftRelay

    override fun leaveWorkspace(guid: String) {
        // The model is read before the delete so it can be sent afterwards. For an unknown guid
        // blockingGet gives null, so the deletes still run but nothing is sent.
        val left = getWorkspace(guid).blockingGet()
        deleteWorkspace(guid)
        left?.let { leftRelay.accept(it) }
    }

    override fun getWorkspaceDetails(guid: String): Single<WorkspaceDataObject> =
        getWorkspaceData(guid).zipWith(getMemberCount(guid), WorkspaceDataCombiner)

    /**
     * concatMapSingle fetches details one workspace at a time and keeps the order of
     * getAllWorkspaces.
     */
    override fun getAllWorkspaceData(): Observable<WorkspaceDataObject> =
        getAllWorkspaces().concatMapSingle { getWorkspaceDetails(it.guid) }

    /**
     * Synced means not dirty and needsCatchUp false or null; an unknown guid gives false.
     */
    override fun isSynced(guid: String): Single<Boolean> =
        getWorkspace(guid).map { !it.isDirty && it.needsCatchUp != true }.toSingle(false)

    /**
     * Empty for an absent workspace, otherwise the notes in all of its linked notebooks.
     */
    override fun getNoteCount(guid: String): Maybe<Int> =
        getWorkspace(guid).map { count(NOTE_COUNT_SQL, guid) }

    override fun getNotebookWorkspaceItem(guid: String, sort: WorkspaceSort): Observable<NotebookWorkspaceItem> = Observable.defer {
        // Only UPDATED_ASC sorts oldest first; every other value sorts newest first.
        val order = if (sort == WorkspaceSort.UPDATED_ASC) "ASC" else "DESC"
        // This runs on subscription, inside defer. An unknown workspace gives null, and then no
        // notebook is marked as backing.
        val backing = getWorkspace(guid).blockingGet()?.backingNotebookGuid
        // The columns follow ItemInWorkspaceRow: guid twice, no linked guid, the name, then 0 as
        // the update time.
        val notebooks = rows(
            "SELECT n.guid, n.guid, NULL, n.name, 0 FROM notebooks n JOIN workspaces_to_notebook w ON w.notebook_guid=n.guid WHERE w.workspace_guid=?",
            arrayOf(guid), WorkspaceRowMapper::convert
        )
        Observable.fromIterable(notebooks.map { nb ->
            val notes = rows("SELECT title, guid, updated FROM notes WHERE notebook_guid=? ORDER BY updated $order",
                arrayOf(nb.guid), NoteWorkspaceRowMapper::convert)
            // The time is that of the first note in the chosen order, or the notebook's 0 when it
            // has no notes. Notes updated at 500 and 300 give 500 newest first and 300 oldest
            // first.
            NotebookWorkspaceItem(nb.name ?: "", nb.guid, notes.firstOrNull()?.updatedOn ?: nb.updatedOn, notes, nb.guid == backing)
        })
    }

    override fun getWorkspaceIntent(guid: String): Intent =
        Intent().setClassName(Evernote.getEvernoteApplicationContext(), "com.evernote.ui.workspace.detail.WorkspaceDetailActivity")
            .putExtra("EXTRA_WORKSPACE_GUID", guid)

    /**
     * Empty both for an absent workspace and for null workspace restrictions.
     */
    override fun getRestrictions(guid: String): Maybe<NotebookRestrictions> =
        getWorkspace(guid).filter { it.workspaceRestrictions != null }.map { it.workspaceRestrictions!! }

    /**
     * Default NotebookRestrictions when the workspace is absent or stores none.
     */
    override fun getNotebookRestrictions(guid: String): Single<NotebookRestrictions> =
        getWorkspace(guid).map { it.notebookRestrictions ?: NotebookRestrictions() }.toSingle(NotebookRestrictions())

    override fun getMemberCount(guid: String): Single<Int> =
        Single.fromCallable { count("SELECT COUNT(*) FROM workspaces_membership WHERE workspace_guid=?", guid) }

    private companion object {
        /**
         * A note is counted once even if its notebook is linked twice, since IN matches each note
         * row once.
         */
        const val NOTE_COUNT_SQL =
            "SELECT COUNT(*) FROM notes WHERE notebook_guid IN (SELECT notebook_guid FROM workspaces_to_notebook WHERE workspace_guid=?)"
    }
}
