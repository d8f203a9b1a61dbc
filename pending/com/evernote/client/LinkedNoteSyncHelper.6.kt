package com.evernote.client

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.net.Uri
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.note.Reminder
import com.evernote.publicinterface.ProviderUris
import com.evernote.publicinterface.ProviderUris.NoteAttrDataUris
import com.evernote.publicinterface.ProviderUris.NoteTagUris
import com.evernote.publicinterface.ProviderUris.NoteUris
import com.evernote.publicinterface.ProviderUris.ResourceAppDataUris
import com.evernote.publicinterface.ProviderUris.ResourceUris
import com.evernote.publicinterface.ProviderUris.SharedNotesUris
import com.evernote.publicinterface.ProviderUris.SnippetUris
import com.evernote.ui.helper.ProviderHelper.insertApp
import com.evernote.util.FileUtils
import com.evernote.util.NotificationUtil
import com.evernote.util.ReminderUtil
import com.evernote.util.ThumbnailUtil
import app.draft.DraftLockManager
import app.account.Note
import app.account.Resource2
import app.content.ShareHandler
import logging.Logger2
import logutil.ErrorLogger
import weltanix.NoteMerger
import notes.model.ExtraDataType
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern

class LinkedNoteSyncHelper {
    companion object {
        /**
         * Matches strings of 1 to 4096 characters that contain no control characters and no
         * Unicode line or paragraph separators. The empty string never matches.
         */
        private val SAFE_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")
        /**
         * Column order is relied on by position below: index 7 is usn, and indexes 9, 10 and 11
         * are the three task dates. Reordering or inserting columns shifts those reads.
         */
        private val NOTE_COLUMNS2 =
            arrayOf(
                "dirty",
                "content_hash",
                "content_length",
                "latitude",
                "longitude",
                "cached",
                "updated",
                "usn",
                "notebook_guid",
                "task_due_date",
                "task_date",
                "task_complete_date",
                "content_class"
            )

        /**
         * Applies server notes to the local store. Notes found locally are merged, notes matched
         * to a sync error take the server guid and usn, and the rest are bulk-added at the end.
         * Calls are serialized on the companion object.
         */
        @Synchronized
        @JvmStatic
        @Throws(Exception::class)
        fun updateNotes2(
            accountInfo: Account, filteredNotes: Collection<Note>?,
            evernoteServices: BusinessSession, authenticationResult: IntentConsumer
        ) {
            if (filteredNotes == null) {
                return
            }
            LOG.info("updateNotes()::updating notes::" + filteredNotes.size, null)
            val notesToAdd = java.util.ArrayList<Note>()
            val context = Evernote.getAppContext()
            // At most one row is needed per guid, since only existence and the first row are read.
            val uri = Uri.withAppendedPath(ProviderUris.baseUri, "allnotes").buildUpon()
                .appendQueryParameter("limit", "1").build()

            //Unknown notes are collected for a bulk add, known ones are merged with the local copy
            var note: Note
            var cursor: Cursor? = null
            var noteGuid: String? = null
            for (iterator in filteredNotes) {
                note = iterator
                var shouldRelease = false
                try {
                    cursor = accountInfo.dataProvider.query(
                        uri, NOTE_COLUMNS2,
                        "guid=?", arrayOf(note.getGuid()), null
                    )
                    // A null cursor counts as a missing note, the same as an empty result.
                    val exists = cursor != null && cursor!!.moveToFirst()
                    if (!exists) {
                        // The server guid is unknown locally, so this looks for a local note
                        // recorded in the sync error table. The returned guid is the old local
                        // one.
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
                            // The lock is taken on the old guid, and noteGuid still holds it, so
                            // the finally block unlocks the same guid.
                            DraftLockManager.getInstance().lockEditing(noteGuid)
                            // Set right after locking so the lock is released even if the rename
                            // or the file copy below throws.
                            shouldRelease = true
                            LOG.info("[case 1,2]uploadNote::got lock", null)
                            updateNoteGuidsAndUsn(accountInfo, noteGuid, note)
                            // When applyChange returns false, the note file is copied from the
                            // old-guid path to the new-guid path if it exists. The old file is
                            // left in place.
                            if (!DraftLockManager.getInstance()
                                    .applyChange(
                                        note.getUpdateSequenceNum(),
                                        noteGuid,
                                        note.getGuid()
                                    )
                            ) {
                                val newPath =
                                    accountInfo.getLocalStore().getNotePath(note.getGuid(), false, true)
                                val oldPath =
                                    accountInfo.getLocalStore().getNotePath(noteGuid, false, false)
                                val file = File(oldPath)
                                if (file.exists()) {
                                    FileUtils.copyFile(file, File(newPath))
                                }
                            }
                            LOG.info("[case 1,2]clearing the error table", null)
                            // Cleared only after the rename. If anything above throws, the error
                            // entry stays for the next sync.
                            SyncService.clearSyncError(accountInfo, noteGuid, null)
                        } else {
                            notesToAdd.add(note)
                        }
                    } else {
                        // Assigned before locking so the finally block unlocks this guid.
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
                            // The guid does not change here, so no old guid is passed.
                            updateNoteGuidsAndUsn(accountInfo, null, note)
                            DraftLockManager.getInstance()
                                .applyChange(note.getUpdateSequenceNum(), noteGuid, noteGuid)
                            LOG.info("case 3,4]clearing the error table", null)
                            SyncService.clearSyncError(accountInfo, noteGuid, null)
                        } else {
                            val updateUsn = cursor!!.getInt(7)
                            cursor!!.getInt(0)
                            // A merge happens only when the server usn differs. With an equal usn
                            // only the resource recognition data is refreshed.
                            if (updateUsn != note.getUpdateSequenceNum()) {
                                val thisNotesGuid = note.getGuid()

                                // Reads columns 10, 9 and 11 in that order: task_date,
                                // task_due_date, task_complete_date.
                                val old_reminders =
                                    Reminder(
                                        cursor!!.getLong(10),
                                        cursor!!.getLong(9),
                                        cursor!!.getLong(11)
                                    )
                                val new_reminders = Reminder(note.getAttributes())
                                val sameReminderTime =
                                    old_reminders.hasSameReminderTime(new_reminders)

                                val sameReminderOrder =
                                    old_reminders.hasSameReminderOrder(new_reminders)
                                // A time change takes precedence. The untimed flag is set only
                                // when times match but the order differs.
                                if (!sameReminderTime) {
                                    SyncService.setTimedRemindersUpdated(true)
                                } else if (!sameReminderOrder) {
                                    SyncService.setUntimedRemindersUpdated(true)
                                }

                                LOG.info(
                                    "... updating note (" + note.getGuid()
                                        .toString() + ")", null
                                )

                                // noteGuid must point at the locked guid before locking so the
                                // finally block releases it.
                                noteGuid = thisNotesGuid
                                try {
                                    DraftLockManager.getInstance().lockEditing(thisNotesGuid)
                                    shouldRelease = true
                                    LOG.info("uploadNote::got lock", null)
                                    NoteMerger.mergeNote(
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
                                    // Runs in finally, so the reminder is refreshed even when the
                                    // merge throws.
                                    if (!sameReminderTime || !sameReminderOrder) {
                                        ReminderUtil.refreshReminder(context, thisNotesGuid)
                                    }
                                    LOG.info("SyncService::released lock", null)
                                }
                                // Notifications are touched only when the local copy had a
                                // reminder. The notification is cancelled if the time changed and
                                // the new reminder is done or has no time; otherwise it is
                                // scheduled again.
                                if (old_reminders.isSet()) {
                                    if (!sameReminderTime && (new_reminders.reminderDoneTime != null || new_reminders.reminderTime == null)) {
                                        NotificationUtil.cancelReminderNotification(accountInfo, thisNotesGuid, null, null)
                                    } else {
                                        NotificationUtil.scheduleReminderNotification(
                                            accountInfo, thisNotesGuid, null,
                                            old_reminders.reminderTime
                                        )
                                    }
                                }
                            } else {
                                LOG.info(
                                    "we already have the latest copy of this note:" + note.getGuid()
                                        .toString() + "++++++++++++++++++", null
                                )
                                updateNoteResourceRecoData2(
                                    accountInfo, evernoteServices, authenticationResult,
                                    note.getGuid(), note
                                )
                            }
                        }
                    }
                } finally {
                    // Only a lock this iteration acquired is released. An unlock failure is logged
                    // rather than thrown, so the cursor is still closed and any earlier exception
                    // is not replaced.
                    if (shouldRelease) {
                        try {
                            DraftLockManager.getInstance().unlockEditing2(noteGuid)
                        } catch (e: Exception) {
                            LOG.warn("Couldn't release draft lock", e)
                        }
                    }
                    cursor?.close()
                }
            }

            // Unknown notes are added in one pass after every known note has been handled.
            if (notesToAdd.size > 0) {

                addNotes2(accountInfo, notesToAdd, evernoteServices, authenticationResult, true)
            }
        }

        /**
         * Builds rows for the notes, attribute data, classifications, tags, resources and shared
         * notes, then sizes, snippets and share handlers. The row lists accumulate across all
         * notes in the collection.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun addNotes2(
            accountInfo: Account,
            notesCopy: Collection<Note>,
            evernoteServices: BusinessSession,
            authenticationResult: IntentConsumer,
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
            // Sizes are summed per notebook, and the key may be null. For example, notes of 100
            // and 250 bytes in one notebook give a single update of 350.
            val notebookSizeValues = HashMap<String?, Long>()
            for (note in notesCopy) {
                var noteSize: Long = 0
                val resolver = ArrayList<ContentValues>()

                //Actual note values
                val note_values = buildNoteValues(accountInfo, note, false, isDirty)
                // Only the value returned by putNoteSize adds to the notebook total.
                noteSize += putNoteSize(note, note_values)
                // These override whatever buildNoteValues set, so added rows start clean whatever
                // isDirty was.
                note_values.put("size_delta", 0)
                note_values.put("dirty", false)
                noteValues.add(note_values)
                val attributes = note.getAttributes()
                // Timed means order and time are set and the reminder is not done. Untimed means
                // order is set and not done. A done reminder sets neither flag.
                if (attributes.isSetReminderOrder() && attributes.isSetReminderTime() && !attributes.isSetReminderDoneTime()) {
                    SyncService.setTimedRemindersUpdated(true)
                } else if (attributes.isSetReminderOrder() && !attributes.isSetReminderDoneTime()) {
                    SyncService.setUntimedRemindersUpdated(true)
                }

                // A failure reading app data is logged and treated as no app data, so one note
                // cannot stop the bulk add.
                val applicationData = try {
                    note.getAttributes().getApplicationData()?.takeIf { it.isSetFullMap() }
                } catch (e: java.lang.Exception) {
                    ErrorLogger.logError(e, StringBuilder("getNoteAppDataValues()::error"), LOG, e)
                    null
                }
                if (applicationData != null) {
                    val attrDataMap = applicationData.getFullMap()
                    // Each map entry becomes one row. App data and classifications share the
                    // attribute data table and are told apart by map_type.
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
                                ExtraDataType.APP_DATA.getValue()
                            )
                            noteAttrDataValues.add(noteAttrDataContent)
                        }
                    }
                }

                val classifications = try {
                    // An empty classification map is treated the same as none.
                    note.getAttributes().getClassifications()?.takeIf { it.size != 0 }
                } catch (e: java.lang.Exception) {
                    ErrorLogger.logError(e, StringBuilder("getNoteAppDataValues()::error"), LOG, e)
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
                            ExtraDataType.CLASSIFICATION_DATA.getValue()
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


                //Resource values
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

                val noteAttrDataUri: Uri? = NoteAttrDataUris.noteAttrDataUri
                insertApp(accountInfo, noteAttrDataValues, false, noteAttrDataUri)
                insertApp(
                    accountInfo,
                    noteClassificationValues,
                    false,
                    noteAttrDataUri
                )
                insertApp(accountInfo, tagValues, false, NoteTagUris.noteTagsUri)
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


                // Only active, non-deleted notes add 1 to the notebook count.
                if (note.isActive() && note.getDeleted() == 0L) {
                    accountInfo.syncState.updateNotebookCounts(note.getNotebookGuid(), false, true, 1)
                }
                val resources = note.getResources()
                val brandedResIter = resources?.iterator()
                val contentClass = note.getAttributes().getContentClass()
                note.getGuid()
                val bestSnippetType = ThumbnailUtil.findSnippetResource(
                    contentClass,
                    brandedResIter
                )
                val snippetType = bestSnippetType?.mime
                val snippetData = ContentValues()
                snippetData.put("note_guid", note.getGuid())
                // The row takes the note's usn when no snippet mime type was found, and 0
                // otherwise.
                snippetData.put(
                    "usn",
                    if (TextUtils.isEmpty(snippetType)) note.getUpdateSequenceNum() else 0
                )
                // The snippet text is written as null.
                snippetData.putNull("snippet")
                snippetData.put(
                    "res_count",
                    resources?.size ?: 0
                )
                snippetData.put(
                    "has_multiple_mime_types",
                    java.lang.Boolean.valueOf(
                        ThumbnailUtil.hasMultipleMimeTypes(
                            brandedResIter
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
                    // With no snippet resource, res_guid is null and bit_mask is 0.
                    snippetData.putNull("res_guid")
                    snippetData.put("bit_mask", 0)
                }
                resolver.add(snippetData)


                //Snippets
                for (dataValue in resolver) {
                    // Keyed on note_guid, so each note keeps exactly one snippet row and a repeat
                    // insert replaces it.
                    accountInfo.clockedProvider.insertOrReplace(
                        dataValue, SnippetUris.snippetsUri,
                        "note_guid"
                    )
                }
            }


            //Final inserts
            val sharedNotesUri: Uri? = SharedNotesUris.sharedNotesUri
            val noteAttrDataUri: Uri? = NoteAttrDataUris.noteAttrDataUri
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
                accountInfo.syncState.updateNotebookSize(key, value)
            }


            //Trigger share handlers
            for (note in notesCopy) {
                if (note.isActive()) {
                    val shareHandler = ShareHandler.forContentClass(
                        note.getAttributes()
                            .getContentClass()
                    )
                    shareHandler?.handle(null, note, true)
                }
            }
            return
        }

        /**
         * Writes a server resource over the local row addressed by resourceGuid.
         */
        @Throws(java.lang.Exception::class)
        @JvmStatic
        fun updateResource2(
            accountInfo: Account,
            es: BusinessSession,
            ac: IntentConsumer,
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
                // The write is skipped only when the stored usn equals the incoming one and the
                // row is not dirty. A missing row falls through to the update.
                if (cursorOld != null && cursorOld.moveToFirst()) {
                    val entryUsn = cursorOld.getInt(0)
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
                // Any query failure abandons the update without error.
                return
            } finally {
                cursorOld?.close()
            }
            val cv = buildResourceValuesPresized(resource)
            // Values come from the server, so the row is stored as not dirty.
            cv.put("dirty", false)
            try {
                accountInfo.clockedProvider.update(uri, cv, null, null)
                // App data and the broadcast follow only a successful row update.
                updateNoteAppDataValues2(accountInfo, es, ac, resourceGuid, resource)
                broadcastResourceUpdated(accountInfo, resource)
            } catch (e: SQLException) {
                // Per the log, the update can fail when the resource's own guid differs from
                // resourceGuid and a row with that guid already exists.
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
                    // A row already using the resource's guid is updated in place of the original.
                    if (cursor != null && cursor.getCount() > 0) {
                        LOG.warn(
                            "Resource with guid ($guid) already exists, update it instead",
                            null
                        )
                        accountInfo.clockedProvider.update(
                            Uri.withAppendedPath(ResourceUris.resourcesUri, guid),
                            cv, null, null
                        )
                        broadcastResourceUpdated(accountInfo, resource)
                    } else {
                        // Without such a row, the original SQLException propagates.
                        throw e
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close()
                    }
                }
            }
        }

        protected val LOG = Logger2.getLogger(
            LinkedNoteSyncHelper::class.java
        )
    }
}
