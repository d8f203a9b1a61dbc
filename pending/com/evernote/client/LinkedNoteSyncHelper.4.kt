package com.evernote.client

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import android.text.TextUtils
import com.evernote.offlineSearch.OfflineSearchIndex
import com.evernote.publicinterface.ProviderUris
import com.evernote.util.HandwritingUtils
import com.evernote.util.NotificationUtil
import com.evernote.util.ReminderUtil
import diagnostics.ErrorLogging
import app.util.flags.FlagBits
import logging.Logger
import notes.model.ExtraDataType
import weltanix.NoteMerger
import app.account.Note
import app.account.Resource2
import app.search.NoteStoreClient
import app.content.ShareHandler
import java.util.HashMap
import java.util.regex.Pattern

class LinkedNoteSyncHelper {
    companion object {
        protected val LOG: Logger = Logger.forClass(LinkedNoteSyncHelper::class.java)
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

        private val SAFE_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

        fun updateLinkedResource2(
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
                    // The stored row is left alone only when its usn matches the incoming one and
                    // it is not dirty. A dirty row with the same usn is still overwritten and
                    // marked clean.
                    if (resource.updateSequenceNum == cursor.getInt(0) && cursor.getInt(1) == 0) {
                        LOG.debug("updateLinkedResource()::we already have the latest usn & non dirty for this res", null)
                        return
                    }
                }
            } catch (e: Exception) {
                // Any failure while reading the stored row abandons the whole update silently.
                // Neither the resource row nor its app data is written.
                return
            } finally {
                cursor?.close()
            }

            val values = buildResourceValues(resource)
            // The values come from the server copy, so the local row is stored as clean.
            values.put("dirty", false)
            try {
                val linkedResourceUri = ProviderUris.LinkedResourceUris.linkedResourcesUri
                account.clockedProvider.update(
                    Uri.withAppendedPath(linkedResourceUri, resourceGuid),
                    values,
                    "linked_notebook_guid =?",
                    arrayOf(linkedNotebookGuid)
                )
                // App data is moved and refreshed only after the resource row update succeeds. The
                // SQLException path below updates the resource row alone.
                updateResourceAppData(account, resourceGuid, resource, linkedNotebookGuid, session)
            } catch (e: SQLException) {
                // The update can fail when a row already uses the new guid. In that case that row
                // is updated instead, without the linked notebook filter. If no such row exists,
                // the original exception is rethrown.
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
            val newGuid = resource.guid
            val values = ContentValues()
            var fullAppData: Set<String>? = null

            try {
                val data = resource.attributes.applicationData
                fullAppData = data?.keysOnly
            } catch (e: Exception) {
                ErrorLogging.logWithMessage(e, StringBuilder("updateNoteAppDataValues()::error"), LOG, e)
            }

            // The old guid is re-keyed only when it differs from the new one, ignoring case. It is
            // also skipped when nothing is stored under the old guid, because getAppDataKeys
            // returned null.
            var oldGuidAvailable = !newGuid.equals(oldGuid, ignoreCase = true)
            var previousAppData: List<String> = getAppDataKeys(account, oldGuid, false) ?: run {
                oldGuidAvailable = false
                emptyList()
            }
            var appData: Set<String> = fullAppData ?: emptySet()
            var hasStorageIdentifier = false

            // If any key, old or new, is a handwriting key, values are fetched from the server for
            // every inserted or refreshed key. Otherwise rows hold keys only, with no value.
            for (key in previousAppData) {
                hasStorageIdentifier = hasStorageIdentifier or HandwritingUtils.isHandwritingKey(key)
            }

            for (key in appData) {
                hasStorageIdentifier = hasStorageIdentifier or HandwritingUtils.isHandwritingKey(key)
            }

            try {
                // Rows are moved to the new guid first. The inserts, updates and deletes that
                // follow all filter on newGuid and would miss rows still under the old guid.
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
                    // Only keys not stored yet are inserted. Stored keys are handled in the loop
                    // below.
                    if (previousAppData.contains(key)) {
                        // This app data item already exists.
                        continue
                    }
                    values.clear()
                    values.put("guid", newGuid)
                    values.put("linked_notebook_guid", linkedNotebookGuid)
                    values.put("key", key)
                    if (hasStorageIdentifier) {
                        // Each fetch opens and closes its own sync connection, so this costs one
                        // server round trip per key.
                        var syncConnection: SyncConnection? = null
                        try {
                            syncConnection = session.syncConnection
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

                // Stored keys still present get their values refreshed, but only when a
                // handwriting key is involved. Stored keys missing from the new set are deleted.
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
                // Both key sets are logged to diagnose the constraint clash, and the exception is
                // rethrown so the caller's sync step fails.
                LOG.warning(
                    "Failed to update res app data for:" + resource.guid
                        + " old appdata keys:" + previousAppData + " new appdata keys: " + appData, e
                )
                throw e
            }
        }

        fun updateNote2(
            context: Context,
            account: Account,
            originalNoteGuid: String,
            note: Note, metaOnly: Boolean, withResources: Boolean, updatedFromServer: Boolean,
            session: BaseSession,
            sc: SyncContext, stateFlags: Int, leaveDirty: Boolean
        ) {
            LOG.debug("updateNote()::updating notes::" + note.guid + "::updatedFromServer=" + updatedFromServer, null)

            val values = buildNoteValues(account, note, metaOnly, withResources)
            values.put("state_mask", FlagBits.combineFlags(stateFlags, 0, 3))
            if (leaveDirty) {
                NoteMerger.clearMergeState(account, originalNoteGuid, false)
            }
            values.put("dirty", leaveDirty) // Mark the record as either clean or dirty.
            val currentNoteSize = putNoteSize(note, values)
            values.put("size_delta", 0)

            // Adjust the notebook size by the change in note size.
            val lastNoteSize = account.uiHelper.getNoteSize(originalNoteGuid)
            // A size of -1 means no stored size for the original guid, so no notebook is adjusted.
            // Example: a stored size of 1000 and a new size of 1500 grow the notebook by 500.
            if (lastNoteSize != -1L) {
                account.noteProviderHelper.adjustNotebookSize(note.notebookGuid, currentNoteSize - lastNoteSize)
            }

            var reminderDeleted = false
            var reminderSet = false
            var reminderDone = false
            var contentTitleChanged = false
            // Reminder state is read from the stored row under the original guid before that row
            // is overwritten. For deleted notes or a changed guid, the done, set and deleted flags
            // are read (status[0], status[1], status[2]). Otherwise only a title change is
            // checked.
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
                    // This is true when the stored notebook differs from the incoming one, meaning
                    // the note moved notebooks.
                    wasInNotebook = !note.notebookGuid.equals(cursor.getString(0))
                    wasActive = cursor.getInt(1) == 1
                    nb_guid = cursor.getString(0)
                }
                // The read cursor is released before the writes. The finally block still covers
                // exception paths.
                cursor?.close()

                val updated = account.clockedProvider.update(
                    Uri.withAppendedPath(
                        ProviderUris.NoteUris.notesUri,
                        originalNoteGuid
                    ), values, null, null
                )
                account.noteProviderHelper.updateNotebookCounts(
                    note.notebookGuid, false,
                    wasActive && !wasInNotebook,
                    updated > 0 && note.isActive
                )
                // After a move, the previous notebook loses the note from its counts.
                if (wasActive && wasInNotebook) {
                    // update the old notebook
                    account.noteProviderHelper.updateNotebookCounts(
                        nb_guid, false,
                        true, false
                    )
                }
                if (wasInNotebook) {
                    // fix the size computation
                    account.noteProviderHelper.adjustNotebookSize(nb_guid, -currentNoteSize)
                    account.noteProviderHelper.adjustNotebookSize(note.notebookGuid, currentNoteSize)
                }

                updateNoteAppData(account, originalNoteGuid, note)
                updateNoteClassifications(account, originalNoteGuid, note)

                // This runs only when the server returned a different guid than the one stored
                // locally.
                if (originalNoteGuid != note.guid) {
                    addGuidUpdate2(account, originalNoteGuid, note.guid, note.updateSequenceNum)
                    OfflineSearchIndex.clearIndexForNote(account, originalNoteGuid, note.guid)
                }
                val tagsChanged = updateNoteTags(account, originalNoteGuid, note)
                updateNoteResources2(account, session, sc, originalNoteGuid, note, false)

                if (originalNoteGuid != note.guid) {
                    updateShortcutsForNoteGuid(account, originalNoteGuid, note)
                }
                clearNoteSnippet(account, note.guid)

                // A metadata-only update dirties just the meta index. A full update dirties both
                // the content and meta indexes.
                if (metaOnly) {
                    OfflineSearchIndex.markDirty2(account, originalNoteGuid, "meta", null)
                } else {
                    OfflineSearchIndex.markDirty2(account, originalNoteGuid, "enml", null)
                    OfflineSearchIndex.markDirty2(account, originalNoteGuid, "meta", null)
                }
                // A completed reminder takes precedence and also cancels any shown reminder
                // notification. A set or deleted reminder, or a changed title, only flags
                // reminders as changed.
                if (reminderDone) {
                    SyncService.setReminderDoneChanged(true)
                    NotificationUtil.cancelReminderShow(account, originalNoteGuid, null, null)
                } else if (reminderSet || reminderDeleted) {
                    SyncService.setRemindersChanged(true)
                } else if (contentTitleChanged) {
                    SyncService.setRemindersChanged(true)
                }
                saveSharedNotes(account, note)
                // Share handlers and broadcasts fire only for updates that came from the server.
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
            LOG.debug("updateNoteAppDataValues()", null)

            val newGuid = note.guid
            val values = ContentValues()
            var fullAppData: Map<String, String>? = null
            var keysOnly: Set<String>? = null

            try {
                val data = note.attributes.applicationData
                // A full map gives keys and values. Otherwise only keys are known, and they drive
                // deletions only, with no inserts or value updates.
                if (data != null) {
                    if (data.isSetFullMap) {
                        fullAppData = data.fullMap
                    } else {
                        keysOnly = data.keysOnly
                    }
                }
            } catch (e: Exception) {
                ErrorLogging.logWithMessage(e, StringBuilder("updateNoteAppDataValues()::error"), LOG, e)
            }

            var previousAppData = account.uiHelper.getAppDataMap(oldGuid, false)
            var oldGuidAvailable = !newGuid.equals(oldGuid, ignoreCase = true)
            // A null map means nothing is stored under the old guid, so no re-keying happens.
            if (previousAppData == null) {
                previousAppData = HashMap()
                oldGuidAvailable = false
            }

            try {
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
                    // A stored key is deleted when it is absent from whichever set the server
                    // supplied. If neither set was supplied, nothing is deleted.
                    if ((fullAppData != null && !fullAppData.containsKey(key)) || (keysOnly != null && !keysOnly.contains(key))) {
                        account.syncHelper.delete(
                            ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                            "key=? AND guid =? AND map_type=?",
                            arrayOf(key, newGuid, ExtraDataType.APP_DATA.value)
                        )
                        continue
                    }
                    // This app data item already exists.
                    if (fullAppData != null) {
                        values.clear()
                        values.put("guid", newGuid)
                        values.put("value", fullAppData[key])
                        // Values are updated while the rows are still under the old guid. The bulk
                        // re-key to the new guid runs afterwards.
                        account.clockedProvider.update(
                            ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                            values, "guid =? AND map_type =? AND key =?",
                            arrayOf(oldGuid, ExtraDataType.APP_DATA.value, key)
                        )
                    }
                }

                // Re-keying runs last so the per-key updates above can still match on oldGuid.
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
            values.put("guid", newGuid)

            var fullClassificationData: Map<String, String>? = null
            try {
                fullClassificationData = note.attributes.classifications
            } catch (e: Exception) {
                ErrorLogging.logWithMessage(
                    e,
                    StringBuilder("updateNoteAttributesClassificationDataValues()::error"),
                    LOG,
                    e
                )
            }

            var previousClassificationData = account.uiHelper.getClassificationsMap(oldGuid, false)
            var oldGuidAvailable = !newGuid.equals(oldGuid, ignoreCase = true)
            // Missing classifications are treated as empty, so every stored classification is
            // deleted below.
            if (fullClassificationData == null) {
                fullClassificationData = HashMap()
            }
            // A null stored map means nothing exists under the old guid to re-key.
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
                    // The values are reused without clearing. The guid set once above is carried
                    // into every insert, and each key and value overwrites the previous one.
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
                        arrayOf(key, newGuid, ExtraDataType.CLASSIFICATION_DATA.value)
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
        fun updateNoteGuidsAndUsn(account: Account, passedGuid: String?, note: Note) {
            val guidToSearchFor = note.guid
            LOG.debug(
                "updateNoteGuidsAndUsnOnly()::updating notes::" + guidToSearchFor + " passed guid =" + passedGuid,
                null
            )
            val values = ContentValues()
            // With a null or empty passedGuid, only the usn is written to the row found by
            // note.guid. The guid column changes only when passedGuid is non-empty.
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

            // Attribute rows, tag links, shortcuts and resources all move from passedGuid to the
            // note's current guid.
            if (!TextUtils.isEmpty(passedGuid)) {
                // if the guid is passed, it means the guid has been updated and we have to update the guid for resources, tags, etc
                values.clear()
                values.put("guid", guidToSearchFor)
                account.clockedProvider.update(
                    ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                    values, "guid=? AND map_type=?",
                    arrayOf(passedGuid, ExtraDataType.CLASSIFICATION_DATA.value)
                )

                values.clear()
                values.put("guid", guidToSearchFor)
                account.clockedProvider.update(
                    ProviderUris.NoteAttrDataUris.noteAttrDataUri,
                    values, "guid=? AND map_type=?",
                    arrayOf(passedGuid, ExtraDataType.CLASSIFICATION_DATA.value)
                )

                // passedGuid is non-null here because TextUtils.isEmpty returned false for it.
                addGuidUpdate2(account, passedGuid!!, note.guid, note.updateSequenceNum)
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
            // The snippet's usn is always updated. Its note_guid moves only when a previous guid
            // was passed.
            if (!TextUtils.isEmpty(passedGuid)) {
                values.put("note_guid", note.guid)
            }
            values.put("usn", note.updateSequenceNum)
            account.clockedProvider.update(
                ProviderUris.SnippetUris.snippetsUri,
                values, "note_guid=?", arrayOf(passedGuid ?: note.guid)
            )

            // The index is marked dirty under the previous guid when one was passed, otherwise
            // under the note's guid.
            OfflineSearchIndex.markDirty2(account, passedGuid ?: note.guid, "enml", null)
            OfflineSearchIndex.markDirty2(account, passedGuid ?: note.guid, "meta", null)

            // Share handlers are notified on every call, using the previous guid when one was
            // passed.
            val handler = ShareHandler.getHandlerFor(note.attributes.contentClass)
            handler?.onNoteUpdatedLinked(
                passedGuid ?: guidToSearchFor,
                null,
                note,
                if (!note.isActive) 3 else 2,
                true
            )
        }
    }
}
