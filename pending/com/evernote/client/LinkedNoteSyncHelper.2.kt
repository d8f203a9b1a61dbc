package com.evernote.client

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import android.text.TextUtils
import app.content.ShareHandler
import app.account.Note
import app.account.NotebookRestrictions
import app.draft.DraftLockManager
import app.util.flags.FlagBits
import logging.Logger2
import logsupport.LogMessages
import notes.model.ExtraDataType
import weltanix.NoteMerger
import remote.RemoteNotebook
import com.evernote.note.Reminder
import com.evernote.publicinterface.ProviderUris
import com.evernote.publicinterface.ProviderUris.LinkedNoteAttrDataUris
import com.evernote.publicinterface.ProviderUris.LinkedNoteTagUris
import com.evernote.publicinterface.ProviderUris.LinkedNoteUris
import com.evernote.publicinterface.ProviderUris.LinkedResourceUris
import com.evernote.publicinterface.ProviderUris.SnippetUris
import com.evernote.util.ErrorReporter
import com.evernote.util.FileUtils
import com.evernote.util.NotificationUtil
import com.evernote.util.ReminderUtil
import com.evernote.ui.helper.NotePermissionHelper
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Pattern

/**
 * Stores and reconciles notes that belong to linked (business) notebooks, renaming local rows and
 * their dependent rows when the server assigns a new guid.
 */
object LinkedNoteSyncHelper {
    protected val LOG = Logger2.create(LinkedNoteSyncHelper::class.java)

    /**
     * Cursor reads go by position: 0 dirty, 7 usn, 8 linked_notebook_guid, 9 task_due_date, 10
     * task_date, 11 task_complete_date. Adding or reordering entries breaks those reads.
     */
    private val NOTE_COLUMNS = arrayOf(
    "dirty"
        , "content_hash"
        , "content_length"
        , "latitude"
        , "longitude"
        , "cached"
        , "updated"
        , "usn"
        , "linked_notebook_guid"
        , "task_due_date"
        , "task_date"
        , "task_complete_date"
        , "content_class"
    )

    /**
     * Accepts 1 to 4096 characters with no control characters and no line or paragraph separators;
     * an empty string does not match.
     */
    private val SAFE_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

    /**
     * Synchronized on the object, so only one batch is reconciled at a time. Notes with no local
     * row and no sync-error match are collected and inserted together at the end.
     */
    @JvmStatic
    @Synchronized
    @Throws(Exception::class)
    fun updateBusinessNotes(a: Account, notes: Collection<Note>, map: Map<String, RemoteNotebook>, l0: FeatureAvailabilityChecker) {
        notes.size.run { "updateBusinessNotes()::".plus(this).plus(" notes") }.let { LOG.debug(it, null) }
        val list: MutableList<Note> = ArrayList()
        var c: Cursor? = null

        val ln = Uri.withAppendedPath(ProviderUris.providerRootUri, "alllinkednotes")
        for (note in notes) {
            val notebookGuid: String
            val h0: NotebookRestrictions
            // When the notebook is absent from the map, the note's own notebook guid is kept and
            // restrictions come from U() instead of the notebook's permissions.
            val remoteNotebook = map[note.notebookGuid]
            if (remoteNotebook == null) {
                notebookGuid = note.notebookGuid
                h0 = com.bumptech.glide.f_2.U()
            } else {
                notebookGuid = remoteNotebook.guid
                h0 = com.bumptech.glide.f_2.S(remoteNotebook.permissions)
            }
            var flag1 = false
            var clearGuid: String? = null
            try {
                var oldNotesGuidToUpdate = false
                // The same note guid can have one row per linked notebook, so several rows may
                // come back.
                c = a.getQueryProvider().query(ln, NOTE_COLUMNS, "guid=?", arrayOf(note.getGuid()), null)
                if (c != null && c!!.moveToFirst()) {
                    val num = c?.count ?: 0
                    // Stops on the row whose linked notebook matches, leaving the cursor there;
                    // the usn and task reads below depend on that position. With no match, the
                    // cursor is left on the last row.
                    for (i in 0..num - 1) {
                        c?.moveToPosition(i)
                        flag1 = true
                        if (notebookGuid == c?.getString(8)) {
                            oldNotesGuidToUpdate = false
                            break
                        } else {
                            oldNotesGuidToUpdate = true
                        }
                    }
                    if (oldNotesGuidToUpdate) {
                        // Only a single row is re-pointed to the new notebook; more than one
                        // mismatching row is reported and left unchanged.
                        if (num == 1) {
                            updateLinkedNotebookGuidOnly2(a, num, note.getGuid(), notebookGuid)
                        } else if (num > 1) {
                            ErrorReporter.reportCrash(IllegalStateException("User has more than one LinkedNotebook pointing to the same Notebook."))
                        }
                    }
                }
                // flag1 is set only when the query returned at least one row.
                if (!flag1) {
                    // No local row for this guid: either it was uploaded under another guid or it is new
                    val oldNoteGuid = findNoteGuid(a, note, true, 0, false, null, true, notebookGuid)
                    if (!TextUtils.isEmpty(oldNoteGuid)) {
                        val guid1 = note.getGuid()
                        LOG.debug(("[case 1,2 linked]matching note found in sync error table oldGuid = " + oldNoteGuid.toString()) + " new guid = " + guid1, null)
                        // The draft lock is held while guids are rewritten so editing cannot race
                        // the rename. It is released in finally, and a failed release is only
                        // logged so it does not hide the original exception.
                        DraftLockManager.getInstance().lockEditing(oldNoteGuid)
                        try {
                            LOG.debug("[case 1,2 linked]uploadNote::got lock", null)
                            updateLinkedNoteGuidsAndUsn(a, oldNoteGuid, notebookGuid, note)
                            // When applyChange returns false, the old guid's files are copied to
                            // the new guid's directory, and only if that old directory exists.
                            if (DraftLockManager.getInstance().applyChange(note.getUpdateSequenceNum(), oldNoteGuid, guid1) == false) {
                                // Copy the old note's files over to the new guid's location
                                val newDir = a.getLocalStore().getNotePath(guid1, true, true)
                                val oldFile = a.getLocalStore().getNotePath(oldNoteGuid, true, false)
                                if (File(oldFile).exists()) {
                                    FileUtils.copyDirectory(File(oldFile), File(newDir))
                                }
                            }
                            LOG.debug("[case 1,2 linked]clearing the error table", null)
                            // The error entry is cleared only after the guids have been moved.
                            SyncService.clearSyncErrorTable(a, oldNoteGuid, null)
                        } finally {
                            try {
                                DraftLockManager.getInstance().unlockEditing2(oldNoteGuid)
                            } catch (exception: Exception) {
                                LOG.warn("Couldn't release draft lock", exception)
                            }
                        }
                    } else {
                        LOG.debug("+++ adding new linked note (" + note.getGuid() + ")", null)
                        list.add(note)
                    }
                } else {
                    val guid2 = note.getGuid()
                    val oldNoteGuid2 = findNoteGuid(a, note, false, 0, true, guid2, true, notebookGuid)

                    if (TextUtils.isEmpty(oldNoteGuid2)) {
                        // Equal usn means the local copy is current, so only the resources are
                        // reconciled and no merge runs.
                        val localUsn = c!!.getInt(7)
                        c!!.getInt(0)
                        if (localUsn != note.getUpdateSequenceNum()) {
                            // Built from task_date, task_due_date and task_complete_date, in that
                            // column order.
                            val currentTask = Reminder(c!!.getLong(10), c!!.getLong(9), c!!.getLong(11))
                            val remoteTask = Reminder(note.getAttributes())
                            val forbiddenNote2 = currentTask.hasSameReminderAndDone(remoteTask)
                            val remoteTasksChanged = currentTask.hasSameOrderAndDone(remoteTask)
                            // A changed reminder or done state raises the reminders flag. Only
                            // when those match but the order differs is the order flag raised.
                            if (forbiddenNote2 == false) {
                                SyncService.setRemindersChanged(true)
                            } else if (remoteTasksChanged == false) {
                                SyncService.setReminderOrderChanged(true)
                            }
                            val guid3 = note.getGuid()
                            LOG.debug("... updating linked note (" + guid3 + ")", null)
                            try {
                                LOG.debug("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++" + guid3, null)
                                DraftLockManager.getInstance().lockEditing(guid3)
                                LOG.debug("uploadNote::got lock", null)
                                // Set right after locking so the outer finally releases the lock
                                // on every path, including a merge failure; the inner finally only
                                // logs.
                                clearGuid = guid3
                                LOG.debug("uploadNote::got lock", null)
                                NoteMerger.performMerge(a, guid3, true, note, null, null, l0, h0, notebookGuid, null)
                            } finally {
                                LOG.debug("SyncService::released lock", null)
                            }
                            // Notifications are touched only if the local task was undone with a
                            // reminder. The notification is cancelled when the reminder changed
                            // and the remote one is done or has no date; otherwise it is refreshed
                            // with the local reminder date.
                            if (currentTask.isUndoneWithReminder()) {
                                if (forbiddenNote2 == false && (remoteTask.doneDate != null || remoteTask.reminderDate == null)) {
                                    NotificationUtil.cancelReminderShow(a, note.getGuid(), note.getNotebookGuid(), null)
                                } else {
                                    NotificationUtil.updateReminderNotification(a, note.getGuid(), note.getNotebookGuid(), currentTask.reminderDate)
                                }
                            }
                        } else {
                            LOG.debug("we already have the latest copy of this note:" + note.getGuid() + "++++++++++++++++++", null)
                            updateMatchingResources(a, l0, note.getGuid(), note, notebookGuid)
                        }
                    } else {
                        LOG.debug("[case 3,4 linked]matching note found in sync error table guid = $guid2", null)
                        DraftLockManager.getInstance().lockEditing(guid2)
                        try {
                            LOG.debug("case 3,4 linked]uploadNote::got lock", null)
                            // A null old guid makes this update only the usn, because the guid
                            // itself is unchanged.
                            updateLinkedNoteGuidsAndUsn(a, null, notebookGuid, note)
                            DraftLockManager.getInstance().applyChange(note.getUpdateSequenceNum(), guid2, guid2)
                            LOG.debug("case 3,4 linked]clearing the error table", null)
                            SyncService.clearSyncErrorTable(a, guid2, notebookGuid)
                        } finally {
                            try {
                                DraftLockManager.getInstance().unlockEditing2(guid2)
                            } catch (exception2: Exception) {
                                LOG.warn("Couldn't release draft lock", exception2)
                            }
                        }
                    }
                }
            } finally {
                // Runs for every note, so each iteration releases its lock and closes its own
                // cursor before the variable is reused.
                if (clearGuid != null) {
                    try {
                        DraftLockManager.getInstance().unlockEditing2(clearGuid)
                    } catch (e: Exception) {
                        LOG.warn("Couldn't release draft lock", e)
                    }

                }
                if (c != null) {
                    c?.close()
                }
            }
        }
        if (list.size > 0) {
            addBusinessNotes2(a, list, map, l0, true)
        }
    }

    @JvmStatic
    @Throws(Exception::class)
    fun saveLinkedNote(context: Context, a: Account, noteGuid: String, note: Note, isCompressed: Boolean, orderedGuids: Boolean, notebookGuid: String, businessSession: BusinessSession?, h0: NotebookRestrictions, noteCount: Int, isSharedWithUser: Boolean) {
        val values = buildLinkedNoteValues2(a, note, isCompressed, orderedGuids)
        // Rows are matched by guid and notebook; a row missing here gets 0 rows affected, and the
        // activity flag then stays false.
        values.put("state_mask", FlagBits.combineFlags(noteCount, 0, 3))
        values.put("dirty", isSharedWithUser)
        if (isSharedWithUser) {
            NoteMerger.setNoteDirty(a, noteGuid, true)
        }
        var oldReminderDueV: Boolean
        var oldReminderDoneV: Boolean
        var oldTaskGroupV: Boolean
        // The old reminder state is read only for deleted notes or a changed guid; otherwise all
        // three flags are false and no reminder work follows. Array slots: 0 due, 1 done, 2 task
        // group.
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
        // The attribute maps are keyed on the current guid, so they are moved before the note row
        // is renamed.
        updateNoteAppDataValues3(a, noteGuid, note, notebookGuid)
        updateNoteClassificationValues(a, noteGuid, note, notebookGuid)

        var oldLinkedGuid: String? = null
        var updateOldNotebookNoteCount = false
        var oldLinkedNoteActive = false

        var cursor: Cursor? = null
        try {
            val linkedNoteUri = LinkedNoteUris.buildLinkedNoteUri(noteGuid)
            // The old notebook and active state are read before the update, which overwrites them.
            cursor = a.getQueryProvider().query(linkedNoteUri, arrayOf("notebook_guid", "is_active"), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                oldLinkedGuid = cursor.getString(0)
                updateOldNotebookNoteCount = note.getNotebookGuid() != cursor.getString(0)
                oldLinkedNoteActive = cursor.getInt(1) == 1
            }
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }


        // The linked notebook filter keeps rows with the same guid in other linked notebooks
        // untouched.
        val rowsAffected = a.getClockedContentProvider().update(Uri.withAppendedPath(LinkedNoteUris.CONTENT_URI, noteGuid), values, "linked_notebook_guid =?", arrayOf(notebookGuid))

        // True when the stored row was active and the note stays in the same notebook.
        val notebookTransitionedFromInactiveToActive = oldLinkedNoteActive && !updateOldNotebookNoteCount

        var activeNotebookActivityUpdated = false
        if (rowsAffected > 0) {
            activeNotebookActivityUpdated = note.isActive
        }

        a.getNoteProviderHelper().updateNotebookCounts(note.getNotebookGuid(), true, notebookTransitionedFromInactiveToActive, activeNotebookActivityUpdated)
        // The previous notebook's counts are recomputed only when an active note moved out of it.
        if (oldLinkedNoteActive && updateOldNotebookNoteCount) {
            a.getNoteProviderHelper().updateNotebookCounts(oldLinkedGuid, true, true, false)
        }

        if (noteGuid != note.getGuid()) {
            addGuidUpdate2(a, noteGuid, note.getGuid(), note.getUpdateSequenceNum())
            updateShortcutsForNoteGuid(a, noteGuid, note)
        }

        val appDataChanged = isNoteAppDataChanged(a, noteGuid, note, notebookGuid)
        updateLinkedNoteResources2(a, businessSession, noteGuid, note, notebookGuid)
        // Cancellation uses the old guid, under which the notification was shown.
        if (oldReminderDueV) {
            SyncService.setRemindersChanged(true)
            NotificationUtil.cancelReminderShow(a, noteGuid, notebookGuid, null)
        } else if (oldReminderDoneV || oldTaskGroupV) {
            SyncService.setReminderOrderChanged(true)
        }

        saveSharedNotes(a, note)
        // Handlers receive 2 for an active note and 3 otherwise.
        ShareHandler.getHandlerFor(note.attributes.contentClass)?.onNoteUpdated(noteGuid, notebookGuid, note, if (note.isActive) 2 else 3, com.bumptech.glide.f_2.e0(h0))
        broadcastNoteUpdated(context, noteGuid, appDataChanged)
    }

    private fun updateNoteAppDataValues3(a: Account, currentGuid: String, note: Note, notebookGuid: String) {
        val newNoteGuid: String = note.getGuid()
        var appDataFullMap: Map<String, String>? = null
        var appDataKeys: Set<String>? = null

        try {
            // The server sends either full key/value pairs or keys only. A read failure is only
            // logged, leaving both null, so nothing is deleted or renamed.
            note.attributes.applicationData?.run {
                if (isSetFullMap()) {
                    appDataFullMap = fullMap
                } else {
                    appDataKeys = keysOnly
                }
            }
        } catch (e: Exception) {
            LogMessages.appendAndLog(e, android.support.v4.media.c.i("updateNoteAppDataValues()::error"), LOG, e)
        }

        // if not equal then the note has been tracked to a new guid
        var hasNoteExistingWithSameLinkedGuid = !newNoteGuid.equals(currentGuid, ignoreCase = true)
        var currentAppDataMap = a.getUiHelper().getAppDataMap(currentGuid, true)
        // With no local map there are no rows to rename.
        if (currentAppDataMap == null) {
            currentAppDataMap = mutableMapOf()
            hasNoteExistingWithSameLinkedGuid = false
        }

        try {
            val values = ContentValues()

            // Only keys missing locally are inserted, and they are inserted directly under the new
            // guid.
            appDataFullMap?.let { nonNullAppDataMap ->
                for ((key, value) in nonNullAppDataMap) {
                    if (!currentAppDataMap.containsKey(key)) {
                        values.put("guid", newNoteGuid)
                        values.put("linked_notebook_guid", notebookGuid)
                        values.put("key", key)
                        values.put("value", value)
                        values.put("map_type", ExtraDataType.APP_DATA.value)
                        a.getClockedContentProvider().insert(LinkedNoteAttrDataUris.CONTENT_URI, values)
                    }
                }
            }
            // Delete the keys that are gone remotely, update the values of the others
            for (key in currentAppDataMap.keys) {
                // A key is dropped when it is absent from the full map or from the keys-only set.
                // With keys only, existing local values are kept unchanged.
                if ((appDataFullMap != null && !appDataFullMap!!.containsKey(key)) || (appDataKeys != null && !appDataKeys!!.contains(key))) {
                    a.getSyncHelper().delete(LinkedNoteAttrDataUris.CONTENT_URI,
                            "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?",
                            arrayOf(key, newNoteGuid, notebookGuid, ExtraDataType.APP_DATA.value))
                    currentAppDataMap.remove(key)
                } else if (appDataFullMap != null) {
                    // App Data Value may have changed
                    values.put("guid", newNoteGuid)
                    values.put("value", appDataFullMap!![key])
                    a.getClockedContentProvider().update(LinkedNoteAttrDataUris.CONTENT_URI, values, "guid =? AND map_type =? AND key =?",
                            arrayOf(currentGuid, ExtraDataType.APP_DATA.value, key))
                }
            }
            // Remaining rows are moved to the new guid last, after inserts and deletes.
            if (hasNoteExistingWithSameLinkedGuid) {
                // Now update the row to the new guid with out touching the map
                values.clear()
                values.put("guid", newNoteGuid)
                a.getClockedContentProvider().update(LinkedNoteAttrDataUris.CONTENT_URI, values, "guid=? AND map_type=?",
                        arrayOf(currentGuid, ExtraDataType.APP_DATA.value))
            }
        } catch (e: SQLiteConstraintException) {
            LOG.error("Failed to update AppDataMap for note:" + note.getGuid() + " old AppDataMap:" +
                    currentAppDataMap + " new AppDataMap: " + appDataFullMap, e)
            throw e
        }
    }

    private fun updateNoteClassificationValues(a: Account, currentGuid: String, note: Note, notebookGuid: String) {
        val newNoteGuid: String = note.getGuid()
        var classificationDataMap: Map<String, String>? = null

        try {
            classificationDataMap = note.attributes.classifications
        } catch (e: Exception) {
            LogMessages.appendAndLog(e, android.support.v4.media.c.i("updateLinkedNoteAttributesClassficationDataValues()::error"), LOG, e)
        }

        // if not equal then the note has been tracked to a new guid
        var hasNoteExistingWithSameLinkedGuid = !newNoteGuid.equals(currentGuid, ignoreCase = true)
        var currentClassificationDataMap = a.getUiHelper().getClassificationMap(currentGuid, true)
        // A missing classification map counts as empty, so every local classification key is
        // deleted.
        if (classificationDataMap == null) {
            classificationDataMap = HashMap()
        }
        if (currentClassificationDataMap == null) {
            currentClassificationDataMap = HashMap()
            hasNoteExistingWithSameLinkedGuid = false
        }

        try {
            val values = ContentValues()
            // guid and notebook stay in values for every insert; only key, value and type change.
            values.put("guid", newNoteGuid)
            values.put("linked_notebook_guid", notebookGuid)

            // Process incoming classification map
            for ((key, value) in classificationDataMap) {
                if (!currentClassificationDataMap.containsKey(key)) {
                    values.put("key", key)
                    values.put("value", value)
                    values.put("map_type", ExtraDataType.CLASSIFICATION_DATA.value)
                    a.getClockedContentProvider().insert(LinkedNoteAttrDataUris.CONTENT_URI, values)
                }
            }

            // Now process deletions
            for (key in currentClassificationDataMap.keys.toList()) {
                if (!classificationDataMap.containsKey(key)) {
                    a.getSyncHelper().delete(LinkedNoteAttrDataUris.CONTENT_URI,
                            "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?",
                            arrayOf(key, newNoteGuid, notebookGuid, ExtraDataType.CLASSIFICATION_DATA.value))
                }
            }

            if (hasNoteExistingWithSameLinkedGuid) {
                // Now update the row to the new guid with out touching the map
                values.clear()
                values.put("guid", newNoteGuid)
                a.getClockedContentProvider().update(LinkedNoteAttrDataUris.CONTENT_URI, values, "guid=? AND map_type=?",
                        arrayOf(currentGuid, ExtraDataType.CLASSIFICATION_DATA.value))
            }
        } catch (e: SQLiteConstraintException) {
            LOG.error("Failed to update AppDataKeys for note:" + note.getGuid() + " old AppDataKeys:" +
                    currentClassificationDataMap + " new AppDataKeys: " + classificationDataMap, e)
            throw e
        }
    }

    @JvmStatic
    fun updateLinkedNoteGuidsAndUsn(a: Account, noteGuid: String?, linkedNotebookGuid: String, note: Note) {
        val newNoteGuid = note.getGuid()
        LOG.debug("updateLinkedNoteGuidsAndUsnOnly()::updating notes::$newNoteGuid passed guid =$noteGuid", null)
        val values = ContentValues()
        if (noteGuid.isNullOrEmpty() == false) {
            values.put("guid", newNoteGuid)
        }
        values.put("usn", note.getUpdateSequenceNum())
        a.getClockedContentProvider().update(Uri.withAppendedPath(LinkedNoteUris.CONTENT_URI, noteGuid
                ?: newNoteGuid),
                values,
                "linked_notebook_guid =?",
                arrayOf(linkedNotebookGuid))
        if (TextUtils.isEmpty(noteGuid) == false) {
            values.clear()
            values.put("guid", newNoteGuid)
            a.getClockedContentProvider().update(LinkedNoteAttrDataUris.CONTENT_URI, values, "guid=? AND map_type=?",
                    arrayOf(noteGuid, ExtraDataType.APP_DATA.value))

            values.clear()
            values.put("guid", newNoteGuid)
            a.getClockedContentProvider().update(LinkedNoteAttrDataUris.CONTENT_URI, values, "guid=? AND map_type=?",
                    arrayOf(noteGuid, ExtraDataType.CLASSIFICATION_DATA.value))

            addGuidUpdate2(a, noteGuid!!, note.getGuid(), note.getUpdateSequenceNum())
            values.clear()
            values.put("note_guid", newNoteGuid)
            a.getClockedContentProvider().update(
                    LinkedNoteTagUris.CONTENT_URI, values,
                    "note_guid=?", arrayOf(noteGuid))

            updateShortcutsForNoteGuid(a, noteGuid, note)
        }

        if (!TextUtils.isEmpty(noteGuid)) {
            values.clear()
            values.put("note_guid", note.getGuid())
            a.getClockedContentProvider().update(LinkedResourceUris.CONTENT_URI,
                    values, "note_guid=?",
                    arrayOf(noteGuid))
        }

        values.clear()
        if (TextUtils.isEmpty(noteGuid) == false) {
            values.put("note_guid", note.getGuid())
        }
        // Snippets always receive the new usn, whether or not the guid changed.
        values.put("usn", note.getUpdateSequenceNum())
        a.getClockedContentProvider().update(SnippetUris.CONTENT_URI, values,
                "note_guid=?",
                arrayOf(noteGuid
                        ?: newNoteGuid))

        ShareHandler.getHandlerFor(note.attributes.contentClass)?.let {
            // get() waits for the restrictions before the handler is notified.
            val restrictions = NotePermissionHelper.getNotebookRestrictions(a, linkedNotebookGuid).get()
            it.onNoteUpdated(
                    noteGuid ?: note.getGuid(),
                    linkedNotebookGuid,
                    note,
                    if (!note.isActive) 3 else 2,
                    com.bumptech.glide.f_2.e0(restrictions))
        }
    }

}
