/*
 * Writes notes received during sync into the local content provider tables for personal notes and
 * for notes of linked and business notebooks. It covers note rows, tag links, application data and
 * classification rows, resources and their app data, shared-note rows, snippets and guid-update
 * records. The batch entry points updateNotes, updateDaldaRo and updateBusinessNotes look each
 * incoming note up locally and take one of three paths: queue it for a bulk add through addNotes,
 * addDaldaRo or addBusinessNotes; rename a matching sync-error entry under a draft lock; or merge
 * a newer server copy through NoteMerger. The replace, save and update methods rewrite one
 * existing row, then bring each dependent table in line by comparing stored keys with incoming
 * ones under the old guid before moving the rows to the new guid. Builders turn note and resource
 * objects into ContentValues, and the helpers batch inserts, look up nearby addresses and set the
 * SyncService change flags and reminder notifications.
 */
package com.evernote.client

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import android.text.TextUtils
import app.account.Note
import app.model.NotebookRestrictions
import app.account.Resource2
import app.breadcrumb.BreadcrumbLog
import app.content.ContentClass
import app.content.ShareHandler
import app.draft.DraftLockManager
import app.search.NoteStoreClient
import app.sharing.model.SharePrivilege
import app.ui.EnumConverter
import app.util.flags.FlagBits
import android.utils.sendEvernoteBroadcast
import android.utils.sendOrderedEvernoteBroadcast
import com.evernote.Evernote
import com.evernote.android.edam.NoteStoreClientFactory
import com.evernote.android.room.types.ItemType
import com.evernote.location.Address
import com.evernote.location.Position
import com.evernote.note.Reminder
import com.evernote.offlineSearch.OfflineSearchIndex
import com.evernote.provider.DataQueries
import com.evernote.provider.NotebookUtil
import com.evernote.provider.ProviderCacheUtils
import com.evernote.provider.SqlWriteBuilder
import com.evernote.publicinterface.ProviderUris
import com.evernote.publicinterface.ProviderUris.LinkedNoteAttrDataUris
import com.evernote.publicinterface.ProviderUris.LinkedNoteTagUris
import com.evernote.publicinterface.ProviderUris.LinkedNoteUris
import com.evernote.publicinterface.ProviderUris.LinkedResourceUris
import com.evernote.publicinterface.ProviderUris.NoteAttrDataUris
import com.evernote.publicinterface.ProviderUris.NoteTagUris
import com.evernote.publicinterface.ProviderUris.NoteUris
import com.evernote.publicinterface.ProviderUris.ResourceAppDataUris
import com.evernote.publicinterface.ProviderUris.ResourceUris
import com.evernote.publicinterface.ProviderUris.SharedNotesUris
import com.evernote.publicinterface.ProviderUris.SnippetUris
import com.evernote.ui.helper.DraftResourceLookup
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.util.ErrorReporter
import com.evernote.util.FileUtils
import com.evernote.util.Global2
import com.evernote.util.HandwritingUtils
import com.evernote.util.NotificationUtil
import com.evernote.util.ReminderUtil
import com.evernote.util.ThumbnailUtil
import query.Converter
import query.QueryBuilder
import errors.ClaimAlreadyLinkedException
import errors.EvernoteApiException
import java.io.File
import java.util.Date
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern
import logging.Logger2
import mimetypes.MimeTypes
import notes.model.ExtraDataType
import notes.model.SearchDataType
import pending.PendingGuid
import remote.RemoteNotebook
import weltanix.NoteMerger

class LinkedNoteSyncHelper private constructor() {

    companion object {

        /**
         * Logger used by the note-level methods. A second logger, logger, is created further down
         * and used by the bulk-add, resource and snippet helpers, so both write under this class.
         */
        protected val LOG = Logger2.getLogger(LinkedNoteSyncHelper::class.java)

        /**
         * Projection for linked-note lookups. Callers read it by position, so the order carries
         * meaning: 0 dirty, 7 usn, 8 linked_notebook_guid, 9 task_due_date, 10 task_date, 11
         * task_complete_date. Reordering it changes which column updateBusinessNotes and
         * updateDaldaRo compare against the notebook guid and which values they feed into
         * Reminder.
         */
        private val NOTE_COLUMNS = arrayOf("dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "linked_notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class")

        /**
         * Same positions as NOTE_COLUMNS, but index 8 is notebook_guid because the personal-notes
         * view has no linked notebook column. updateNotes reads usn at 7 and the three reminder
         * columns at 9 to 11 by position, so the two arrays must stay aligned.
         */
        private val NOTE_COLUMNS2 = arrayOf("dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class")

        /**
         * Projection used by findAddressNearby. Address.CURSOR_CONVERTER reads these columns, so
         * adding or reordering fields here changes what it receives.
         */
        @JvmField val ADDRESS_FIELDS = arrayOf("city", "state", "country")

        /**
         * Accepts 1 to 4096 characters that contain no control character (Cc) and no line or
         * paragraph separator; ordinary spaces are allowed. A source URL of 5000 characters, or
         * one with an embedded newline (a control character), fails the match, and
         * sanitizeNoteAttributes then drops it.
         */
        private val SAFE_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}\$")

        /** How many rows a batch collects before it is written. */
        private const val BULK_INSERT_SIZE = 50

        /**
         * Writes the collected rows in one batch once there are enough of them, or at once when
         * asked, and empties the list.
         */
        private fun insertApp(account: Account, values: MutableList<ContentValues>, force: Boolean, uri: Uri?) {
            // Nothing is written while fewer than 50 rows are pending and force is false. With 49
            // rows the call returns; the call made once a 50th row is added writes all 50 in one
            // bulkInsert. A forced call writes whatever is left, even a single row. A null uri or
            // an empty list is a no-op either way.
            if (uri == null || values.isEmpty() || !force && values.size < BULK_INSERT_SIZE) {
                return
            }
            account.clockedProvider.bulkInsert(uri, values.toTypedArray())
            // Clearing after the write lets the caller keep appending to the same list for the
            // next batch. If bulkInsert throws, the rows stay in the list and clear is not
            // reached.
            values.clear()
        }

        /**
         * Clear the cached HTML of the resource's note and notify listeners that the resource was updated.
         */
        private fun broadcastResourceUpdated(account: Account, resource: Resource2) {
            val guid = resource.guid
            // The owning note is resolved from the resource guid. That note guid selects the note
            // whose cached HTML is dropped and is also carried in the intent, so receivers can
            // refresh the note as well as the resource.
            val note_guid = DraftResourceLookup.getNoteGuidForResource(account, guid, false)
            ProviderCacheUtils.clearHtml(account, note_guid, false)

            val intent = Intent("com.obnevio.action.ACTION_RESOURCE_UPDATED")
            intent.putExtra("guid", guid)
            intent.putExtra("note_guid", note_guid)
            intent.putExtra("usn", resource.updateSequenceNum)
            Global2.accountManager().putAccountInIntent(intent, account)
            // Sent as an ordered broadcast with the account put into the intent, so receivers can
            // tell which account's resource changed. The usn extra is the resource's update
            // sequence number, not the note's.
            Evernote.getAppContext().sendOrderedEvernoteBroadcast(intent)
        }

        /**
         * Sends an ordered broadcast naming the note. The tags-changed extra is added only when
         * the flag is true, so receivers must treat a missing extra as no tag change.
         */
        private fun broadcastNoteUpdated(context: Context, note_guid: String?, tagsChanged: Boolean) {

            val intent = Intent("com.obnevio.action.NOTE_UPDATED_INTERNAL")
            intent.putExtra("guid", note_guid)
            if (tagsChanged) {
                intent.putExtra("EXTRA_TAGS_CHANGED", true)
            }
            context.sendOrderedEvernoteBroadcast(intent)
        }

        /**
         * Update the `sizes` for each `Notebook`. The
         * `size` is the sum of the note `size`s.
         *
         */
        @JvmStatic
        fun updateNotebookSizes(account: Account) {

            // The writable database is used only for the per-notebook SUM queries below. The size
            // writes themselves go through clockedProvider like every other write in this class.
            val db = account.databaseHelperInstance.writableDatabase
            val lockManager = DraftLockManager.getInstance()
            // The whole pass runs while holding the lock manager's monitor, so the hasLocks check
            // and all the size writes happen under one hold of it. Returning early inside
            // synchronized releases the monitor as usual.
            synchronized(lockManager) {
                // Nothing is updated while drafts are locked or the app is visible.
                if (lockManager.hasLocks() || Global2.visibility()?.isActive() == true) {
                    return
                }

                val values = ContentValues()
                val params = arrayOfNulls<String>(1)

                var cNotebook: Cursor? = null

                try {
                    var q: DataQueries.UriQuery = DataQueries.query(ProviderUris.NotebookUris.notebooksUri).select("guid")

                    // An inactive account gets no cursor, so the loop below never runs and no
                    // notebook size changes.
                    if (account.isActive) {
                        cNotebook = q.queryProvider(account.dataProvider)
                    }

                    if (cNotebook != null && cNotebook.moveToFirst()) {
                        do {

                            val notebook_guid = cNotebook.getString(0)
                            // Sums the size column of every note row with this notebook guid, read
                            // straight from the notes table. When the query yields no value,
                            // orElse supplies -1 and the notebook is skipped below. Example: notes
                            // of 1200 and 800 bytes give a size of 2000.
                            val size = DataQueries.queryTable("notes").select("SUM(size)").where("notebook_guid", notebook_guid).toResult(db).convert(Converter.LONG).orElse(-1L)

                            if (size != -1L) {
                                values.clear()
                                values.put("size", size as Long?)
                                params[0] = notebook_guid
                                // Each notebook is written on its own by guid. The values and
                                // params holders are cleared and reused for every row, so nothing
                                // carries over between notebooks.
                                account.clockedProvider.update(ProviderUris.NotebookUris.notebooksUri, values,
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
        @JvmStatic
        fun revokeLinkedNotebook(account: Account, userSession: EvernoteSession, notebookGuid: String?) {
            // A null or empty notebook guid returns before any query or network call.
            if (TextUtils.isEmpty(notebookGuid))
                return

            var isRevoked = false
            var c: Cursor? = null
            try {
                // Only a linked notebook row for this notebook whose sync_mode equals the REVOKED
                // privilege value qualifies. If several match, the guid of the first row read is
                // the one unlinked on the service.
                c = account.dataProvider.query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri,
                        arrayOf("guid"),
                        "notebook_guid=? AND sync_mode=?",
                        arrayOf(notebookGuid, SharePrivilege.REVOKED.value.toString()), null)
                if (c != null && c.moveToFirst()) {
                    val linkedNotebookGuid = c.getString(0)

                    try {
                        // A notebook whose business id belongs to the user is unlinked through the
                        // business session using the full linked notebook record. Every other
                        // notebook is unlinked through the user's own session by its linked
                        // notebook guid.
                        val sharedNotebookRecord = account.notebookHelper().getLinkedNotebookInfo(linkedNotebookGuid)
                        if (sharedNotebookRecord != null && account.session.isUserBusinessId(sharedNotebookRecord.linkedNotebook.businessId)) {
                            val businessSession = userSession.getBusinessSession(Evernote.getAppContext())
                            // A null business session throws at the !! here. Only the two
                            // exception types below are caught, so that exception propagates, the
                            // finally still closes the cursor, and the local row is not deleted.
                            businessSession!!.unlinkLinkedNotebook(sharedNotebookRecord.linkedNotebook)
                        } else {
                            userSession.unlinkLinkedNotebook(linkedNotebookGuid)
                        }
                        isRevoked = true

                    } catch (ex: ClaimAlreadyLinkedException) {
                        LOG.error("revokeLinkedNotebook()::error", ex)
                        // Only a claim error whose identifier is LinkedNotebook.guid counts as
                        // already unlinked. Any other claim error leaves isRevoked false and keeps
                        // the local row.
                        if ("LinkedNotebook.guid" == ex.identifier) {
                            isRevoked = true
                        }
                    } catch (ex: EvernoteApiException) {
                        // Every other service error is logged and still treated as unlinked, as
                        // the comment below states.
                        LOG.error("revokeLinkedNotebook()::error", ex)
                        // Any EvernoteApiException still lets the local row be deleted. Other
                        // exceptions propagate and leave the row in place.
                        isRevoked = true
                    }

                }
            } finally {
                if (c != null)
                    c!!.close()
            }

            // The delete uses the same notebook guid and REVOKED filter as the query, so it
            // removes every revoked row for this notebook, not only the first one read above.
            if (isRevoked) {
                account.syncHelper.delete(ProviderUris.LinkedNotebookUris.linkedNotebooksUri,
                        "notebook_guid=? AND sync_mode=?",
                        arrayOf(notebookGuid, SharePrivilege.REVOKED.value.toString()))
            }
        }

        /**
         * Removes from map every resource that one of the notes already carries at the same usn,
         * leaving resources that changed or that no note carries. Example: the map holds r1 at usn
         * 5 and r2 at usn 7, and a note carries r1 at usn 5 and r2 at usn 8; r1 is removed and r2
         * stays. The map is changed in place and nothing is returned.
         */
        @JvmStatic
        internal fun removeAlreadyManagedResources(notes: Collection<Note>, map: MutableMap<String, Resource2>) {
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
        @JvmStatic
        fun sanitizeNoteAttributes(note: Note): Note {

            val attributes = note.attributes
            if (attributes != null) {
                val appData = attributes.applicationData
                if (appData != null && appData.isSetFullMap) {

                    val valueMap = appData.fullMap
                    // First and most important condition is to make sure we have an attributes map to sanitize
                    if (valueMap != null && !valueMap.isEmpty()) {

                        // Only the application data value stored under the SNOTE content class key
                        // is cleaned. Every other app data key passes through unchanged.
                        val contentClassKey = ContentClass.SNOTE
                        var contentClassJSON: String? = valueMap[contentClassKey.toString()]

                        if (!TextUtils.isEmpty(contentClassJSON)) {
                            // Removes every control character from the value and writes the result
                            // back into the same full map. The incoming note object is changed
                            // itself, not a copy. Example: a value with an embedded tab comes back
                            // without the tab.
                            contentClassJSON = contentClassJSON!!.replace(Regex("\\p{Cc}"), "")
                            valueMap[contentClassKey.toString()] = contentClassJSON
                        }
                    }
                }
            }

            if (attributes != null) {
                val sourceURL = attributes.sourceURL
                // A URL that fails the pattern is dropped, not shortened. The attribute becomes
                // null rather than keeping its first 4096 characters, so the source link is lost
                // from the stored note.
                if (sourceURL != null && !SAFE_TEXT_PATTERN.matcher(sourceURL).matches())
                    attributes.sourceURL = null
            }

            // Returns the same instance it received, now changed, so callers may ignore the return
            // value.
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
        @JvmStatic
        fun repairNotebookName(account: Account, notebookName: String?, laneExclusive: Boolean): String? {

            // Delegates with strict set to true. Callers that need the looser existence check call
            // repairNotebookNameChecked directly.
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
        @JvmStatic
        fun repairNotebookNameChecked(account: Account, notebookName: String?, laneExclusive: Boolean, strict: Boolean): String? {

            BreadcrumbLog.logEvent("repairNotebookName")

            var retVal: String?
            var error: NotebookUtil.NameValidation.NameError? = null

            // The checks run in order and only the first failure is recorded: empty, then longer
            // than 100 characters, then the character pattern.
            if (TextUtils.isEmpty(notebookName)) {
                error = NotebookUtil.NameValidation.NameError.NAME_EMPTY
            } else if (notebookName!!.length > 100) {
                error = NotebookUtil.NameValidation.NameError.NAME_LONG
            } else {
                // The first and last characters may not be control characters or any space
                // separator. Up to 98 characters between them may include ordinary spaces but no
                // control, line or paragraph separator, so valid names have 1 to 100 characters.
                // Example: "Work notes" passes, " Work" fails for its leading space, and "A"
                // passes because the middle group is optional.
                val nameRegex = "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?\$"
                if (!Pattern.compile(nameRegex).matcher(notebookName).matches()) {
                    error = NotebookUtil.NameValidation.NameError.NAME_INVALID
                }
            }

            // The existence check runs only when the name is otherwise valid and laneExclusive is
            // false. Inside this branch laneExclusive is therefore always false when it is passed
            // on to notebookExists.
            if (error == null && !laneExclusive && account.notebookHelper().notebookExists(
                    notebookName, true, laneExclusive, strict)) {
                error = NotebookUtil.NameValidation.NameError.NAME_EXISTS
            }

            if (error != null) {
                BreadcrumbLog.logEvent("repairNotebookName error found = $error")
                // Any error, NAME_EXISTS included, is passed with the original name to
                // ensureUniqueNotebookName, which picks the replacement. A valid, unused name is
                // returned unchanged.
                retVal = account.notebookHelper().ensureUniqueNotebookName(notebookName,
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
        @JvmStatic
        fun replaceLinkedNote(context: Context, account: Account, noteGuid: String,
                               note: Note, metaOnly: Boolean, clearLocation: Boolean, linkedNotebookGuid: String, session: BaseSession) {
            // Brings one linked note's row and dependent tables in line with the server copy.
            // Steps run in a fixed order: row values, app data, classifications, guid record and
            // search index, tags, resources, shortcuts, index marks, change flags, shared notes
            // and the content-class handler.
            LOG.debug("replaceLinkedNote()::updating notes::" + note.guid, null)

            // metaOnly becomes the cached column and clearLocation the geocode flag. A true
            // clearLocation therefore nulls city, state and country and then tries to refill them
            // from a nearby known location.
            val noteValues = buildLinkedNoteValues(account, note, metaOnly, clearLocation)
            // Server data replaces the row, so it is stored clean.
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

            // The reminder status of the stored note is read only when the note is deleted or its
            // guid changed; otherwise all three flags stay false. The three report slots are
            // copied by position into notebookChanged, tagsChanged and resourcesChanged.
            if (deleted) {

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
            // guid reaches them only through note, addGuidUpdate and clearIndexForNote.
            account.clockedProvider.update(Uri.withAppendedPath(ProviderUris.LinkedNoteUris.daldaRoUri, noteGuid),
                    noteValues, null, null)

            // Update related data from other tables.
            updateNoteAppDataValues(account, noteGuid, note, linkedNotebookGuid)
            updateNoteClassificationValues(account, noteGuid, note, linkedNotebookGuid)

            // Update offline search index if the GUID changed.
            if (noteGuid != note.guid) {
                // Records the old-to-new guid mapping and moves the offline search entries to the
                // new guid. Both run only when the guid changed, after the row update and before
                // tags and resources are synced.
                addGuidUpdate(account, noteGuid, note.guid, note.updateSequenceNum)
                OfflineSearchIndex.clearIndexForNote(account, noteGuid, note.guid)
            }

            // The tag-change result is not used here, unlike saveLinkedNote, which passes it into
            // its note-updated broadcast.
            addTagsForNote(account, noteGuid, note, linkedNotebookGuid)

            // Matches resources to stored ones by body hash. Matches are updated, new ones
            // inserted, stored resources the note no longer has are deleted unless their usn is 0,
            // and the snippet row is rewritten to match.
            updateLinkedNoteResources(account, session, noteGuid, note, linkedNotebookGuid)

            // Update shortcuts if the GUID changed.
            if (noteGuid != note.guid) {
                updateShortcutsForNoteGuid(account, noteGuid, note)
            }

            // Mark the note dirty in the search index.
            if (metaOnly) {
                // A metadata-only update marks just the meta part of the search index. A full
                // update marks enml and meta, so the note body is indexed again as well.
                OfflineSearchIndex.markDirty(account, noteGuid,
                        "meta",
                        null)
            } else {
                OfflineSearchIndex.markDirty(account, noteGuid,
                        "enml",
                        null)
                OfflineSearchIndex.markDirty(account, noteGuid,
                        "meta",
                        null)
            }

            // notebookChanged takes precedence: it sets the notebook flag and cancels any reminder
            // notification for the old guid. Tag or resource changes only set the content flag.
            // With all three false, no flag is set.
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
                // The handler receives the old guid, no notebook guid, state 2 for an active note
                // or 3 otherwise, and true as the final flag.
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
        @JvmStatic
        fun replaceNote(account: Account, noteGuid: String, note: Note, metaOnly: Boolean,
                         clearLocation: Boolean, session: BaseSession, connection: SyncConnection) {
            // Personal-note counterpart of replaceLinkedNote. It follows the same order of steps
            // but uses the notes tables, which have no linked notebook column.
            LOG.debug("replaceNote()::updating notes::" + note.guid, null)

            // As in the linked variant, metaOnly becomes the cached column and clearLocation the
            // geocode flag. buildNoteValues may also look up the note list type when the sharing
            // flags are 0.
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

                val report = BooleanArray(3)
                // This passes false as the last argument, where the linked variant passes true.
                // The report slots map to the same three flags.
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

            account.clockedProvider.update(Uri.withAppendedPath(ProviderUris.NoteUris.notesUri, noteGuid),
                    noteValues, null, null)

            // Update related data from other tables.
            updateNoteAppData(account, noteGuid, note)
            // The personal-note variants of the attribute sync carry no linked_notebook_guid. They
            // still address the stored rows by the old guid and move them to the new one.
            updateNoteClassifications(account, noteGuid, note)

            // Update offline search index if the GUID changed.
            if (noteGuid != note.guid) {
                addGuidUpdate(account, noteGuid, note.guid, note.updateSequenceNum)
                OfflineSearchIndex.clearIndexForNote(account, noteGuid, note.guid)
            }

            // May keep a stored tag link that has no same-named replacement and then mark the note
            // dirty so it uploads again.
            updateNoteTags(account, noteGuid, note)

            // deleteExistingRes is true, so stored resources the server note no longer has are
            // deleted even when their usn is 0.
            updateNoteResources(account, session, connection, noteGuid, note, true)

            // Update shortcuts if the GUID changed.
            if (noteGuid != note.guid) {
                updateShortcutsForNoteGuid(account, noteGuid, note)
            }

            // Mark the note dirty in the search index.
            if (metaOnly) {
                OfflineSearchIndex.markDirty(account, noteGuid,
                        "meta",
                        null)
            } else {
                OfflineSearchIndex.markDirty(account, noteGuid,
                        "enml",
                        null)
                OfflineSearchIndex.markDirty(account, noteGuid,
                        "meta",
                        null)
            }

            if (notebookChanged) {
                SyncService.setNotebookChanged(true)
                // Cancels the reminder for the old guid without a notebook guid, unlike the linked
                // variant.
                NotificationUtil.cancelReminderShow(account, noteGuid, null, null)

            } else if (tagsChanged || resourcesChanged) {
                SyncService.setNoteContentChanged(true)
            }

            // Update this note in any Shares it belongs to.
            saveSharedNotes(account, note)

            // The handler receives the old guid, no notebook guid, state 2 for an active note or 3
            // otherwise, and true as the final flag.
            val handler = ShareHandler.getHandlerFor(note.attributes.contentClass)
            if (handler != null) {
                handler.onNoteUpdatedLinked(noteGuid, null, note, if (note.isActive) 2 else 3, true)
            }
        }

    /**
     * Synchronized on the companion object, as are updateDaldaRo and updateNotes, so these three
     * batch methods never run at the same time. Each incoming business note takes one of these
     * paths: with no local row, a matching sync-error entry is renamed to it or the note is queued
     * for addBusinessNotes. With a local row, a sync-error entry under the same guid only gets its
     * usn written. Otherwise a different usn merges the server copy and an equal usn only
     * refreshes resources matched by hash.
     */
    @JvmStatic
    @Synchronized
    @Throws(Exception::class)
    fun updateBusinessNotes(a: Account, notes: Collection<Note>, map: Map<String, RemoteNotebook>, businessSession: BusinessSession) {
        notes.size.run { "updateBusinessNotes()::".plus(this).plus(" notes") }.let { LOG.debug(it, null) }
        val list: MutableList<Note> = ArrayList()
        var c: Cursor? = null

        // The alllinkednotes view is queried by guid alone, with no notebook filter and no limit
        // parameter. One guid can therefore return several rows, and the loop below inspects them
        // all.
        val ln = Uri.withAppendedPath(ProviderUris.providerRootUri, "alllinkednotes")
        for (note in notes) {
            val notebookGuid: String
            val restrictions: NotebookRestrictions
            // When the notebook is absent from the map, the note's own notebook guid is kept and
            // the note gets no restrictions instead of the notebook's permissions.
            val remoteNotebook = map[note.notebookGuid]
            // With no RemoteNotebook entry the note's own notebook guid is kept, and the empty
            // NotebookRestrictions stand in for the notebook's permissions.
            if (remoteNotebook == null) {
                notebookGuid = note.notebookGuid
                restrictions = NotebookRestrictions()
            } else {
                // A present entry's guid replaces the note's notebook guid. The !! throws if that
                // entry has a null guid.
                notebookGuid = remoteNotebook.guid!!
                // Missing permissions are converted as 0 flags.
                restrictions = PrivilegeConverter.fromFlags(remoteNotebook.permissions ?: 0)
            }
            var hasLocalRow = false
            var clearGuid: String? = null
            try {
                var oldNotesGuidToUpdate = false
                c = a.dataProvider.query(ln, NOTE_COLUMNS, "guid=?", arrayOf(note.getGuid()), null)
                if (c != null && c!!.moveToFirst()) {
                    val num = c?.count ?: 0
                    // Walks the rows until one's linked_notebook_guid (column 8) equals the
                    // resolved notebook guid. A match clears the flag and stops the walk, leaving
                    // the cursor on that row. No match leaves the flag set and the cursor on the
                    // last row, and the usn and reminder reads below use that row. Example: rows
                    // in notebooks A and B with target B; A sets the flag, then B clears it and
                    // breaks.
                    for (i in 0..num - 1) {
                        c?.moveToPosition(i)
                        hasLocalRow = true
                        if (notebookGuid == c?.getString(8)) {
                            oldNotesGuidToUpdate = false
                            break
                        } else {
                            oldNotesGuidToUpdate = true
                        }
                    }
                    if (oldNotesGuidToUpdate) {
                        // A single non-matching row is moved to the resolved linked notebook
                        // across all its tables. Several rows with no match are reported as a
                        // crash and left as they are. Either way the note then continues down the
                        // path for an existing row.
                        if (num == 1) {
                            updateLinkedNotebookGuidOnly(a, num, note.getGuid(), notebookGuid)
                        } else if (num > 1) {
                            ErrorReporter.reportCrash(IllegalStateException("User has more than one LinkedNotebook pointing to the same Notebook."))
                        }
                    }
                }
                // hasLocalRow is set only when the query returned at least one row.
                if (!hasLocalRow) {
                    // No local row for this guid: either it was uploaded under another guid or it is new
                    val oldNoteGuid = findNoteGuid(a, note, true, 0, false, null, true, notebookGuid)
                    // Case 1,2: a sync-error entry with usn 0 in this notebook, with the same
                    // update time, content hash and title hash, gives the local guid of a note the
                    // server now knows under a new guid. With no such entry the note is new.
                    if (!TextUtils.isEmpty(oldNoteGuid)) {
                        val newGuid = note.getGuid()
                        LOG.debug(("[case 1,2 linked]matching note found in sync error table oldGuid = " + oldNoteGuid.toString()) + " new guid = " + newGuid, null)
                        // Editing of the old guid is locked while its rows are renamed. The inner
                        // finally releases it even when renaming throws, and a failed release is
                        // only logged.
                        DraftLockManager.getInstance().lockEditing(oldNoteGuid)
                        try {
                            LOG.debug("[case 1,2 linked]uploadNote::got lock", null)
                            // Renames the linked row and its attribute, tag, resource, snippet and
                            // shortcut rows from the old guid to the server guid, records the
                            // change and stores the server usn.
                            updateLinkedNoteGuidsAndUsn(a, oldNoteGuid, notebookGuid, note)
                            // When applyChange returns false, the old guid's note directory is
                            // copied to the new guid's path. The old directory stays in place, and
                            // nothing is copied when it does not exist.
                            if (DraftLockManager.getInstance().applyChange(note.getUpdateSequenceNum(), oldNoteGuid, newGuid) == false) {
                                // Copy the old note's files over to the new guid's location
                                val newDir = a.localStore.getNotePath2(newGuid, true, true)
                                val oldFile = a.localStore.getNotePath2(oldNoteGuid, true, false)
                                if (File(oldFile).exists()) {
                                    FileUtils.copyDirectory(File(oldFile), File(newDir))
                                }
                            }
                            LOG.debug("[case 1,2 linked]clearing the error table", null)
                            // Clears the error entry by its old guid, without a notebook filter.
                            SyncService.clearSyncErrorTable(a, oldNoteGuid, null)
                        } finally {
                            try {
                                DraftLockManager.getInstance().unlockEditing(oldNoteGuid)
                            } catch (exception: Exception) {
                                LOG.warn("Couldn't release draft lock", exception)
                            }
                        }
                    } else {
                        LOG.debug("+++ adding new linked note (" + note.getGuid() + ")", null)
                        // Unknown notes are only collected here and are inserted together after
                        // the loop.
                        list.add(note)
                    }
                } else {
                    val guid2 = note.getGuid()
                    // Case 3,4: looks for a sync-error entry under this same guid in this
                    // notebook, with no usn condition.
                    val oldNoteGuid2 = findNoteGuid(a, note, false, 0, true, guid2, true, notebookGuid)

                    if (TextUtils.isEmpty(oldNoteGuid2)) {
                        // Column 7 is usn. With several rows it comes from whichever row the walk
                        // above stopped on.
                        val localUsn = c!!.getInt(7)
                        c!!.getInt(0)
                        if (localUsn != note.getUpdateSequenceNum()) {
                            // The Reminder is built from task_date (10), task_due_date (9) and
                            // task_complete_date (11), in that argument order. The incoming side
                            // is built from the note's attributes.
                            val currentTask = Reminder(c!!.getLong(10), c!!.getLong(9), c!!.getLong(11))
                            val remoteTask = Reminder(note.getAttributes())
                            val sameReminderAndDone = currentTask.hasSameReminderAndDone(remoteTask)
                            val sameOrderAndDone = currentTask.hasSameOrderAndDone(remoteTask)
                            // A changed reminder time or done state sets the reminders flag. Only
                            // when those match does a changed order set the order flag.
                            if (sameReminderAndDone == false) {
                                SyncService.setRemindersChanged(true)
                            } else if (sameOrderAndDone == false) {
                                SyncService.setReminderOrderChanged(true)
                            }
                            val guid3 = note.getGuid()
                            LOG.debug("... updating linked note (" + guid3 + ")", null)
                            try {
                                LOG.debug("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++" + guid3, null)
                                DraftLockManager.getInstance().lockEditing(guid3)
                                LOG.debug("uploadNote::got lock", null)
                                // clearGuid makes the outer finally release this lock. The inner
                                // finally below only logs, so without it the lock would stay held
                                // after the merge.
                                clearGuid = guid3
                                LOG.debug("uploadNote::got lock", null)
                                // Merges the server copy into the local linked note under the
                                // notebook's restrictions while the draft lock is held, so an open
                                // editor cannot write the note during the merge.
                                NoteMerger.performMerge(a, guid3, true, note, null, null, businessSession, restrictions, notebookGuid, null)
                            } finally {
                                LOG.debug("SyncService::released lock", null)
                            }
                            // Notifications change only when the stored reminder is undone and has
                            // a reminder date. A changed reminder that is now done, or that has no
                            // date, is cancelled; otherwise the notification is rescheduled at the
                            // stored reminder date.
                            if (currentTask.isUndoneWithReminder()) {
                                if (sameReminderAndDone == false && (remoteTask.doneDate != null || remoteTask.reminderDate == null)) {
                                    NotificationUtil.cancelReminderShow(a, note.getGuid(), note.getNotebookGuid(), null)
                                } else {
                                    NotificationUtil.updateReminderNotification(a, note.getGuid(), note.getNotebookGuid(), currentTask.reminderDate)
                                }
                            }
                        } else {
                            LOG.debug("we already have the latest copy of this note:" + note.getGuid() + "++++++++++++++++++", null)
                            // An equal usn means the note itself is current. Only resources
                            // matched by body hash are refreshed; none are added or removed.
                            updateMatchingResources(a, businessSession, note.getGuid(), note, notebookGuid)
                        }
                    } else {
                        LOG.debug("[case 3,4 linked]matching note found in sync error table guid = $guid2", null)
                        DraftLockManager.getInstance().lockEditing(guid2)
                        try {
                            LOG.debug("case 3,4 linked]uploadNote::got lock", null)
                            // Passing a null old guid keeps every guid and only writes the server
                            // usn to the linked row and its snippet.
                            updateLinkedNoteGuidsAndUsn(a, null, notebookGuid, note)
                            // The same guid is passed as both old and new guid. The return value
                            // is not checked here, so no files are copied on this path.
                            DraftLockManager.getInstance().applyChange(note.getUpdateSequenceNum(), guid2, guid2)
                            LOG.debug("case 3,4 linked]clearing the error table", null)
                            SyncService.clearSyncErrorTable(a, guid2, notebookGuid)
                        } finally {
                            try {
                                DraftLockManager.getInstance().unlockEditing(guid2)
                            } catch (exception2: Exception) {
                                LOG.warn("Couldn't release draft lock", exception2)
                            }
                        }
                    }
                }
            } finally {
                // Runs for every note, so a lock taken for a merge is released even when the merge
                // throws. The cursor is also closed for each note, because c is reused on the next
                // iteration.
                if (clearGuid != null) {
                    try {
                        DraftLockManager.getInstance().unlockEditing(clearGuid)
                    } catch (e: Exception) {
                        LOG.warn("Couldn't release draft lock", e)
                    }

                }
                if (c != null) {
                    c?.close()
                }
            }
        }
        // Queued notes are bulk inserted in one call, with replaceExisting true.
        if (list.size > 0) {
            addBusinessNotes(a, list, map, businessSession, true)
        }
    }

    /**
     * Writes a server note over the local linked row noteGuid, limited to linked notebook
     * notebookGuid. It then adjusts note counts, follows a guid change, and syncs tags, resources,
     * reminders, shares and the content-class handler before broadcasting the update with the tag
     * result.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun saveLinkedNote(context: Context, a: Account, noteGuid: String, note: Note, isCompressed: Boolean, orderedGuids: Boolean, notebookGuid: String, businessSession: BaseSession?, restrictions: NotebookRestrictions, noteCount: Int, isSharedWithUser: Boolean) {
        // isCompressed becomes the cached column and orderedGuids the geocode flag of
        // buildLinkedNoteValues.
        val values = buildLinkedNoteValues(a, note, isCompressed, orderedGuids)
        // noteCount is combined into state_mask by FlagBits together with two fixed arguments.
        values.put("state_mask", FlagBits.combineFlags(noteCount, 0, 3))
        // A note shared with the user is stored dirty, and its merge state is cleared before the
        // write.
        values.put("dirty", isSharedWithUser)
        if (isSharedWithUser) {
            NoteMerger.clearMergeState(a, noteGuid, true)
        }
        var oldReminderDueV: Boolean
        var oldReminderDoneV: Boolean
        var oldTaskGroupV: Boolean
        // The reminder status is read only for a deleted note or a guid change; otherwise all
        // three flags stay false.
        if (note.getDeleted() != 0L) {
            val booleanArray = BooleanArray(3)
            ReminderUtil.getReminderStatus(a, booleanArray, noteGuid, false)
            oldReminderDueV = booleanArray[0]
            oldReminderDoneV = booleanArray[1]
            oldTaskGroupV = booleanArray[2]
        } else if (noteGuid != note.getGuid()) {
            val booleanArray = BooleanArray(3)
            ReminderUtil.getReminderStatus(a, booleanArray, noteGuid, false)
            oldReminderDueV = booleanArray[0]
            oldReminderDoneV = booleanArray[1]
            oldTaskGroupV = booleanArray[2]
        } else {
            oldReminderDueV = false
            oldReminderDoneV = false
            oldTaskGroupV = false
        }
        // App data and classifications are synced before the row update. Both address stored rows
        // by the old guid and move them to the new guid themselves.
        updateNoteAppDataValues(a, noteGuid, note, notebookGuid)
        updateNoteClassificationValues(a, noteGuid, note, notebookGuid)

        var oldLinkedGuid: String? = null
        var updateOldNotebookNoteCount = false
        var oldLinkedNoteActive = false

        var cursor: Cursor? = null
        try {
            val linkedNoteUri = LinkedNoteUris.buildLinkedNoteUri(noteGuid)
            // Reads the stored notebook guid and active state before the update overwrites them.
            // With no stored row, all three values keep their defaults and no old notebook is
            // adjusted.
            cursor = a.dataProvider.query(linkedNoteUri, arrayOf("notebook_guid", "is_active"), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                oldLinkedGuid = cursor.getString(0)
                // True when the incoming notebook guid differs from the stored one, meaning the
                // note moved to another notebook.
                updateOldNotebookNoteCount = note.getNotebookGuid() != cursor.getString(0)
                oldLinkedNoteActive = cursor.getInt(1) == 1
            }
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }


        // The linked_notebook_guid filter means a row stored under another linked notebook is left
        // untouched, and rowsAffected is then 0.
        val rowsAffected = a.clockedProvider.update(Uri.withAppendedPath(LinkedNoteUris.daldaRoUri, noteGuid), values, "linked_notebook_guid =?", arrayOf(notebookGuid))

        // True only when the stored note was active and did not move. For a note that moved it is
        // false, whatever the stored state.
        val notebookTransitionedFromInactiveToActive = oldLinkedNoteActive && !updateOldNotebookNoteCount

        var activeNotebookActivityUpdated = false
        if (rowsAffected > 0) {
            activeNotebookActivityUpdated = note.isActive
        }

        // Adjusts counts for the incoming notebook with the two flags above. Example: an active
        // note that stays in notebook N, with its row updated, passes true for both. An active
        // note that moved passes false, then true, and the old notebook is handled next.
        a.noteProviderHelper.adjustNoteCountOnChange(note.getNotebookGuid(), true, notebookTransitionedFromInactiveToActive, activeNotebookActivityUpdated)
        if (oldLinkedNoteActive && updateOldNotebookNoteCount) {
            // When an active note moved, its old notebook is also adjusted, with the flags true,
            // false.
            a.noteProviderHelper.adjustNoteCountOnChange(oldLinkedGuid, true, true, false)
        }

        // The guid change is recorded and shortcuts are repointed before tags are synced.
        if (noteGuid != note.getGuid()) {
            addGuidUpdate(a, noteGuid, note.getGuid(), note.getUpdateSequenceNum())
            updateShortcutsForNoteGuid(a, noteGuid, note)
        }

        // The result decides the tags-changed extra of the broadcast at the end.
        val tagsChanged = addTagsForNote(a, noteGuid, note, notebookGuid)
        // businessSession must not be null here. A null session throws at the !! after the note
        // row, app data and tags have already been written.
        updateLinkedNoteResources(a, businessSession!!, noteGuid, note, notebookGuid)
        // Slot 0 of the reminder report sets the reminders flag and cancels the notification for
        // this note in this notebook. Slot 1 or 2 sets only the order flag.
        if (oldReminderDueV) {
            SyncService.setRemindersChanged(true)
            NotificationUtil.cancelReminderShow(a, noteGuid, notebookGuid, null)
        } else if (oldReminderDoneV || oldTaskGroupV) {
            SyncService.setReminderOrderChanged(true)
        }

        saveSharedNotes(a, note)
        // The final flag is true unless the notebook restrictions forbid updating notes.
        ShareHandler.getHandlerFor(note.attributes.contentClass)?.onNoteUpdatedLinked(noteGuid, notebookGuid, note, if (note.isActive) 2 else 3, !restrictions.isNoUpdateNotes)
        broadcastNoteUpdated(context, noteGuid, tagsChanged)
    }

    /**
     * Brings a linked note's APP_DATA rows in line with its application data. A full map drives
     * inserts, value updates and deletions; a keys-only set drives only deletions; with neither,
     * stored rows get only the final move. Example: stored keys {a, b} and an incoming full map
     * {b, c}: c is inserted under the new guid, a is deleted, and b gets the new value and guid.
     */
    private fun updateNoteAppDataValues(a: Account, currentGuid: String, note: Note, notebookGuid: String) {
        val newNoteGuid: String = note.getGuid()
        var appDataFullMap: Map<String, String>? = null
        var appDataKeys: Set<String>? = null

        try {
            // An error reading the attributes is logged, and the note is then treated as having no
            // application data.
            note.attributes.applicationData?.run {
                if (isSetFullMap()) {
                    appDataFullMap = fullMap
                } else {
                    appDataKeys = keysOnly
                }
            }
        } catch (e: Exception) {
            LOG.error("updateNoteAppDataValues()::error", e)
        }

        // if not equal then the note has been tracked to a new guid
        var hasNoteExistingWithSameLinkedGuid = !newNoteGuid.equals(currentGuid, ignoreCase = true)
        // A null result means no stored rows, which also turns off the final move because there is
        // nothing to move.
        var currentAppDataMap = a.uiHelper.getNoteAppData(currentGuid, true)
        if (currentAppDataMap == null) {
            currentAppDataMap = mutableMapOf()
            hasNoteExistingWithSameLinkedGuid = false
        }

        try {
            val values = ContentValues()

            // New keys are inserted under the new guid with this notebook's guid. Existing rows
            // are still stored under the old guid until they are moved below.
            appDataFullMap?.let { nonNullAppDataMap ->
                for ((key, value) in nonNullAppDataMap) {
                    if (!currentAppDataMap.containsKey(key)) {
                        values.put("guid", newNoteGuid)
                        values.put("linked_notebook_guid", notebookGuid)
                        values.put("key", key)
                        values.put("value", value)
                        values.put("map_type", ExtraDataType.APP_DATA.value)
                        a.clockedProvider.insert(LinkedNoteAttrDataUris.linkedNoteAttrDataUri, values)
                    }
                }
            }
            // Delete the keys that are gone remotely, update the values of the others
            for (key in currentAppDataMap.keys.toList()) {
                // A key is removed when the full map lacks it or, with only a keys set, when that
                // set lacks it. The delete is limited to this notebook and the APP_DATA map type.
                if ((appDataFullMap != null && !appDataFullMap!!.containsKey(key)) || (appDataKeys != null && !appDataKeys!!.contains(key))) {
                    a.syncHelper.delete(LinkedNoteAttrDataUris.linkedNoteAttrDataUri,
                            "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?",
                            arrayOf(key, currentGuid, notebookGuid, ExtraDataType.APP_DATA.value))
                    currentAppDataMap.remove(key)
                } else if (appDataFullMap != null) {
                    // App Data Value may have changed
                    values.clear()
                    // The value update also writes the new guid into this row, so the final move
                    // no longer matches it.
                    values.put("guid", newNoteGuid)
                    values.put("value", appDataFullMap!![key])
                    a.clockedProvider.update(LinkedNoteAttrDataUris.linkedNoteAttrDataUri, values, "guid =? AND map_type =? AND key =?",
                            arrayOf(currentGuid, ExtraDataType.APP_DATA.value, key))
                }
            }
            // Moves every remaining APP_DATA row of the old guid, for example rows kept through a
            // keys-only sync, to the new guid without touching their values.
            if (hasNoteExistingWithSameLinkedGuid) {
                // Now update the row to the new guid with out touching the map
                values.clear()
                values.put("guid", newNoteGuid)
                a.clockedProvider.update(LinkedNoteAttrDataUris.linkedNoteAttrDataUri, values, "guid=? AND map_type=?",
                        arrayOf(currentGuid, ExtraDataType.APP_DATA.value))
            }
        } catch (e: SQLiteConstraintException) {
            LOG.error("Failed to update AppDataMap for note:" + note.getGuid() + " old AppDataMap:" +
                    currentAppDataMap + " new AppDataMap: " + appDataFullMap, e)
            // A constraint failure is logged with the stored and incoming maps and rethrown, so
            // the caller's update stops at this step.
            throw e
        }
    }

    /**
     * Classification counterpart of updateNoteAppDataValues. A null incoming map counts as empty,
     * so every stored classification is deleted. New keys are inserted under the new guid, and
     * kept keys keep their stored values and are only moved. Example: stored {x=1} and incoming
     * {x=2, y=3}: y is inserted with 3 and x keeps 1.
     */
    private fun updateNoteClassificationValues(a: Account, currentGuid: String, note: Note, notebookGuid: String) {
        val newNoteGuid: String = note.getGuid()
        var classificationDataMap: Map<String, String>? = null

        try {
            classificationDataMap = note.attributes.classifications
        } catch (e: Exception) {
            LOG.error("updateLinkedNoteAttributesClassficationDataValues()::error", e)
        }

        // if not equal then the note has been tracked to a new guid
        var hasNoteExistingWithSameLinkedGuid = !newNoteGuid.equals(currentGuid, ignoreCase = true)
        var currentClassificationDataMap = a.uiHelper.getClassificationData(currentGuid, true)
        if (classificationDataMap == null) {
            classificationDataMap = HashMap()
        }
        if (currentClassificationDataMap == null) {
            currentClassificationDataMap = HashMap()
            hasNoteExistingWithSameLinkedGuid = false
        }

        try {
            val values = ContentValues()
            // guid and linked_notebook_guid stay in values through the insert loop; each insert
            // overwrites key, value and map_type.
            values.put("guid", newNoteGuid)
            values.put("linked_notebook_guid", notebookGuid)

            // Process incoming classification map
            for ((key, value) in classificationDataMap) {
                if (!currentClassificationDataMap.containsKey(key)) {
                    values.put("key", key)
                    values.put("value", value)
                    values.put("map_type", ExtraDataType.CLASSIFICATION_DATA.value)
                    a.clockedProvider.insert(LinkedNoteAttrDataUris.linkedNoteAttrDataUri, values)
                }
            }

            // Now process deletions
            for (key in currentClassificationDataMap.keys.toList()) {
                // Deletes use the old guid, so they hit rows that have not been moved yet.
                if (!classificationDataMap.containsKey(key)) {
                    a.syncHelper.delete(LinkedNoteAttrDataUris.linkedNoteAttrDataUri,
                            "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?",
                            arrayOf(key, currentGuid, notebookGuid, ExtraDataType.CLASSIFICATION_DATA.value))
                }
            }

            // Moves the remaining CLASSIFICATION_DATA rows of the old guid to the new guid.
            if (hasNoteExistingWithSameLinkedGuid) {
                // Now update the row to the new guid with out touching the map
                values.clear()
                values.put("guid", newNoteGuid)
                a.clockedProvider.update(LinkedNoteAttrDataUris.linkedNoteAttrDataUri, values, "guid=? AND map_type=?",
                        arrayOf(currentGuid, ExtraDataType.CLASSIFICATION_DATA.value))
            }
        } catch (e: SQLiteConstraintException) {
            LOG.error("Failed to update AppDataKeys for note:" + note.getGuid() + " old AppDataKeys:" +
                    currentClassificationDataMap + " new AppDataKeys: " + classificationDataMap, e)
            throw e
        }
    }

    /**
     * With a non-empty noteGuid, renames the linked row noteGuid to the note's guid and carries
     * the rename through attribute data, tag links, resources, snippets and shortcuts, recording
     * the change. With a null or empty noteGuid it only writes the server usn to the row and
     * snippet found under the note's own guid. The note row update is limited to the given linked
     * notebook.
     */
    @JvmStatic
    fun updateLinkedNoteGuidsAndUsn(a: Account, noteGuid: String?, linkedNotebookGuid: String, note: Note) {
        val newNoteGuid = note.getGuid()
        LOG.debug("updateLinkedNoteGuidsAndUsnOnly()::updating notes::$newNoteGuid passed guid =$noteGuid", null)
        val values = ContentValues()
        // The guid is written only when an old guid is given; otherwise the row keeps its guid and
        // only the usn changes.
        if (noteGuid.isNullOrEmpty() == false) {
            values.put("guid", newNoteGuid)
        }
        values.put("usn", note.getUpdateSequenceNum())
        a.clockedProvider.update(Uri.withAppendedPath(LinkedNoteUris.daldaRoUri, noteGuid
                ?: newNoteGuid),
                values,
                "linked_notebook_guid =?",
                arrayOf(linkedNotebookGuid))
        if (TextUtils.isEmpty(noteGuid) == false) {
            values.clear()
            values.put("guid", newNoteGuid)
            a.clockedProvider.update(LinkedNoteAttrDataUris.linkedNoteAttrDataUri, values, "guid=? AND map_type=?",
                    arrayOf(noteGuid, ExtraDataType.APP_DATA.value))

            values.clear()
            values.put("guid", newNoteGuid)
            a.clockedProvider.update(LinkedNoteAttrDataUris.linkedNoteAttrDataUri, values, "guid=? AND map_type=?",
                    arrayOf(noteGuid, ExtraDataType.CLASSIFICATION_DATA.value))

            addGuidUpdate(a, noteGuid!!, note.getGuid(), note.getUpdateSequenceNum())
            values.clear()
            values.put("note_guid", newNoteGuid)
            a.clockedProvider.update(
                    LinkedNoteTagUris.linkedNoteTagsUri, values,
                    "note_guid=?", arrayOf(noteGuid))

            updateShortcutsForNoteGuid(a, noteGuid, note)
        }

        if (!TextUtils.isEmpty(noteGuid)) {
            values.clear()
            values.put("note_guid", note.getGuid())
            a.clockedProvider.update(LinkedResourceUris.linkedResourcesUri,
                    values, "note_guid=?",
                    arrayOf(noteGuid))
        }

        values.clear()
        if (TextUtils.isEmpty(noteGuid) == false) {
            values.put("note_guid", note.getGuid())
        }
        values.put("usn", note.getUpdateSequenceNum())
        // Snippet rows are found by the old guid when one is given, so the rename and the new usn
        // land in one update.
        a.clockedProvider.update(SnippetUris.snippetsUri, values,
                "note_guid=?",
                arrayOf(noteGuid
                        ?: newNoteGuid))

        ShareHandler.getHandlerFor(note.attributes.contentClass)?.let {
            // blockingGet() waits for the restrictions before the handler is notified.
            val restrictions = NotePermissionHelper.getNotebookRestrictions(a, linkedNotebookGuid).blockingGet()
            // The handler receives the old guid (the note's guid when none was given), the new
            // guid, state 2 or 3, and a writable flag from the notebook restrictions.
            it.onNoteUpdatedLinked(
                    noteGuid ?: note.getGuid(),
                    note.getGuid(),
                    note,
                    if (!note.isActive) 3 else 2,
                    !restrictions.isNoUpdateNotes)
        }
    }

        /**
         * Refreshes only the linked resources the note already has locally, matched by body hash.
         * Resources absent locally are not added, and stored ones the note lacks are not removed.
         */
        private fun updateMatchingResources(
            account: Account,
            session: BaseSession,
            guid: String,
            uploadedNote: Note,
            linkedNotebookGuid: String
        ) {
            val uploadedResources = uploadedNote.resources
            val existingResources = getResourcesByHash(account, guid, true, false)

            if (uploadedResources == null) return

            for (newResource in uploadedResources) {
                // The hex body hash has the same form as the keys getResourcesByHash builds from
                // the stored hash blobs.
                val requestedResourceHexHash = NoteStoreClientFactory.bytesToHex(newResource.data.bodyHash)
                if (existingResources.containsKey(requestedResourceHexHash)) {
                    val existingResource = existingResources[requestedResourceHexHash]
                    // The stored resource's guid addresses the row, so a changed server guid is
                    // written into it by updateLinkedResource.
                    updateLinkedResource(
                        account, session,
                        existingResource!!.guid, linkedNotebookGuid, newResource
                    )
                }
            }
        }

        /**
         * Syncs a linked note's resources with the stored ones by body hash, then decides how to
         * rewrite its snippet row. Matches are updated in place and guid swaps recorded. Unmatched
         * incoming resources are inserted one at a time. Leftover stored ones are deleted when
         * their usn is not 0. Any insert or delete forces a full snippet rewrite and removes the
         * thumbnail.
         */
        private fun updateLinkedNoteResources(
            account: Account,
            session: BaseSession,
            noteGuid: String,
            uploadedNote: Note,
            linkedNotebookGuid: String
        ) {
            var force = false
            var forceResourceGuid = false
            // This value is always 0. It becomes the snippet's usn on the forced and
            // missing-snippet paths, and its bit_mask there when no best resource exists.
            val updateSequenceNum: Int? = 0

            val uploadedResources = uploadedNote.resources
            // Cast to HashMap so matched entries can be removed. Whatever remains afterwards is
            // treated as no longer on the server.
            val existingResources = getResourcesByHash(account, noteGuid, true, false) as HashMap<String, com.evernote.database.type.Resource>
            val resources = uploadedResources ?: ArrayList()

            val mimeTypes = HashMap<String, Boolean>()
            for (r in resources) {
                // Distinct MIME types are collected as map keys; more than one sets
                // has_multiple_mime_types. Example: two PNGs and one PDF give two keys, so the
                // flag is true.
                mimeTypes[r.mime] = java.lang.Boolean.TRUE

                val hash = NoteStoreClientFactory.bytesToHex(r.data.bodyHash)
                if (existingResources.containsKey(hash)) {
                    val guid = existingResources[hash]!!.guid
                    updateLinkedResource(account, session, guid, linkedNotebookGuid, r)
                    // A guid swap is recorded in the guid-update table and later points the
                    // snippet at the best resource's guid.
                    if (guid != r.guid) {
                        forceResourceGuid = true
                        addGuidUpdate(account, guid, r.guid, r.updateSequenceNum)
                        LOG.debug("updateLinkedNoteResources()::resource guidswap: $guid -> ${r.guid}", null)
                    }

                    existingResources.remove(hash)
                } else {
                    val rv = ArrayList<Resource2>(1)
                    rv.add(r)

                    val insert = ArrayList<ContentValues>(1)
                    val appData = ArrayList<ContentValues>()
                    // The new resource is built clean with this notebook's guid. Its app data rows
                    // are written before the resource row, each with a forced bulk insert.
                    addResourceValues(session, rv, false, linkedNotebookGuid, insert, appData)
                    NetworkUtils.bulkInsert(account, appData, true, ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri)
                    NetworkUtils.bulkInsert(account, insert, true, ProviderUris.LinkedResourceUris.linkedResourcesUri)

                    force = true
                }
            }

            // now if we have any resources that weren't updated above, they must have been removed
            // so delete the guid from the tables
            for (r in existingResources.values) {
                // Stored resources with usn 0 are kept even though the note no longer carries
                // them.
                if (r.usn != 0) {
                    account.syncHelper.delete(
                        Uri.withAppendedPath(ProviderUris.LinkedResourceUris.linkedResourcesUri, r.guid),
                        null,
                        null
                    )
                    account.syncHelper.delete(
                        ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri,
                        "guid=?",
                        arrayOf(r.guid)
                    )
                    force = true
                }
            }

            var mimeType: String? = null

            // Picks the resource that represents the note for its content class. Its MIME type and
            // guid go into the snippet.
            val media = ThumbnailUtil.pickBestResource(uploadedNote.attributes.contentClass, resources.iterator())

            if (media != null) {
                mimeType = media.mime
            }

            val snippetValues: ContentValues?
            if (force) {
                snippetValues = ContentValues()
                snippetValues.put("has_multiple_mime_types", mimeTypes.size > 1)
                snippetValues.put("res_count", resources.size)
                snippetValues.put("mime_type", mimeType)
                snippetValues.put("usn", updateSequenceNum)
                snippetValues.put("note_guid", uploadedNote.guid)
                if (media != null) {
                    snippetValues.put("res_guid", media.guid)
                    snippetValues.put("bit_mask", media.flag)
                } else {
                    snippetValues.putNull("res_guid")
                    snippetValues.put("bit_mask", updateSequenceNum)
                }
                ProviderCacheUtils.deleteThumbnail(noteGuid, true, account)
            } else {
                // With no snippet row yet (a thumbnail usn of -1), a complete row is built as on
                // the forced path, but without deleting the thumbnail.
                val thumbUsn = ThumbnailUtil.getThumbnailUsn(account, noteGuid)
                if (thumbUsn == -1) {
                    snippetValues = ContentValues()
                    snippetValues.put("usn", updateSequenceNum)
                    snippetValues.put("has_multiple_mime_types", mimeTypes.size > 1)
                    snippetValues.put("res_count", resources.size)
                    snippetValues.put("mime_type", mimeType)
                    snippetValues.put("note_guid", uploadedNote.guid)
                    if (media != null) {
                        snippetValues.put("res_guid", media.guid)
                        snippetValues.put("bit_mask", media.flag)
                    } else {
                        snippetValues.putNull("res_guid")
                        snippetValues.put("bit_mask", updateSequenceNum)
                    }
                } else if (thumbUsn == 0 || noteGuid != uploadedNote.guid) {
                    // A snippet usn of 0 or a guid change writes the new note_guid. With no MIME
                    // type or a video, the usn becomes the note's usn, and a video's thumbnail
                    // data also moves to the new guid. Any other type deletes the thumbnail and
                    // leaves the usn untouched.
                    snippetValues = ContentValues()
                    snippetValues.put("note_guid", uploadedNote.guid)
                    if (TextUtils.isEmpty(mimeType)) {
                        snippetValues.put("usn", uploadedNote.updateSequenceNum)
                    } else if (mimeType!!.startsWith("video/")) {
                        snippetValues.put("usn", uploadedNote.updateSequenceNum)
                        ProviderCacheUtils.moveThumbnailData(noteGuid, uploadedNote.guid, true, account)
                    } else {
                        ProviderCacheUtils.deleteThumbnail(noteGuid, true, account)
                    }
                } else {
                    // Otherwise only a positive snippet usn that differs from the note's is
                    // written. Example: a snippet usn of 40 and a note usn of 42 stores 42; equal
                    // usns write nothing.
                    snippetValues = if (thumbUsn > 0 && thumbUsn != uploadedNote.updateSequenceNum) {
                        val cv = ContentValues()
                        cv.put("usn", uploadedNote.updateSequenceNum)
                        cv
                    } else {
                        null
                    }
                }
                // After a guid swap, the best resource's guid and flag are set on whatever values
                // exist. A null snippetValues stays null, so nothing is written.
                if (forceResourceGuid) {
                    if (media != null) {
                        snippetValues?.put("res_guid", media.guid)
                        snippetValues?.put("bit_mask", media.flag)
                    }
                }
            }
            if (snippetValues != null) {
                val cw = account.clockedProvider
                val snippetUri = ProviderUris.SnippetUris.snippetsUri
                // Updates the row still keyed by the old note guid. If no row matched, the same
                // values are inserted as a new row.
                if (cw.update(snippetUri, snippetValues, "note_guid=?", arrayOf(noteGuid)) == 0) {
                    account.clockedProvider.insert(snippetUri, snippetValues)
                }
            }
        }

        /**
         * Syncs a linked note's tag links with the stored ones and returns true when a link was
         * inserted or a stored link counted as changed. Each stored tag missing from the note is
         * handled in turn: a link to a tag that no longer exists locally is deleted. For an
         * existing tag, a same-named incoming tag replaces the old link; otherwise
         * replaceLinkedTagGuid is tried, and a false result keeps the old guid and marks the note
         * dirty.
         */
        private fun addTagsForNote(
            account: Account,
            noteGuid: String,
            uploadedNote: Note,
            linkedNotebookGuid: String
        ): Boolean {
            val newEntryGuid = uploadedNote.guid
            val values = ContentValues()
            values.put("note_guid", newEntryGuid)
            values.put("linked_notebook_guid", linkedNotebookGuid)

            var uploadedTags: List<String>? = uploadedNote.tagGuids
            // The comparison ignores case, so guids that differ only in letter case count as the
            // same note and no move happens.
            var guidsDifferent = !newEntryGuid.equals(noteGuid, ignoreCase = true)
            var savedTags = account.uiHelper.getTagGuids(noteGuid, true)
            var tagsChanged = false
            var hadDuplicates = false

            if (uploadedTags == null) {
                uploadedTags = emptyList()
            }
            if (savedTags == null) {
                savedTags = emptyList()
                // No stored tags means there are no rows to move, so the final move is turned off.
                guidsDifferent = false
            }

            try {
                // Insert uploaded tags that don't yet exist with any of the original tags
                for (tagGuid in uploadedTags) {
                    // Inserted under the new note guid, while the stored links are still under the
                    // old one until the move below.
                    if (!savedTags.contains(tagGuid)) {
                        values.put("tag_guid", tagGuid)
                        account.clockedProvider.insert(ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri, values)
                        tagsChanged = true
                    }
                }
                var linkedTagsByName: Map<String, String>? = null
                var isOwner = false

                // Find removed link tags
                for (tagGuid in savedTags) {
                    if (!uploadedTags.contains(tagGuid)) {
                        if (!account.noteProvider.tagExists(tagGuid, true)) {
                            account.syncHelper.delete(
                                ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri,
                                "tag_guid=? AND note_guid =?",
                                arrayOf(tagGuid, noteGuid)
                            )
                        } else {
                            // The owner check and the name map are computed once, on the first
                            // stored tag that still exists, and reused for the rest.
                            if (linkedTagsByName == null) {
                                // need to find out if we are the owner first...
                                val ln =
                                    account.noteProviderHelper.getLinkedNotebookInfo(linkedNotebookGuid)
                                // isOwner is passed as the isBusiness argument of the name lookup:
                                // the owner reads business tags, anyone else reads this linked
                                // notebook's tags.
                                if (ln != null && ln.ownerUserId == account.session.getUserId()) {
                                    isOwner = true
                                }
                                linkedTagsByName = getTagNamesByGuidForNotebook(
                                    account,
                                    uploadedTags, linkedNotebookGuid, isOwner
                                )
                            }
                            // Compares the old tag's lower-cased local name with the lower-cased
                            // incoming names. Example: stored "Work" and incoming "work" match, so
                            // the old link is deleted and the old tag is expunged if unused. With
                            // no match, or an empty map, replaceLinkedTagGuid runs instead.
                            if (linkedTagsByName.size <= 0 || !linkedTagsByName.containsKey(
                                    account.noteProvider.getTagName(
                                        tagGuid, true
                                    ).lowercase(Locale.getDefault())
                                )
                            ) {
                                // A false result keeps the old tag guid and marks the note dirty
                                // after the loop.
                                if (!SyncService.replaceLinkedTagGuid(account, tagGuid, linkedNotebookGuid)) {
                                    hadDuplicates = true
                                    LOG.debug(
                                        "preserving old tag guid =$tagGuid", null
                                    )
                                }
                            } else {
                                // a tag of the same name is among the uploaded tags: drop the old link
                                account.syncHelper.delete(
                                    ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri,
                                    "tag_guid=? AND note_guid =?",
                                    arrayOf(tagGuid, noteGuid)
                                )
                                account.noteProvider.expungeUnusedLinkedTag(
                                    tagGuid,
                                    linkedNotebookGuid, isOwner
                                )
                                // A same-name replacement skips tagsChanged, because the incoming
                                // tag was already linked in the insert loop.
                                continue
                            }
                        }
                        tagsChanged = true
                    }
                }
                // Moves every link left under the old note guid to the new one, including the old
                // tags that were kept.
                if (guidsDifferent) {
                    // Update the tag rows to point to the new guid
                    values.clear()
                    values.put("note_guid", newEntryGuid)
                    account.clockedProvider.update(
                        ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri,
                        values, "note_guid=?", arrayOf(noteGuid)
                    )
                }
                // replaceLinkedNote and saveLinkedNote write the note row, new guid included,
                // before calling this, so the dirty flag is set by the new guid.
                if (hadDuplicates) {
                    // an old tag guid was preserved, so mark this note as dirty
                    values.clear()
                    values.put("dirty", 1)
                    account.clockedProvider.update(
                        ProviderUris.LinkedNoteUris.daldaRoUri,
                        values,
                        "guid=?",
                        arrayOf(newEntryGuid)
                    )
                }
                return tagsChanged
            } catch (e: SQLiteConstraintException) {
                LOG.error(
                    "Failed to update tags for note:${uploadedNote.guid}" +
                        " old tags:$savedTags new tags: $uploadedTags", e
                )
                throw e
            }
        }

        /**
         * Moves one linked note from its current linked notebook to linkedNotebookGuid across the
         * note, attribute data, tag link, resource and resource app data tables. All of them are
         * found by the unchanged note guid.
         */
        private fun updateLinkedNotebookGuidOnly(
            account: Account,
            notebookTableChange: Int,
            guid: String,
            linkedNotebookGuid: String
        ) {
            // Does nothing unless exactly one local row was found; updateBusinessNotes passes its
            // row count here.
            if (notebookTableChange != 1) return
            LOG.debug(
                "updateLinkedNotebookGuidOnly()::updating note::$guid to point to new linkedNotebookGuid = $linkedNotebookGuid",
                null
            )
            val nv = ContentValues()
            nv.put("linked_notebook_guid", linkedNotebookGuid)
            account.clockedProvider.update(
                ProviderUris.LinkedNoteUris.buildLinkedNoteUri(guid),
                nv,
                null, null
            )

            // also update the note attributes table
            nv.clear()
            nv.put("linked_notebook_guid", linkedNotebookGuid)
            account.clockedProvider.update(
                ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri,
                nv,
                "guid=?",
                arrayOf(guid)
            )

            //  and now the linked note tags table
            nv.clear()
            nv.put("linked_notebook_guid", linkedNotebookGuid)

            account.clockedProvider.update(
                ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri,
                nv,
                "note_guid=?",
                arrayOf(guid)
            )

            // also let's update the linked resources table
            nv.clear()
            nv.put("linked_notebook_guid", linkedNotebookGuid)
            account.clockedProvider.update(
                ProviderUris.LinkedResourceUris.linkedResourcesUri,
                nv,
                "note_guid=?",
                arrayOf(guid)
            )

            nv.clear()
            nv.put("linked_notebook_guid", linkedNotebookGuid)
            // Resource app data has no note guid column, so its rows are selected through the
            // note's resources. The subquery matches on note_guid, which this method does not
            // change.
            account.clockedProvider.update(
                ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri,
                nv,
                "guid IN (SELECT guid FROM linked_resources WHERE note_guid=?)",
                arrayOf(guid)
            )
        }

        /**
         * Handles one linked notebook's changed notes while holding the companion's monitor. Each
         * note is looked up by guid and linked notebook guid. An unknown note either takes over a
         * matching sync-error entry (case 1,2) or is queued for addDaldaRo. A known note with a
         * sync-error entry under its own guid only gets its usn (case 3,4). Otherwise an equal usn
         * refreshes matching resources and a different usn merges the server copy (case 5).
         */
        @Synchronized
        @Throws(Exception::class)
        @JvmStatic
        fun updateDaldaRo(
            account: Account,
            updatedNotes: Collection<Note>,
            linkedNotebookGuid: String,
            session: BaseSession,
            notebookRestrictions: NotebookRestrictions,
            userStore: String
        ) {
            LOG.debug("updateDaldaRo()::" + updatedNotes.size + " notes", null)

            val addedNotes = ArrayList<Note>()

            var notesCursor: Cursor? = null
            // With limit 1 at most one row is read for each guid, unlike updateBusinessNotes,
            // which walks every row.
            val uri = Uri.withAppendedPath(ProviderUris.providerRootUri, "alllinkednotes").buildUpon()
                .appendQueryParameter("limit", "1").build()
            // Declared outside the loop. The outer finally releases the lock it names and resets
            // it to null.
            var guidForLockRelease: String? = null
            for (note in updatedNotes) {
                var lockAcquired = false
                try {
                    var fnote: String?
                    notesCursor = account.dataProvider.query(
                        uri,
                        NOTE_COLUMNS, "guid=? AND linked_notebook_guid=?",
                        arrayOf(note.guid, linkedNotebookGuid),
                        null
                    )

                    // True only when a row exists under this guid within this linked notebook.
                    val foundLinkedNote = notesCursor != null && notesCursor.moveToFirst()

                    // [CASE1] if we haven't yet synced this note, look for a matching entry
                    // in the sync error table
                    if (!foundLinkedNote) {
                        // Matches sync-error entries with usn 0 in this linked notebook by update
                        // time, content hash and title hash.
                        fnote = findNoteGuid(
                            account,
                            note, true, 0, false, null, true, linkedNotebookGuid
                        )
                        if (!TextUtils.isEmpty(fnote)) {
                            // This holds the server guid, while fnote holds the local guid found
                            // in the error table.
                            val oldNoteGuid = note.guid
                            LOG.debug(
                                "[case 1,2 linked]matching note found in sync error table oldGuid = $fnote" +
                                    " new guid = $oldNoteGuid", null
                            )

                            // Once the lock is held, the flag is set so the inner finally releases
                            // it. That finally also resets the flag, so the outer finally does not
                            // unlock a second time.
                            DraftLockManager.getInstance().lockEditing(fnote!!)
                            try {
                                // we hold the lock
                                lockAcquired = true
                                LOG.debug("[case 1,2 linked]uploadNote::got lock", null)

                                // update the linkedNoteTable and data tables
                                updateLinkedNoteGuidsAndUsn(account, fnote, linkedNotebookGuid, note)

                                // move the locally saved file over to the new guid
                                if (!DraftLockManager.getInstance().applyChange(
                                        note.updateSequenceNum, fnote,
                                        oldNoteGuid
                                    )
                                ) {
                                    // When applyChange returns false, the file saved under the
                                    // local guid (fnote) is moved to the server guid's path.
                                    // Nothing moves when that file does not exist.
                                    val oldSavedFile = account.localStore.getNotePath2(oldNoteGuid, true, true)
                                    val newSavedFile = account.localStore.getNotePath2(fnote!!, true, false)
                                    if (File(newSavedFile).exists()) {
                                        FileUtils.moveFile(File(newSavedFile), File(oldSavedFile))
                                    }
                                }

                                LOG.debug("[case 1,2 linked]clearing the error table", null)
                                // Clears the error entry by the local guid, with no notebook
                                // filter.
                                SyncService.clearSyncError(
                                    account, fnote!!,
                                    null
                                )
                            } finally {
                                if (lockAcquired) {
                                    try {
                                        DraftLockManager.getInstance().unlockEditing(
                                            fnote
                                        )
                                    } catch (ex: Exception) {
                                        LOG.warn("Couldn't release draft lock", ex)
                                    }
                                    lockAcquired = false
                                }
                            }
                            // Skips the rest of this iteration; the outer finally still runs and
                            // closes the cursor.
                            continue
                        }
                    }
                    // A note with no local row and no matching error entry is collected for the
                    // bulk add after the loop.
                    if (!foundLinkedNote) {
                        LOG.debug("+++ adding new linked note (" + note.guid + ")", null)
                        // New notes are collected and inserted in one addDaldaRo call after
                        // the loop.
                        addedNotes.add(note)
                    } else {
                        val guid = note.guid

                        // [CASE 3,4] the note still has an entry in the sync error table
                        if (!TextUtils.isEmpty(
                                findNoteGuid(
                                    account,
                                    note, false, 0, true, guid, true, linkedNotebookGuid
                                )
                            )
                        ) {
                            fnote = guid
                            LOG.debug("[case 3,4 linked]matching note found in sync error table guid = $fnote", null)
                            // Case 3,4: the lock is taken on the note's own guid. Only the usn is
                            // written, and the error entry is cleared for this notebook.
                            DraftLockManager.getInstance().lockEditing(fnote!!)
                            lockAcquired = true
                            // guidForLockRelease lets the outer finally release this lock after
                            // the error entry is cleared, or when any step throws.
                            guidForLockRelease = fnote
                            LOG.debug("case 3,4 linked]uploadNote::got lock", null)
                            updateLinkedNoteGuidsAndUsn(account, null, linkedNotebookGuid, note)
                            DraftLockManager.getInstance().applyChange(note.updateSequenceNum, fnote, fnote)
                            LOG.debug("case 3,4 linked]clearing the error table", null)
                            SyncService.clearSyncError(account, fnote, linkedNotebookGuid)
                        } else {
                            // make sure we have a newer note
                            val oldUsn = notesCursor!!.getInt(7)
                            notesCursor.getInt(0)
                            if (oldUsn == note.updateSequenceNum) {
                                LOG.debug(
                                    "we already have the latest copy of this note:" + note.guid + "++++++++++++++++++",
                                    null
                                )
                                updateMatchingResources(
                                    account,
                                    session,
                                    note.guid,
                                    note,
                                    linkedNotebookGuid
                                )
                            } else {
                                fnote = guid

                                // [CASE 5] an existing linked note has a newer version on the server
                                val oldReminder = Reminder(
                                    notesCursor.getLong(10),
                                    notesCursor.getLong(9),
                                    notesCursor.getLong(11)
                                )
                                // The stored side is built from task_date, task_due_date and
                                // task_complete_date (columns 10, 9, 11); the incoming side from
                                // the note's attributes.
                                val newReminder = Reminder(note.attributes)
                                val reminderChanged = !oldReminder.hasSameReminderAndDone(newReminder)
                                // Despite its name, true when the order or done state differ. It
                                // sets the done flag only when the reminder itself is unchanged.
                                val reminderDone = !oldReminder.hasSameOrderAndDone(newReminder)
                                if (reminderChanged) {
                                    SyncService.setRemindersChanged(true)
                                } else if (reminderDone) {
                                    SyncService.setReminderDoneChanged(true)
                                }
                                LOG.debug("... updating linked note ($fnote)", null)
                                LOG.debug(
                                    "updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++$fnote",
                                    null
                                )
                                DraftLockManager.getInstance().lockEditing(fnote!!)
                                lockAcquired = true
                                guidForLockRelease = fnote
                                LOG.debug("uploadNote::got lock", null)
                                try {
                                    LOG.debug("uploadNote::got lock", null)
                                    // The merge runs with the draft lock held and receives this
                                    // notebook's restrictions and the given userStore.
                                    NoteMerger.performMerge(
                                        account,
                                        fnote!!,
                                        true,
                                        note,
                                        null,
                                        null, session,
                                        notebookRestrictions, linkedNotebookGuid, userStore
                                    )
                                } finally {
                                    LOG.debug("SyncService::released lock", null)
                                }

                                // For a stored reminder that is undone: a changed reminder that is
                                // now done, or has no time, cancels the notification. Otherwise,
                                // when the stored reminder has a time, the notification is
                                // rescheduled at that time.
                                if (oldReminder.isUndone()) {
                                    if (reminderChanged && (newReminder.doneMillis != null || newReminder.reminderMillis == null)) {
                                        NotificationUtil.cancelReminderShow(
                                            account,
                                            note.guid, note.notebookGuid, null
                                        )
                                    } else if (oldReminder.reminderMillis != null) {
                                        NotificationUtil.updateReminderNotification(
                                            account,
                                            note.guid, note.notebookGuid, Date(oldReminder.reminderMillis!!)
                                        )
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    // Releases a case 3,4 or case 5 lock even when the merge throws. A failed
                    // release is logged and the loop continues with the next note.
                    if (lockAcquired) {
                        try {
                            DraftLockManager.getInstance().unlockEditing(guidForLockRelease)
                            guidForLockRelease = null
                        } catch (ex: Exception) {
                            LOG.warn("Couldn't release draft lock", ex)
                        }
                    }
                    if (notesCursor != null) {
                        notesCursor!!.close()
                    }
                }
            }
            if (addedNotes.size > 0) {
                // Every unknown note is bulk inserted in one call, with replaceExisting true.
                addDaldaRo(
                    account,
                    addedNotes,
                    linkedNotebookGuid,
                    session,
                    notebookRestrictions, true
                )
            }
        }

        /**
         * Writes a server resource over the stored linked resource row resourceGuid within
         * linkedNotebookGuid, then syncs its app data. A row that already has the same usn and is
         * clean is skipped. Any exception while checking returns silently, and nothing is written.
         */
        @JvmStatic
        fun updateLinkedResource(
            account: Account,
            session: BaseSession,
            resourceGuid: String,
            linkedNotebookGuid: String,
            resource: Resource2
        ) {
            var cursor: Cursor? = null
            try {
                val dataProvider = account.dataProvider
                val uri = ProviderUris.LinkedResourceUris.linkedResourcesUri
                cursor = dataProvider.query(
                    Uri.withAppendedPath(uri, resourceGuid),
                    arrayOf("usn", "dirty"), null, null, null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    // Skipping needs both a matching usn and dirty equal to 0. A dirty row at the
                    // same usn is still overwritten with the server values.
                    if (resource.updateSequenceNum == cursor.getInt(0) && cursor.getInt(1) == 0) {
                        LOG.debug("updateLinkedResource()::we already have the latest usn & non dirty for this res", null)
                        return
                    }
                }
            } catch (e: Exception) {
                return
            } finally {
                cursor?.close()
            }

            // The values include the server guid, so this update also renames the row when the
            // server guid differs from resourceGuid.
            val values = buildResourceValues(resource)
            values.put("dirty", false)
            try {
                val linkedResourceUri = ProviderUris.LinkedResourceUris.linkedResourcesUri
                account.clockedProvider.update(
                    Uri.withAppendedPath(linkedResourceUri, resourceGuid),
                    values,
                    "linked_notebook_guid =?",
                    arrayOf(linkedNotebookGuid)
                )
                // App data is synced after the row, keyed by the old guid and then moved to the
                // new guid.
                updateResourceAppData(account, resourceGuid, resource, linkedNotebookGuid, session)
            } catch (e: SQLException) {
                // Handles a row already stored under the new guid: that row is overwritten with
                // the same values. When no such row exists, the exception is rethrown. App data is
                // not synced on this path.
                val newResourceGuid = resource.guid
                LOG.error(
                    "Unable to update linked resource ($resourceGuid) with new guid ($newResourceGuid)",
                    e
                )
                var existingResCursor: Cursor? = null
                try {
                    val dataProvider = account.dataProvider
                    val linkedResourceUri = ProviderUris.LinkedResourceUris.linkedResourcesUri
                    existingResCursor = dataProvider.query(
                        linkedResourceUri,
                        arrayOf("guid"), "guid=?", arrayOf(newResourceGuid), null
                    )
                    if (existingResCursor != null && existingResCursor.count > 0) {
                        LOG.error(
                            "Linked resource with guid ($newResourceGuid) already exists, update it instead", null
                        )
                        account.clockedProvider.update(
                            Uri.withAppendedPath(linkedResourceUri, newResourceGuid),
                            values, null, null
                        )
                    } else {
                        throw e
                    }
                } finally {
                    existingResCursor?.close()
                }
            }
        }

        /*
         * Updates the app data rows of a linked resource and moves them to the
         * new resource guid if it changed.
         */
        private fun updateResourceAppData(
            account: Account,
            oldGuid: String,
            resource: Resource2,
            linkedNotebookGuid: String,
            session: BaseSession
        ) {
            // The new guid comes from the resource itself; oldGuid is the guid the stored rows
            // still carry.
            val newGuid = resource.guid
            val values = ContentValues()
            var fullAppData: Set<String>? = null

            try {
                val data = resource.attributes.applicationData
                fullAppData = data?.keysOnly
            } catch (e: Exception) {
                LOG.error("updateNoteAppDataValues()::error", e)
            }

            // The move happens only when the guid changed and stored keys exist. getAppDataKeys
            // returns null for no rows, which turns the move off here.
            var oldGuidAvailable = !newGuid.equals(oldGuid, ignoreCase = true)
            var previousAppData: List<String> = getAppDataKeys(account, oldGuid, true) ?: run {
                oldGuidAvailable = false
                emptyList()
            }
            var appData: Set<String> = fullAppData ?: emptySet()
            var hasStorageIdentifier = false

            // A handwriting key on either side makes every inserted and kept key fetch its value
            // from the service.
            for (key in previousAppData) {
                hasStorageIdentifier = hasStorageIdentifier or HandwritingUtils.isHandwritingKey(key)
            }

            for (key in appData) {
                hasStorageIdentifier = hasStorageIdentifier or HandwritingUtils.isHandwritingKey(key)
            }

            try {
                // Runs first, so the updates and deletes below can find rows by the new guid.
                if (oldGuidAvailable) {
                    values.clear()
                    values.put("guid", newGuid)
                    account.clockedProvider.update(
                        ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri,
                        values, "guid=?", arrayOf(oldGuid)
                    )
                }
                for (key in appData) {
                    var value: String? = null
                    if (previousAppData.contains(key)) {
                        // This app data item already exists.
                        continue
                    }
                    values.clear()
                    values.put("guid", newGuid)
                    values.put("linked_notebook_guid", linkedNotebookGuid)
                    values.put("key", key)
                    if (hasStorageIdentifier) {
                        var syncConnection: SyncConnection? = null
                        try {
                            syncConnection = session.syncConnection
                            // Each key opens and closes its own sync connection. The value is
                            // fetched by the new resource guid.
                            value = (syncConnection.client as NoteStoreClient).getResourceApplicationDataEntry(
                                session.authenticationToken,
                                newGuid,
                                key
                            )
                        } finally {
                            syncConnection?.close()
                        }
                        values.put("value", value)
                    }
                    account.clockedProvider.insert(
                        ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri,
                        values
                    )
                }

                // Kept keys are refreshed only when handwriting keys are present. Keys no longer
                // on the resource are deleted by the new guid within this notebook.
                for (key in previousAppData) {
                    if (appData.contains(key)) {
                        if (hasStorageIdentifier) {
                            values.clear()
                            var syncConnection: SyncConnection? = null
                            try {
                                syncConnection = session.syncConnection
                                val value = (syncConnection.client as NoteStoreClient).getResourceApplicationDataEntry(
                                    session.authenticationToken,
                                    newGuid,
                                    key
                                )
                                values.put("value", value)
                            } finally {
                                syncConnection?.close()
                            }
                            account.clockedProvider.update(
                                ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri,
                                values,
                                "key =? AND guid =? AND linked_notebook_guid =?",
                                arrayOf(key, newGuid, linkedNotebookGuid)
                            )
                        }
                        continue
                    }
                    account.syncHelper.delete(
                        ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri,
                        "key=? AND guid =? AND linked_notebook_guid =?",
                        arrayOf(key, newGuid, linkedNotebookGuid)
                    )
                }
            } catch (e: SQLiteConstraintException) {
                LOG.warning(
                    "Failed to update res app data for:" + resource.guid
                        + " old appdata keys:" + previousAppData + " new appdata keys: " + appData, e
                )
                throw e
            }
        }

        /**
         * Writes a server or local copy of a personal note over the row originalNoteGuid, keeping
         * notebook sizes and note counts in step. It then syncs attribute data, tags, resources,
         * the snippet, the search index, reminder flags and shared notes. The handler and the
         * note-updated broadcast run only for server updates.
         */
        @JvmStatic
        fun updateNote(
            context: Context,
            account: Account,
            originalNoteGuid: String,
            note: Note, metaOnly: Boolean, withResources: Boolean, updatedFromServer: Boolean,
            session: BaseSession,
            sc: SyncConnection, stateFlags: Int, leaveDirty: Boolean
        ) {
            LOG.debug("updateNote()::updating notes::" + note.guid + "::updatedFromServer=" + updatedFromServer, null)

            // metaOnly becomes the cached column and withResources the geocode flag.
            val values = buildNoteValues(account, note, metaOnly, withResources)
            values.put("state_mask", FlagBits.combineFlags(stateFlags, 0, 3))
            // leaveDirty first clears the merge state, then stores the row dirty; otherwise the
            // row is stored clean.
            if (leaveDirty) {
                NoteMerger.clearMergeState(account, originalNoteGuid, false)
            }
            values.put("dirty", leaveDirty) // Mark the record as either clean or dirty.
            // Stores size as content length plus the data size of every resource, and resets
            // size_delta to 0.
            val currentNoteSize = putNoteSize(note, values)
            values.put("size_delta", 0)

            // Adjust the notebook size by the change in note size.
            val lastNoteSize = account.uiHelper.getNoteSize(originalNoteGuid)
            // A stored size of -1 means no earlier size, and the notebook is not adjusted here.
            // Otherwise the notebook changes by the difference. Example: 3000 before and 3800 now
            // adds 800.
            if (lastNoteSize != -1L) {
                account.noteProviderHelper.adjustNotebookSize(note.notebookGuid, currentNoteSize - lastNoteSize)
            }

            var reminderDeleted = false
            var reminderSet = false
            var reminderDone = false
            var contentTitleChanged = false
            // For a deleted note or a guid change, the three report slots are read. For an
            // unchanged guid only a change of the reminder title is checked.
            if (note.deleted != 0L) {
                val status = BooleanArray(3)
                ReminderUtil.getReminderStatus(account, status, originalNoteGuid, false)
                reminderDone = status[0]
                reminderSet = status[1]
                reminderDeleted = status[2]
            } else if (originalNoteGuid == note.guid) {
                contentTitleChanged = ReminderUtil.isReminderTitleChanged(
                    account,
                    originalNoteGuid,
                    false,
                    note.title
                )
            } else {
                val status = BooleanArray(3)
                ReminderUtil.getReminderStatus(account, status, originalNoteGuid, false)
                reminderDone = status[0]
                reminderSet = status[1]
                reminderDeleted = status[2]
            }


            var wasInNotebook = false
            var wasActive = false
            var nb_guid: String? = null
            var cursor: Cursor? = null
            try {
                cursor = account.dataProvider.query(
                    ProviderUris.NoteUris.buildNoteUri(originalNoteGuid),
                    arrayOf("notebook_guid", "is_active"), null, null, null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    // Despite its name, true when the stored notebook differs from the incoming
                    // one, meaning the note moved.
                    wasInNotebook = !note.notebookGuid.equals(cursor.getString(0))
                    wasActive = cursor.getInt(1) == 1
                    nb_guid = cursor.getString(0)
                }
                // Closed early so the cursor is not held during the writes; the finally closes it
                // again harmlessly.
                cursor?.close()

                val updated = account.clockedProvider.update(
                    Uri.withAppendedPath(
                        ProviderUris.NoteUris.notesUri,
                        originalNoteGuid
                    ), values, null, null
                )
                // Counts for the incoming notebook: the first flag is true for an active note that
                // stayed, the second for an active note whose row was updated.
                account.noteProviderHelper.adjustNoteCountOnChange(
                    note.notebookGuid, false,
                    wasActive && !wasInNotebook,
                    updated > 0 && note.isActive
                )
                // An active note that moved also adjusts its old notebook, with the flags true,
                // false.
                if (wasActive && wasInNotebook) {
                    // update the old notebook
                    account.noteProviderHelper.adjustNoteCountOnChange(
                        nb_guid, false,
                        true, false
                    )
                }
                if (wasInNotebook) {
                    // fix the size computation
                    val movedSize = if (lastNoteSize != -1L) lastNoteSize else currentNoteSize
                    // Moves the size between notebooks: the old one loses, and the new one gains,
                    // the earlier size, or the current one when none was stored. Example: with
                    // 3000 before and 3800 now, the old notebook loses 3000 and the new gains 3000
                    // on top of the 800 added above.
                    account.noteProviderHelper.adjustNotebookSize(nb_guid, -movedSize)
                    account.noteProviderHelper.adjustNotebookSize(note.notebookGuid, movedSize)
                }

                updateNoteAppData(account, originalNoteGuid, note)
                updateNoteClassifications(account, originalNoteGuid, note)

                if (originalNoteGuid != note.guid) {
                    addGuidUpdate(account, originalNoteGuid, note.guid, note.updateSequenceNum)
                    OfflineSearchIndex.clearIndexForNote(account, originalNoteGuid, note.guid)
                }
                val tagsChanged = updateNoteTags(account, originalNoteGuid, note)
                // deleteExistingRes is false, so stored resources with usn 0 survive even when the
                // note no longer carries them.
                updateNoteResources(account, session, sc, originalNoteGuid, note, false)

                if (originalNoteGuid != note.guid) {
                    updateShortcutsForNoteGuid(account, originalNoteGuid, note)
                }
                // Nulls the snippet text under the new guid and broadcasts a snippet update.
                clearNoteSnippet(account, note.guid)

                if (metaOnly) {
                    OfflineSearchIndex.markDirty(account, originalNoteGuid, "meta", null)
                } else {
                    OfflineSearchIndex.markDirty(account, originalNoteGuid, "enml", null)
                    OfflineSearchIndex.markDirty(account, originalNoteGuid, "meta", null)
                }
                // Slot 0 sets the done flag and cancels the notification. Slot 1 or 2, or a
                // changed reminder title, sets the reminders flag.
                if (reminderDone) {
                    SyncService.setReminderDoneChanged(true)
                    NotificationUtil.cancelReminderShow(account, originalNoteGuid, null, null)
                } else if (reminderSet || reminderDeleted) {
                    SyncService.setRemindersChanged(true)
                } else if (contentTitleChanged) {
                    SyncService.setRemindersChanged(true)
                }
                saveSharedNotes(account, note)
                // The handler and the broadcast run only for server updates, so local saves do not
                // announce themselves here.
                if (updatedFromServer) {
                    val handler = ShareHandler.getHandlerFor(note.attributes.contentClass)
                    handler?.onNoteUpdatedLinked(
                        originalNoteGuid,
                        null,
                        note,
                        if (note.isActive) 2 else 3,
                        true
                    )
                    broadcastNoteUpdated(context, originalNoteGuid, tagsChanged)
                }
            } finally {
                cursor?.close()
            }
        }

        /**
         * Updates the app data of a note, if needed.
         */
        private fun updateNoteAppData(
            account: Account,
            oldGuid: String,
            note: Note
        ) {
            // Personal-note counterpart of the linked app data sync: the same insert, update,
            // delete and move rules, with no linked notebook column.
            LOG.debug("updateNoteAppDataValues()", null)

            val newGuid = note.guid
            val values = ContentValues()
            var fullAppData: Map<String, String>? = null
            var keysOnly: Set<String>? = null

            try {
                val data = note.attributes.applicationData
                if (data != null) {
                    if (data.isSetFullMap) {
                        fullAppData = data.fullMap
                    } else {
                        keysOnly = data.keysOnly
                    }
                }
            } catch (e: Exception) {
                LOG.error("updateNoteAppDataValues()::error", e)
            }

            // Reads stored app data by the old guid with the non-linked flag. Null means no rows
            // and turns off the final move.
            var previousAppData = account.uiHelper.getNoteAppData(oldGuid, false)
            var oldGuidAvailable = !newGuid.equals(oldGuid, ignoreCase = true)
            if (previousAppData == null) {
                previousAppData = HashMap()
                oldGuidAvailable = false
            }

            try {
                // New keys are inserted under the new guid. Existing rows are still under the old
                // guid until they are moved.
                if (fullAppData != null) {
                    for ((key, value) in fullAppData.entries) {
                        if (previousAppData.containsKey(key)) {
                            // This app data item already exists.
                            continue
                        }
                        values.clear()
                        values.put("guid", newGuid)
                        values.put("key", key)
                        values.put("value", value)
                        values.put("map_type", ExtraDataType.APP_DATA.value)
                        account.clockedProvider.insert(
                            ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                            values
                        )
                    }
                }

                for (key in previousAppData.keys) {
                    // Same deletion rule as the linked variant: a key is removed when the full map
                    // lacks it or the keys-only set lacks it.
                    if ((fullAppData != null && !fullAppData.containsKey(key)) || (keysOnly != null && !keysOnly.contains(key))) {
                        account.syncHelper.delete(
                            ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                            "key=? AND guid =? AND map_type=?",
                            arrayOf(key, oldGuid, ExtraDataType.APP_DATA.value)
                        )
                        continue
                    }
                    // This app data item already exists.
                    if (fullAppData != null) {
                        values.clear()
                        values.put("guid", newGuid)
                        values.put("value", fullAppData[key])
                        account.clockedProvider.update(
                            ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                            values, "guid =? AND map_type =? AND key =?",
                            arrayOf(oldGuid, ExtraDataType.APP_DATA.value, key)
                        )
                    }
                }

                // Moves the rows still under the old guid, such as those kept through a keys-only
                // sync, to the new guid.
                if (oldGuidAvailable) {
                    values.clear()
                    values.put("guid", newGuid)
                    account.clockedProvider.update(
                        ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                        values, "guid=? AND map_type=?",
                        arrayOf(oldGuid, ExtraDataType.APP_DATA.value)
                    )
                }
            } catch (e: SQLiteConstraintException) {
                LOG.warning(
                    "Failed to update appdata for note:" + note.guid + " old keys:" +
                        previousAppData + " new keys: " + fullAppData, e
                )
                throw e
            }

        }

        /**
         * Updates the note attributes's classification data of a note, if needed.
         */
        private fun updateNoteClassifications(
            account: Account,
            oldGuid: String,
            note: Note
        ) {
            val newGuid = note.guid
            val values = ContentValues()
            // guid stays in values through the insert loop; each insert overwrites key, value and
            // map_type.
            values.put("guid", newGuid)

            var fullClassificationData: Map<String, String>? = null
            try {
                fullClassificationData = note.attributes.classifications
            } catch (e: Exception) {
                LOG.error("updateNoteAttributesClassificationDataValues()::error", e)
            }

            var previousClassificationData = account.uiHelper.getClassificationData(oldGuid, false)
            var oldGuidAvailable = !newGuid.equals(oldGuid, ignoreCase = true)
            // A null incoming map is treated as empty, so every stored classification of the note
            // is deleted below.
            if (fullClassificationData == null) {
                fullClassificationData = HashMap()
            }
            if (previousClassificationData == null) {
                previousClassificationData = HashMap()
                oldGuidAvailable = false
            }

            try {
                for (key in fullClassificationData.keys) {
                    if (previousClassificationData.containsKey(key)) {
                        // This classification item already exists.
                        continue
                    }
                    val value = fullClassificationData.get(key)
                    values.put("key", key)
                    values.put("value", value)
                    values.put("map_type", ExtraDataType.CLASSIFICATION_DATA.value)
                    account.clockedProvider.insert(
                        ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                        values
                    )
                }
                for (key in previousClassificationData.keys) {
                    if (fullClassificationData.containsKey(key)) {
                        // This classification item is still present.
                        continue
                    }
                    account.syncHelper.delete(
                        ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                        "key=? AND guid =? AND map_type=?",
                        arrayOf(key, oldGuid, ExtraDataType.CLASSIFICATION_DATA.value)
                    )
                }
                if (oldGuidAvailable) {
                    values.clear()
                    values.put("guid", newGuid)
                    account.clockedProvider.update(
                        ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                        values, "guid=? AND map_type=?",
                        arrayOf(oldGuid, ExtraDataType.CLASSIFICATION_DATA.value)
                    )
                }
            } catch (e: SQLiteConstraintException) {
                LOG.warning(
                    "Failed to update tags for note:" + note.guid + " old tags:" +
                        previousClassificationData + " new tags: " + fullClassificationData, e
                )
                throw e
            }

        }

        /**
         * Updates the guids of a note when swapping between note guids, together with its usn.
         */
        @JvmStatic
        fun updateNoteGuidsAndUsn(account: Account, passedGuid: String?, note: Note) {
            // With a non-empty passedGuid, renames the personal note row and carries the rename
            // through attribute data, tag links, resources, snippets and shortcuts. Without one,
            // it only writes the usn to the row under the note's own guid. Both parts of the
            // search index are marked dirty either way.
            val guidToSearchFor = note.guid
            LOG.debug(
                "updateNoteGuidsAndUsnOnly()::updating notes::" + guidToSearchFor + " passed guid =" + passedGuid,
                null
            )
            val values = ContentValues()
            // The guid is written only when an old guid is given; otherwise only the usn changes.
            if (!TextUtils.isEmpty(passedGuid)) {
                values.put("guid", guidToSearchFor)
            }
            values.put("usn", note.updateSequenceNum)
            account.clockedProvider.update(
                Uri.withAppendedPath(
                    ProviderUris.NoteUris.notesUri,
                    passedGuid ?: note.guid
                ), values, null, null
            )

            if (!TextUtils.isEmpty(passedGuid)) {
                // if the guid is passed, it means the guid has been updated and we have to update the guid for resources, tags, etc
                values.clear()
                values.put("guid", guidToSearchFor)
                account.clockedProvider.update(
                    ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                    values, "guid=? AND map_type=?",
                    arrayOf(passedGuid, ExtraDataType.APP_DATA.value)
                )

                values.clear()
                values.put("guid", guidToSearchFor)
                account.clockedProvider.update(
                    ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                    values, "guid=? AND map_type=?",
                    arrayOf(passedGuid, ExtraDataType.CLASSIFICATION_DATA.value)
                )

                // Records the change and clears the search index under the old guid before the tag
                // links and shortcuts move.
                addGuidUpdate(account, passedGuid!!, note.guid, note.updateSequenceNum)
                OfflineSearchIndex.clearIndexForNote(account, passedGuid, note.guid)

                values.clear()
                values.put("note_guid", guidToSearchFor)
                account.clockedProvider.update(
                    ProviderUris.NoteTagUris.noteTagsUri,
                    values, "note_guid=?", arrayOf(passedGuid)
                )
                updateShortcutsForNoteGuid(account, passedGuid, note)
            }

            if (!TextUtils.isEmpty(passedGuid)) {
                values.clear()
                values.put("note_guid", note.guid)
                account.clockedProvider.update(
                    ProviderUris.ResourceUris.resourcesUri,
                    values, "note_guid=?", arrayOf(passedGuid)
                )
            }

            values.clear()
            if (!TextUtils.isEmpty(passedGuid)) {
                values.put("note_guid", note.guid)
            }
            values.put("usn", note.updateSequenceNum)
            // Snippets are found by the old guid when given, so the rename and the usn land in one
            // update.
            account.clockedProvider.update(
                ProviderUris.SnippetUris.snippetsUri,
                values, "note_guid=?", arrayOf(passedGuid ?: note.guid)
            )

            // Both index parts are marked dirty under the old guid when one was given, else under
            // the note's guid.
            OfflineSearchIndex.markDirty(account, passedGuid ?: note.guid, "enml", null)
            OfflineSearchIndex.markDirty(account, passedGuid ?: note.guid, "meta", null)

            val handler = ShareHandler.getHandlerFor(note.attributes.contentClass)
            handler?.onNoteUpdatedLinked(
                passedGuid ?: guidToSearchFor,
                null,
                note,
                if (!note.isActive) 3 else 2,
                true
            )
        }

        /**
         * Second logger, created with Logger2.create, used by the methods from here on. LOG serves
         * the ones above.
         */
        @JvmField
        protected val logger = Logger2.create(LinkedNoteSyncHelper::class.java)

        /**
         * adds or updates the notes of business notebooks
         */
        @JvmStatic
        @Throws(Exception::class)
        fun addBusinessNotes(account: Account, notes: Collection<Note>, notebookMap: Map<String, RemoteNotebook>, session: LinkedNotebookSession, replaceExisting: Boolean) {
            // Holds the RemoteNotebook looked up for each note, first in the insert loop and again
            // in the handler loop.
            var notebook: RemoteNotebook?
            
            logger.debug("addBusinessNotes()::" + notes.size + " notes", null)
            val linkedNoteTagValues = ArrayList<ContentValues>()
            val linkedResourceValues = ArrayList<ContentValues>()
            val linkedNoteValues = ArrayList<ContentValues>()
            val linkedNoteAttrValues = ArrayList<ContentValues>()
            val linkedRecoTypeValues = ArrayList<ContentValues>()
            val linkedResourceAppDataValues = ArrayList<ContentValues>()
            val snippetValues = ArrayList<ContentValues>()
            val sharedNotesValues = ArrayList<ContentValues>()
            val activeNoteCounts = HashMap<String, Int>()
            var notebookGuid: String
            // Each note's rows are built into the shared lists, and unforced bulk inserts run
            // after every note. The forced inserts after the loop write whatever is left.
            for (n in notes) {
                notebook = notebookMap[n.notebookGuid]
                if (notebook == null) {
                    logger.debug("addBusinessNotes()::no RemoteNotebook entry for " + n.notebookGuid + " Inserting with pre-determined remote notebook guid.", null)
                    // With no RemoteNotebook entry, the note's own notebook guid becomes its
                    // linked notebook guid.
                    notebookGuid = n.notebookGuid
                } else {
                    notebookGuid = notebook.guid!!
                }
                
                // replaceExisting becomes the last parameter of addNoteValues, which is its
                // geocode flag for the note row.
                addNoteValues(account, n, notebookGuid, session, linkedNoteValues, linkedNoteAttrValues, linkedRecoTypeValues, linkedNoteTagValues, linkedResourceValues, linkedResourceAppDataValues, sharedNotesValues, replaceExisting)
                NetworkUtils.bulkInsert(account, linkedNoteTagValues, false, ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri)
                NetworkUtils.bulkInsert(account, linkedResourceValues, false, ProviderUris.LinkedResourceUris.linkedResourcesUri)
                
                
                val result = NetworkUtils.bulkInsert(account, linkedNoteValues, false, ProviderUris.LinkedNoteUris.daldaRoUri)
                
                //count new active notes per notebook and notify
                //those notebooks once the notes are written
                if (n.isActive && n.deleted == 0L) {
                    // Counts are keyed by the note's own notebook guid, not the resolved one. They
                    // are applied and cleared only when a note bulk insert reports a positive
                    // result. Example: three active notes of notebook N pending until that write
                    // adjust N by 3 at once.
                    if (activeNoteCounts[n.notebookGuid] == null) {
                        activeNoteCounts[n.notebookGuid] = 0
                    }
                    activeNoteCounts[n.notebookGuid] = activeNoteCounts[n.notebookGuid]!! + 1
                }
                
                if (result > 0 && !activeNoteCounts.isEmpty()) {
                    for ((key, value) in activeNoteCounts) {
                        account.noteProviderHelper.adjustNoteCount(key, true, true, value)
                    }
                    activeNoteCounts.clear()
                }
                NetworkUtils.bulkInsert(account, linkedNoteAttrValues, false, ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri)
                NetworkUtils.bulkInsert(account, linkedResourceAppDataValues, false, ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri)
                NetworkUtils.bulkInsert(account, sharedNotesValues, false, ProviderUris.SharedNotesUris.sharedNotesUri)
                
                
                val resources = n.resources
                val iterator = resources?.iterator()
                
                val contentClass = n.attributes.contentClass
                n.guid
                val bestResource = ThumbnailUtil.pickBestResource(contentClass, iterator)
                val mime = bestResource?.mime
                val cvs = ContentValues()
                cvs.put("note_guid", n.guid)
                // The snippet usn is the note's usn when no best-resource MIME type exists, and 0
                // otherwise. Example: a text-only note at usn 57 gets 57, and a note with an image
                // gets 0.
                cvs.put("usn", if (TextUtils.isEmpty(mime)) n.updateSequenceNum else 0)
                cvs.putNull("snippet")
                cvs.put("res_count", resources?.size ?: 0)
                cvs.put("has_multiple_mime_types", ThumbnailUtil.hasMixedMimeTypes(resources?.iterator()))
                cvs.put("mime_type", mime)
                
                if (bestResource != null) {
                    cvs.put("res_guid", bestResource.guid)
                    cvs.put("bit_mask", bestResource.flag)
                } else {
                    cvs.putNull("res_guid")
                    cvs.put("bit_mask", 0)
                }
                
                snippetValues.add(cvs)
                NetworkUtils.bulkInsert(account, snippetValues, false, ProviderUris.SnippetUris.snippetsUri)
            }
            
            NetworkUtils.bulkInsert(account, linkedNoteTagValues, true, ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri)
            NetworkUtils.bulkInsert(account, linkedResourceValues, true, ProviderUris.LinkedResourceUris.linkedResourcesUri)
            // The final forced note insert applies any counts still pending.
            if (NetworkUtils.bulkInsert(account, linkedNoteValues, true, ProviderUris.LinkedNoteUris.daldaRoUri) > 0 && !activeNoteCounts.isEmpty()) {
                for ((key, value) in activeNoteCounts) {
                    account.noteProviderHelper.adjustNoteCount(key, true, true, value)
                }
                activeNoteCounts.clear()
            }
            NetworkUtils.bulkInsert(account, linkedNoteAttrValues, true, ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri)
            NetworkUtils.bulkInsert(account, linkedResourceAppDataValues, true, ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri)
            NetworkUtils.bulkInsert(account, snippetValues, true, ProviderUris.SnippetUris.snippetsUri)
            NetworkUtils.bulkInsert(account, sharedNotesValues, true, ProviderUris.SharedNotesUris.sharedNotesUri)
            
            // Handlers run only after every row is written. The writable flag comes from the
            // notebook permissions, and notes of notebooks missing from the map get false.
            for (n in notes) {
                val isBusinessLocal: Boolean
                val notebookGuidLocal: String?
                notebook = notebookMap[n.notebookGuid]
                if (notebook == null) {
                    notebookGuidLocal = n.notebookGuid
                    isBusinessLocal = false
                } else {
                    notebookGuidLocal = notebook.guid
                    isBusinessLocal = !PrivilegeConverter.fromFlags(notebook.permissions ?: 0).isNoUpdateNotes
                }
                
                if (n.isActive) {
                    val handler = ShareHandler.getHandlerFor(n.attributes.contentClass)
                    handler?.onNoteUpdated(notebookGuidLocal, n, isBusinessLocal)
                }
            }
        }

        /**
         * updates the reco data of each resource of the note that already
         * exists locally, matched by the body hash
         */
        @Throws(Exception::class)
        private fun updateNoteResourceRecoData(account: Account, session: BaseSession, connection: SyncConnection, noteGuid: String, note: Note) {
            logger.debug("updateNoteResourceRecoData()", null)
            val resources = note.resources
            //body hash -> local resource
            val existingResources: Map<String, com.evernote.database.type.Resource>
            existingResources = getResourcesByHash(account, noteGuid, false, false)
            if (resources == null) {
                return
            }
            for (r in resources) {
                val bodyHash = NoteStoreClientFactory.bytesToHex(r.data.bodyHash)
                // Only resources stored locally with the same body hash are updated; the rest are
                // not touched here.
                if (bodyHash in existingResources) {
                    updateResource(account, session, connection, existingResources[bodyHash]!!.guid, r)
                }
            }
        }

        /**
         * Appends an old-to-new guid record with its usn; it serves notes and resources alike.
         */
        @JvmStatic
        fun addGuidUpdate(account: Account, oldGuid: String, newGuid: String, usn: Int) {
            val values = ContentValues()
            values.put("old_guid", oldGuid)
            values.put("new_guid", newGuid)
            values.put("usn", usn)
            logger.debug("tttttttt addGuidUpdate(): $oldGuid -> $newGuid", null)
            account.clockedProvider.insert(ProviderUris.GuidUpdateUris.guidUpdatesUri, values)
            
            //the pending guid follows the guid change
            if (oldGuid == PendingGuid.get()) {
                // The pending guid follows the change, so a pending reference to the old guid now
                // names the new one.
                PendingGuid.set(newGuid)
            }
        }

        /**
         * performs a line-by-line update of the resources for the note
         * @param deleteExistingRes - if true, local resources with usn 0 that the
         * note no longer has are deleted too
         */
        @Throws(Exception::class)
        private fun updateNoteResources(account: Account, session: BaseSession, connection: SyncConnection, noteGuid: String, note: Note, deleteExistingRes: Boolean) {
            // The body hash of each incoming resource decides whether it updates a stored resource
            // or is inserted new.
            logger.debug("updateNoteResources()::deleteExistingRes=$deleteExistingRes", null)
            var mimeType: String? = null
            val resources = note.resources ?: arrayListOf()
            var resourcesModified = false
            val mimeTypes = HashSet<String>()
            //body hash -> local resource
            val existingResources = getResourcesByHash(account, noteGuid, false, false).toMutableMap()
            
            var guidSwapUpdate = false
            
            for (r in resources) {
                mimeTypes.add(r.mime)
                val bodyHash = NoteStoreClientFactory.bytesToHex(r.data.bodyHash)
                // A mutable copy of the stored resources lets matched hashes be removed; whatever
                // remains counts as gone from the note.
                if (existingResources.containsKey(bodyHash)) {
                    val oldGuid = existingResources[bodyHash]!!.guid
                    // Updates in place under the old guid. The row takes the new guid from the
                    // resource values.
                    updateResource(account, session, connection, oldGuid, r)
                    if (oldGuid != r.guid) {
                        addGuidUpdate(account, oldGuid, r.guid, r.updateSequenceNum)
                        logger.debug("updateNoteResources()::resource guidswap: $oldGuid -> ${r.guid}", null)
                        guidSwapUpdate = true
                    }
                    existingResources.remove(bodyHash)
                } else {
                    //no existing resource in local DB - proceed with simply inserting it
                    val singleResource = ArrayList<Resource2>(1)
                    singleResource.add(r)
                    val resourceValues = ArrayList<ContentValues>(1)
                    val resourceAppDataValues = ArrayList<ContentValues>()
                    // The single new resource is built clean, and its app data values may be
                    // fetched through connection.
                    addResourceAppDataValues(session, connection, singleResource, false, resourceValues, resourceAppDataValues)
                    NetworkUtils.bulkInsert(account, resourceAppDataValues, true, ProviderUris.ResourceAppDataUris.resourceAppDataUri)
                    NetworkUtils.bulkInsert(account, resourceValues, true, ProviderUris.ResourceUris.resourcesUri)
                    resourcesModified = true
                }
            }
            for (r in existingResources.values) {
                // Leftovers are deleted when deleteExistingRes is set or their usn is not 0. Each
                // deleted resource's search index is dropped as well.
                if (deleteExistingRes || r.usn != 0) {
                    logger.debug("updateNoteResources()::deleteExistingRes: ${r.guid}", null)
                    account.syncHelper.delete(Uri.withAppendedPath(ProviderUris.ResourceUris.resourcesUri, r.guid), null, null)
                    account.syncHelper.delete(ProviderUris.ResourceAppDataUris.resourceAppDataUri, "guid=?", arrayOf(r.guid))
                    OfflineSearchIndex.deleteNoteResourcesIndex(account, r.guid)
                    resourcesModified = true
                }
            }
            
            val bestResource = ThumbnailUtil.pickBestResource(note.attributes.contentClass, resources.iterator())
            if (bestResource != null) {
                mimeType = bestResource.mime
            }
            
            var contentValues: ContentValues? = null
            
            //resources were added or removed: rewrite the snippet with a dirty usn
            if (resourcesModified) {
                contentValues = ContentValues()
                contentValues.put("has_multiple_mime_types", mimeTypes.size > 1)
                contentValues.put("res_count", resources.size)
                contentValues.put("mime_type", mimeType)
                contentValues.put("usn", 0)
                contentValues.put("note_guid", note.guid)
                if (bestResource != null) {
                    contentValues.put("res_guid", bestResource.guid)
                    contentValues.put("bit_mask", bestResource.flag)
                } else {
                    contentValues.putNull("res_guid")
                    contentValues.put("bit_mask", 0)
                }
                // Thumbnail removal is tied to any change in the resource set, since the best
                // resource may differ.
                ProviderCacheUtils.deleteThumbnail(noteGuid, false, account)
            } else {
                val snippetUsn = ThumbnailUtil.getThumbnailUsn(account, noteGuid)
                //no snippet entry yet - write one with a dirty USN
                if (snippetUsn == -1) {
                    // With no snippet row yet, a complete row is built with usn 0, but the
                    // thumbnail is not deleted.
                    contentValues = ContentValues()
                    contentValues.put("usn", 0)
                    contentValues.put("has_multiple_mime_types", mimeTypes.size > 1)
                    contentValues.put("res_count", resources.size)
                    contentValues.put("mime_type", mimeType)
                    contentValues.put("note_guid", note.guid)
                    if (bestResource != null) {
                        contentValues.put("res_guid", bestResource.guid)
                        contentValues.put("bit_mask", bestResource.flag)
                    } else {
                        contentValues.putNull("res_guid")
                        contentValues.put("bit_mask", 0)
                    }
                } else if (snippetUsn == 0 || noteGuid != note.guid) {
                    // A snippet usn of 0 or a guid change writes note_guid and mime_type. With no
                    // MIME type or a video the row takes the note's usn, and a video's thumbnail
                    // data moves to the new guid. Any other type drops the thumbnail.
                    contentValues = ContentValues()
                    contentValues.put("note_guid", note.guid)
                    contentValues.put("mime_type", mimeType)
                    if (TextUtils.isEmpty(mimeType)) {
                        contentValues.put("usn", note.updateSequenceNum)
                    } else if (mimeType!!.startsWith("video/")) {
                        contentValues.put("usn", note.updateSequenceNum)
                        ProviderCacheUtils.moveThumbnailData(noteGuid, note.guid, false, account)
                    } else {
                        ProviderCacheUtils.deleteThumbnail(noteGuid, false, account)
                    }
                } else if (snippetUsn > 0 && snippetUsn != note.updateSequenceNum) {
                    // Otherwise only a positive usn that differs from the note's is rewritten.
                    contentValues = ContentValues()
                    contentValues.put("usn", note.updateSequenceNum)
                }
                
                if (guidSwapUpdate && bestResource != null) {
                    // resource guids were swapped - point the snippet at the new guid
                    contentValues?.put("res_guid", bestResource.guid)
                    contentValues?.put("bit_mask", bestResource.flag)
                }
            }
            
            if (contentValues != null) {
                var rows = -1
                try {
                    // A constraint failure here leaves rows at -1, so no insert follows. Only
                    // exactly 0 updated rows leads to inserting the same values.
                    rows = account.clockedProvider.update(ProviderUris.SnippetUris.snippetsUri, contentValues, "note_guid=?", arrayOf(noteGuid))
                } catch (e: SQLiteConstraintException) {
                    logger.warn("updateNoteResources(): Error updating the old snippet entry, likely that the new entry is already in the database", e)
                }
                if (rows == 0) {
                    account.clockedProvider.insert(ProviderUris.SnippetUris.snippetsUri, contentValues)
                }
                
            }
        }

        /**
         * adds or updates the notes of a linked notebook
         */
        @JvmStatic
        @Throws(Exception::class)
        fun addDaldaRo(account: Account, notes: Collection<Note>?, notebookGuid: String, session: BaseSession?, notebookRestrictions: NotebookRestrictions, replaceExisting: Boolean) {
            var n: Note
            
            // notes must not be null; the !! throws before anything is built or written.
            logger.debug("addDaldaRo()::" + notes!!.size + " notes", null)
            val linkedNoteTagValues = ArrayList<ContentValues>()
            val linkedResourceValues = ArrayList<ContentValues>()
            val linkedNoteValues = ArrayList<ContentValues>()
            val linkedNoteAttrValues = ArrayList<ContentValues>()
            val linkedRecoTypeValues = ArrayList<ContentValues>()
            val linkedResourceAppDataValues = ArrayList<ContentValues>()
            val sharedNotesValues = ArrayList<ContentValues>()
            val activeNoteCounts = HashMap<String, Int>()
            
            //list of snippets to import together with all the resources
            val mNoteValues = ArrayList<ContentValues>()
            
            val it = notes.iterator()
            while (it.hasNext()) {
                n = it.next()
                // Every row of every note gets notebookGuid as its linked notebook guid.
                // replaceExisting becomes addNoteValues' geocode flag.
                addNoteValues(account, n, notebookGuid, session, linkedNoteValues, linkedNoteAttrValues, linkedRecoTypeValues, linkedNoteTagValues, linkedResourceValues, linkedResourceAppDataValues, sharedNotesValues, replaceExisting)
                NetworkUtils.bulkInsert(account, linkedNoteTagValues, false, ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri)
                NetworkUtils.bulkInsert(account, linkedResourceValues, false, ProviderUris.LinkedResourceUris.linkedResourcesUri)
                
                //count new active notes per notebook and notify
                //those notebooks once the notes are written
                if (n.isActive && n.deleted == 0L) {
                    // Unlike addBusinessNotes, an active note counts only when hasNoteUpdated
                    // reports false for it. Counts are applied once a note bulk insert reports a
                    // positive result.
                    if (!account.noteProviderHelper.hasNoteUpdated(n.guid, n.notebookGuid, true)) {
                        if (activeNoteCounts[n.notebookGuid] == null) {
                            activeNoteCounts[n.notebookGuid] = 0
                        }
                        activeNoteCounts[n.notebookGuid] = activeNoteCounts[n.notebookGuid]!! + 1
                    }
                }
                
                val result = NetworkUtils.bulkInsert(account, linkedNoteValues, false, ProviderUris.LinkedNoteUris.daldaRoUri)
                if (result > 0 && !activeNoteCounts.isEmpty()) {
                    for ((key, value) in activeNoteCounts) {
                        account.noteProviderHelper.adjustNoteCount(key, true, true, value)
                    }
                    activeNoteCounts.clear()
                }
                NetworkUtils.bulkInsert(account, linkedNoteAttrValues, false, ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri)
                NetworkUtils.bulkInsert(account, linkedResourceAppDataValues, false, ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri)
                NetworkUtils.bulkInsert(account, sharedNotesValues, false, ProviderUris.SharedNotesUris.sharedNotesUri)
                
                val resources = n.resources
                val iterator = resources?.iterator()
                
                val contentClass = n.attributes.contentClass
                n.guid
                val bestResource = ThumbnailUtil.pickBestResource(contentClass, iterator)
                val mime = bestResource?.mime
                val values = ContentValues()
                values.put("note_guid", n.guid)
                // Same snippet usn rule as addBusinessNotes: the note's usn without a
                // best-resource MIME type, else 0.
                values.put("usn", if (TextUtils.isEmpty(mime)) n.updateSequenceNum else 0)
                values.putNull("snippet")
                values.put("res_count", resources?.size ?: 0)
                values.put("has_multiple_mime_types", ThumbnailUtil.hasMixedMimeTypes(resources?.iterator()))
                values.put("mime_type", mime)
                
                if (bestResource != null) {
                    values.put("res_guid", bestResource.guid)
                    values.put("bit_mask", bestResource.flag)
                } else {
                    values.putNull("res_guid")
                    values.put("bit_mask", 0)
                }
                // Snippets are collected here rather than inserted per note as in
                // addBusinessNotes.
                mNoteValues.add(values)
            }
            
            NetworkUtils.bulkInsert(account, linkedNoteTagValues, true, ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri)
            
            NetworkUtils.bulkInsert(account, linkedResourceValues, true, ProviderUris.LinkedResourceUris.linkedResourcesUri)
            
            val result = NetworkUtils.bulkInsert(account, linkedNoteValues, true, ProviderUris.LinkedNoteUris.daldaRoUri)
            if (result > 0 && !activeNoteCounts.isEmpty()) {
                for ((key, value) in activeNoteCounts) {
                    account.noteProviderHelper.adjustNoteCount(key, true, true, value)
                }
                activeNoteCounts.clear()
            }
            NetworkUtils.bulkInsert(account, linkedNoteAttrValues, true, ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri)
            
            NetworkUtils.bulkInsert(account, linkedResourceAppDataValues, true, ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri)
            
            NetworkUtils.bulkInsert(account, sharedNotesValues, true, ProviderUris.SharedNotesUris.sharedNotesUri)
            
            //replace or insert into db
            for (value in mNoteValues) {
                // Snippets are upserted by note_guid after all other tables are flushed, so
                // existing snippet rows are replaced rather than duplicated.
                account.clockedProvider.updateOrInsertByKeys(value, ProviderUris.SnippetUris.snippetsUri, "note_guid")
            }
            
            for (note in notes) {
                if (note.isActive) {
                    val handler = ShareHandler.getHandlerFor(note.attributes.contentClass)
                    // The writable flag comes from the restrictions passed in and is the same for
                    // every note.
                    handler?.onNoteUpdated(notebookGuid, note, !notebookRestrictions.isNoUpdateNotes)
                }
            }
        }

        /**
         * Update all tag links
         *
         * @return true if a tag link was added or removed
         */
        private fun updateNoteTags(account: Account, noteGuid: String, note: Note): Boolean {
            
            val newGuid = note.guid
            val values = ContentValues()
            values.put("note_guid", newGuid)
            
            // A null tag list counts as empty, so every stored link is considered for removal.
            val newTagsGuids = note.tagGuids ?: emptyList()
            var oldTagGuids = account.uiHelper.getTagGuids(noteGuid, false)
            //a changed note guid means the tag links have to be remapped
            var guidSwap = !newGuid.equals(noteGuid, ignoreCase = true)
            
            
            if (oldTagGuids == null) {
                oldTagGuids = emptyList()
                // No stored links means nothing to move to the new guid.
                guidSwap = false
            }
            
            try {
                var updated = false
                for (newTag in newTagsGuids) {
                    if (!oldTagGuids!!.contains(newTag)) {
                        //values still set to note guid
                        values.put("tag_guid", newTag)
                        // Inserted under the new note guid; values still holds it from the start.
                        account.clockedProvider.insert(ProviderUris.NoteTagUris.noteTagsUri, values)
                        updated = true
                    }
                }
                
                var nameMapCache: Map<String, String>? = null
                var oldTagNonExistent = false
                for (oldTagGuid in oldTagGuids) {
                    if (!newTagsGuids.contains(oldTagGuid)) {
                        // Same existence check as the linked variant, but against personal tags.
                        if (!account.noteProvider.tagExists(oldTagGuid, false)) {
                            //tag no longer exists locally - remove from link only
                            account.syncHelper.delete(ProviderUris.NoteTagUris.noteTagsUri, "tag_guid=? AND note_guid =?", arrayOf(oldTagGuid, noteGuid))
                        } else {
                            //or the guid exists - remove dups based on name
                            if (nameMapCache == null) {
                                //only computed once and only if it is needed
                                nameMapCache = getTagNamesByGuid(account, newTagsGuids)
                            }
                            //if duplicate tag exists (by name) - unlink the old tag
                            if (nameMapCache.isNotEmpty() && nameMapCache.containsKey(account.noteProvider.getTagName(oldTagGuid, false).lowercase(Locale.getDefault()))) {
                                // Example: the old tag "Work" and the new tag "work" share a
                                // lower-cased name, so the old link is removed and the old tag
                                // expunged if unused. The continue skips the updated flag for this
                                // case.
                                account.syncHelper.delete(ProviderUris.NoteTagUris.noteTagsUri, "tag_guid=? AND note_guid =?", arrayOf(oldTagGuid, noteGuid))
                                account.noteProvider.expungeUnusedTag(oldTagGuid)
                                continue
                            } else if (!SyncService.isTagPendingUpload(account, oldTagGuid, null)) {
                                //no duplicate by name - keep the old tag link and mark the note dirty
                                oldTagNonExistent = true
                                // Otherwise, when the old tag is not waiting to upload, its link
                                // is kept and the note is marked dirty below. A tag pending upload
                                // also keeps its link, but does not mark the note dirty.
                                logger.debug("preserving old tag guid =$oldTagGuid", null)
                            }
                                
                            
                        }
                        // Every stored tag missing from the note, other than a same-name
                        // replacement, counts as a change, even when its link was kept.
                        updated = true
                    }
                }
                
                if (guidSwap) {
                    //re-map all existing tags to the new guid of the note
                    values.clear()
                    values.put("note_guid", newGuid)
                    account.clockedProvider.update(ProviderUris.NoteTagUris.noteTagsUri, values, "note_guid=?", arrayOf(noteGuid))
                }
                if (oldTagNonExistent) {
                    //force resync of the note with its tags
                    values.clear()
                    values.put("dirty", 1)
                    // The note is marked dirty by the new guid, so it uploads again with its tags.
                    account.clockedProvider.update(ProviderUris.NoteUris.notesUri, values, "guid=?", arrayOf(newGuid))
                }
                
                return updated
            } catch (e: SQLiteConstraintException) {
                logger.error("Failed to update tags for note:" + note.guid + " old tags:" + oldTagGuids + " new tags: " + newTagsGuids, e)
                throw e
            }
            
        }

        @JvmStatic
        @Throws(Exception::class)
        fun addNote(account: Account, newNote: Note, session: EvernoteSession, connection: SyncConnection) {
            // Wraps a single note in a list for addNotes with isDirty true.
            logger.debug("addNote()::" + newNote.guid, null)
            val notes = ArrayList<Note>(1)
            notes.add(newNote)
            
            addNotes(account, notes, session, connection, true)
        }

        /**
         * Personal-note counterpart of updateDaldaRo. It follows the same case 1,2, case 3,4 and
         * merge flow against the allnotes view, with no notebook filter, while holding the
         * companion's monitor.
         */
        @Synchronized
        @JvmStatic
        @Throws(Exception::class)
        fun updateNotes(
            accountInfo: Account, filteredNotes: Collection<Note>?,
            evernoteServices: BaseSession, authenticationResult: SyncConnection
        ) {
            if (filteredNotes == null) {
                return
            }
            LOG.info("updateNotes()::updating notes::" + filteredNotes.size, null)
            val notesToAdd = java.util.ArrayList<Note>()
            val context = Evernote.getAppContext()
            // With limit 1 at most one row is read for each guid.
            val uri = Uri.withAppendedPath(ProviderUris.providerRootUri, "allnotes").buildUpon()
                .appendQueryParameter("limit", "1").build()

            //Unknown notes are collected for a bulk add, known ones are merged with the local copy
            var note: Note
            var cursor: Cursor? = null
            // Declared outside the loop and reassigned in each case. When shouldRelease is set,
            // the finally unlocks whatever guid it holds.
            var noteGuid: String? = null
            for (iterator in filteredNotes) {
                note = iterator
                var shouldRelease = false
                try {
                    cursor = accountInfo.dataProvider.query(
                        uri, NOTE_COLUMNS2,
                        "guid=?", arrayOf(note.getGuid()), null
                    )
                    val exists = cursor != null && cursor!!.moveToFirst()
                    if (!exists) {
                        // No linked notebook condition is added, because hasLnguid is false.
                        noteGuid = findNoteGuid(
                            accountInfo,
                            note,
                            true,
                            0,
                            false,
                            null,
                            false,
                            null
                        )
                        if (!TextUtils.isEmpty(noteGuid)) {
                            LOG.info(
                                "[case 1,2]matching note found in sync error table oldGuid = " + noteGuid + " new guid = " + note.getGuid(),
                                null
                            )
                            DraftLockManager.getInstance().lockEditing(noteGuid)
                            shouldRelease = true
                            LOG.info("[case 1,2]uploadNote::got lock", null)
                            // Renames the note rows and their dependents from the error-table guid
                            // to the server guid.
                            updateNoteGuidsAndUsn(accountInfo, noteGuid, note)
                            // When applyChange returns false, the single saved file of the old
                            // guid is copied, not moved, to the new guid's path. The linked paths
                            // copy a directory or move a file instead.
                            if (!DraftLockManager.getInstance()
                                    .applyChange(
                                        note.getUpdateSequenceNum(),
                                        noteGuid,
                                        note.getGuid()
                                    )
                            ) {
                                val newPath =
                                    accountInfo.localStore.getNotePath2(note.getGuid(), false, true)
                                val oldPath =
                                    accountInfo.localStore.getNotePath2(noteGuid, false, false)
                                val file = File(oldPath)
                                if (file.exists()) {
                                    FileUtils.copyFile(file, File(newPath))
                                }
                            }
                            LOG.info("[case 1,2]clearing the error table", null)
                            // Clears the error entry by the old guid.
                            SyncService.clearSyncError(accountInfo, noteGuid, null)
                        } else {
                            // Unknown notes are collected and bulk added after the loop.
                            notesToAdd.add(note)
                        }
                    } else {
                        noteGuid = note.getGuid()
                        if (!TextUtils.isEmpty(
                                findNoteGuid(
                                    accountInfo,
                                    note,
                                    false,
                                    0,
                                    true,
                                    noteGuid,
                                    false,
                                    null
                                )
                            )
                        ) {
                            LOG.info(
                                "[case 3,4]matching note found in sync error table guid = " + noteGuid,
                                null
                            )
                            DraftLockManager.getInstance().lockEditing(noteGuid)
                            shouldRelease = true
                            LOG.info("case 3,4]uploadNote::got lock", null)
                            // Case 3,4: with a null old guid only the usn is written, and the
                            // error entry under the note's own guid is cleared.
                            updateNoteGuidsAndUsn(accountInfo, null, note)
                            DraftLockManager.getInstance()
                                .applyChange(note.getUpdateSequenceNum(), noteGuid, noteGuid)
                            LOG.info("case 3,4]clearing the error table", null)
                            SyncService.clearSyncError(accountInfo, noteGuid, null)
                        } else {
                            // usn is column 7 of NOTE_COLUMNS2.
                            val updateUsn = cursor!!.getInt(7)
                            cursor!!.getInt(0)
                            if (updateUsn != note.getUpdateSequenceNum()) {
                                val thisNotesGuid = note.getGuid()

                                val old_reminders =
                                    Reminder(
                                        cursor!!.getLong(10),
                                        cursor!!.getLong(9),
                                        cursor!!.getLong(11)
                                    )
                                val new_reminders = Reminder(note.getAttributes())
                                val sameReminderTime =
                                    old_reminders.hasSameReminderAndDone(new_reminders)

                                val sameReminderOrder =
                                    old_reminders.hasSameOrderAndDone(new_reminders)
                                // A changed reminder time or done state sets the timed-reminder
                                // flag. A change in order alone sets the untimed flag.
                                if (!sameReminderTime) {
                                    SyncService.setTimedRemindersUpdated(true)
                                } else if (!sameReminderOrder) {
                                    SyncService.setUntimedRemindersUpdated(true)
                                }

                                LOG.info(
                                    "... updating note (" + note.getGuid()
                                        .toString() + ")", null
                                )

                                noteGuid = thisNotesGuid
                                try {
                                    DraftLockManager.getInstance().lockEditing(thisNotesGuid)
                                    shouldRelease = true
                                    LOG.info("uploadNote::got lock", null)
                                    NoteMerger.performMerge(
                                        accountInfo,
                                        thisNotesGuid,
                                        false,
                                        note,
                                        evernoteServices,
                                        authenticationResult,
                                        null,
                                        null,
                                        null,
                                        null
                                    )
                                } finally {
                                    // Refreshes the reminder whenever either comparison differs,
                                    // even when the merge threw.
                                    if (!sameReminderTime || !sameReminderOrder) {
                                        ReminderUtil.refreshReminder(context, thisNotesGuid)
                                    }
                                    LOG.info("SyncService::released lock", null)
                                }
                                if (old_reminders.isUndone()) {
                                    if (!sameReminderTime && (new_reminders.doneMillis != null || new_reminders.reminderMillis == null)) {
                                        NotificationUtil.cancelReminderShow(accountInfo, thisNotesGuid, null, null)
                                    } else if (old_reminders.reminderMillis != null) {
                                        NotificationUtil.updateReminderNotification(
                                            accountInfo, thisNotesGuid, null,
                                            Date(old_reminders.reminderMillis!!)
                                        )
                                    }
                                }
                            } else {
                                LOG.info(
                                    "we already have the latest copy of this note:" + note.getGuid()
                                        .toString() + "++++++++++++++++++", null
                                )
                                // An equal usn refreshes only the recognition data of resources
                                // matched by hash.
                                updateNoteResourceRecoData(
                                    accountInfo, evernoteServices, authenticationResult,
                                    note.getGuid(), note
                                )
                            }
                        }
                    }
                } finally {
                    if (shouldRelease) {
                        try {
                            DraftLockManager.getInstance().unlockEditing(noteGuid)
                        } catch (e: Exception) {
                            LOG.warn("Couldn't release draft lock", e)
                        }
                    }
                    cursor?.close()
                }
            }

            if (notesToAdd.size > 0) {

                // isDirty true is passed through to buildNoteValues as the geocode flag.
                addNotes(accountInfo, notesToAdd, evernoteServices, authenticationResult, true)
            }
        }

        /**
         * Bulk inserts new personal notes. For each note it builds the note row, attribute and
         * classification rows, tag links, resources, resource app data and shared notes into lists
         * that insertApp writes in batches of 50. It also upserts the snippet and adds up sizes.
         * After the loop the lists are flushed, notebook sizes adjusted and handlers called for
         * active notes.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun addNotes(
            accountInfo: Account,
            notesCopy: Collection<Note>,
            evernoteServices: BaseSession,
            authenticationResult: SyncConnection,
            isDirty: Boolean
        ) {
            LOG.info("addNotes()::bulk inserting notes::" + notesCopy.size, null)
            val tagValues = java.util.ArrayList<ContentValues>()
            val attrDataValues = java.util.ArrayList<ContentValues>()
            val noteValues = java.util.ArrayList<ContentValues>()
            val noteAttrDataValues = java.util.ArrayList<ContentValues>()
            val noteClassificationValues = java.util.ArrayList<ContentValues>()
            val resourceAppDataValues = java.util.ArrayList<ContentValues>()
            val responseSharedNotesValues = java.util.ArrayList<ContentValues>()
            val notebookSizeValues = HashMap<String?, Long>()
            for (note in notesCopy) {
                var noteSize: Long = 0
                val resolver = ArrayList<ContentValues>()

                //Actual note values
                val note_values = buildNoteValues(accountInfo, note, false, isDirty)
                // isDirty is used as the geocode flag, and the row itself is always stored clean
                // with size_delta 0.
                noteSize += putNoteSize(note, note_values)
                note_values.put("size_delta", 0)
                note_values.put("dirty", false)
                noteValues.add(note_values)
                val attributes = note.getAttributes()
                // A timed reminder has its order and time set and is not done. An untimed one has
                // its order set, is not done and has no time.
                if (attributes.isSetReminderOrder() && attributes.isSetReminderTime() && !attributes.isSetReminderDoneTime()) {
                    SyncService.setTimedRemindersUpdated(true)
                } else if (attributes.isSetReminderOrder() && !attributes.isSetReminderDoneTime()) {
                    SyncService.setUntimedRemindersUpdated(true)
                }

                // Only a full map produces rows. Application data with keys only, or an error
                // reading it, produces none.
                val applicationData = try {
                    note.getAttributes().getApplicationData()?.takeIf { it.isSetFullMap() }
                } catch (e: java.lang.Exception) {
                    LOG.error("getNoteAppDataValues()::error", e)
                    null
                }
                if (applicationData != null) {
                    val attrDataMap = applicationData.getFullMap()
                    if (attrDataMap.size != 0) {
                        for (key in attrDataMap.keys) {
                            val value = attrDataMap[key]
                            val noteAttrDataContent =
                                ContentValues(4)
                            noteAttrDataContent.put("guid", note.getGuid())
                            noteAttrDataContent.put(
                                "key",
                                key
                            )
                            noteAttrDataContent.put(
                                "value",
                                value
                            )
                            noteAttrDataContent.put(
                                "map_type",
                                ExtraDataType.APP_DATA.value
                            )
                            noteAttrDataValues.add(noteAttrDataContent)
                        }
                    }
                }

                val classifications = try {
                    note.getAttributes().getClassifications()?.takeIf { it.size != 0 }
                } catch (e: java.lang.Exception) {
                    LOG.error("getNoteAppDataValues()::error", e)
                    null
                }
                if (classifications != null) {
                    for (key in classifications.keys) {
                        val value = classifications[key]
                        val noteClassificationContent =
                            ContentValues()
                        noteClassificationContent.put("guid", note.getGuid())
                        noteClassificationContent.put(
                            "key",
                            key
                        )
                        noteClassificationContent.put(
                            "value",
                            value
                        )
                        noteClassificationContent.put(
                            "map_type",
                            ExtraDataType.CLASSIFICATION_DATA.value
                        )
                        noteClassificationValues.add(noteClassificationContent)
                    }
                }


                //Tag references
                val tagGuids = note.getTagGuids()
                if (tagGuids != null && tagGuids.size != 0) {
                    for (tagGuid in tagGuids) {
                        val tagReference = ContentValues(2)
                        tagReference.put("note_guid", note.getGuid())
                        tagReference.put("tag_guid", tagGuid)
                        tagValues.add(tagReference)
                    }
                }


                //Resource2 values
                addResourceAppDataValues(
                    evernoteServices,
                    authenticationResult,
                    note.getResources(),
                    false,
                    attrDataValues,
                    resourceAppDataValues
                )


                //Shared note values
                addSharedNoteValues(note, responseSharedNotesValues)


                //Compile notebook size data
                val size = notebookSizeValues[note.getNotebookGuid()]
                if (size == null) {
                    notebookSizeValues[note.getNotebookGuid()] = noteSize
                } else {
                    notebookSizeValues[note.getNotebookGuid()] = size + noteSize
                }

                // App data and classification rows share one table and are told apart by map_type.
                // Each list is batched on its own.
                val noteAttrDataUri: Uri? = NoteAttrDataUris.noteAttrDataUri
                insertApp(accountInfo, noteAttrDataValues, false, noteAttrDataUri)
                insertApp(
                    accountInfo,
                    noteClassificationValues,
                    false,
                    noteAttrDataUri
                )
                insertApp(accountInfo, tagValues, false, NoteTagUris.noteTagsUri)
                // attrDataValues holds resource rows and is written to the resources table.
                insertApp(accountInfo, attrDataValues, false, ResourceUris.resourcesUri)
                insertApp(
                    accountInfo,
                    resourceAppDataValues,
                    false,
                    ResourceAppDataUris.resourceAppDataUri
                )
                insertApp(accountInfo, noteValues, false, NoteUris.notesUri)
                insertApp(
                    accountInfo,
                    responseSharedNotesValues,
                    false,
                    SharedNotesUris.sharedNotesUri
                )


                // Counts are adjusted as each note is processed, for notes that are active and not
                // deleted.
                if (note.isActive() && note.getDeleted() == 0L) {
                    accountInfo.noteProviderHelper.adjustNoteCount(note.getNotebookGuid(), false, true, 1)
                }
                val resources = note.getResources()
                val brandedResIter = resources?.iterator()
                val contentClass = note.getAttributes().getContentClass()
                note.getGuid()
                val bestSnippetType = ThumbnailUtil.pickBestResource(
                    contentClass,
                    brandedResIter
                )
                val snippetType = bestSnippetType?.mime
                val snippetData = ContentValues()
                snippetData.put("note_guid", note.getGuid())
                // The snippet usn is the note's usn when no best-resource MIME type exists, and 0
                // otherwise. Example: a text note at usn 12 gets 12, and a note with a photo gets
                // 0.
                snippetData.put(
                    "usn",
                    if (TextUtils.isEmpty(snippetType)) note.getUpdateSequenceNum() else 0
                )
                snippetData.putNull("snippet")
                snippetData.put(
                    "res_count",
                    resources?.size ?: 0
                )
                snippetData.put(
                    "has_multiple_mime_types",
                    java.lang.Boolean.valueOf(
                        ThumbnailUtil.hasMixedMimeTypes(
                            resources?.iterator()
                        )
                    )
                )
                snippetData.put("mime_type", snippetType)
                if (bestSnippetType != null) {
                    snippetData.put(
                        "res_guid",
                        bestSnippetType.guid
                    )
                    snippetData.put(
                        "bit_mask",
                        bestSnippetType.flag
                    )
                } else {
                    snippetData.putNull("res_guid")
                    snippetData.put("bit_mask", 0)
                }
                resolver.add(snippetData)


                //Snippets
                for (dataValue in resolver) {
                    // Each snippet is upserted by note_guid right away, so it does not wait for
                    // the batched note row.
                    accountInfo.clockedProvider.updateOrInsertByKeys(
                        dataValue, SnippetUris.snippetsUri,
                        "note_guid"
                    )
                }
            }


            //Final inserts
            val sharedNotesUri: Uri? = SharedNotesUris.sharedNotesUri
            val noteAttrDataUri: Uri? = NoteAttrDataUris.noteAttrDataUri
            // Forced flush in the same table order as inside the loop.
            insertApp(accountInfo, noteAttrDataValues, true, noteAttrDataUri)
            insertApp(accountInfo, noteClassificationValues, true, noteAttrDataUri)
            insertApp(accountInfo, tagValues, true, NoteTagUris.noteTagsUri)
            insertApp(accountInfo, attrDataValues, true, ResourceUris.resourcesUri)
            insertApp(
                accountInfo,
                resourceAppDataValues,
                true,
                ResourceAppDataUris.resourceAppDataUri
            )
            insertApp(accountInfo, noteValues, true, NoteUris.notesUri)
            insertApp(accountInfo, responseSharedNotesValues, true, sharedNotesUri)


            //Update notebook sizes
            for ((key, value) in notebookSizeValues.entries) {
                // Sizes are added up per notebook and applied once. Example: notes of 100 and 250
                // in notebook A add 350 to A.
                accountInfo.noteProviderHelper.adjustNotebookSize(key, value)
            }


            //Trigger share handlers
            for (note in notesCopy) {
                if (note.isActive()) {
                    val shareHandler = ShareHandler.getHandlerFor(
                        note.getAttributes()
                            .getContentClass()
                    )
                    // Personal notes pass no notebook guid and are always writable.
                    shareHandler?.onNoteUpdated(null, note, true)
                }
            }
            return
        }

        /**
         * Personal-resource counterpart of updateLinkedResource. It skips a clean row at the same
         * usn and returns silently on a query error. Otherwise it overwrites the row (renaming it
         * to the resource's guid), syncs the resource app data and broadcasts. If the write fails
         * and a row with the new guid exists, that row is overwritten instead and the broadcast
         * still sent.
         */
        @Throws(java.lang.Exception::class)
        @JvmStatic
        fun updateResource(
            accountInfo: Account,
            es: BaseSession,
            ac: SyncConnection,
            resourceGuid: String,
            resource: Resource2
        ) {
            var cursor: Cursor? = null
            var cursorOld: Cursor? = null

            val uri = Uri.withAppendedPath(ResourceUris.resourcesUri, resourceGuid)
            val projection = arrayOf("usn", "dirty")
            try {
                cursorOld = accountInfo.dataProvider.query(
                    uri, projection,
                    null, null, null
                )
                if (cursorOld != null && cursorOld.moveToFirst()) {
                    val entryUsn = cursorOld.getInt(0)
                    // Skipping needs a matching usn and a clean row; a dirty row is rewritten.
                    if (resource.getUpdateSequenceNum() == entryUsn) {
                        val isDirty = cursorOld.getInt(1)
                        if (isDirty == 0) {
                            LOG.info(
                                "updateResource()::we already have the latest usn & non dirty entry for this res",
                                null
                            )
                            return
                        }
                    }
                }
            } catch (e: Exception) {
                return
            } finally {
                cursorOld?.close()
            }
            val cv = buildResourceValuesPresized(resource)
            cv.put("dirty", false)
            try {
                accountInfo.clockedProvider.update(uri, cv, null, null)
                // App data rows are keyed by the old resource guid and moved to the new one
                // inside.
                updateNoteAppDataValues(accountInfo, es, ac, resourceGuid, resource)
                broadcastResourceUpdated(accountInfo, resource)
            } catch (e: SQLException) {
                val guid = resource.getGuid()
                LOG.warn(
                    "Unable to update resource ($resourceGuid) with new guid ($guid)",
                    e
                )
                try {
                    cursor = accountInfo.dataProvider.query(
                        ResourceUris.resourcesUri,
                        arrayOf("guid"),
                        "guid=?",
                        arrayOf(guid),
                        null
                    )
                    // Only an existing row under the new guid turns the failure into an update;
                    // otherwise the SQLException propagates.
                    if (cursor != null && cursor.getCount() > 0) {
                        LOG.warn(
                            "Resource2 with guid ($guid) already exists, update it instead",
                            null
                        )
                        accountInfo.clockedProvider.update(
                            Uri.withAppendedPath(ResourceUris.resourcesUri, guid),
                            cv, null, null
                        )
                        broadcastResourceUpdated(accountInfo, resource)
                    } else {
                        throw e
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close()
                    }
                }
            }
        }

        /**
         * Maps a note to linked note columns. cached is stored as given. geocode nulls the stored
         * address and, with a usable location, fills it from a nearby known one. Reminder,
         * subject, content class, place and service-level columns are always written, as null when
         * unset, so an update clears earlier values.
         */
        @JvmStatic
        protected fun buildLinkedNoteValues(account: Account, note: Note, cached: Boolean, geocode: Boolean): ContentValues {
            val values = ContentValues()
            values.put("guid", note.guid)
            values.put("usn", note.updateSequenceNum.toInt())
            values.put("title", note.title)
            values.put("notebook_guid", note.notebookGuid)
            values.put("content_length", note.contentLength.toInt())
            values.put("content_hash", note.contentHash)
            values.put("created", note.created)
            values.put("deleted", note.deleted)
            values.put("updated", note.updated)
            values.put("is_active", note.isActive)
            values.put("cached", cached)
            values.put("note_restrictions", EnumConverter.toSharingFlags(note.restrictions))
            val attr = note.attributes
            values.put("author", attr.author)
            values.put("creator_id", attr.creatorId.toInt())
            values.put("last_editor_id", attr.lastEditorId.toInt())
            var elat: Double? = null
            var elng: Double? = null
            if (attr.isSetLatitude) elat = attr.latitude
            if (attr.isSetLongitude) elng = attr.longitude
            // A location of exactly 0,0 is treated as unset, and both coordinates become null. A
            // point with only one coordinate at 0 is kept.
            if (null != elat && null != elng && elat.toDouble() == 0.0 && elng.toDouble() == 0.0) {
                elat = null
                elng = null
            }
            if (attr.isSetAltitude) {
                values.put("altitude", attr.altitude)
            }
            values.put("latitude", elat)
            values.put("longitude", elng)
            if (attr.isSetNoteTitleQuality) {
                values.put("titleQuality", attr.noteTitleQuality)
            }
            // Clear the stored address and look it up again from nearby known locations
            if (geocode) {
                values.putNull("city")
                values.putNull("state")
                values.putNull("country")
            }
            if (geocode && null != elat && null != elng) {
                val address = LinkedNoteSyncHelper.findAddressNearby(account, elat, elng)
                if (null != address) {
                    // Writes the address with true; buildNoteValues passes false.
                    address.writeToValues(values, true)
                }

            }
            values.put("source", attr.source)
            values.put("source_app", attr.sourceApplication)
            values.put("source_url", attr.sourceURL)
            values.put("subject_date", attr.subjectDate)
            values.put("conflict_guid", attr.conflictSourceNoteGuid)
            if (attr.isSetContentClass) {
                values.put("content_class", attr.contentClass)
            } else {
                values.put("content_class", null as String?)
            }
            if (attr.isSetPlaceName) {
                values.put("place_name", attr.placeName)
            } else {
                values.put("place_name", null as String?)
            }
            if (attr.isSetReminderTime) {
                // The reminder time is truncated to the minute. Example: 10:15:42.500 becomes
                // 10:15:00.000.
                val cal = Calendar.getInstance()
                cal.timeInMillis = attr.reminderTime
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)

                values.put("task_due_date", cal.timeInMillis)
            } else {
                values.put("task_due_date", null as String?)
            }
            if (attr.isSetReminderDoneTime) {
                values.put("task_complete_date", attr.reminderDoneTime)
            } else {
                values.put("task_complete_date", null as String?)
            }
            if (attr.isSetReminderOrder) {
                values.put("task_date", attr.reminderOrder)
            } else {
                values.put("task_date", null as String?)
            }
            if (attr.isSetSubjectDate) {
                values.put("subject_date", attr.subjectDate)
            } else {
                values.put("subject_date", null as String?)
            }
            if (attr.isSetFormerServiceLevel) {
                values.put("highest_service_level", attr.formerServiceLevel.toInt())
            } else {
                values.put("highest_service_level", null as String?)
            }
            try {
                // The share date is stored only for active notes. An error reading it is logged,
                // and the finally still writes both share columns, null when absent.
                if (attr.isSetShareDate && note.isActive) {
                    values.put("note_share_date", attr.shareDate)
                }
            } catch (e: Exception) {
                LOG.warn("buildLinkedNoteValues()::error consumed", e)
            } finally {
                if (!values.containsKey("note_share_date")) values.put("note_share_date", null as String?)
                values.put("note_share_key", null as String?)
            }
            return values
        }

        /**
         * Syncs a personal resource's app data rows. noteGuid here holds the resource's stored
         * guid, since updateResource passes its resourceGuid. Rows are inserted, refreshed and
         * deleted under that guid, then moved to the resource's current guid. Only key sets are
         * compared, and with any handwriting key on either side, values of new and kept keys are
         * fetched from the service.
         */
        @JvmStatic
        private fun updateNoteAppDataValues(account: Account, authInfo: BaseSession,
                noteApi: SyncConnection, noteGuid: String, resource: Resource2) {

            val guid = resource.guid
            val values = ContentValues()
            var keysOnly: Set<String>?
            try {
                val appDataMap = resource.attributes.applicationData
                if (appDataMap != null) {
                    keysOnly = appDataMap.keysOnly
                } else {
                    keysOnly = null
                }
            } catch (e: Exception) {
                LOG.warn("updateNoteAppDataValues()::error" + e.message, e)
                keysOnly = null
            }
            // Moves the rows only when the guids differ, ignoring case, and stored keys exist.
            var bResGuidChanged = !guid.equals(noteGuid, ignoreCase = true)
            var hasHandwritingKeys = false

            val storedKeys: List<String>? = getAppDataKeys(account, noteGuid, false)

            // A null keys set counts as empty, so every stored key is deleted.
            val newKeys: Set<String> = keysOnly ?: Collections.emptySet()

            if (storedKeys == null) {
                bResGuidChanged = false
            }
            val oldKeys: List<String> = storedKeys ?: Collections.emptyList()

            for (key in oldKeys) {
                hasHandwritingKeys = hasHandwritingKeys or HandwritingUtils.isHandwritingKey(key)
            }
            for (key in newKeys) {
                hasHandwritingKeys = hasHandwritingKeys or HandwritingUtils.isHandwritingKey(key)
            }
            try {
                for (key in newKeys) {
                    if (!oldKeys.contains(key)) {

                        values.clear()
                        values.put("guid", noteGuid)
                        values.put("key", key)
                        if (hasHandwritingKeys) {
                            // The service call uses the current resource guid, while the row is
                            // keyed by the stored one until the move.
                            values.put("value", noteApi.client.getResourceApplicationDataEntry(authInfo.authenticationToken, guid, key))
                        }
                        account.clockedProvider.insert(ProviderUris.ResourceAppDataUris.resourceAppDataUri, values)
                    }
                }
                for (key in oldKeys) {
                    if (!newKeys.contains(key)) {
                        account.syncHelper.delete(ProviderUris.ResourceAppDataUris.resourceAppDataUri, "key=? AND guid =?", arrayOf(key, noteGuid))
                    } else if (hasHandwritingKeys) {
                        values.clear()
                        values.put("value", noteApi.client.getResourceApplicationDataEntry(authInfo.authenticationToken, guid, key))
                        account.clockedProvider.update(ProviderUris.ResourceAppDataUris.resourceAppDataUri, values, "key=? AND guid =?", arrayOf(key, noteGuid))
                    }
                }
                // Moves every row of the stored guid, including those just inserted, to the
                // current guid.
                if (bResGuidChanged) {
                    values.clear()
                    values.put("guid", guid)
                    account.clockedProvider.update(ProviderUris.ResourceAppDataUris.resourceAppDataUri, values, "guid=?", arrayOf(noteGuid))
                }
            } catch (e: SQLiteConstraintException) {
                LOG.error("Failed to update res app data for:" + resource.guid + " old appdata keys:" + oldKeys + " new appdata keys: " + newKeys, e)
                throw e
            }

        }

        /**
         * Maps a resource to resource columns: length from its data, has_recognition from
         * getResourceType, and location and timestamp only when set. Callers add the dirty, cached
         * and notebook columns.
         */
        @JvmStatic
        private fun buildResourceValues(resource: Resource2): ContentValues {
            val values = ContentValues()
            values.put("guid", resource.guid)
            values.put("note_guid", resource.noteGuid)
            values.put("mime", resource.mime)
            values.put("width", resource.width)
            values.put("height", resource.height)
            values.put("usn", resource.updateSequenceNum.toInt())
            values.put("length", resource.data.size.toInt())
            values.put("has_recognition", getResourceType(resource).value)
            values.put("hash", resource.data.bodyHash)
            // Optional: a resource without attributes (another client's upload) has none set.
            val attrs = resource.attributes ?: model.ResourceAttributes()
            // A resource without attributes uses an empty attributes object, so only the
            // unconditional columns are written, with null values.
            if (attrs.isSetAltitude) {
                values.put("altitude", attrs.altitude)
            }
            values.put("camera_make", attrs.cameraMake)
            values.put("camera_model", attrs.cameraModel)
            values.put("filename", attrs.fileName)
            if (attrs.isSetLatitude) {
                values.put("latitude", attrs.latitude)
            }
            if (attrs.isSetLongitude) {
                values.put("longitude", attrs.longitude)
            }
            values.put("source_url", attrs.sourceURL)
            if (attrs.isSetTimestamp) {
                values.put("timestamp", attrs.timestamp)
            }
            values.put("attachment", attrs.isAttachment)
            return values
        }

        /**
         * Replaces all shared_notes rows of the note. An unset list leaves them alone. A set list,
         * even an empty one, deletes them first and then inserts one row per entry.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun saveSharedNotes(account: Account, note: Note) {
            if (!note.isSetSharedNotes) {
                return
            }
            // list of new shared note infos
            val sharedNotes = ArrayList<ContentValues>()
            addSharedNoteValues(note, sharedNotes)
            val sharedNoteDeleteBuilder = SqlWriteBuilder.create(account)
            sharedNoteDeleteBuilder.table("shared_notes")
            sharedNoteDeleteBuilder.where("note_guid=?", note.guid)
            // The delete goes straight through SqlWriteBuilder, while the inserts go through
            // clockedProvider.
            sharedNoteDeleteBuilder.delete2()

            for (insert in sharedNotes) {
                account.clockedProvider.insert(ProviderUris.SharedNotesUris.sharedNotesUri, insert)
            }
        }

        /**
         * Stores and returns content length plus the data size of every resource; null resources
         * or data are skipped. Example: content 300 with resources of 1000 and 2500 gives 3800.
         */
        @JvmStatic
        protected fun putNoteSize(note: Note, values: ContentValues): Long {
            var resourceSize: Long = 0
            if (note.isSetResources && note.resources != null) {
                for (resource in note.resources) {
                    if (resource != null && resource.data != null) {
                        resourceSize += resource.data.size.toLong()
                    }
                }
            }
            val totalSize = resourceSize + note.contentLength
            values.put("size", totalSize)
            return totalSize
        }

        /**
         * Repoints note shortcuts from oldGuid to the note's guid.
         */
        private fun updateShortcutsForNoteGuid(account: Account, oldGuid: String, note: Note) {
            val shortcuts = ContentValues()
            shortcuts.put("identifier", note.guid)
            val rows = account.clockedProvider.update(ProviderUris.ShortcutUris.shortcutsUri, shortcuts, "shortcut_type = ? AND identifier = ?", arrayOf(ItemType.NOTE.value, oldGuid))
            // Only when some row changed does it stamp the shortcut update time, refresh
            // thumbnails and broadcast.
            if (rows > 0) {
                account.session.setShortcutsLastUpdated(System.currentTimeMillis())
                LOG.debug("shortcuts modified due to note guid changed, notifying ui...", null)
                account.thumbnailHelper.refresh(true)
                val broadcast = Intent("com.obnevio.action.SHORTCUTS_UPDATED")
                Evernote.getAppContext().sendEvernoteBroadcast(broadcast)
            }

        }

        /**
         * Personal-note counterpart of buildLinkedNoteValues. Differences: altitude is always
         * written, last_editor_id only when set, no creator_id, and note_restrictions falls back
         * to 1 when the sharing flags are 0 and the note list type is
         * COOPERATION_SPACE_SHARE_NOTE.
         */
        @JvmStatic
        protected fun buildNoteValues(account: Account, note: Note,
                cached: Boolean, geocode: Boolean): ContentValues {
            val values = ContentValues(32)

            values.put("guid", note.guid)
            values.put("usn", note.updateSequenceNum.toInt())
            values.put("title", note.title)
            values.put("notebook_guid", note.notebookGuid)
            values.put("content_length", note.contentLength.toInt())
            values.put("content_hash", note.contentHash)
            values.put("created", note.created)
            values.put("deleted", note.deleted)
            values.put("updated", note.updated)
            values.put("is_active", note.isActive)
            values.put("cached", cached)

            var flags = EnumConverter.toSharingFlags(note.restrictions)
            // A failed lookup is printed and leaves the flags at 0.
            if (flags == 0) {
                try {
                    val noteListType = account.uiHelper.getNoteType(note.guid)
                    if (noteListType == NoteCursorList.NoteListType.COOPERATION_SPACE_SHARE_NOTE) {
                        flags = 1
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            values.put("note_restrictions", flags)

            val attr = note.attributes

            // Geocoding

            var elat: Double? = null
            var elng: Double? = null
            if (attr.isSetLatitude) elat = attr.latitude
            if (attr.isSetLongitude) elng = attr.longitude
            // A location of exactly 0,0 is treated as unset, so no address lookup runs for it.
            if (null != elat && null != elng && elat.toDouble() == 0.0 && elng.toDouble() == 0.0) {
                elat = null
                elng = null
            }
            values.put("latitude", elat)
            values.put("longitude", elng)

            if (attr.isSetNoteTitleQuality) {
                values.put("titleQuality", attr.noteTitleQuality)
            }
            // Clear the stored address and look it up again from nearby known locations
            if (geocode) {
                values.putNull("city")
                values.putNull("state")
                values.putNull("country")
            }
            if (geocode && null != elat && null != elng) {
                val address = this.findAddressNearby(account, elat, elng)
                // Writes the address with false; the linked builder passes true.
                address?.writeToValues(values, false)
            }

            values.put("altitude", attr.altitude)

            values.put("author", attr.author)

            values.put("source", attr.source)
            values.put("source_app", attr.sourceApplication)
            values.put("source_url", attr.sourceURL)
            values.put("conflict_guid", attr.conflictSourceNoteGuid)

            // set as null, if the value is not set
            if (attr.isSetSubjectDate) {
                values.put("subject_date", attr.subjectDate)
            } else {
                values.put("subject_date", null as String?)
            }

            // A set share date on an inactive note writes neither share column, so the stored
            // values stay. An unset date nulls both.
            if (attr.isSetShareDate) {
                if (note.isActive) {
                    values.put("note_share_date", attr.shareDate)
                }
            } else {
                values.put("note_share_date", null as String?)
                values.put("note_share_key", null as String?)
            }

            if (attr.isSetContentClass) {
                values.put("content_class", attr.contentClass)
            } else {
                values.put("content_class", null as String?)
            }

            if (attr.isSetLastEditorId) {
                values.put("last_editor_id", attr.lastEditorId.toInt())
            }

            if (attr.isSetPlaceName) {
                values.put("place_name", attr.placeName)
            } else {
                values.put("place_name", null as String?)
            }

            if (attr.isSetReminderTime) {
                val cal = Calendar.getInstance()
                cal.timeInMillis = attr.reminderTime
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)

                values.put("task_due_date", cal.timeInMillis)
            } else {
                values.put("task_due_date", null as String?)
            }

            if (attr.isSetReminderDoneTime) {
                values.put("task_complete_date", attr.reminderDoneTime)
            } else {
                values.put("task_complete_date", null as String?)
            }


            if (attr.isSetReminderOrder) {
                values.put("task_date", attr.reminderOrder)
            } else {
                values.put("task_date", null as String?)
            }

            if (attr.isSetFormerServiceLevel) {
                values.put("highest_service_level", attr.formerServiceLevel.toInt())
            } else {
                values.put("highest_service_level", null as String?)
            }
            return values
        }

        /**
         * Same columns as buildResourceValues, with the values map presized to 25 entries.
         */
        @JvmStatic
        private fun buildResourceValuesPresized(resource: Resource2): ContentValues {
            val values = ContentValues(25)
            values.put("guid", resource.guid)
            values.put("note_guid", resource.noteGuid)
            values.put("mime", resource.mime)
            values.put("width", resource.width)
            values.put("height", resource.height)
            values.put("usn", resource.updateSequenceNum.toInt())
            values.put("length", resource.data.size.toInt())
            values.put("has_recognition", getResourceType(resource).value)
            values.put("hash", resource.data.bodyHash)
            // Optional: a resource without attributes (another client's upload) has none set.
            val attrs = resource.attributes ?: model.ResourceAttributes()
            if (attrs.isSetAltitude) {
                values.put("altitude", attrs.altitude)
            }
            values.put("camera_make", attrs.cameraMake)
            values.put("camera_model", attrs.cameraModel)
            values.put("filename", attrs.fileName)
            if (attrs.isSetLatitude) {
                values.put("latitude", attrs.latitude)
            }
            if (attrs.isSetLongitude) {
                values.put("longitude", attrs.longitude)
            }
            values.put("source_url", attrs.sourceURL)
            if (attrs.isSetTimestamp) {
                values.put("timestamp", attrs.timestamp)
            }
            values.put("attachment", attrs.isAttachment)
            return values
        }

        /**
         * Upserts a snippet row with null text by note_guid, then broadcasts the guid so listeners
         * refresh.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun clearNoteSnippet(account: Account, noteGuid: String) {
            val values = ContentValues()
            values.put("note_guid", noteGuid)
            values.putNull("snippet")
            account.clockedProvider.updateOrInsertByKeys(values, ProviderUris.SnippetUris.snippetsUri, "note_guid")

            val intent = Intent("com.obnevio.action.ACTION_SNIPPET_UPDATED")
            intent.putExtra("guid", noteGuid)
            Evernote.getAppContext().sendEvernoteBroadcast(intent)
        }

        /**
         * True only when hash is not null, the content length matches and every byte matches.
         */
        @JvmStatic
        fun matchesContentHash(note: Note, hash: ByteArray?, contentLength: Long): Boolean {
            if (null == hash) {
                return false
            }
            val contentHash = note.contentHash
            if (note.contentLength.toLong() != contentLength) {
                return false
            }
            if (contentHash.size != hash.size) {
                return false
            }
            // Compares from the last byte down. Example: equal lengths of 1200 with hashes
            // differing only in their first byte return false after every other byte has been
            // checked.
            var i = contentHash.size
            while (i-- > 0) {
                if (contentHash[i] != hash[i]) {
                    return false
                }
            }
            return true
        }

        /**
         * Looks up a stored city, state and country for a location within about 0.0011 degrees
         * of `lat` and `lng`, first among note locations and then among linked note locations.
         *
         * @param lat The latitude of the address that is being requested.
         * @param lng The longitude of the address that is being requested.
         * @return The address found, or null if there is none.
         */
        @JvmStatic
        fun findAddressNearby(account: Account, lat: Double, lng: Double): Address? {
            val slat = lat.toString()
            val slng = lng.toString()
            // The same delta of 0.0011 brackets both coordinates, and stored values are rounded to
            // three places first. Example: a latitude of 40.7128 gives the range 40.7117 to
            // 40.7139, and a stored 40.7131 rounds to 40.713, which lies inside.
            val args = arrayOf(slat, "0.0011", slat, "0.0011", slng,
                    "0.0011", slng, "0.0011")

            val locationUpdateQuery = DataQueries.queryUri(ProviderUris.NoteUris.noteLocationsUri)
                    .projection(*ADDRESS_FIELDS)
                    .selection("(city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL) AND ROUND(latitude,3) between (? - ?) and (? + ?) AND ROUND(longitude,3) between (? - ?) and (? + ?)")
                    .selectionArgs(*args)
            // Only rows with at least one address part qualify; the converter's result for the
            // query is used.
            var result = locationUpdateQuery
                    .execute(account)
                    .convert(Address.CURSOR_CONVERTER)
            // Linked note locations are searched only when personal ones give nothing.
            if (!result.isPresent()) { // if no address was found, try the linked locations

                val linkedLocationUpdateQuery = DataQueries.queryUri(ProviderUris.LinkedNoteUris.linkedLocationsUri)
                        .projection(*ADDRESS_FIELDS)
                        .selection("(city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL) AND ROUND(latitude,3) between (? - ?) and (? + ?) AND ROUND(longitude,3) between (? - ?) and (? + ?)")
                        .selectionArgs(*args)
                result = linkedLocationUpdateQuery
                        .execute(account)
                        .convert(Address.CURSOR_CONVERTER)

            }


            return result.orNull()
        }

        /**
         * Returns the address near the given position, or null if the position is not set
         * or no address is found.
         * @param account the account whose data is searched
         * @param position the position to look up
         * @return An `Address` object
         */
        @JvmStatic
        fun getAddress(account: Account, position: Position): Address? {
            // An unset position returns null without a query.
            return if (position.isSet) findAddressNearby(account, position.latitude, position.longitude) else null
        }

        /**
         * Appends one linked note's rows to the caller's lists without writing anything: the note
         * row (clean, with the linked notebook guid), app data rows from a full map only,
         * classification rows, tag links, resources with their app data, and shared notes. It also
         * sets the reminder-found flags. The last parameter is the geocode flag.
         */
        private fun addNoteValues(
            account: Account,
            note: Note,
            linkedNotebookGuid: String?,
            session: BaseSession?,
            valuesListNotes: ArrayList<ContentValues>,
            valuesListNoteAppData: ArrayList<ContentValues>,
            valuesListNoteClassifications: ArrayList<ContentValues>,
            tagConstraintValues: ArrayList<ContentValues>,
            resourceValuesList: ArrayList<ContentValues>,
            resourceAppDataValList: ArrayList<ContentValues>,
            sharedNoteValList: ArrayList<ContentValues>,
            searchIndexingEnabled: Boolean
        ) {
            // Add one set of values to the "notes" table
            val values = buildLinkedNoteValues(account, note, false, searchIndexingEnabled)
            values.put("linked_notebook_guid", linkedNotebookGuid)
            values.put("dirty", false)

            valuesListNotes.add(values)

            //note reminder
            val noteAttributes = note.attributes
            // Timed when the order and time are set and the reminder is not done. Untimed when the
            // order is set, the reminder is not done and there is no time.
            if (noteAttributes.isSetReminderOrder &&
                noteAttributes.isSetReminderTime &&
                !noteAttributes.isSetReminderDoneTime) {
                SyncService.setTimedReminderFound(true)
            } else if (noteAttributes.isSetReminderOrder && !noteAttributes.isSetReminderDoneTime) {
                SyncService.setUntimedReminderFound(true)
            }

            // Add the list of the note's application data items to their own table
            var noteAppDataMap: Map<String, String>? = null
            try {
                val applicationData = note.attributes.applicationData
                if (applicationData != null && applicationData.isSetFullMap()) {
                    noteAppDataMap = applicationData.fullMap
                }
            } catch (e: Exception) {
                LOG.error("getNoteAppDataValues()::error", e)
            }
            if (noteAppDataMap != null && noteAppDataMap.size != 0) {
                for (entry in noteAppDataMap) {
                    val noteAppDataValues = ContentValues()
                    noteAppDataValues.put("guid", note.guid)
                    noteAppDataValues.put("key", entry.key)
                    noteAppDataValues.put("value", entry.value)
                    noteAppDataValues.put("linked_notebook_guid", linkedNotebookGuid)
                    noteAppDataValues.put("map_type", ExtraDataType.APP_DATA.value)
                    valuesListNoteAppData.add(noteAppDataValues)
                }
            }

            // Add the list of the linked note's classifications to their own table
            var noteAttClassificationDataMap: Map<String, String>? = null
            try {
                noteAttClassificationDataMap = note.attributes.classifications
            } catch (e: Exception) {
                LOG.error("getLinkedNoteAttributesClassificationDataValues()::error", e)
            }
            if (noteAttClassificationDataMap != null && noteAttClassificationDataMap.size != 0) {
                for (key in noteAttClassificationDataMap.keys) {
                    val classificationValue = noteAttClassificationDataMap[key]
                    val noteClassificationValues = ContentValues()
                    noteClassificationValues.put("guid", note.guid)
                    noteClassificationValues.put("key", key)
                    noteClassificationValues.put("value", classificationValue)
                    noteClassificationValues.put("linked_notebook_guid", linkedNotebookGuid)
                    noteClassificationValues.put("map_type", ExtraDataType.CLASSIFICATION_DATA.value)
                    valuesListNoteClassifications.add(noteClassificationValues)
                }
            }

            // If we have guids for any tags to link to the note, add them to their own table
            if (note.tagGuids != null && note.tagGuids.size != 0) {
                // Each tag link carries the linked notebook guid, so tags of different linked
                // notebooks stay apart.
                for (tagGuid in note.tagGuids) {
                    val tagNoteContentValues = ContentValues(3)
                    tagNoteContentValues.put("note_guid", note.guid)
                    tagNoteContentValues.put("tag_guid", tagGuid)
                    tagNoteContentValues.put("linked_notebook_guid", linkedNotebookGuid)
                    tagConstraintValues.add(tagNoteContentValues)
                }
            }

            // It's possible that a note could have more than one resource,so add each one separately
            addResourceValues(session, note.resources, false, linkedNotebookGuid, resourceValuesList, resourceAppDataValList)

            // A null shared-notes list adds nothing.
            addSharedNoteValues(note, sharedNoteValList)
        }

        /**
         * Resource2 rows always start uncached and without recognition cache, with dirty taken from
         * the caller. addNoteValues passes false.
         */
        private fun addResourceValues(
            session: BaseSession?,
            resources: Collection<Resource2>?,
            dirty: Boolean,
            linkedNotebookGuid: String?,
            resourceValuesList: ArrayList<ContentValues>,
            resourceAppDataValList: ArrayList<ContentValues>
        ) {
            if (resources != null && resources.size != 0) {
                for (res in resources) {
                    // Each resource row starts uncached and without recognition cache, with dirty
                    // taken from the caller.
                    val resValues = buildResourceValues(res)
                    resValues.put("dirty", dirty)
                    resValues.put("cached", false)
                    resValues.put("reco_cached", false)
                    resValues.put("linked_notebook_guid", linkedNotebookGuid)
                    resourceValuesList.add(resValues)

                    // Handle handwriting data. If we have handwriting, we need a RPC call to retrieve it
                    // Get all the app data for the resources
                    var keysOnly: Set<String>? = null
                    var fullAppDataMap: Map<String, String>? = null
                    try {
                        if (res.getAttributes().applicationData != null) {
                            keysOnly = res.getAttributes().applicationData.keysOnly
                            if (res.getAttributes().applicationData.isSetFullMap()) {
                                fullAppDataMap = res.getAttributes().applicationData.fullMap
                                // When a full map is present, its keys replace the keys-only set,
                                // so both sources agree.
                                keysOnly = fullAppDataMap.keys
                            }
                        }
                    } catch (e: Exception) {
                        LOG.error("getLinkedResourceAppDataValues()::error", e)
                    }

                    // Generate values for resource app data key entries
                    if (keysOnly != null && keysOnly.size != 0) {
                        // Check to see if any of these keys are for handwriting.  If so, then we need to download it.
                        var needsHandwriting = false
                        // A single handwriting key makes every key of this resource fetch its
                        // value.
                        for (key in keysOnly) {
                            needsHandwriting =
                                needsHandwriting or HandwritingUtils.isHandwritingKey(
                                    key
                                )
                        }
                        for (key in keysOnly) {
                            val appDataValues = ContentValues(2)
                            appDataValues.put("guid", res.guid)
                            appDataValues.put("key", key)
                            appDataValues.put("linked_notebook_guid", linkedNotebookGuid)

                            // get the value for the handwriting info if we need it
                            if (needsHandwriting) {
                                // With a session, each key opens and closes its own sync
                                // connection. Without one, values come from the full map when
                                // present; otherwise the row has no value.
                                if (session != null) {
                                    val syncConnection = session.syncConnection
                                    try {
                                        val value =
                                            (syncConnection.client as NoteStoreClient)
                                                .getResourceApplicationDataEntry(
                                                    session.authenticationToken,
                                                    res.guid,
                                                    key
                                                )
                                        appDataValues.put("value", value)
                                    } finally {
                                        syncConnection.close()
                                    }
                                } else if (fullAppDataMap != null) {
                                    val value = fullAppDataMap[key]
                                    appDataValues.put("value", value)
                                }
                            }

                            resourceAppDataValList.add(appDataValues)
                        }
                    }
                }
            }
        }

        // Maps the lower-cased tag names to their guids for the given tag guids.
        private fun getTagNamesByGuid(account: Account, tagNames: List<String>): Map<String, String> {
            val tagNames2: MutableMap<String, String> = HashMap()
            if (tagNames.isNotEmpty()) {
                var c: Cursor? = null
                try {
                    // One placeholder per guid, so the list's size sets the argument count. Names
                    // that differ only in case keep the last guid read. Errors are logged and
                    // whatever was read is returned.
                    c = account.dataProvider
                        .query(
                            ProviderUris.TagUris.tagsUri,
                            arrayOf("guid", "name"),
                            "guid IN(" + tagNames.joinToString(",") { "?" } + ")",
                            tagNames.toTypedArray(),
                            null
                        )
                    if (c != null && c.moveToFirst()) {
                        do {
                            val id = c.getString(0)
                            val name = c.getString(1)
                            tagNames2[name.lowercase(Locale.getDefault())] = id
                        } while (c.moveToNext())
                    }
                } catch (e: Exception) {
                    LOG.error("error trying to get note tags", e)
                } finally {
                    c?.close()
                }
            }
            return tagNames2
        }

        /**
         * Builds the same lower-cased name to guid map, read from business tags when isBusiness is
         * true, otherwise from this linked notebook's tags.
         */
        private fun getTagNamesByGuidForNotebook(
            account: Account,
            tagNames: List<String>,
            linkedNotebookGuid: String?,
            isBusiness: Boolean
        ): Map<String, String> {
            val tagNames2: MutableMap<String, String> = HashMap()
            if (tagNames.isNotEmpty()) {
                var c: Cursor? = null
                try {
                    if (isBusiness) {
                        c = account.dataProvider
                            .query(
                                ProviderUris.BusinessTagUris.businessTagsUri,
                                arrayOf("linked_tags_table.guid", "linked_tags_table.name"),
                                "linked_tags_table.guid IN(" + tagNames.joinToString(",") { "?" } + ")",
                                tagNames.toTypedArray(),
                                null
                            )
                    } else {
                        // The linked notebook guid is appended after the tag guids as the last
                        // argument.
                        c = account.dataProvider
                            .query(
                                ProviderUris.LinkedTagUris.linkedTagsUri,
                                arrayOf("guid", "name"),
                                "guid IN(" + tagNames.joinToString(",") { "?" } + ") AND linked_notebook_guid = ?",
                                arrayOf<String?>(*tagNames.toTypedArray(), linkedNotebookGuid),
                                null
                            )
                    }
                    if (c != null && c.moveToFirst()) {
                        do {
                            val id = c.getString(0)
                            val name = c.getString(1)
                            tagNames2[name.lowercase(Locale.getDefault())] = id
                        } while (c.moveToNext())
                    }
                } catch (e: Exception) {
                    LOG.error("error trying to get note tags", e)
                } finally {
                    c?.close()
                }
            }
            return tagNames2
        }

        /**
         * Returns the local guid of a sync-error entry matching the note's update time, content
         * hash and title hash, with optional usn, guid and linked notebook conditions. Example:
         * usn 0 and linked notebook X build "usn=0 AND linked_notebook_guid=? AND time=? AND
         * lower(hex(content_hash)) =? AND lower(hex(title_hash)) =?", with arguments X, the update
         * time and both hex strings.
         */
        private fun findNoteGuid(
            account: Account,
            note: Note,
            hasUsn: Boolean,
            usn: Int,
            hasGuid: Boolean,
            guid: String?,
            hasLnguid: Boolean,
            lnguid: String?
        ): String? {
            var u: Cursor? = null
            try {
                val updated = note.updated
                val contentHash = note.contentHash
                val titleHash = NoteStoreClientFactory.hash(note.title)
                val buffer = StringBuilder()
                val selectionArgs = ArrayList<String>()
                if (hasUsn) {
                    // The usn is an Int written into the SQL as text, not a bound argument.
                    buffer.append("usn=").append(usn).append(" AND ")
                }
                if (hasGuid) {
                    buffer.append("guid=? AND ")
                    selectionArgs.add(guid.toString())
                }
                if (hasLnguid) {
                    if (lnguid != null) {
                        buffer.append("linked_notebook_guid=? AND ")
                        selectionArgs.add(lnguid)
                    } else {
                        // hasLnguid with a null lnguid restricts the search to entries that have
                        // any linked notebook.
                        buffer.append("linked_notebook_guid NOT NULL AND ")
                    }
                }
                selectionArgs.add("" + updated)
                selectionArgs.add(NoteStoreClientFactory.bytesToHex(contentHash))
                selectionArgs.add(NoteStoreClientFactory.bytesToHex(titleHash))
                u =
                    account.dataProvider
                        .query(
                            ProviderUris.SyncErrorUris.syncErrorsUri,
                            arrayOf("guid"),
                            "" + buffer + "time=?  AND lower(hex(content_hash)) =? AND lower(hex(title_hash)) =?",
                            selectionArgs.toTypedArray(),
                            null
                        )
                // The first row's guid is returned; with no row the result is null.
                if (u != null && u.moveToFirst()) {
                    return u.getString(0)
                }
            } finally {
                u?.close()
            }
            return null
        }

        /*
         * if forServer is true, only resources that are not dirty are returned
         */
        @JvmStatic
        fun getResourcesByHash(
            account: Account,
            noteGuid: String,
            isLinked: Boolean,
            forServer: Boolean
        ): Map<String, com.evernote.database.type.Resource> {
            // Returns a map from hex body hash to stored resource. forServer limits it to
            // resources with dirty = 0.
            var c: Cursor? = null
            var whereClause: String? = null
            var whereArgs: Array<String>? = null
            val resultHashesToResources: MutableMap<String, com.evernote.database.type.Resource> = HashMap()
            try {
                if (forServer) {
                    whereClause = "dirty = ?"
                    whereArgs = arrayOf(0.toString())
                }
                if (isLinked) {
                    c = account.dataProvider
                        .query(
                            Uri.withAppendedPath(
                                ProviderUris.LinkedNoteUris.daldaRoUri,
                                noteGuid + "/resources"
                            ), null, whereClause, whereArgs, null
                        )
                } else {
                    c = account.dataProvider
                        .query(
                            Uri.withAppendedPath(
                                ProviderUris.NoteUris.notesUri,
                                noteGuid + "/resources"
                            ), null, whereClause, whereArgs, null
                        )
                }

                if (c != null && c.moveToFirst()) {
                    do {
                        val r = com.evernote.database.type.Resource(c, isLinked)
                        // Keys are the hex of the stored hash blob. Two resources of one note with
                        // the same hash keep the last one read.
                        resultHashesToResources[NoteStoreClientFactory.bytesToHex(c.getBlob(c.getColumnIndex("hash")))] = r
                    } while (c.moveToNext())
                }
            } finally {
                c?.close()
            }
            return resultHashesToResources
        }

        /**
         * Picks the search data type in priority order: recognition data, then alternate data
         * (ALTERNATE_DATA below a size of 10485760, ALTERNATE_DATA_LARGE otherwise), then office
         * or PDF MIME types, else NONE. Example: a PDF with recognition set is IMAGE.
         */
        @JvmStatic
        internal fun getResourceType(resource: Resource2): SearchDataType {
            if (resource.isSetRecognition) {
                return SearchDataType.IMAGE
            }
            if (resource.isSetAlternateData) {
                return if (resource.getAlternateData().size < 10485760) {
                    SearchDataType.ALTERNATE_DATA
                } else {
                    SearchDataType.ALTERNATE_DATA_LARGE
                }
            }
            val mime = resource.mime
            if (MimeTypes.officeMimeTypes.contains(mime) || "application/pdf" == mime) {
                return SearchDataType.DOCUMENT_SEARCH_STRING
            }
            return SearchDataType.NONE
        }

        /**
         * Returns the app data keys of a resource guid from the linked or personal table. Callers
         * pass a resource guid through the noteGuid parameter.
         */
        @JvmStatic
        fun getAppDataKeys(account: Account, noteGuid: String, forLinkedNote: Boolean): List<String>? {
            val c: Cursor?
            if (forLinkedNote) {
                c = account.dataProvider.query(
                    ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri,
                    arrayOf("key"),
                    "guid=?",
                    arrayOf(noteGuid),
                    null
                )
            } else {
                c = account.dataProvider.query(
                    ProviderUris.ResourceAppDataUris.resourceAppDataUri,
                    arrayOf("key"),
                    "guid=?",
                    arrayOf(noteGuid),
                    null
                )
            }
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        val keys = ArrayList<String>()
                        do {
                            keys.add(c.getString(0))
                        } while (c.moveToNext())
                        return keys
                    }
                } finally {
                    c.close()
                }
            }
            // No rows give null rather than an empty list, and callers use null to turn off their
            // move step.
            return null
        }

        /**
         * Personal counterpart of addResourceValues. Rows carry no linked notebook guid, and
         * handwriting values are fetched through holder's client when both session and holder are
         * given; holder is not closed here.
         */
        private fun addResourceAppDataValues(
            session: BaseSession?,
            holder: SyncConnection?,
            resources: Collection<Resource2>?,
            dirty: Boolean,
            resourceValuesList: ArrayList<ContentValues>,
            resourceAppDataValList: ArrayList<ContentValues>
        ) {
            if (resources != null && resources.size != 0) {
                for (res in resources) {
                    val resValues = buildResourceValuesPresized(res)
                    resValues.put("dirty", dirty)
                    resValues.put("cached", false)
                    resValues.put("reco_cached", false)
                    resourceValuesList.add(resValues)

                    // Handle handwriting data; download it if we can.
                    // Get all the app data for the resources
                    var keysOnly: Set<String>? = null
                    var fullAppDataMap: Map<String, String>? = null
                    try {
                        if (res.getAttributes().applicationData != null) {
                            keysOnly = res.getAttributes().applicationData.keysOnly
                            if (res.getAttributes().applicationData.isSetFullMap()) {
                                fullAppDataMap = res.getAttributes().applicationData.fullMap
                                keysOnly = fullAppDataMap.keys
                            }
                        }
                    } catch (e: Exception) {
                        LOG.error("getResourceAppDataValues()::error", e)
                    }

                    // Generate values for resource app data key entries
                    if (keysOnly != null && keysOnly.size != 0) {
                        // Check to see if any of these keys are for handwriting.  If so, then we need to download it.
                        var needsHandwriting = false
                        for (key in keysOnly) {
                            needsHandwriting =
                                needsHandwriting or HandwritingUtils.isHandwritingKey(
                                    key
                                )
                        }
                        for (key in keysOnly) {
                            val appDataValues = ContentValues(2)
                            appDataValues.put("guid", res.guid)
                            appDataValues.put("key", key)

                            // get the value for the handwriting info if we need it
                            if (needsHandwriting) {
                                // Without a session or holder, values come from the full map when
                                // present; otherwise the row has no value.
                                if (session != null && holder != null) {
                                    val value = holder.client.getResourceApplicationDataEntry(
                                        session.authenticationToken,
                                        res.guid,
                                        key
                                    )
                                    appDataValues.put("value", value)
                                } else if (fullAppDataMap != null) {
                                    val value = fullAppDataMap[key]
                                    appDataValues.put("value", value)
                                }
                            }

                            resourceAppDataValList.add(appDataValues)
                        }
                    }
                }
            }
        }

        private fun addSharedNoteValues(note: Note, sharedNoteValList: ArrayList<ContentValues>) {
            // A null list returns at once. Each shared note gives one row with the sharer id,
            // recipient identity id and privilege value.
            val list = note.getSharedNotes() ?: return

            for (sharedNote in list) {
                val values = ContentValues()
                values.put("note_guid", note.guid)
                values.put("user_id", sharedNote.sharerUserID)
                values.put("recipient_identity", sharedNote.recipientIdentity.id)
                values.put("privilege", sharedNote.privilege.value)

                sharedNoteValList.add(values)
            }
        }

        /**
         * For every cached personal note and then every cached linked note, generates snippet text
         * and stores it on the snippet row. When no row matched, one is inserted with the note's
         * usn. Each pass catches and logs its own errors, so a failure in the first still lets the
         * second run, and the elapsed time is logged at the end.
         */
        @JvmStatic
        fun moveSnippetsToDb(account: Account) {
            var c: Cursor? = null

            LOG.debug("moveSnippetToDB()", null)
            val currentTimeMillis = System.currentTimeMillis()

            try {
                c = account.dataProvider
                    .query(
                        ProviderUris.NoteUris.notesUri,
                        arrayOf("guid", "usn"),
                        "cached =? ",
                        arrayOf<String?>("1"),
                        null
                    )
                if (c != null && c.moveToFirst()) {
                    LOG.debug("personal note count=" + c.count, null)
                    do {
                        val snippet = account.uiHelper.generateSnippet2(c.getString(0), false)
                        // A null snippet leaves that note's row untouched.
                        if (snippet != null) {
                            val snippetValues = ContentValues()
                            snippetValues.put("snippet", snippet)
                            val updated = account.clockedProvider
                                .update(
                                    ProviderUris.SnippetUris.snippetsUri,
                                    snippetValues,
                                    "note_guid=?",
                                    arrayOf<String?>(
                                        c.getString(0)
                                    )
                                )
                            if (updated == 0) {
                                snippetValues.put("usn", c.getInt(1))
                                account.clockedProvider
                                    .insert(
                                        ProviderUris.SnippetUris.snippetsUri,
                                        snippetValues
                                    )
                            }
                        }
                    } while (c.moveToNext())
                }
            } catch (e: Exception) {
                LOG.error(e, null)
            } finally {
                c?.close()
            }

            try {
                c = account.dataProvider
                    .query(
                        ProviderUris.LinkedNoteUris.daldaRoUri,
                        arrayOf("guid", "usn"),
                        "cached =? ",
                        arrayOf<String?>("1"),
                        null
                    )
                if (c != null && c.moveToFirst()) {
                    LOG.debug("linked note count=" + c.count, null)
                    do {
                        val snippet = account.uiHelper.generateSnippet2(c.getString(0), true)
                        if (snippet != null) {
                            val snippetValues = ContentValues()
                            snippetValues.put("snippet", snippet)
                            val updated = account.clockedProvider
                                .update(
                                    ProviderUris.SnippetUris.snippetsUri,
                                    snippetValues,
                                    "note_guid=?",
                                    arrayOf<String?>(
                                        c.getString(0)
                                    )
                                )
                            if (updated == 0) {
                                snippetValues.put("usn", c.getInt(1))
                                account.clockedProvider
                                    .insert(
                                        ProviderUris.SnippetUris.snippetsUri,
                                        snippetValues
                                    )
                            }
                        }
                    } while (c.moveToNext())
                }
            } catch (e: Exception) {
                LOG.error(e, null)
            } finally {
                c?.close()
            }

            LOG.debug("moveSnippetToDB()::took" + (System.currentTimeMillis() - currentTimeMillis) + "ms", null)
        }

        /**
         * True when the note has at least one resource with dirty = 1, read through the linked or
         * personal resources URI.
         */
        @JvmStatic
        fun hasDirtyResources(account: Account, noteGuid: String, forLinkedNote: Boolean): Boolean {
            var c: Cursor? = null
            var dirtyResources = false
            try {
                val noteGuidClause = noteGuid + "/resources"
                if (forLinkedNote) {
                    c = account.dataProvider
                        .query(
                            Uri.withAppendedPath(
                                ProviderUris.LinkedNoteUris.daldaRoUri,
                                noteGuidClause
                            ), null,
                            "dirty = ?",
                            arrayOf(Integer.toString(1)), null
                        )
                } else {
                    c = account.dataProvider
                        .query(
                            Uri.withAppendedPath(
                                ProviderUris.NoteUris.notesUri,
                                noteGuidClause
                            ), null,
                            "dirty = ?",
                            arrayOf(Integer.toString(1)), null
                        )
                }
                if (c != null) {
                    // A null cursor leaves the result false.
                    dirtyResources = c.count > 0
                }
            } finally {
                if (c != null) {
                    c.close()
                }
            }
            return dirtyResources
        }
    }
}
