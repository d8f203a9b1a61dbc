package com.evernote.client

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import app.breadcrumb.BreadcrumbLog
import broadcast.BroadcastUtils
import com.evernote.Evernote
import com.evernote.offlineSearch.OfflineSearchIndex
import com.evernote.provider.NotebookUtil
import com.evernote.provider.ProviderCacheUtils
import com.evernote.provider.Query
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.helper.DraftResourceLookup
import com.evernote.util.Global2
import com.evernote.util.NotificationUtil
import com.evernote.util.ReminderUtil
import app.content.ContentClass
import app.content.ShareHandler
import dbquery.Converter
import dbquery.QueryBuilder
import app.draft.DraftLockManager
import errors.ClaimAlreadyLinkedException
import errors.ServiceException
import logging.Logger2
import app.account.Note
import model.Resource
import app.sharing.model.SharePrivilege
import java.util.regex.Pattern

class LinkedNoteSyncHelper private constructor() {

    companion object {

        protected val LOG = Logger2.getLogger(LinkedNoteSyncHelper::class.java)

        private val NOTE_COLUMNS = arrayOf("dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "linked_notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class")

        private val NOTE_COLUMNS2 = arrayOf("dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class")

        val ADDRESS_FIELDS = arrayOf("city", "state", "country")

        /**
         * Accepts 1 to 4096 characters with no control characters and no line or paragraph
         * separators. An empty string does not match.
         */
        private val SAFE_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}\$")

        /**
         * Clear the cached HTML of the resource's note and notify listeners that the resource was updated.
         */
        private fun broadcastResourceUpdated(account: Account, resource: Resource) {
            val guid = resource.guid
            val note_guid = DraftResourceLookup.getNoteGuidForResource(account, guid, false)
            // The note's cached HTML is cleared before the broadcast is sent.
            ProviderCacheUtils.clearHtml(account, note_guid, false)

            val intent = Intent("com.obnevio.action.ACTION_RESOURCE_UPDATED")
            intent.putExtra("guid", guid)
            intent.putExtra("note_guid", note_guid)
            intent.putExtra("usn", resource.updateSequenceNum)
            Global2.accountManager().putAccountInfo(intent, account)
            BroadcastUtils.sendOrderedBroadcast(Evernote.getAppContext(), intent)
        }

        private fun broadcastNoteUpdated(context: Context, note_guid: String?, tagsChanged: Boolean) {

            val intent = Intent("com.obnevio.action.NOTE_UPDATED_INTERNAL")
            intent.putExtra("guid", note_guid)
            // The tags extra is present only when true, so its absence means tags did not change.
            if (tagsChanged) {
                intent.putExtra("EXTRA_TAGS_CHANGED", true)
            }
            BroadcastUtils.sendOrderedBroadcast(context, intent)
        }

        /**
         * Update the `sizes` for each `Notebook`. The
         * `size` is the sum of the note `size`s.
         *
         */
        fun updateNotebookSizes(account: Account) {

            val db = account.databaseHelperInstance.writableDatabase
            val lockManager = DraftLockManager.getInstance()
            // The check and the whole recompute run while holding the DraftLockManager monitor. If
            // drafts are locked or the app is visible, nothing is recomputed and the caller has to
            // try again later.
            synchronized(lockManager) {
                // Nothing is updated while drafts are locked or the app is visible.
                if (lockManager.hasLocks() || Global2.visibility().isVisible()) {
                    return
                }

                val values = ContentValues()
                val params = arrayOfNulls<String>(1)

                var cNotebook: Cursor? = null

                try {
                    var q: Query.UriQuery = Query.query(ProviderUris.Notebooks.notebooksUri).select("guid") as Query.UriQuery

                    // For an inactive account the cursor stays null and no notebook is updated.
                    if (account.isActive) {
                        cNotebook = q.queryProvider(account.dataProvider)
                    }

                    if (cNotebook != null && cNotebook.moveToFirst()) {
                        do {

                            val notebook_guid = cNotebook.getString(0)
                            // A result of -1 is treated as "no value" and leaves that notebook's
                            // stored size untouched.
                            val size = QueryBuilder.query("notes").select("SUM(size)").where("notebook_guid", notebook_guid).execute(db).convert(Converter.LONG).orElse(-1L)

                            if (size != -1L) {
                                values.clear()
                                values.put("size", size as Long?)
                                params[0] = notebook_guid
                                account.clockedProvider.update(ProviderUris.Notebooks.notebooksUri, values,
                                        "guid=?", params)
                            }

                        } while (cNotebook.moveToNext())
                    }
                } finally {
                    if (cNotebook != null)
                        cNotebook.close()
                }
            }
        }

        /**
         * Ask the service to unlink the revoked linked notebook of the given notebook and
         * remove its local record.
         *
         * @param userSession
         * @param notebookGuid
         */
        fun revokeLinkedNotebook2(account: Account, userSession: UserSession, notebookGuid: String?) {
            // A null or empty guid returns before any provider query.
            if (TextUtils.isEmpty(notebookGuid))
                return

            var isRevoked = false
            var c: Cursor? = null
            try {
                c = account.dataProvider.query(ProviderUris.LinkedNotebooks.linkedNotebooksUri,
                        arrayOf("guid"),
                        "notebook_guid=? AND sync_mode=?",
                        arrayOf(notebookGuid, SharePrivilege.REVOKED.value.toString()), null)
                if (c != null && c.moveToFirst()) {
                    // Only the first revoked row is unlinked on the service, but the delete below
                    // removes every row matching the same filter.
                    val linkedNotebookGuid = c.getString(0)

                    try {
                        val sharedNotebookRecord = account.notebookHelper.getLinkedNotebookInfo(linkedNotebookGuid)
                        // Notebooks whose businessId belongs to the user's business are unlinked
                        // through the business session, and all others through the personal
                        // session.
                        if (sharedNotebookRecord != null && account.session.isInBusiness(sharedNotebookRecord.linkedNotebook.businessId)) {
                            val businessSession = userSession.getBusinessSession(Evernote.getAppContext())
                            businessSession.unlinkLinkedNotebook(sharedNotebookRecord.linkedNotebook)
                        } else {
                            userSession.unlinkLinkedNotebook(linkedNotebookGuid)
                        }
                        isRevoked = true

                    } catch (ex: ClaimAlreadyLinkedException) {
                        LOG.error("revokeLinkedNotebook()::error", ex)
                        // An already-linked claim counts as revoked only when it concerns the
                        // LinkedNotebook guid. Any other identifier keeps the local row.
                        if ("LinkedNotebook.guid" == ex.identifier) {
                            isRevoked = true
                        }
                    } catch (ex: ServiceException) {
                        LOG.error("revokeLinkedNotebook()::error", ex)
                        // Any ServiceException still lets the local row be deleted. Other
                        // exceptions propagate and leave the row in place.
                        isRevoked = true
                    }

                }
            } finally {
                if (c != null)
                    c!!.close()
            }

            if (isRevoked) {
                account.syncHelper.delete(ProviderUris.LinkedNotebooks.linkedNotebooksUri,
                        "notebook_guid=? AND sync_mode=?",
                        arrayOf(notebookGuid, SharePrivilege.REVOKED.value.toString()))
            }
        }

        /**
         * Mutates map in place. An entry is removed only when a note carries a resource with the
         * same guid and the same updateSequenceNum. For example, with map {a: usn 5, b: usn 7} and
         * note resources a usn 5 and b usn 8, only b remains.
         */
        internal fun removeAlreadyManagedResources(notes: Collection<Note>, map: MutableMap<String, Resource>) {
            LOG.debug("removedAlreadyManagedResources()", null)

            if (!map.isEmpty()) {

                for (note in notes) {
                    val resources = note.resources
                    if (resources != null) {
                        for (resource in resources) {
                            val existing = map[resource.guid]
                            if (existing != null && existing.updateSequenceNum == resource.updateSequenceNum)
                                map.remove(resource.guid)
                        }
                    }
                }
            }
        }

        /**
         * Make sure the contents of the note passed in are sanitized, and return the [Note] object.
         *
         * @param note the note to be sanitized
         * @return the [Note] object with sanitized note attributes
         */
        fun sanitizeNoteAttributes(note: Note): Note {

            val attributes = note.attributes
            if (attributes != null) {
                val appData = attributes.applicationData
                if (appData != null && appData.isSetFullMap) {

                    val valueMap = appData.fullMap
                    // First and most important condition is to make sure we have an attributes map to sanitize
                    if (valueMap != null && !valueMap.isEmpty()) {

                        val contentClassKey = ContentClass.SNOTE
                        var contentClassJSON: String? = valueMap[contentClassKey.toString()]

                        if (!TextUtils.isEmpty(contentClassJSON)) {
                            // Only the SNOTE content-class value has its control characters
                            // stripped. Other applicationData entries are left unchanged.
                            contentClassJSON = contentClassJSON!!.replace(Regex("\\p{Cc}"), "")
                            valueMap[contentClassKey.toString()] = contentClassJSON
                        }
                    }
                }
            }

            if (attributes != null) {
                val sourceURL = attributes.sourceURL
                // A sourceURL that fails SAFE_TEXT_PATTERN is dropped entirely rather than
                // trimmed, so a URL longer than 4096 characters becomes null.
                if (sourceURL != null && !SAFE_TEXT_PATTERN.matcher(sourceURL).matches())
                    attributes.sourceURL = null
            }

            return note
        }

        /**
         * Ensure a valid, unique name has been assigned, renaming as necessary.
         *
         * @param account
         * @param notebookName name we want to assign
         * @param laneExclusive true to skip the check for an existing notebook with this name
         *
         * @return the name to use
         */
        fun repairNotebookName(account: Account, notebookName: String?, laneExclusive: Boolean): String? {

            return LinkedNoteSyncHelper.repairNotebookNameChecked(account, notebookName, laneExclusive, true)

        }

        /**
         * Ensure a valid, unique name has been assigned, renaming as necessary.
         *
         * @param account
         * @param notebookName name we want to assign
         * @param laneExclusive true to skip the check for an existing notebook with this name
         *
         * @return the name to use
         */
        fun repairNotebookNameChecked(account: Account, notebookName: String?, laneExclusive: Boolean, strict: Boolean): String? {

            BreadcrumbLog.logEvent("repairNotebookName")

            var retVal: String?
            var error: NotebookUtil.Validation.NameError? = null

            if (TextUtils.isEmpty(notebookName)) {
                error = NotebookUtil.Validation.NameError.NAME_EMPTY
            } else if (notebookName!!.length > 100) {
                error = NotebookUtil.Validation.NameError.NAME_LONG
            } else {
                // The first and last characters may not be control or space characters, and the
                // middle allows at most 98 characters with no control, line or paragraph
                // separators. Together that caps the name at 100, matching the length check. For
                // example, "My Work" passes, but " Work" and "Work " fail.
                val nameRegex = "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?\$"
                if (!Pattern.compile(nameRegex).matcher(notebookName).matches()) {
                    error = NotebookUtil.Validation.NameError.NAME_INVALID
                }
            }

            // The existence lookup runs only for names that are already valid and only when
            // laneExclusive is false, so the laneExclusive argument passed on is always false
            // here.
            if (error == null && !laneExclusive && account.notebookHelper.notebookExists(
                    notebookName, true, laneExclusive, strict)) {
                error = NotebookUtil.Validation.NameError.NAME_EXISTS
            }

            if (error != null) {
                BreadcrumbLog.logEvent("repairNotebookName error found = $error")
                // Every error, including NAME_EMPTY with a null name, is handed to
                // ensureUniqueNotebookName together with its reason, and its result is returned as
                // is.
                retVal = account.notebookHelper.ensureUniqueNotebookName(notebookName,
                        error, laneExclusive)
            } else {
                retVal = notebookName
            }

            return retVal
        }

        /**
         * Replace the stored values of a linked note with the given note.
         *
         * @param account       current account
         * @param noteGuid      the *current* GUID of the note to update
         * @param note          the *new* note values
         * @param metaOnly      true if only the note's metadata is marked dirty in the search index
         * @param clearLocation true if the location should be removed from the note
         */
        fun replaceLinkedNote2(context: Context, account: Account, noteGuid: String,
                               note: Note, metaOnly: Boolean, clearLocation: Boolean, linkedNotebookGuid: String, session: BaseSession) {
            LOG.debug("replaceLinkedNote()::updating notes::" + note.guid, null)

            val noteValues = buildLinkedNoteValues2(account, note, metaOnly, clearLocation)
            // Values built from the service copy are stored as not dirty, so this update does not
            // queue the note for upload.
            noteValues.put("dirty", false)

            // When clearing location and the builder supplied no address, the city, state and
            // country columns are nulled explicitly so stale values do not survive.
            if (clearLocation && !noteValues.containsKey("city")) {
                noteValues.put("city", null as String?)
                noteValues.put("state", null as String?)
                noteValues.put("country", null as String?)
            }

            // Look for deletes as well as GUID changes.
            val deleted = note.deleted != 0L

            var notebookChanged = false
            var tagsChanged = false
            var resourcesChanged = false

            if (deleted) {

                // Report slots: [0] notebook changed, [1] tags changed, [2] resources changed.
                // They are filled only for deletes or GUID changes and are read before the row is
                // overwritten below; otherwise all three stay false.
                val report = BooleanArray(3)
                ReminderUtil.getReminderStatus(account, report, noteGuid, true)
                notebookChanged = report[0]
                tagsChanged = report[1]
                resourcesChanged = report[2]

            } else if (noteGuid != note.guid) {

                val report = BooleanArray(3)
                ReminderUtil.getReminderStatus(account, report, noteGuid, true)
                notebookChanged = report[0]
                tagsChanged = report[1]
                resourcesChanged = report[2]
            }

            // The row is addressed by the old noteGuid, and so are all the steps below. The new
            // guid reaches them only through note, addGuidUpdate2 and clearIndexForNote.
            account.clockedProvider.update(Uri.withAppendedPath(ProviderUris.DaldaRo.daldaRoUri, noteGuid),
                    noteValues, null, null)

            // Update related data from other tables.
            updateNoteAppDataValues3(account, noteGuid, note, linkedNotebookGuid)
            updateNoteClassificationValues(account, noteGuid, note, linkedNotebookGuid)

            // Update offline search index if the GUID changed.
            if (noteGuid != note.guid) {
                addGuidUpdate2(account, noteGuid, note.guid, note.updateSequenceNum)
                OfflineSearchIndex.clearIndexForNote(account, noteGuid, note.guid)
            }

            refreshNoteState(account, noteGuid, note, linkedNotebookGuid)

            updateLinkedNoteResources2(account, session, noteGuid, note, linkedNotebookGuid)

            // Update shortcuts if the GUID changed.
            if (noteGuid != note.guid) {
                updateShortcutsForNoteGuid(account, noteGuid, note)
            }

            // Mark the note dirty in the search index.
            if (metaOnly) {
                // A metadata-only change marks just "meta"; a full change marks both "enml" and
                // "meta".
                OfflineSearchIndex.markDirty2(account, noteGuid,
                        "meta",
                        null)
            } else {
                OfflineSearchIndex.markDirty2(account, noteGuid,
                        "enml",
                        null)
                OfflineSearchIndex.markDirty2(account, noteGuid,
                        "meta",
                        null)
            }

            // A notebook change takes precedence, so the content-changed flag is not also set in
            // that case.
            if (notebookChanged) {
                SyncService.setNotebookChanged(true)
                NotificationUtil.cancelReminderShow(account, noteGuid, linkedNotebookGuid, null)
            } else if (tagsChanged || resourcesChanged) {
                SyncService.setNoteContentChanged(true)
            }

            // Update this note in any Shares it belongs to.
            saveSharedNotes(account, note)

            // Let the handler of the note's content class process the update.
            val handler = ShareHandler.getHandlerFor(note.attributes.contentClass)
            if (handler != null) {
                // The state argument is 2 for an active note and 3 otherwise.
                handler.onNoteUpdatedLinked(noteGuid, null, note, if (note.isActive) 2 else 3, true)
            }
        }

        /**
         * Update a note in the database, including all of its tags, resources,
         * and searchable text.
         *
         * @param noteGuid      the *current* GUID of the note to update
         * @param note          the *new* note values
         * @param metaOnly      true if only the note's metadata is marked dirty in the search index
         * @param clearLocation true if the location should be removed from the note
         */
        fun replaceNote2(account: Account, noteGuid: String, note: Note, metaOnly: Boolean,
                         clearLocation: Boolean, session: BaseSession, connection: SyncConnection) {
            LOG.debug("replaceNote()::updating notes::" + note.guid, null)

            val noteValues = buildNoteValues(account, note, metaOnly, clearLocation)
            noteValues.put("dirty", false)

            if (clearLocation && !noteValues.containsKey("city")) {
                noteValues.put("city", null as String?)
                noteValues.put("state", null as String?)
                noteValues.put("country", null as String?)
            }

            // Look for deletes as well as GUID changes.
            val deleted = note.deleted != 0L

            var notebookChanged = false
            var tagsChanged = false
            var resourcesChanged = false

            if (deleted) {

                // Report slots: [0] notebook changed, [1] tags changed, [2] resources changed.
                // They are filled only for deletes or GUID changes and are read before the row is
                // overwritten below.
                val report = BooleanArray(3)
                ReminderUtil.getReminderStatus(account, report, noteGuid, false)
                notebookChanged = report[0]
                tagsChanged = report[1]
                resourcesChanged = report[2]

            } else if (noteGuid != note.guid) {

                val report = BooleanArray(3)
                ReminderUtil.getReminderStatus(account, report, noteGuid, false)
                notebookChanged = report[0]
                tagsChanged = report[1]
                resourcesChanged = report[2]
            }

            // The row is addressed by the old noteGuid, and so are the tag, resource and search
            // steps that follow.
            account.clockedProvider.update(Uri.withAppendedPath(ProviderUris.Notes.notesUri, noteGuid),
                    noteValues, null, null)

            // Update related data from other tables.
            updateNoteAppData(account, noteGuid, note)
            updateNoteClassifications(account, noteGuid, note)

            // Update offline search index if the GUID changed.
            if (noteGuid != note.guid) {
                addGuidUpdate2(account, noteGuid, note.guid, note.updateSequenceNum)
                OfflineSearchIndex.clearIndexForNote(account, noteGuid, note.guid)
            }

            updateNoteTags(account, noteGuid, note)

            updateNoteResources2(account, session, connection, noteGuid, note, true)

            // Update shortcuts if the GUID changed.
            if (noteGuid != note.guid) {
                updateShortcutsForNoteGuid(account, noteGuid, note)
            }

            // Mark the note dirty in the search index.
            if (metaOnly) {
                OfflineSearchIndex.markDirty2(account, noteGuid,
                        "meta",
                        null)
            } else {
                OfflineSearchIndex.markDirty2(account, noteGuid,
                        "enml",
                        null)
                OfflineSearchIndex.markDirty2(account, noteGuid,
                        "meta",
                        null)
            }

            // A notebook change takes precedence, so the content-changed flag is not also set in
            // that case.
            if (notebookChanged) {
                SyncService.setNotebookChanged(true)
                NotificationUtil.cancelReminderShow(account, noteGuid, null, null)

            } else if (tagsChanged || resourcesChanged) {
                SyncService.setNoteContentChanged(true)
            }

            // Update this note in any Shares it belongs to.
            saveSharedNotes(account, note)

            // The handler is chosen by content class. The state argument is 2 for an active note
            // and 3 otherwise.
            val handler = ShareHandler.getHandlerFor(note.attributes.contentClass)
            if (handler != null) {
                handler.onNoteUpdatedLinked(noteGuid, null, note, if (note.isActive) 2 else 3, true)
            }
        }

    }
}
