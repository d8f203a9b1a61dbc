/*
 * Models each kind of sync notification as a subclass of one sealed event type, and each subclass
 * knows how to turn itself into a broadcast Intent that carries its fields as extras. Subclasses
 * that also implement ProgressSource compute a SyncStatus once, at construction, from an
 * index/count or USN ratio and from localized strings read through the application context held by
 * the base class. A sender calls buildIntent, which returns null for the two events that have no
 * broadcast, and checks isSticky, which is true only for the sync-done and sync-error events.
 * Because progress and the context are declared in class bodies, they are left out of the
 * generated equals, hashCode and toString.
 */
package com.evernote.client

import android.content.Intent
import android.text.TextUtils
import android.text.format.DateUtils
import app.account.ServiceLevel
import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.SyncStatus
import com.obnevio.oldEverTask.R

/**
 * Base of all sync events; sticky is fixed per subclass through this constructor and stays false
 * unless the subclass passes true.
 */
sealed class SyncEvent constructor(open val account: Account?, private val sticky: Boolean = false) {
    /**
     * Captured in the base initializer, which Kotlin runs before any subclass property
     * initializer, so the progress computations below can already read strings through context.
     */
    private val appContext = Evernote.getAppContext()

    protected val context
        get() = appContext

    /**
     * No subclass shown overrides this, so it always reports the constructor flag.
     */
    open val isSticky
        get() = sticky

    /**
     * Returns the broadcast for this event, or null when no broadcast is sent for it.
     */
    abstract fun buildIntent(): Intent?

    interface ProgressSource {
        // Snapshot for progress display; implementers build it eagerly when the event is created,
        // so it reflects the constructor values and does not change afterwards.
        val progress: SyncStatus
    }

    /**
     * A notebook has been renamed in the local database.
     * Send this notification in non-sticky mode.
     */
    data class NotebookRenamedEvent(override val account: Account?, val guid: String?, val newNotebookName: String?) : SyncEvent(account) {
        /**
         * Each extra is added only when its value is non-null, so receivers must treat a missing
         * key as unknown.
         */
        override fun buildIntent() = Intent("com.obnevio.action.NOTEBOOK_RENAMED").apply {
            guid?.let { putExtra("notebook_guid", it) }
            newNotebookName?.let { putExtra("notebook_new_name", it) }
        }
    }

    /**
     * One or more notebooks have been updated in the local database.
     * Send this notification in non-sticky mode.
     */
    data class NotebookUpdatedEvent(override val account: Account) : SyncEvent(account) {
        override fun buildIntent() = Intent("com.obnevio.action.NOTEBOOK_UPDATED")
    }

    /**
     * A notebook was locally deleted during sync.
     * Send this notification in non-sticky mode.
     */
    data class NotebookLocalDeleted(override val account: Account, val guid: String) : SyncEvent(account) {
        override fun buildIntent(): Intent? = Intent("com.obnevio.action.NOTEBOOK_LOCAL_DELETED").apply {
            putExtra("notebook_guid", guid)
        }
    }

    /**
     * A linked notebook has been added.
     * Send this notification in non-sticky mode.
     */
    data class LinkedNotebookAdded(override val account: Account?) : SyncEvent(account) {
        override fun buildIntent() = Intent("com.obnevio.action.ACTION_LINKED_NOTEBOOK_ADDED")
    }

    /**
     * A linked notebook has been updated. No broadcast is sent for this event.
     */
    data class LinkedNotebookUpdatedEvent(override val account: Account?, val guid: String) : SyncEvent(account) {
        /**
         * A null result is how an event signals that nothing is broadcast.
         */
        override fun buildIntent(): Intent? = null
    }

    /**
     * Sync of the [account] has completed. No broadcast is sent for this event.
     */
    data class AccountSyncCompletedEvent(override val account: Account) : SyncEvent(account) {
        override fun buildIntent(): Intent? = null
    }

    /**
     * A note has been uploaded (or deleted, when not [active]).
     * Send this notification in non-sticky mode.
     */
    data class NoteUploaded(override val account: Account?, val guid: String?,
            val oldGuid: String?,
            val title: String?,
            val usn: Int,
            val index: Int,
            val count: Int,
            val noteType: Int,
            val linkedNotebookGuid: String?,
            val contentClass: String?,
            val hash: String?,
            val editable: Boolean,
            val noteResourcesUpdated: Boolean,
            val active: Boolean,
            val notebookGuid: String?)  : SyncEvent(account), ProgressSource {

        // state 0: syncing, 2: completed
        override val progress: SyncStatus = if (index == -1 || count <= 2) {
                        // The account must be non-null, since !! throws otherwise; with index -1
                        // or at most two notes no percentage is given and the title is shown as
                        // being uploaded.
                        SyncStatus(account!!, status = 0, statusMsg = context.getString(R.string.uploading_notes, this.title))
                    } else {
                        // Integer percentage: index 5 of 20 gives 25 with status 0, while index 20
                        // of 20 gives 100 and switches to status 2 with the finished message.
                        val percent = index * 100 / count
                        if (percent >= 100) {
                            SyncStatus(account!!, percent, 2, statusMsg = context.getString(R.string.notes_uploaded))
                        } else {
                            SyncStatus(account!!, percent, 0, statusMsg = context.getString(R.string.uploading_notes, this.title))
                        }
                    }

        /**
         * Both outcomes share the same payload, and active picks the uploaded or the deleted
         * action. Unlike the notebook events, nullable values are put even when they are null.
         */
        override fun buildIntent() = Intent(if (active) "com.obnevio.action.NOTE_UPLOADED" else "com.obnevio.action.NOTE_DELETED").apply {
            putExtra("guid", guid)
            putExtra("old_guid", oldGuid)
            putExtra("title", title)
            putExtra("usn", usn)
            putExtra("index", index)
            putExtra("count", count)
            putExtra("note_type", noteType)
            putExtra("linked_notebook_guid", linkedNotebookGuid)
            putExtra("CONTENT_CLASS", contentClass)
            putExtra("hash", hash)
            putExtra("is_editable", editable)
            putExtra("EXTRA_NOTE_RESOURCES_UPDATED", noteResourcesUpdated)
            putExtra("notebook_guid", notebookGuid)
        }
    }

    /**
     * A note resource is being uploaded (status 0) or has been uploaded to the remote account.
     * Send this notification in non-sticky mode.
     */
    data class ResourceUploaded(override val account: Account?, val resGuid: String, val noteGuid: String, val isLinked: Boolean, val hash: String, val uploadStatus: Int) : SyncEvent(account) {
        /**
         * An uploadStatus of 0 means the upload is in progress; any other value is reported as
         * finished.
         */
        override fun buildIntent() = Intent(if (uploadStatus == 0) "com.obnevio.action.ACTION_RESOURCE_UPLOADING" else "com.obnevio.action.ACTION_RESOURCE_UPLOADED").apply {
            putExtra("note_guid", noteGuid)
            putExtra("guid", resGuid)
            putExtra("hash", hash)
            // The linked flag travels as an int, 1 or 0, rather than as a boolean, so receivers
            // must read it as an int extra.
            putExtra("is_linked_flag", if (isLinked) 1 else 0)
        }
    }

    /**
     * A new tag has been uploaded to the remote account. Send this notification in non-sticky
     * mode.
     */
    data class TagUploaded(override val account: Account?, val guid: String, val name: String, val usn: Int, val index: Int, val count: Int)
        : SyncEvent(account), ProgressSource {
        /**
         * Same branching as for note uploads, but no state is passed, so every branch, including
         * the 100 percent one, gets SyncStatus's default state; the account must be non-null.
         */
        override val progress: SyncStatus = if (index == -1 || count <= 2) {
                        SyncStatus(account!!, statusMsg = context.getString(R.string.uploading_tags, name))
                    } else {
                        // For example, index 3 of 12 gives 25 and keeps the uploading-tag message.
                        val percent = index * 100 / count
                        if (percent >= 100) {
                            SyncStatus(account!!, percent, statusMsg = context.getString(R.string.tags_uploaded))
                        } else {
                            SyncStatus(account!!, percent, statusMsg = context.getString(R.string.uploading_tags, name))
                        }
                    }

        override fun buildIntent() = Intent("com.obnevio.action.TAG_UPLOADED").apply {
            putExtra("guid", guid)
            putExtra("name", name)
            putExtra("usn", usn)
            putExtra("index", index)
            putExtra("count", count)
        }
    }

    /**
     * Processing of a sync chunk has started. Send this notification in non-sticky mode.
     */
    data class ChunkStarted(override val account: Account, val startUsn: Int, val maxUsn: Int, val notebookName: String?, val linkedNotebookGuid: String?, val business: Boolean) : SyncEvent(account), ProgressSource {
        /**
         * Without a usable range (startUsn -1 or maxUsn not positive) only a message is set. The
         * message is the business text for business syncs, the plain header text when the notebook
         * name is null or blank, and otherwise the header text formatted together with the name.
         */
        override val progress: SyncStatus = if (startUsn == -1 || maxUsn <= 0) {
                        SyncStatus(account, statusMsg = if (business) context.getString(R.string.business_sync_status) else if (notebookName.isNullOrBlank()) context.getString(R.string.downloading_headers) else context.getString(R.string.sync_status, context.getString(R.string.downloading_headers), notebookName))
                    } else {
                        // For example, startUsn 500 with maxUsn 2000 gives 25 percent.
                        val percent = startUsn * 100 / maxUsn
                        SyncStatus(account, percent, statusMsg = if (business) context.getString(R.string.business_sync_status) else if (notebookName.isNullOrBlank()) context.getString(R.string.downloading_headers) else context.getString(R.string.sync_status, context.getString(R.string.downloading_headers), notebookName))
                    }

        /**
         * The business flag is always sent; the notebook name and linked notebook guid are sent
         * only when present.
         */
        override fun buildIntent() = Intent("com.obnevio.action.CHUNK_STARTED").apply {
            putExtra("start_usn", startUsn)
            putExtra("max_usn", maxUsn)
            putExtra("is_business", business)
            notebookName?.let { putExtra("notebook_name", it) }
            linkedNotebookGuid?.let { putExtra("linked_notebook_guid", it) }
        }
    }

    /**
     * A sync chunk has been received and processed. Send this notification in
     * non-sticky mode.
     */
    data class ChunkDone(override val account: Account, val usn: Int, val startUsn: Int, val maxUsn: Int, val notebookName: String?, val linkedNotebookGuid: String?, val business: Boolean) : SyncEvent(account), ProgressSource {
        /**
         * Computed exactly as in ChunkStarted: the percentage comes from startUsn and maxUsn, and
         * usn only goes into the intent.
         */
        override val progress: SyncStatus = if (startUsn == -1 || maxUsn <= 0) {
                        SyncStatus(account, statusMsg = if (business) context.getString(R.string.business_sync_status) else if (notebookName.isNullOrBlank()) context.getString(R.string.downloading_headers) else context.getString(R.string.sync_status, context.getString(R.string.downloading_headers), notebookName))
                    } else {
                        val percent = startUsn * 100 / maxUsn
                        SyncStatus(account, percent, statusMsg = if (business) context.getString(R.string.business_sync_status) else if (notebookName.isNullOrBlank()) context.getString(R.string.downloading_headers) else context.getString(R.string.sync_status, context.getString(R.string.downloading_headers), notebookName))
                    }

        override fun buildIntent() = Intent("com.obnevio.action.CHUNK_DONE").apply {
            putExtra("usn", usn)
            putExtra("start_usn", startUsn)
            putExtra("max_usn", maxUsn)
            putExtra("is_business", business)
            notebookName?.let { putExtra("notebook_name", it) }
            linkedNotebookGuid?.let { putExtra("linked_notebook_guid", it) }
        }
    }

    /**
     * Note content has been downloaded and processed. Send this notification in
     * non-sticky mode.
     */
    data class ContentDoneEvent(
            override val account: Account,
            val guid: String,
            val usn: Int,
            val index: Int,
            val count: Int,
            val title: String?,
            val notebookGuid: String?,
            val notebookName: String?,
            val linkedNotebookGuid: String?,
            val taskType: Int) : SyncEvent(account), ProgressSource {

        // task type 1: note text, 2: snippets
        override val progress: SyncStatus = if (index == -1 || count <= 0) {
                        // Without an index or count the status carries only the account, with no
                        // message or percentage.
                        SyncStatus(account)
                    } else {
                        // Only task types 1 and 2 set a message and a percentage. Any other type
                        // keeps percent at -1 and an empty task, which is still formatted with the
                        // notebook name when one is present.
                        var task = ""
                        var percent = -1
                        if (taskType == 1) {
                            task = context.getString(R.string.notebook_downloading_text)
                            // For example, index 7 of 28 gives 25.
                            percent = index * 100 / count
                        } else if (taskType == 2) {
                            task = context.getString(R.string.notebook_downloading_snippets)
                            percent = index * 100 / count
                        }
                        // The bare task text is wrapped together with the notebook name only when
                        // the name has visible characters.
                        if (!notebookName.isNullOrBlank()) {
                            task = String.format(context.getString(R.string.sync_status),
                                    task, notebookName)
                        }

                        SyncStatus(account, percent, statusMsg = task)
                    }

        override fun buildIntent(): Intent = Intent("com.obnevio.action.CONTENT_DONE").apply {
            putExtra("guid", guid)
            putExtra("title", title)
            putExtra("usn", usn)
            putExtra("index", index)
            putExtra("count", count)
            notebookGuid?.let { putExtra("notebook_guid", notebookGuid) }
            notebookName?.let { putExtra("notebook_name", notebookName) }
            linkedNotebookGuid?.let { putExtra("linked_notebook_guid", it) }
            // A negative task type leaves the extra out, so receivers find it missing rather than
            // negative.
            if (taskType >= 0) {
                putExtra("task_type", taskType)
            }
        }
    }

    /**
     * Recognition data of a resource has been downloaded and processed. Send this notification in
     * non-sticky mode.
     */
    data class RecoDone(
            override val account: Account,
            val guid: String,
            val noteGuid: String,
            val index: Int,
            val count: Int,
            val notebookName: String?,
            val linkedNotebookGuid: String?) : SyncEvent(account), ProgressSource {

        /**
         * With index -1 or no count, only the account is set; otherwise the recognition message is
         * used, with the notebook name when it is not blank.
         */
        override val progress: SyncStatus = if (index == -1 || count <= 0) {
                        SyncStatus(account)
                    } else {
                        var task = context.getString(R.string.notebook_downloading_reco)
                        if (!notebookName.isNullOrBlank()) {
                            task = context.getString(R.string.sync_status, task, notebookName)
                        }

                        // For example, index 2 of 8 gives 25.
                        SyncStatus(account, index * 100 / count, statusMsg = task)
                    }

        override fun buildIntent(): Intent = Intent("com.obnevio.action.RECO_DONE").apply {
            putExtra("guid", guid)
            putExtra("note_guid", noteGuid)
            putExtra("index", index)
            putExtra("count", count)
            // notebook_name is put even when it is null, unlike in ContentDoneEvent and
            // ResourceDoneEvent.
            putExtra("notebook_name", notebookName)
            linkedNotebookGuid?.let { putExtra("linked_notebook_guid", it) }
        }
    }

    /**
     * A new resource has been downloaded and processed. Send this notification in non-sticky
     * mode.
     */
    data class ResourceDoneEvent(
            override val account: Account,
            val guid: String,
            val noteGuid: String,
            val usn: Int,
            val index: Int,
            val count: Int,
            val notebookName: String?,
            val notebookGuid: String?,
            val linkedNotebookGuid: String?) : SyncEvent(account), ProgressSource {

        /**
         * Assigned in the init block so that the attachments message is available to both
         * branches.
         */
        override val progress: SyncStatus

        init {
            var task = context.getString(R.string.notebook_downloading_attachments)
            // Unlike the content and recognition events, the fallback branch still carries the
            // attachments message, only without a percentage or a notebook name.
            progress = if (index == -1 || count <= 0) {
                SyncStatus(account, statusMsg = task)
            } else {
                task = context.getString(R.string.notebook_downloading_attachments)
                if (!notebookName.isNullOrBlank()) {
                    task = context.getString(R.string.sync_status, task, notebookName)
                }

                // For example, index 1 of 4 gives 25.
                SyncStatus(account, index * 100 / count, statusMsg = task)
            }
        }

        override fun buildIntent(): Intent = Intent("com.obnevio.action.RESOURCE_DONE").apply {
            putExtra("guid", guid)
            putExtra("note_guid", noteGuid)
            putExtra("usn", usn)
            putExtra("index", index)
            putExtra("count", count)
            notebookName?.let { putExtra("notebook_name", notebookName) }
            notebookGuid?.let { putExtra("notebook_guid", notebookGuid) }
            linkedNotebookGuid?.let { putExtra("linked_notebook_guid", it) }
        }
    }

    /**
     * Metadata has been downloaded and processed. Send this notification in
     * non-sticky mode.
     */
    data class MetadataDone(
            override val account: Account?,
            val firstSync: Boolean) : SyncEvent(account), ProgressSource {

        /**
         * No percentage is set; firstSync only picks which completion message is shown. The
         * account must be non-null.
         */
        override val progress: SyncStatus = SyncStatus(account!!,
                statusMsg = context.getString(if (firstSync) R.string.sync_meta_complete else R.string.headers_downloaded))

        override fun buildIntent(): Intent = Intent("com.obnevio.action.METADATA_DONE").apply {
            putExtra("is_first_sync", firstSync)
        }
    }

    /**
     * `PLACE_DONE`
     */
    data class PlaceDone(
            override val account: Account?,
            val index: Int,
            val count: Int) : SyncEvent(account), ProgressSource {

        /**
         * Location progress has the same shape as the other index/count events; an index of -1 or
         * a non-positive count gives a status with only the account, and a null account throws.
         */
        override val progress: SyncStatus = if (index == -1 || count <= 0) {
            SyncStatus(account!!)
        } else {
            SyncStatus(account!!,
                    index * 100 / count,
                    statusMsg = context.getString(R.string.downloading_location))
        }

        override fun buildIntent(): Intent = Intent("com.obnevio.action.PLACE_DONE").apply {
            putExtra("index", index)
            putExtra("count", count)
        }
    }

    /**
     * `SYNC_STARTED`
     */
    data class SyncStarted(override val account: Account?): SyncEvent(account), ProgressSource {
        /**
         * Carries only the started message and no percentage; a null account throws at
         * construction.
         */
        override val progress: SyncStatus = SyncStatus(account!!, statusMsg = context.getString(R.string.sync_started))
        override fun buildIntent(): Intent? = Intent("com.obnevio.action.SYNC_STARTED")
    }

    /**
     * `SYNC_DONE`
     */
    data class SyncDoneEvent(
            override val account: Account,
            val usn: Int,
            val success: Boolean,
            val syncType: SyncService.SyncType?,
            val timeFinished: Long,
            val hasOfflineSearchableChanges: Boolean,
            val lowMemory: Boolean,
            val emptyTrashCount: Int) : SyncEvent(account, true), ProgressSource {

        /**
         * Assigned in init because the success and failure branches build different messages and
         * states.
         */
        override val progress: SyncStatus

        // state 2: completed, 3: cancelled
        init {
            // Success gives state 2 with the finish time split into a short date and a short time;
            // failure gives state 3 with the cancelled message. Both pass percent -1 and forward
            // the lowMemory flag.
            if (success) {
                // FORMAT_NO_YEAR with FORMAT_ABBREV_MONTH drops the year and shortens the month.
                val relativeDate = DateUtils.formatDateTime(context,
                        timeFinished, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_ABBREV_MONTH)

                val relativeTime = DateUtils.formatDateTime(context,
                        timeFinished, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_TIME)

                val status = String.format(context.getString(R.string.last_sync_completed),
                        relativeDate, relativeTime)

                progress = SyncStatus(account, -1, 2, lowMemory, status)
            } else {
                progress = SyncStatus(account, -1, 3, lowMemory,
                        context.getString(R.string.sync_cancelled))
            }
        }

        override fun buildIntent() = Intent("com.obnevio.action.SYNC_DONE").apply {
            putExtra("usn", usn)
            putExtra("time_finished", timeFinished)
            putExtra("success", success)
            putExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", hasOfflineSearchableChanges)
            putExtra("EXTRA_LOW_MEMORY", lowMemory)
            // The sync type is sent as its enum ordinal, so reordering SyncService.SyncType
            // changes what receivers decode; when it is null, no extra is added.
            syncType?.let { putExtra("sync_type", it.ordinal) }
            // A negative count means there is nothing to report, and the extra is left out.
            if (emptyTrashCount >= 0) {
                putExtra("EXTRA_EMPTY_TRASH_COUNT", emptyTrashCount)
            }
        }
    }

    /**
     * `SYNC_ERROR`
     */
    data class SyncErrorEvent @JvmOverloads constructor(
            override val account: Account,
            val message: String? = null,
            val type: String? = null,
            val timeFinished: Long = System.currentTimeMillis(),
            val hasOfflineSearchableChanges: Boolean = false,
            val lowMemory: Boolean = false,
            val source: String? = null,
            val emptyTrashCount: Int = -1,
            val linkedNotebookGuid: String? = null) : SyncEvent(account, true), ProgressSource {

        /**
         * Always state 1, the error state, with a message built once at construction from the
         * finish time and the current network reachability.
         */
        override val progress: SyncStatus

        // state 1: error
        init {
            var errorDetails: CharSequence = ""
            // The check runs when the event is built, so the no-network detail reflects
            // connectivity at that moment and not at the moment the sync failed.
            if (NetworkUtils.isNetworkUnreachable(context)) {
                errorDetails = context.getString(R.string.no_network)
            }
            val relativeDate = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_ABBREV_MONTH)
            val relativeTime = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_TIME)

            val status: String
            // The message with details is used only when the detail text is non-empty and not just
            // whitespace; otherwise only the date and time are shown.
            if (errorDetails.isNotEmpty() && TextUtils.getTrimmedLength(errorDetails) != 0) {
                status = String.format(context.getString(R.string.last_sync_failed_with_error),
                        relativeDate, relativeTime, errorDetails)
            } else {
                status = String.format(context.getString(R.string.last_sync_failed_without_error),
                relativeDate, relativeTime)
            }
            progress = SyncStatus(account, status = 1, lowMemory = lowMemory, statusMsg = status)
        }

        override fun buildIntent() = Intent("com.obnevio.action.SYNC_ERROR").apply {
            putExtra("time_finished", timeFinished)
            putExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", hasOfflineSearchableChanges)
            putExtra("EXTRA_LOW_MEMORY", lowMemory)
            message?.let { putExtra("message", message) }
            // Qualified because, inside apply, an unqualified type would resolve to the Intent's
            // own type property.
            this@SyncErrorEvent.type?.let { putExtra("type", it) }
            source?.let { putExtra("source", it) }
            linkedNotebookGuid?.let { putExtra("linked_notebook_guid", it) }
            if (emptyTrashCount >= 0) {
                putExtra("EXTRA_EMPTY_TRASH_COUNT", emptyTrashCount)
            }
        }
    }

    /**
     * `SHORTCUTS_UPDATED`
     */
    data class ShortcutsUpdatedEvent(override val account: Account) : SyncEvent(account) {
        override fun buildIntent(): Intent = Intent("com.obnevio.action.SHORTCUTS_UPDATED")
    }

    /**
     * `QUOTA_STATUS`
     */
    data class QuotaStatus(override val account: Account?, val uploadRatio: Int) : SyncEvent(account) {
        /**
         * The ratio is sent under the time_taken key, so receivers must read it from that key as
         * an int.
         */
        override fun buildIntent(): Intent = Intent("com.obnevio.action.QUOTA_STATUS").putExtra("time_taken", uploadRatio)
    }

    /**
     * `ACTION_SERVICE_LEVEL_CHANGED`
     */
    data class ServiceLevelChanged(override val account: Account?,
            val newServiceLevel: ServiceLevel,
            val oldServiceLevel: ServiceLevel) : SyncEvent(account) {

        /**
         * Both service levels are sent through their value fields, not as the objects themselves.
         */
        override fun buildIntent(): Intent = Intent("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED").apply {
            putExtra("EXTRA_SERVICE_LEVEL_NEW", newServiceLevel.value)
            putExtra("EXTRA_SERVICE_LEVEL_OLD", oldServiceLevel.value)
        }
    }

    /**
     * Broadcasts the logged session count as an int extra on its own action.
     */
    data class SessionLogged(override val account: Account?, val count: Int) : SyncEvent(account) {

        override fun buildIntent() = Intent("com.evernote.session.SESSION_LOGGED").putExtra("EXTRA_SESSION_COUNT_LOGGED", count)
    }

    /**
     * Sends the new guid and the previous one together, so a receiver that holds the old guid can
     * find its replacement.
     */
    data class NotebookUploadedEvent(override val account: Account, val notebookGuid: String, val oldNotebookGuid: String) : SyncEvent(account) {
        override fun buildIntent(): Intent? = Intent("com.obnevio.action.NOTEBOOK_UPLOADED").apply {
            putExtra("notebook_guid", notebookGuid)
            putExtra("old_notebook_guid", oldNotebookGuid)
        }
    }

    /**
     * The new guid goes under guid and the previous one under old_guid, the same keys NoteUploaded
     * uses.
     */
    data class WorkspaceUploadedEvent(override val account: Account, val oldGuid: String, val newGuid: String) : SyncEvent(account) {
        override fun buildIntent(): Intent? = Intent("com.obnevio.action.WORKSPACE_UPLOADED").apply {
            putExtra("guid", newGuid)
            putExtra("old_guid", oldGuid)
        }
    }

}
