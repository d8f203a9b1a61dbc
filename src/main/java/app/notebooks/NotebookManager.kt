/*
 * Creates and updates notebook rows for one account through its content provider. Each public
 * method returns a deferred Single whose work runs on the io scheduler once subscribed. Every
 * method first checks the name and any stack name against the same pattern, then writes
 * ContentValues, and broadcasts a local notebook update through notifyNotebookUpdated.
 * createBusinessNotebook also copies workspace restrictions into the new row's permission flags
 * and links the row to the workspace. updateNotebook refuses to edit a workspace's backing
 * notebook and may move a notebook between workspaces.
 */
package app.notebooks

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import app.log2.LogRouter
import app.model.ContainerPrivilege
import app.model.MoveRestrictions
import android.utils.sendEvernoteBroadcast
import com.evernote.Evernote
import com.evernote.client.Account
import com.evernote.client.PrivilegeConverter
import com.evernote.client.DuplicateRemoteNotebookHelper
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.provider.DataQueries
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.helper.CursorRow
import com.evernote.util.Global2
import io.reactivex.internal.operators.single.SingleCreate
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.regex.Pattern

/**
 * Provide interface for relatively higher level operations related to creating/updating notebooks
 */
class NotebookManager(private val account: Account) {

    /**
     * Returns null for a null name without querying. Otherwise it looks the name up in the
     * workspace DAO and blocks until the lookup completes, so it is only called inside the
     * io-scheduled Singles.
     */
    private fun findGuid(notebookStack: String?) = notebookStack?.let { account.workspaceDao().findGuid(it).blockingGet() }


    /**
     * The broadcast carries the account info plus the guid, the name and the new-notebook flag.
     * Both create methods pass true and updateNotebook passes false.
     */
    private fun notifyNotebookUpdated(notebookGuid: String?, notebookName: String?, isNew: Boolean) {
        val context: Context = Evernote.getEvernoteApplicationContext()
        val i = Intent("com.obnevio.action.NOTEBOOK_LOCAL_UPDATED")
        Global2.accountManager().putAccountInfo(i, account)
        i.putExtra("guid", notebookGuid)
        i.putExtra("EXTRA_IS_NEW_NOTEBOOK", isNew)
        i.putExtra("name", notebookName)
        context.sendEvernoteBroadcast(i)
    }

    /**
     * Only builds the options; nothing in this method starts a sync.
     */
    private fun requestSync() {
        // Builds the options of an app-triggered sync
        SyncService.SyncOptions(false, SyncService.SyncTrigger.BY_APP_IMP)
    }

    fun createBusinessNotebook(name: String,
                               notebookStackName: String?,
                               isBusinessNotebook: Boolean,
                               workspaceName: String?,
                               dirty: Boolean): Single<String> {
        // Nothing runs until something subscribes; the validation, the insert and the follow-up
        // calls all happen inside this create block on an io thread.
        return RxJavaPlugins.onAssembly(SingleCreate<String> create@{ emitter ->
            if (LogRouter.isLoggable(Log.DEBUG, null)) {
                LogRouter.log(Log.DEBUG, null, null, "createBusinessNotebook()::name=$name::stack=$notebookStackName")
            }
            // The pattern accepts 1 to 100 characters. The first and last may not be control or
            // separator characters, and the up to 98 in between may not be control, line or
            // paragraph separators. For example "Work" and "My Notes" pass, while " Work" (leading
            // space) or a 101-character name fail. A null stack name skips its check.
            if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(name)
                            .matches() || notebookStackName != null && !Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")
                            .matcher(notebookStackName).matches()) {
                // tryOnError followed by return ends the Single before any values are built or
                // inserted.
                emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
                return@create
            }

            val values = EvernoteService.buildLinkedNotebookValues(name, notebookStackName, account, isBusinessNotebook)
            val now = System.currentTimeMillis()
            // One timestamp is used for order, creation and update time, so all three agree on the
            // new row.
            values.put("nb_order", now)
            values.put("service_created", now)
            values.put("service_updated", now)
            // When dirty is false the row is stored as clean with usn 1, so it is not treated as a
            // pending local change.
            if (!dirty) {
                values.put("dirty", false)
                values.put("usn", 1)
            }

            // update workspace/restrictions
            val workspaceGuid = findGuid(workspaceName)
            if (workspaceGuid != null) {
                // With no matching workspace or no restrictions, the let block is skipped and the
                // row keeps the permissions the value builder set.
                val workspaceRestrictions = account.workspaceDao().getWorkspace(workspaceGuid).blockingGet()?.workspaceRestrictions

                workspaceRestrictions?.let {
                    if (workspaceRestrictions.isNoCreateNotebooks) {
                        // The refusal happens before the insert, so a restricted workspace leaves
                        // no row behind.
                        emitter.tryOnError(IllegalStateException("No permissions to create notebook in this workspace"))
                        return@create
                    }
                    // The permission flags put into values by buildLinkedNotebookValues are
                    // decoded here, adjusted from the workspace restrictions, and written back as
                    // flags.
                    val permissions = values.getAsInteger("permissions")

                    val accountRestrictions = PrivilegeConverter.fromFlags(permissions)
                    // Copy over relevant info from the workspace restrictions to the notebook restrictions
                    if (workspaceRestrictions.isNoCanMoveNotebook) {
                        val cmtcr = MoveRestrictions()
                        cmtcr.canMoveToContainer = ContainerPrivilege.INSUFFICIENT_CONTAINER_PRIVILEGE
                        accountRestrictions.canMoveToContainerRestrictions = cmtcr
                    }
                    // Losing share management removes three abilities at once: sharing notes,
                    // sharing notes with the business, and creating shared notebooks.
                    if (workspaceRestrictions.isNoManageShares) {
                        accountRestrictions.isNoShareNotes = true
                        accountRestrictions.isNoShareNotesWithBusiness = true
                        accountRestrictions.isNoCreateSharedNotebooks = true
                    }
                    values.put("permissions", PrivilegeConverter.toFlags(accountRestrictions))
                }
            }

            // If the subscriber has already disposed, the insert is skipped and no result or error
            // is emitted.
            if (!emitter.isDisposed) {
                if (account.provider().insert(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values) != null) {
                    // update link with workspace
                    if (workspaceGuid != null)
                        // The association is made only after a successful insert and blocks until
                        // done, so the workspace link exists before the guid is emitted.
                        account.notebooks().updateWorkspaceAssociation(values.getAsString("notebook_guid"), workspaceGuid, true).blockingAwait()

                    val notebookGuid = values.getAsString("notebook_guid")
                    // The subscriber receives the guid before the count refresh, the offline
                    // marking and the sync options run.
                    emitter.onSuccess(notebookGuid)
                    Evernote.updateCountsInBackground(account, true, false, false, false, false, false)
                    if (isBusinessNotebook) {
                        // Business notebooks are marked offline with a second argument of true,
                        // whereas createNotebook passes false for private notebooks.
                        account.notebooks().setNotebookOffline(notebookGuid, true, true)
                    }
                    requestSync()
                } else {
                    emitter.tryOnError(IllegalStateException("Couldn't create business notebook"))
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnError { t ->
                    if (LogRouter.isLoggable(Log.WARN, null)) {
                        // After this warning, the doOnEvent below still runs with a null guid, so
                        // the update broadcast is sent even when creation failed.
                        LogRouter.log(Log.WARN, null, t, "Couldn't create business notebook $name")
                    }
                }
                .doOnEvent { guid, _ -> notifyNotebookUpdated(guid, name, true) }
    }

    /**
     * Follows the same flow as createBusinessNotebook without workspace handling: validate, build
     * plain notebook values, stamp the times, insert, then emit the guid read from the "guid" key.
     */
    fun createNotebook(name: String?,
                       notebookStackName: String?,
                       isPrivate: Boolean): Single<String> {
        return RxJavaPlugins.onAssembly(SingleCreate<String> create@{ emitter ->
            if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(name)
                            .matches() || notebookStackName != null && !Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")
                            .matcher(notebookStackName).matches()) {
                emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
                return@create
            }
            val now = System.currentTimeMillis()

            val values = EvernoteService.buildNotebookValues(name!!, notebookStackName, isPrivate)
            values.put("nb_order", now)
            values.put("service_created", now)
            values.put("service_updated", now)

            if (!emitter.isDisposed) {
                // A null insert result becomes an IllegalStateException; a non-null result emits
                // the guid from the inserted values.
                if (account.provider().insert(ProviderUris.NotebookUris.notebooksUri, values) != null) {
                    val guid = values.getAsString("guid")
                    emitter.onSuccess(guid)
                    Evernote.updateCountsInBackground(account, true, false, false, false, false, false)
                    if (isPrivate)
                        account.notebooks().setNotebookOffline(guid, false, true)
                    requestSync()
                } else {
                    emitter.tryOnError(IllegalStateException("Couldn't create notebook"))
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnError { t ->
                    if (LogRouter.isLoggable(Log.WARN, null)) {
                        // As in createBusinessNotebook, the doOnEvent below runs on error too, so
                        // the broadcast goes out with a null guid.
                        LogRouter.log(Log.WARN, null, t, "Couldn't create notebook $name")
                    }
                }
                .doOnEvent { guid, _ -> notifyNotebookUpdated(guid, name, true) }
    }

    /**
     * Emits true when a provider row changed. It emits false when nothing matched, when the
     * notebook backs a workspace, or when any error occurs.
     */
    fun updateNotebook(notebookGuid: String?,
                       newName: String?,
                       stackName: String?,
                       isPersonalNotebook: Boolean,
                       workspaceName: String?): Single<Boolean> {
        return RxJavaPlugins.onAssembly(SingleCreate<Boolean> create@{ emitter ->
            if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(newName)
                            .matches() || stackName != null && !Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")
                            .matcher(stackName).matches()) {
                emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
                return@create
            }

            // Both branches share these values, so the stack and the dirty flag are written
            // whichever table is updated.
            val values = ContentValues()
            values.put("stack", stackName)
            values.put("dirty", true)

            var rowChanged = false

            // A personal notebook is updated in the linked-notebook table through its share name;
            // otherwise the notebook table's name column is updated.
            if (isPersonalNotebook) {
                // Only the first row is read; if there is none, neither per-field dirty flag is
                // set.
                val sharedCursor = DataQueries.queryUri(ProviderUris.LinkedNotebookUris.buildLinkedNotebookUri(notebookGuid))
                        .projection("share_name", "stack")
                        .execute(account).map(CursorRow.CONVERTER).firstOrNull()

                sharedCursor?.let {
                    val shareName = sharedCursor.getString(0)
                    val stack = sharedCursor.getString(1)
                    // Only changed fields get a dirty flag. Renaming from "Team" to "Team 2" sets
                    // share_name_dirty, while an unchanged stack leaves stack_dirty out.
                    if (!TextUtils.equals(shareName, newName)) {
                        values.put("share_name_dirty", true)
                    }

                    if (!TextUtils.equals(stack, stackName)) {
                        values.put("stack_dirty", true)
                    }
                }
                values.put("share_name", newName)

                // update workspace
                val backingNotebookGuid = account.notebooks().getLinkedGuid(notebookGuid)
                // The old workspace is read before any change so that a backing notebook can be
                // recognised; editing a workspace's own backing notebook is refused with a false
                // result. The linked-notebook row has not been updated by this point.
                val oldWorkspaceGuid: String? = account.notebooks().getWorkspaceGuids(backingNotebookGuid).blockingGet()
                oldWorkspaceGuid?.let {
                    val workspace = account.workspaceDao().getWorkspace(it).blockingGet()
                    if (workspace != null && TextUtils.equals(workspace.backingNotebookGuid, backingNotebookGuid)) {
                        if (LogRouter.isLoggable(Log.ERROR, null)) {
                            LogRouter.log(Log.ERROR, null, null, "Cannot edit backing notebook! exiting")
                        }
                        // Returns false before any write; the update broadcast still runs because
                        // doOnEvent receives this success value.
                        emitter.onSuccess(false)
                        return@create
                    }
                }
                // Duplicate share info is updated before the row itself, using the same new name
                // and stack.
                DuplicateRemoteNotebookHelper.updateDuplicateShareInfo(account, notebookGuid, newName, stackName)
                // The update matches on guid, so rowChanged is true only when at least one row
                // with that guid was updated.
                rowChanged = account.provider().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values, "guid=?", arrayOf(notebookGuid)) > 0
                val newWorkspaceGuid: String? = findGuid(workspaceName)
                // TextUtils.equals treats two nulls as equal, so the association is touched only
                // when the workspace actually changes. Moving out of a workspace passes a null
                // guid.
                if (!TextUtils.equals(oldWorkspaceGuid, newWorkspaceGuid))
                    account.notebooks().updateWorkspaceAssociation(backingNotebookGuid, newWorkspaceGuid, true).blockingAwait()
            } else {
                values.put("name", newName)
                // rowChanged is still false on this branch, so the result is simply whether the
                // notebook row was updated.
                rowChanged = rowChanged or (account.provider().update(ProviderUris.NotebookUris.notebooksUri, values, "guid=?", arrayOf(notebookGuid)) > 0)
            }
            emitter.onSuccess(rowChanged)
        })
                .subscribeOn(Schedulers.io())
                .onErrorReturn { t ->
                    if (LogRouter.isLoggable(Log.ERROR, null)) {
                        // Every error, including a failed name check, is logged here. The
                        // doOnEvent below comes after this fallback, so it always sees a success
                        // value and broadcasts for every outcome.
                        LogRouter.log(Log.ERROR, null, t, "Cannot update notebook with guid: $notebookGuid")
                    }
                    // The error is turned into a failed (false) result
                    false
                }
                .doOnSuccess { success ->
                    if (success) {
                        // Reached only for a true result, so no sync options are built when
                        // nothing changed or when an error was turned into false.
                        requestSync()
                    }
                }
                .doOnEvent { _, _ -> notifyNotebookUpdated(notebookGuid, newName, false) }

    }
}
