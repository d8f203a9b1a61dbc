package com.evernote.client

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.evernote.android.edam.NoteStoreClientFactory
import com.evernote.database.type.Resource
import com.evernote.publicinterface.ProviderUris
import com.evernote.util.HandwritingUtils
import notes.model.ExtraDataType
import notes.model.SearchDataType
import logging.Logger2
import logutil.LogHelper
import mimetypes.MimeTypes
import app.account.Note
import app.account.Resource2
import app.search.NoteStoreClient
import java.util.Locale
import java.util.regex.Pattern

/**
 * Stateless helpers kept in the companion object that turn server notes and resources into
 * ContentValues rows and read related rows back from the account's provider.
 */
public class LinkedNoteSyncHelper {
    companion object {
        protected val LOG = Logger2.forClass(LinkedNoteSyncHelper::class.java)

        // 1 to 4096 characters, none of them control characters or line/paragraph separators.
        private val SAFE_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

        /**
         * Appends rows for one note to the caller's lists and writes nothing to the database
         * itself. The caller decides when and whether the lists are applied.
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
            val values = buildLinkedNoteValues2(account, note, false, searchIndexingEnabled)
            // ContentValues.put replaces any existing key, so these two values win over whatever
            // the builder set.
            values.put("linked_notebook_guid", linkedNotebookGuid)
            values.put("dirty", false)

            valuesListNotes.add(values)

            //note reminder
            val noteAttributes = note.attributes
            // Timed means order and time are set and the reminder is not done. Untimed means order
            // is set without a time and not done. Done reminders raise neither flag, and nothing
            // here ever resets a flag to false.
            if (noteAttributes.isSetReminderOrder &&
                noteAttributes.isSetReminderTime &&
                !noteAttributes.isSetReminderDoneTime) {
                SyncService.setTimedReminderFound(true)
            } else if (noteAttributes.isSetReminderOrder && !noteAttributes.isSetReminderDoneTime) {
                SyncService.setUntimedReminderFound(true)
            }

            // Add the list of the note's application data items to their own table
            var noteAppDataMap: Map<String, String>? = null
            // A failure reading application data is logged. The note row is already in the list,
            // so the note is still stored, just without app-data rows.
            try {
                val applicationData = note.attributes.applicationData
                if (applicationData != null && applicationData.isSetFullMap()) {
                    noteAppDataMap = applicationData.fullMap
                }
            } catch (e: Exception) {
                LogHelper.logError(e, StringBuilder("getNoteAppDataValues()::error"), LOG, e)
            }
            // Note app data is written only when the full map was sent. Keys-only note app data
            // produces no rows, unlike resource app data.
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
                LogHelper.logError(e, StringBuilder("getLinkedNoteAttributesClassificationDataValues()::error"), LOG, e)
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

            addSharedNoteValues(note, sharedNoteValList)
        }

        /**
         * Resource rows always start uncached and without recognition cache, with dirty taken from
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
                    // Errors while reading the attributes are logged and swallowed. The resource
                    // row is already added, and any keys read before the failure are still
                    // written.
                    try {
                        if (res.getAttributes().applicationData != null) {
                            keysOnly = res.getAttributes().applicationData.keysOnly
                            if (res.getAttributes().applicationData.isSetFullMap()) {
                                fullAppDataMap = res.getAttributes().applicationData.fullMap
                                // When the full map is present, its key set replaces keysOnly, so
                                // every key written here has a matching map entry.
                                keysOnly = fullAppDataMap.keys
                            }
                        }
                    } catch (e: Exception) {
                        LogHelper.logError(e, StringBuilder("getLinkedResourceAppDataValues()::error"), LOG, e)
                    }

                    // Generate values for resource app data key entries
                    if (keysOnly != null && keysOnly.size != 0) {
                        // Check to see if any of these keys are for handwriting.  If so, then we need to download it.
                        var needsHandwriting = false
                        // The flag is computed over every key before any row is built, so one
                        // handwriting key makes every key of this resource take a value, not just
                        // the handwriting ones. With a session, that means one remote call per
                        // key.
                        for (key in keysOnly) {
                            needsHandwriting =
                                needsHandwriting or HandwritingUtils.isHandwritingKey(
                                    key
                                )
                        }
                        for (key in keysOnly) {
                            // The constructor argument is only an initial capacity; the values
                            // grow to hold the extra entries.
                            val appDataValues = ContentValues(2)
                            appDataValues.put("guid", res.guid)
                            appDataValues.put("key", key)
                            appDataValues.put("linked_notebook_guid", linkedNotebookGuid)

                            // get the value for the handwriting info if we need it
                            if (needsHandwriting) {
                                // Each call takes the session's sync connection and releases it in
                                // the finally block, even when the call throws. The exception is
                                // not caught here, so it ends the whole addNoteValues call for
                                // this note.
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
                                        syncConnection.release()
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
            var buffer: StringBuilder? = null
            var tagNameString: String? = null
            for (name in tagNames) {
                if (buffer == null) {
                    buffer = StringBuilder(name)
                } else {
                    buffer.append(",").append(name)
                }
            }
            if (buffer != null) {
                tagNameString = buffer.toString()
            }

            val tagNames2: MutableMap<String, String> = HashMap()
            if (tagNameString != null) {
                var c: Cursor? = null
                try {
                    c = account.getDataProvider()
                        .query(
                            ProviderUris.TagUris.CONTENT_URI,
                            arrayOf("guid", "name"),
                            "guid IN(?)",
                            arrayOf<String?>(tagNameString),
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
         * Business tags are read without a linked notebook filter and with table-qualified
         * columns. Other linked tags are limited to the given linked notebook guid. Query errors
         * are logged, and whatever was collected so far is returned.
         */
        private fun getTagNamesByGuidForNotebook(
            account: Account,
            tagNames: List<String>,
            linkedNotebookGuid: String?,
            isBusiness: Boolean
        ): Map<String, String> {
            var buffer: StringBuilder? = null
            var tagNameString: String? = null
            for (name in tagNames) {
                if (buffer == null) {
                    buffer = StringBuilder(name)
                } else {
                    buffer.append(",").append(name)
                }
            }
            if (buffer != null) {
                tagNameString = buffer.toString()
            }

            val tagNames2: MutableMap<String, String> = HashMap()
            if (tagNameString != null) {
                var c: Cursor? = null
                try {
                    if (isBusiness) {
                        c = account.getDataProvider()
                            .query(
                                ProviderUris.BusinessTagUris.CONTENT_URI,
                                arrayOf("linked_tags_table.guid", "linked_tags_table.name"),
                                "linked_tags_table.guid IN(?)",
                                arrayOf<String?>(tagNameString),
                                null
                            )
                    } else {
                        c = account.getDataProvider()
                            .query(
                                ProviderUris.LinkedTagUris.CONTENT_URI,
                                arrayOf("guid", "name"),
                                "guid IN(?) AND linked_notebook_guid = ?",
                                arrayOf<String?>(tagNameString, linkedNotebookGuid),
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
         * Returns the guid of the first sync-error row matching this note's update time, content
         * hash and title hash, narrowed by the optional usn, guid and linked notebook clauses.
         * Returns null when nothing matches.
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
                    // Each optional clause ends in " AND " so that the fixed time and hash
                    // conditions always complete the selection. The usn is an Int, so it is
                    // appended directly rather than bound.
                    buffer.append("usn=").append(usn).append(" AND ")
                }
                if (hasGuid) {
                    buffer.append("guid=? AND ")
                    selectionArgs.add(guid.toString())
                }
                // With a null lnguid, any linked note matches, but personal notes, whose
                // linked_notebook_guid is null, do not.
                if (hasLnguid) {
                    if (lnguid != null) {
                        buffer.append("linked_notebook_guid=? AND ")
                        selectionArgs.add(lnguid)
                    } else {
                        buffer.append("linked_notebook_guid NOT NULL AND ")
                    }
                }
                // Arguments are added in placeholder order (guid, linked notebook guid, time,
                // content hash, title hash); reordering the blocks above would misbind them. The
                // selection compares lower(hex(...)), so these hex strings must be lower-case to
                // match.
                selectionArgs.add("" + updated)
                selectionArgs.add(NoteStoreClientFactory.toHex(contentHash))
                selectionArgs.add(NoteStoreClientFactory.toHex(titleHash))
                u =
                    account.getDataProvider()
                        .query(
                            ProviderUris.SyncErrorUris.CONTENT_URI,
                            arrayOf("guid"),
                            "" + buffer + "time=?  AND lower(hex(content_hash)) =? AND lower(hex(title_hash)) =?",
                            selectionArgs.toTypedArray(),
                            null
                        )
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
        fun getResourcesByHash(
            account: Account,
            noteGuid: String,
            isLinked: Boolean,
            forServer: Boolean
        ): Map<String, Resource> {
            var c: Cursor? = null
            var whereClause: String? = null
            var whereArgs: Array<String>? = null
            val resultHashesToResources: MutableMap<String, Resource> = HashMap()
            try {
                if (forServer) {
                    // The dirty flag is bound as the string "0".
                    whereClause = "dirty = ?"
                    whereArgs = arrayOf(0.toString())
                }
                if (isLinked) {
                    c = account.getDataProvider()
                        .query(
                            Uri.withAppendedPath(
                                ProviderUris.LinkedNoteUris.CONTENT_URI,
                                noteGuid + "/resources"
                            ), null, whereClause, whereArgs, null
                        )
                } else {
                    c = account.getDataProvider()
                        .query(
                            Uri.withAppendedPath(
                                ProviderUris.NoteUris.NOTES_URI,
                                noteGuid + "/resources"
                            ), null, whereClause, whereArgs, null
                        )
                }

                if (c != null && c.moveToFirst()) {
                    do {
                        val r = Resource(c, isLinked)
                        resultHashesToResources[NoteStoreClientFactory.toHex(c.getBlob(c.getColumnIndex("hash")))] = r
                    } while (c.moveToNext())
                }
            } finally {
                c?.close()
            }
            return resultHashesToResources
        }

        /**
         * The checks are ordered, so a resource with recognition data is IMAGE even if it also has
         * alternate data or an office or PDF mime type.
         */
        internal fun getResourceType(resource: Resource2): SearchDataType {
            if (resource.isSetRecognition) {
                return SearchDataType.IMAGE
            }
            if (resource.isSetAlternateData) {
                // Alternate data strictly below 10485760 in size maps to ALTERNATE_DATA. Exactly
                // 10485760 or more maps to ALTERNATE_DATA_LARGE.
                return if (resource.getAlternateData().size < 10485760) {
                    SearchDataType.ALTERNATE_DATA
                } else {
                    SearchDataType.ALTERNATE_DATA_LARGE
                }
            }
            val mime = resource.mime
            if (MimeTypes.OFFICE_MIME_TYPES.contains(mime) || "application/pdf" == mime) {
                return SearchDataType.DOCUMENT_SEARCH_STRING
            }
            return SearchDataType.NONE
        }


        /**
         * Returns null when there are no rows, never an empty list. The cursor is closed once it
         * has been read.
         */
        fun getAppDataKeys(account: Account, noteGuid: String, forLinkedNote: Boolean): List<String>? {
            val c: Cursor?
            if (forLinkedNote) {
                c = account.getDataProvider().query(
                    ProviderUris.LinkedResourceAppDataUris.CONTENT_URI,
                    arrayOf("key"),
                    "guid=?",
                    arrayOf(noteGuid),
                    null
                )
            } else {
                c = account.getDataProvider().query(
                    ProviderUris.ResourceAppDataUris.CONTENT_URI,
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
            return null
        }

        /**
         * Same as addResourceValues, except the rows carry no linked_notebook_guid and the
         * connection comes from the caller.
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
                        LogHelper.logError(e, StringBuilder("getResourceAppDataValues()::error"), LOG, e)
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
                                // The remote fetch needs both a session and a holder. The holder's
                                // connection is used as given and never released here, so the
                                // caller owns its lifetime.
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
            // A note without a shared-notes list adds no rows.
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
         * For each cached note, this updates the snippet row keyed by note guid and inserts one
         * only when no row was updated. Personal notes are handled first, then linked notes. An
         * exception stops the remaining notes of that pass only, and the other pass still runs.
         */
        fun moveSnippetsToDb(account: Account) {
            var c: Cursor? = null

            LOG.debug("moveSnippetToDB()", null)
            val currentTimeMillis = System.currentTimeMillis()

            try {
                c = account.getDataProvider()
                    .query(
                        ProviderUris.NoteUris.NOTES_URI,
                        arrayOf("guid", "usn"),
                        "cached =? ",
                        arrayOf<String?>("1"),
                        null
                    )
                if (c != null && c.moveToFirst()) {
                    LOG.debug("personal note count=" + c.count, null)
                    do {
                        val snippet = account.getUiHelper().loadSnippet(c.getString(0), false)
                        if (snippet != null) {
                            val snippetValues = ContentValues()
                            snippetValues.put("snippet", snippet)
                            val updated = account.getClockedProvider()
                                .update(
                                    ProviderUris.SnippetUris.CONTENT_URI,
                                    snippetValues,
                                    "note_guid=?",
                                    arrayOf<String?>(
                                        c.getString(0)
                                    )
                                )
                            // The usn is set only on insert, so existing snippet rows keep their
                            // stored usn when the text is refreshed.
                            if (updated == 0) {
                                snippetValues.put("usn", c.getInt(1))
                                account.getClockedProvider()
                                    .insert(
                                        ProviderUris.SnippetUris.CONTENT_URI,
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
                c = account.getDataProvider()
                    .query(
                        ProviderUris.LinkedNoteUris.CONTENT_URI,
                        arrayOf("guid", "usn"),
                        "cached =? ",
                        arrayOf<String?>("1"),
                        null
                    )
                if (c != null && c.moveToFirst()) {
                    LOG.debug("linked note count=" + c.count, null)
                    do {
                        val snippet = account.getUiHelper().loadSnippet(c.getString(0), true)
                        if (snippet != null) {
                            val snippetValues = ContentValues()
                            snippetValues.put("snippet", snippet)
                            val updated = account.getClockedProvider()
                                .update(
                                    ProviderUris.SnippetUris.CONTENT_URI,
                                    snippetValues,
                                    "note_guid=?",
                                    arrayOf<String?>(
                                        c.getString(0)
                                    )
                                )
                            if (updated == 0) {
                                snippetValues.put("usn", c.getInt(1))
                                account.getClockedProvider()
                                    .insert(
                                        ProviderUris.SnippetUris.CONTENT_URI,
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
         * True when at least one resource row of the note has dirty = 1. The cursor is always
         * closed, and query errors propagate to the caller.
         */
        fun hasDirtyResources(account: Account, noteGuid: String, forLinkedNote: Boolean): Boolean {
            var c: Cursor? = null
            var dirtyResources = false
            try {
                val noteGuidClause = noteGuid + "/resources"
                if (forLinkedNote) {
                    c = account.getDataProvider()
                        .query(
                            Uri.withAppendedPath(
                                ProviderUris.LinkedNoteUris.CONTENT_URI,
                                noteGuidClause
                            ), null,
                            "dirty = ?",
                            arrayOf(Integer.toString(1)), null
                        )
                } else {
                    c = account.getDataProvider()
                        .query(
                            Uri.withAppendedPath(
                                ProviderUris.NoteUris.NOTES_URI,
                                noteGuidClause
                            ), null,
                            "dirty = ?",
                            arrayOf(Integer.toString(1)), null
                        )
                }
                if (c != null) {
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
