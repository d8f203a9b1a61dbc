/*
 * Uploads an account's workspaces to the business service, creating those the service has not yet
 * numbered and updating the rest, then saves the server's version locally. Each upload goes
 * through syncWorkspace, which turns any exception into a user notification and a null result, so
 * one failing workspace does not stop observeWorkspaces from trying the others. A lock object per
 * account, taken by migrateDatabase and runSyncService, keeps migration and sync of the same
 * account from overlapping. Without a business session every upload is skipped with a warning and
 * yields null.
 */
package app.sync

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.log2.LogRouter
import app.sync.model.WorkspaceModel
import app.model.NotebookRestrictions
import errors.ErrorCode
import errors.EvernoteApiException
import com.evernote.client.Account
import com.evernote.client.BusinessSession
import com.evernote.client.EvernoteService
import com.evernote.client.EvernoteSession
import com.evernote.client.PrivilegeConverter
import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventBus
import com.evernote.client.SyncService
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.provider.NotebookUtil
import com.evernote.util.NotificationUtil
import io.reactivex.functions.Consumer

/**
 * Responsible for uploading the workspaces of a particular account.
 */
class WorkspaceSyncer(
    private val account: Account,
    private val syncEventSender: SyncEventBus,
    private val errorHandler: NotificationUtil
) {

    /**
     * Writable database of the account; createWorkspace wraps the local save and the notebook GUID
     * swap in one transaction on it.
     */
    private val database: SQLiteDatabase
    private val workspaceDao: WorkspaceRepository
    private val notebooks: NotebookUtil
    /**
     * Both upload paths check this first and return null early when it is absent.
     */
    private val businessSession: BusinessSession?

    companion object {

        // One lock object per account, created on first request; entries are never removed here,
        // and the map itself is guarded by synchronizing on it.
        private val locksByAccount: MutableMap<Account, Any> = mutableMapOf()

        // Returns the same object for equal accounts, so work synchronized on it runs one at a
        // time per account while different accounts proceed in parallel.
        fun getLock(account: Account): Any = synchronized(locksByAccount) {
            locksByAccount.getOrPut(account) { Any() }
        }

        // Holds the account lock so migration cannot overlap a sync of the same account. The usn
        // state is reset with the backfill flag on, written through the given database, so the
        // next sync backfills the workspaces.
        fun migrateDatabase(account: Account, db: SQLiteDatabase) {
            synchronized(getLock(account)) {
                account.noteDao.createUsnState(db)
            }
        }

        // Runs the sync while holding the account lock, so it waits until any migration or other
        // sync of that account holding the lock has finished.
        fun runSyncService(
            account: Account,
            session: EvernoteSession,
            context: Context,
            syncDirection: Int
        ) = synchronized(getLock(account)) { SyncService.performSync(session, context, account, syncDirection) }
    }

    init {
        database = account.databaseHelper.writableDatabase
        workspaceDao = account.workspaceDao()
        notebooks = account.notebooks()

        // null when the user is not part of a business
        businessSession = EvernoteService.getSessionForAccount(account).businessSession
    }

    /**
     * Creates or updates a workspace given model
     */
    private fun syncWorkspace(model: WorkspaceModel): WorkspaceModel? {
        return try {
            // A usn of zero or below marks a workspace the service has not yet assigned, so it is
            // created; for example usn 0 creates, usn 5 updates.
            if (model.usn <= 0) createWorkspace(model) else updateWorkspace(model)
        } catch (exception: Exception) {
            LogRouter.e(exception) { "Failed to upload workspace!!!! Notifying user and continuing sync..." }
            // Delegate to error handler.
            errorHandler.notifyWorkspaceUploadFailure(account, exception, model.guid, model.name)
            null
        }
    }

    private fun createWorkspace(workspace: WorkspaceModel): WorkspaceModel? {
        // Copied to a local val so the null check smart-casts and the property is read once.
        val businessSession = businessSession
            ?: run {
                LogRouter.w { "User is not a part of a business. Not creating this workspace!" }
                return null
            }
        val data = businessSession.createWorkspace(workspace.toWorkspace())

        // Need to set the model properly.
        val createdWorkspace = WorkspaceModel(data.guid, data.contactId, data.name, data.backingNotebookGuid, data.serviceCreated, data.serviceUpdated, data.userId,
            data.updateSequenceNum, data.sharingUpdateCounter, isDirty = false, descriptionText = data.descriptionText, workspaceType = data.workspaceType)

        var migratedBackingNotebook = false

        // The local save, keyed to the old local guid, and the backing notebook GUID replacement
        // commit together; endTransaction in finally rolls both back if either throws.
        database.beginTransaction()
        try {
            workspaceDao.createWorkspace(createdWorkspace, needsCatchUp = false, localGuid = workspace.guid, uploadResolved = true).blockingAwait()
            // True only when the local backing notebook's GUID was replaced with the
            // server-assigned one.
            migratedBackingNotebook = notebooks.replaceNotebookGuid(workspace.backingNotebookGuid, createdWorkspace.backingNotebookGuid)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }

        // Events are posted after the transaction has ended, and shortcuts are refreshed only when
        // the notebook GUID actually changed.
        if (migratedBackingNotebook) {
            syncEventSender.postSyncEvent(SyncEvent.ShortcutsUpdatedEvent(account))
        }
        // requireNotNull throws if either backing notebook GUID is missing; that exception reaches
        // syncWorkspace's catch and becomes a failure notification, although the local data is
        // already committed.
        syncEventSender.postSyncEvent(SyncEvent.NotebookUploadedEvent(account, requireNotNull(createdWorkspace.backingNotebookGuid), requireNotNull(workspace.backingNotebookGuid)))
        syncEventSender.postSyncEvent(SyncEvent.WorkspaceUploadedEvent(account, workspace.guid, createdWorkspace.guid))
        return createdWorkspace
    }

    /**
     * This uploads a workspace to the service and reconciles changes.
     */
    private fun updateWorkspace(workspace: WorkspaceModel): WorkspaceModel? {
        val businessSession = businessSession
            ?: run {
                LogRouter.w { "User is not a part of a business. Not creating this workspace!" }
                return null
            }

        // When the model carries no restrictions, the default privileges decide which fields may
        // be sent.
        val permissions: NotebookRestrictions = workspace.workspaceRestrictions ?: PrivilegeConverter.DEFAULT_PRIVILEGES

        // Each field the user may not change is set to null before sending; for example with
        // isNoUpdateName set, the request carries a null name.
        val sendData = workspace.toWorkspace().also {
            if (permissions.isNoUpdateName) it.name = null
        }.also {
            if (permissions.isNoUpdateDescription) it.descriptionText = null
        }.also {
            if (permissions.isNoUpdateType) it.workspaceType = null
        }

        // The service's reply, not the local model, becomes the returned and stored workspace.
        val data = businessSession.updateWorkspace(sendData)
        return WorkspaceModel(data.guid, data.contactId, data.name, data.backingNotebookGuid, data.serviceCreated, data.serviceUpdated, data.userId,
            data.updateSequenceNum, data.sharingUpdateCounter, isDirty = false, descriptionText = data.descriptionText, workspaceType = data.workspaceType).apply {
            // reconcile the remote model with local, catching inconsitencies based on local changes from server.
            workspaceDao.createWorkspace(this, needsCatchUp = false).blockingAwait()

            // The server copy is already saved locally; if a restricted field differs from the
            // local value, that local edit was not published, so the user is notified while the
            // server version is still returned.
            if (permissions.isNoUpdateName && this.name != workspace.name ||
                permissions.isNoUpdateDescription && this.descriptionText != workspace.descriptionText  ||
                permissions.isNoUpdateType && this.workspaceType != workspace.workspaceType)
            {
                LogRouter.e { "Not allowed to publish workspace changes" }
                errorHandler.notifyWorkspaceUploadFailure(account, EvernoteApiException(ErrorCode.PERMISSION_DENIED), workspace.guid, workspace.name)
            }
        }
    }

    /**
     * Upload a workspace using its [workspaceId] (GUID).
     */
    fun uploadWorkspaceById(workspaceId: String): WorkspaceModel? {
        // When the lookup yields nothing, returns null without uploading.
        return workspaceDao.getWorkspace(workspaceId).blockingGet()?.let { workspace ->
            syncWorkspace(workspace)
        }
    }

    /**
     * Uploads each of the active workspaces in the user's account.
     */
    fun observeWorkspaces() {
        // Blocks the caller until every active workspace has been tried; results are discarded,
        // and failures surface only through the notifications raised in syncWorkspace.
        workspaceDao.getActiveWorkspaces().blockingForEach(Consumer<WorkspaceModel> { syncWorkspace(it) })
    }
}
