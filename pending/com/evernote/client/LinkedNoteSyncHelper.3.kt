package com.evernote.client

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import android.text.TextUtils
import com.evernote.android.edam.BinaryChunkedInput
import com.evernote.database.type.Resource
import com.evernote.note.Reminder
import com.evernote.provider.ProviderCacheUtils
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.FileUtils
import com.evernote.util.NotificationUtil
import com.evernote.util.ThumbnailUtil
import app.draft.DraftLockManager
import app.account.Note
import app.account.NotebookRestrictions
import app.account.Resource2
import logging.Logger2
import weltanix.NoteMerger
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

open class LinkedNoteSyncHelper {
    companion object {
        protected val LOG = Logger2.getLogger(LinkedNoteSyncHelper::class.java)
        /**
         * Positions in this array are read by index further down (7 = usn, 9 = task_due_date, 10 =
         * task_date, 11 = task_complete_date), so reordering or inserting columns breaks those
         * reads.
         */
        private val NOTE_COLUMNS = arrayOf(
            "dirty",
            "content_hash",
            "content_length",
            "latitude",
            "longitude",
            "cached",
            "updated",
            "usn",
            "linked_notebook_guid",
            "task_due_date",
            "task_date",
            "task_complete_date",
            "content_class"
        )

        /**
         * Accepts 1 to 4096 characters containing no control characters and no line or paragraph
         * separators; an empty string does not match.
         */
        private val SAFE_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

        /**
         * Refreshes local resource rows whose body hash equals an uploaded resource; unmatched
         * uploaded resources are ignored and nothing is deleted or inserted.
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

            // A note uploaded with no resources leaves every local resource untouched.
            if (uploadedResources == null) return

            for (newResource in uploadedResources) {
                val requestedResourceHexHash = BinaryChunkedInput.toHexString(newResource.data.bodyHash)
                if (existingResources.containsKey(requestedResourceHexHash)) {
                    val existingResource = existingResources[requestedResourceHexHash]
                    updateLinkedResource2(
                        account, session,
                        existingResource!!.guid, linkedNotebookGuid, newResource
                    )
                }
            }
        }

        /**
         * Reconciles local resources with the uploaded list by body hash, then rewrites the
         * snippet row and thumbnail state when the resource set changed.
         */
        private fun updateLinkedNoteResources2(
            account: Account,
            session: BaseSession,
            noteGuid: String,
            uploadedNote: Note,
            linkedNotebookGuid: String
        ) {
            var force = false
            var forceResourceGuid = false
            val updateSequenceNum: Int? = 0

            val uploadedResources = uploadedNote.resources
            // A mutable map is needed because matched entries are removed, leaving only resources
            // absent from the upload.
            val existingResources = getResourcesByHash(account, noteGuid, true, false) as HashMap<String, Resource>
            val resources = uploadedResources ?: ArrayList()

            val mimeTypes = HashMap<String, Boolean>()
            for (r in resources) {
                // Used as a set of distinct MIME types; two images and one PDF give size 2.
                mimeTypes[r.mime] = java.lang.Boolean.TRUE

                val hash = BinaryChunkedInput.toHexString(r.data.bodyHash)
                if (existingResources.containsKey(hash)) {
                    val guid = existingResources[hash]!!.guid
                    updateLinkedResource2(account, session, guid, linkedNotebookGuid, r)
                    // Same content under a different guid: the swap is recorded and later forces
                    // res_guid in the snippet to the server guid.
                    if (guid != r.guid) {
                        forceResourceGuid = true
                        addGuidUpdate2(account, guid, r.guid, r.updateSequenceNum)
                        LOG.debug("updateLinkedNoteResources()::resource guidswap: $guid -> ${r.guid}", null)
                    }

                    existingResources.remove(hash)
                } else {
                    val rv = ArrayList<Resource2>(1)
                    rv.add(r)

                    val insert = ArrayList<ContentValues>(1)
                    val appData = ArrayList<ContentValues>()
                    addResourceValues(session, rv, false, linkedNotebookGuid, insert, appData)
                    // App data rows are inserted before the resource rows they belong to.
                    NetworkUtils.bulkInsert(account, appData, true, ProviderUris.LinkedResourceAppDataUris.CONTENT_URI)
                    NetworkUtils.bulkInsert(account, insert, true, ProviderUris.LinkedResourceUris.CONTENT_URI)

                    force = true
                }
            }

            // now if we have any resources that weren't updated above, they must have been removed
            // so delete the guid from the tables
            for (r in existingResources.values) {
                // Resources with usn 0 have never been synced and are kept, so they are not lost
                // as removals.
                if (r.usn != 0) {
                    account.getSyncHelper().delete(
                        Uri.withAppendedPath(ProviderUris.LinkedResourceUris.CONTENT_URI, r.guid),
                        null,
                        null
                    )
                    account.getSyncHelper().delete(
                        ProviderUris.LinkedResourceAppDataUris.CONTENT_URI,
                        "guid=?",
                        arrayOf(r.guid)
                    )
                    force = true
                }
            }

            var mimeType: String? = null

            val media = ThumbnailUtil.findThumbnailResource(uploadedNote.attributes.contentClass, resources.iterator())

            if (media != null) {
                mimeType = media.mimeType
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
                    snippetValues.put("res_guid", media.resourceGuid)
                    snippetValues.put("bit_mask", media.bitMask)
                } else {
                    snippetValues.putNull("res_guid")
                    snippetValues.put("bit_mask", updateSequenceNum)
                }
                ProviderCacheUtils.invalidateThumbnail(noteGuid, true, account)
            } else {
                // The snippet row is only partly rewritten when no resource was added or deleted;
                // the branch depends on the stored thumbnail usn.
                val thumbUsn = ThumbnailUtil.getThumbnailUsn(account, noteGuid)
                // -1 gets a full snippet row, as in the forced case, but the cached thumbnail is
                // kept.
                if (thumbUsn == -1) {
                    snippetValues = ContentValues()
                    snippetValues.put("usn", updateSequenceNum)
                    snippetValues.put("has_multiple_mime_types", mimeTypes.size > 1)
                    snippetValues.put("res_count", resources.size)
                    snippetValues.put("mime_type", mimeType)
                    snippetValues.put("note_guid", uploadedNote.guid)
                    if (media != null) {
                        snippetValues.put("res_guid", media.resourceGuid)
                        snippetValues.put("bit_mask", media.bitMask)
                    } else {
                        snippetValues.putNull("res_guid")
                        snippetValues.put("bit_mask", updateSequenceNum)
                    }
                } else if (thumbUsn == 0 || noteGuid != uploadedNote.guid) {
                    snippetValues = ContentValues()
                    snippetValues.put("note_guid", uploadedNote.guid)
                    if (TextUtils.isEmpty(mimeType)) {
                        snippetValues.put("usn", uploadedNote.updateSequenceNum)
                    } else if (mimeType!!.startsWith("video/")) {
                        snippetValues.put("usn", uploadedNote.updateSequenceNum)
                        ProviderCacheUtils.moveThumbnail(noteGuid, uploadedNote.guid, true, account)
                    } else {
                        ProviderCacheUtils.invalidateThumbnail(noteGuid, true, account)
                    }
                } else {
                    // Only a positive, differing usn is written; otherwise the snippet row is left
                    // alone.
                    snippetValues = if (thumbUsn > 0 && thumbUsn != uploadedNote.updateSequenceNum) {
                        val cv = ContentValues()
                        cv.put("usn", uploadedNote.updateSequenceNum)
                        cv
                    } else {
                        null
                    }
                }
                if (forceResourceGuid) {
                    if (media != null) {
                        snippetValues!!.put("res_guid", media.resourceGuid)
                        snippetValues.put("bit_mask", media.bitMask)
                    }
                }
            }
            if (snippetValues != null) {
                val cw = account.getClockedProvider()
                val snippetUri = ProviderUris.SnippetUris.CONTENT_URI
                // Updates by the local note guid first and inserts only when no row matched.
                if (cw.update(snippetUri, snippetValues, "note_guid=?", arrayOf(noteGuid)) == 0) {
                    account.getClockedProvider().insert(snippetUri, snippetValues)
                }
            }
        }

        /**
         * Returns whether the tag set changed; rows are re-keyed from the local guid to the server
         * guid when the two differ.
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
            var guidsDifferent = !newEntryGuid.equals(noteGuid, ignoreCase = true)
            var savedTags = account.getUiHelper().getTagGuids(noteGuid, true)
            var tagsChanged = false
            var hadDuplicates = false

            if (uploadedTags == null) {
                uploadedTags = emptyList()
            }
            // With no saved tags there are no rows to re-key, so the guid update is skipped.
            if (savedTags == null) {
                savedTags = emptyList()
                guidsDifferent = false
            }

            try {
                // Insert uploaded tags that don't yet exist with any of the original tags
                for (tagGuid in uploadedTags) {
                    if (!savedTags.contains(tagGuid)) {
                        values.put("tag_guid", tagGuid)
                        account.getClockedProvider().insert(ProviderUris.LinkedNoteTagUris.CONTENT_URI, values)
                        tagsChanged = true
                    }
                }
                var linkedTagsByName: Map<String, String>? = null
                var isOwner = false

                // Find removed link tags
                for (tagGuid in savedTags) {
                    if (!uploadedTags.contains(tagGuid)) {
                        // The tag no longer exists locally, so only the note-tag link row is
                        // removed.
                        if (!account.getNoteProvider().tagExists(tagGuid, true)) {
                            account.getSyncHelper().delete(
                                ProviderUris.LinkedNoteTagUris.CONTENT_URI,
                                "tag_guid=? AND note_guid =?",
                                arrayOf(tagGuid, noteGuid)
                            )
                        } else {
                            // The owner check and the name map are computed at most once per note,
                            // on the first removed tag that still exists.
                            if (linkedTagsByName == null) {
                                // need to find out if we are the owner first...
                                val ln =
                                    account.getNoteProviderHelper().getLinkedNotebook(linkedNotebookGuid)
                                if (ln.userId == account.getSession().getUserId()) {
                                    isOwner = true
                                }
                                linkedTagsByName = getTagNamesByGuidForNotebook(
                                    account,
                                    uploadedTags, linkedNotebookGuid, isOwner
                                )
                            }
                            // Names are compared lowercased with the default locale; an empty map
                            // counts as no match.
                            if (linkedTagsByName.size <= 0 || !linkedTagsByName.containsKey(
                                    account.getNoteProvider().getTagName(
                                        tagGuid, true
                                    ).lowercase(Locale.getDefault())
                                )
                            ) {
                                // A failed replacement keeps the old tag guid and later marks the
                                // note dirty.
                                if (!SyncService.replaceLinkedTagGuid(account, tagGuid, linkedNotebookGuid)) {
                                    hadDuplicates = true
                                    LOG.debug(
                                        "preserving old tag guid =$tagGuid", null
                                    )
                                }
                            } else {
                                // a tag of the same name is among the uploaded tags: drop the old link
                                account.getSyncHelper().delete(
                                    ProviderUris.LinkedNoteTagUris.CONTENT_URI,
                                    "tag_guid=? AND note_guid =?",
                                    arrayOf(tagGuid, noteGuid)
                                )
                                account.getNoteProvider().updateLinkedTag(
                                    tagGuid,
                                    linkedNotebookGuid, isOwner
                                )
                                // A same-named replacement is not counted as a tag change.
                                continue
                            }
                        }
                        tagsChanged = true
                    }
                }
                // Tags inserted above already use the new guid; this moves the remaining rows from
                // the old one.
                if (guidsDifferent) {
                    // Update the tag rows to point to the new guid
                    values.clear()
                    values.put("note_guid", newEntryGuid)
                    account.getClockedProvider().update(
                        ProviderUris.LinkedNoteTagUris.CONTENT_URI,
                        values, "note_guid=?", arrayOf(noteGuid)
                    )
                }
                if (hadDuplicates) {
                    // an old tag guid was preserved, so mark this note as dirty
                    values.clear()
                    values.put("dirty", 1)
                    account.getClockedProvider().update(
                        ProviderUris.DaldaRoUris.CONTENT_URI,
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

        private fun updateLinkedNotebookGuidOnly2(
            account: Account,
            notebookTableChange: Int,
            guid: String,
            linkedNotebookGuid: String
        ) {
            // Only a change value of exactly 1 moves the note; anything else is a no-op.
            if (notebookTableChange != 1) return
            LOG.debug(
                "updateLinkedNotebookGuidOnly()::updating note::$guid to point to new linkedNotebookGuid = $linkedNotebookGuid",
                null
            )
            val nv = ContentValues()
            nv.put("linked_notebook_guid", linkedNotebookGuid)
            account.getClockedProvider().update(
                ProviderUris.DaldaRoUris.withGuid(guid),
                nv,
                null, null
            )

            // also update the note attributes table
            nv.clear()
            nv.put("linked_notebook_guid", linkedNotebookGuid)
            account.getClockedProvider().update(
                ProviderUris.LinkedNoteAttrDataUris.CONTENT_URI,
                nv,
                "guid=?",
                arrayOf(guid)
            )

            //  and now the linked note tags table
            nv.clear()
            nv.put("linked_notebook_guid", linkedNotebookGuid)

            account.getClockedProvider().update(
                ProviderUris.LinkedNoteTagUris.CONTENT_URI,
                nv,
                "note_guid=?",
                arrayOf(guid)
            )

            // also let's update the linked resources table
            nv.clear()
            nv.put("linked_notebook_guid", linkedNotebookGuid)
            account.getClockedProvider().update(
                ProviderUris.LinkedResourceUris.CONTENT_URI,
                nv,
                "note_guid=?",
                arrayOf(guid)
            )

            nv.clear()
            nv.put("linked_notebook_guid", linkedNotebookGuid)
            // App data has no note_guid column, so rows are matched through the note's linked
            // resources.
            account.getClockedProvider().update(
                ProviderUris.LinkedResourceAppDataUris.CONTENT_URI,
                nv,
                "guid IN (SELECT guid FROM linked_resources WHERE note_guid=?)",
                arrayOf(guid)
            )
        }

        /**
         * Synchronized on the companion, so only one batch of linked notes is applied at a time
         * across all threads.
         */
        @Synchronized
        @Throws(Exception::class)
        fun updateDaldaRo2(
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
            // The limit parameter caps each guid lookup at a single row; only the first match is
            // examined.
            val uri = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "alllinkednotes").buildUpon()
                .appendQueryParameter("limit", "1").build()
            var guidForLockRelease: String? = null
            for (note in updatedNotes) {
                var lockAcquired = false
                try {
                    var fnote: String?
                    notesCursor = account.getDataProvider().query(
                        uri,
                        NOTE_COLUMNS, "guid=? AND linked_notebook_guid=?",
                        arrayOf(note.guid, linkedNotebookGuid),
                        null
                    )

                    // False both when the query returns no cursor and when it returns no rows.
                    val foundLinkedNote = notesCursor != null && notesCursor.moveToFirst()

                    // [CASE1] if we haven't yet synced this note, look for a matching entry
                    // in the sync error table
                    if (!foundLinkedNote) {
                        // Case 1: no local row carries the server guid yet, so the sync error
                        // table is checked for a local note that was uploaded under another guid.
                        fnote = findNoteGuid(
                            account,
                            note, true, 0, false, null, true, linkedNotebookGuid
                        )
                        if (!TextUtils.isEmpty(fnote)) {
                            val oldNoteGuid = note.guid
                            LOG.debug(
                                "[case 1,2 linked]matching note found in sync error table oldGuid = $fnote" +
                                    " new guid = $oldNoteGuid", null
                            )

                            // The lock is taken on the local guid (fnote), not the server guid,
                            // because that is the guid any open draft is registered under.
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
                                    val oldSavedFile = account.getLocalStore().getNotePath(oldNoteGuid, true, true)
                                    val newSavedFile = account.getLocalStore().getNotePath(fnote!!, true, false)
                                    if (File(newSavedFile).exists()) {
                                        FileUtils.moveFile(File(newSavedFile), File(oldSavedFile))
                                    }
                                }

                                LOG.debug("[case 1,2 linked]clearing the error table", null)
                                SyncService.clearSyncError(
                                    account, fnote!!,
                                    null
                                )
                            } finally {
                                // Releases the case 1 lock here and resets the flag, since
                                // guidForLockRelease is not set on this path and the outer finally
                                // must not unlock again.
                                if (lockAcquired) {
                                    try {
                                        DraftLockManager.getInstance().unlockEditing2(
                                            fnote
                                        )
                                    } catch (ex: Exception) {
                                        LOG.warn("Couldn't release draft lock", ex)
                                    }
                                    lockAcquired = false
                                }
                            }
                            // Skips the new-note and update paths; the outer finally still closes
                            // the cursor.
                            continue
                        }
                    }
                    if (!foundLinkedNote) {
                        LOG.debug("+++ adding new linked note (" + note.guid + ")", null)
                        // New notes are collected and inserted in one addDaldaRo2 call after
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
                            DraftLockManager.getInstance().lockEditing(fnote!!)
                            lockAcquired = true
                            // Recorded so the outer finally releases this lock.
                            guidForLockRelease = fnote
                            LOG.debug("case 3,4 linked]uploadNote::got lock", null)
                            // Null old guid because the local guid already equals the server guid.
                            updateLinkedNoteGuidsAndUsn(account, null, linkedNotebookGuid, note)
                            DraftLockManager.getInstance().applyChange(note.updateSequenceNum, fnote, fnote)
                            LOG.debug("case 3,4 linked]clearing the error table", null)
                            SyncService.clearSyncError(account, fnote, linkedNotebookGuid)
                        } else {
                            // make sure we have a newer note
                            val oldUsn = notesCursor!!.getInt(7)
                            notesCursor.getInt(0)
                            // Same usn means the content is current; only resources whose body
                            // hash matches are refreshed.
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
                                val newReminder = Reminder(note.attributes)
                                val reminderChanged = !oldReminder.isSame(newReminder)
                                val reminderDone = !oldReminder.isSameDoneState(newReminder)
                                // A changed reminder takes precedence; the done-state flag is
                                // raised only when nothing else about the reminder changed.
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
                                    NoteMerger.mergeNote(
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

                                // Only runs when the local reminder was active: it is cancelled if
                                // the server copy is done or has no time, otherwise scheduled
                                // again with the local reminder time.
                                if (oldReminder.isActive()) {
                                    if (reminderChanged && (newReminder.doneTime != null || newReminder.time == null)) {
                                        NotificationUtil.cancelReminder(
                                            account,
                                            note.guid, note.notebookGuid, null
                                        )
                                    } else {
                                        NotificationUtil.scheduleReminder(
                                            account,
                                            note.guid, note.notebookGuid, oldReminder.time
                                        )
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    // Releases the lock taken in cases 3, 4 and 5; guidForLockRelease is cleared
                    // only after a successful unlock.
                    if (lockAcquired) {
                        try {
                            DraftLockManager.getInstance().unlockEditing2(guidForLockRelease)
                            guidForLockRelease = null
                        } catch (ex: Exception) {
                            LOG.warn("Couldn't release draft lock", ex)
                        }
                    }
                    // The cursor is closed once per note, on every path including continue and
                    // exceptions.
                    if (notesCursor != null) {
                        notesCursor!!.close()
                    }
                }
            }
            if (addedNotes.size > 0) {
                addDaldaRo2(
                    account,
                    addedNotes,
                    linkedNotebookGuid,
                    session,
                    notebookRestrictions, true
                )
            }
        }

    }
}
