package com.evernote.client

import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import broadcast.BroadcastUtils
import com.evernote.Evernote
import com.evernote.android.room.types.ItemType
import com.evernote.location.Address
import com.evernote.location.Position
import com.evernote.provider.DataQueries
import com.evernote.provider.SqlWriteBuilder
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.helper.NoteCursorList
import com.evernote.util.HandwritingUtils
import app.ui.EnumConverter
import logging.Logger2
import app.account.Note
import model.Resource
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.regex.Pattern

// This file holds one section of the LinkedNoteSyncHelper class: the code that turns notes,
// resources and shared notes into content values and writes them to the provider.
// Members used here but declared in other sections:
// fun getResourceType(resource: Resource): SearchDataType
// fun getAppDataKeys(account: Account, noteGuid: String, flag: Boolean): List<String>?
// fun addSharedNoteValues(note: Note, list: ArrayList<ContentValues>)
class LinkedNoteSyncHelper {
    companion object {

        /**
         * Columns read by the address lookups.
         */
        @JvmField
        val ADDRESS_FIELDS = arrayOf("city", "state", "country")
        private val SAFE_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

        @JvmStatic
        protected fun buildLinkedNoteValues2(account: Account, note: Note, cached: Boolean, geocode: Boolean): ContentValues {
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
            // A position of exactly 0,0 is treated as having no location, and both columns are
            // stored as null.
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
                // The cast selects one put overload for a null argument; the column is written as
                // null whatever its type.
                values.put("content_class", null as String?)
            }
            if (attr.isSetPlaceName) {
                values.put("place_name", attr.placeName)
            } else {
                values.put("place_name", null as String?)
            }
            if (attr.isSetReminderTime) {
                // The due date is cut to the whole minute: 10:15:42.250 is stored as 10:15:00.000.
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
                if (attr.isSetShareDate && note.isActive) {
                    values.put("note_share_date", attr.shareDate)
                }
            } catch (e: Exception) {
                LOG.warn("buildLinkedNoteValues()::error consumed", e)
            } finally {
                values.put("note_share_date", null as String?)
                values.put("note_share_key", null as String?)
            }
            return values
        }

        @JvmStatic
        private fun updateNoteAppDataValues2(account: Account, authInfo: AuthenticationInfo,
                noteApi: SyncConnection, noteGuid: String, resource: Resource) {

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
            // Differs from the note guid without regard to case. App data rows are written under
            // the note guid and moved to the resource guid at the end.
            var bResGuidChanged = !guid.equals(noteGuid, ignoreCase = true)
            var hasHandwritingKeys = false

            // Null means no rows are stored yet; in that case every new key is inserted and no
            // guid move is done.
            var oldKeys: List<String>? = getAppDataKeys(account, noteGuid, false)

            // If the application data is missing or could not be read, this set is empty and every
            // stored key is deleted below.
            val newKeys: Set<String> = keysOnly ?: Collections.emptySet()

            if (oldKeys == null) {
                oldKeys = Collections.emptyList()
                bResGuidChanged = false
            }

            // One handwriting key among the old or new keys makes every key below fetch its value
            // from the note store, one remote call per key.
            for (key in oldKeys) {
                hasHandwritingKeys = hasHandwritingKeys or HandwritingUtils.isHandwritingKey(key)
            }
            for (key in newKeys) {
                hasHandwritingKeys = hasHandwritingKeys or HandwritingUtils.isHandwritingKey(key)
            }
            try {
                // Inserts and deletes match rows by the note guid, so they must run before the
                // rows are moved to the resource guid.
                for (key in newKeys) {
                    if (!oldKeys.contains(key)) {

                        values.clear()
                        values.put("guid", noteGuid)
                        values.put("key", key)
                        if (hasHandwritingKeys) {
                            values.put("value", noteApi.getNoteStore().getResourceAppDataEntry(authInfo.authenticationToken, guid, key))
                        }
                        account.clockedProvider.insert(ProviderUris.ResourceAppDataUris.uri, values)
                    }
                }
                for (key in oldKeys) {
                    if (!newKeys.contains(key)) {
                        account.syncHelper.delete(ProviderUris.ResourceAppDataUris.uri, "key=? AND guid =?", arrayOf(key, noteGuid))
                    } else if (hasHandwritingKeys) {
                        values.clear()
                        values.put("value", noteApi.getNoteStore().getResourceAppDataEntry(authInfo.authenticationToken, guid, key))
                        account.clockedProvider.update(ProviderUris.ResourceAppDataUris.uri, values, "key=? AND guid =?", arrayOf(key, noteGuid))
                    }
                }
                if (bResGuidChanged) {
                    values.clear()
                    values.put("guid", guid)
                    account.clockedProvider.update(ProviderUris.ResourceAppDataUris.uri, values, "guid=?", arrayOf(noteGuid))
                }
            } catch (e: SQLiteConstraintException) {
                LOG.error("Failed to update res app data for:" + resource.guid + " old appdata keys:" + oldKeys + " new appdata keys: " + newKeys, e)
                throw e
            }

        }

        @JvmStatic
        private fun buildResourceValues(resource: Resource): ContentValues {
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
            val attrs = resource.attributes
            // Altitude, latitude, longitude and timestamp are only put when set. An unset field is
            // left out: an insert uses the column default and an update keeps the stored value.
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

        @JvmStatic
        @Throws(Exception::class)
        fun saveSharedNotes(account: Account, note: Note) {
            // When the note carries no shared notes list, the stored rows are left as they are.
            if (!note.isSetSharedNotes) {
                return
            }
            // list of new shared note infos
            val sharedNotes = ArrayList<ContentValues>()
            addSharedNoteValues(note, sharedNotes)
            // All rows for this note are removed and the new list is inserted, so the table ends
            // up holding exactly the note's current shares.
            val sharedNoteDeleteBuilder = SqlWriteBuilder.create(account)
            sharedNoteDeleteBuilder.table("shared_notes")
            sharedNoteDeleteBuilder.where("note_guid=?", note.guid)
            sharedNoteDeleteBuilder.delete()

            for (insert in sharedNotes) {
                account.clockedProvider.insertValues(insert, ProviderUris.SharedNotesUris.uri)
            }
        }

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

        private fun updateShortcutsForNoteGuid(account: Account, oldGuid: String, note: Note) {
            val shortcuts = ContentValues()
            shortcuts.put("identifier", note.guid)
            // Points note shortcuts that used the old guid at the note's new guid.
            val rows = account.clockedProvider.update(ProviderUris.ShortcutUris.uri, shortcuts, "shortcut_type = ? AND identifier = ?", arrayOf(ItemType.NOTE.value, oldGuid))
            // The shortcut time, the thumbnail refresh and the broadcast only happen when at least
            // one shortcut row changed.
            if (rows > 0) {
                account.session.setShortcutsUpdateTime(System.currentTimeMillis())
                LOG.debug("shortcuts modified due to note guid changed, notifying ui...", null)
                account.getThumbnailHelper().notifyChanged(true)
                val broadcast = Intent("com.obnevio.action.SHORTCUTS_UPDATED")
                BroadcastUtils.sendEvernoteBroadcast(Evernote.getAppContext(), broadcast)
            }

        }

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

            // A note without restrictions that is listed as a cooperation space share still gets
            // flag 1. If that lookup throws, the flags stay 0.
            var flags = EnumConverter.toSharingFlags(note.restrictions)
            if (flags == 0) {
                try {
                    val noteListType = account.getUiHelper().getNoteListType(note.guid)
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
            // A position of exactly 0,0 is treated as having no location, and both columns are
            // stored as null.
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
                // The cast selects one put overload for a null argument; the column is written as
                // null whatever its type.
                values.put("subject_date", null as String?)
            }

            // When a share date exists but the note is inactive, neither share column is put, so
            // an update leaves the stored values as they are.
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

            // Left out when unset, so an update keeps the stored editor id.
            if (attr.isSetLastEditorId) {
                values.put("last_editor_id", attr.lastEditorId.toInt())
            }

            if (attr.isSetPlaceName) {
                values.put("place_name", attr.placeName)
            } else {
                values.put("place_name", null as String?)
            }

            if (attr.isSetReminderTime) {
                // The due date is cut to the whole minute: 10:15:42.250 is stored as 10:15:00.000.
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

        @JvmStatic
        private fun buildResourceValuesPresized(resource: Resource): ContentValues {
            // Sized up front for the columns put below.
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
            val attrs = resource.attributes
            // Altitude, latitude, longitude and timestamp are only put when set. An unset field is
            // left out: an insert uses the column default and an update keeps the stored value.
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

        @JvmStatic
        @Throws(Exception::class)
        fun clearNoteSnippet(account: Account, noteGuid: String) {
            val values = ContentValues()
            values.put("note_guid", noteGuid)
            values.putNull("snippet")
            // Keyed on note_guid: an existing snippet row is updated to null, otherwise a row with
            // a null snippet is inserted.
            account.clockedProvider.insertOrUpdate(values, ProviderUris.SnippetUris.uri, "note_guid")

            // Sent after the write so receivers that read the snippet see the cleared value.
            val intent = Intent("com.obnevio.action.ACTION_SNIPPET_UPDATED")
            intent.putExtra("guid", noteGuid)
            BroadcastUtils.sendEvernoteBroadcast(Evernote.getAppContext(), intent)
        }

        /**
         * Returns true only when the length and every byte of the stored content hash match, so a
         * caller can skip downloading unchanged content. A null hash never matches, while two
         * empty hashes with equal lengths do.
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
            // Compares from the last byte down to the first; the order does not change the result.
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
            // The order must follow the placeholders: center and tolerance for the lower bound,
            // then the same for the upper bound, first for latitude and then for longitude.
            val args = arrayOf(slat, "0.0011", slat, "0.0011", slng,
                    "0.0011", slng, "0.0011")

            val locationUpdateQuery = DataQueries.queryUri(ProviderUris.NoteUris.locationsUri)
                    .projection(*ADDRESS_FIELDS)
                    .selection("(city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL) AND ROUND(latitude,3) between (? - ?) and (? + ?) AND ROUND(longitude,3) between (? - ?) and (? + ?)")
                    .selectionArgs(*args)
            var result = locationUpdateQuery
                    .execute(account)
                    .convert(Address.CONVERTER)
            // Linked note locations are searched only when no note location within range has a
            // city, state or country.
            if (!result.isPresent()) { // if no address was found, try the linked locations

                val linkedLocationUpdateQuery = DataQueries.queryUri(ProviderUris.LinkedNoteUris.linkedLocationsUri)
                        .projection(*ADDRESS_FIELDS)
                        .selection("(city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL) AND ROUND(latitude,3) between (? - ?) and (? + ?) AND ROUND(longitude,3) between (? - ?) and (? + ?)")
                        .selectionArgs(*args)
                result = linkedLocationUpdateQuery
                        .execute(account)
                        .convert(Address.CONVERTER)

            }

            if (result.isPresent()) {
                val level = Evernote.logLevel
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
        fun findAddressForPosition(account: Account, position: Position): Address? {
            // An unset position returns null without running any query.
            return if (position.isSet) findAddressNearby(account, position.latitude, position.longitude) else null
        }

        protected val LOG = Logger2.forClass(LinkedNoteSyncHelper::class.java)

    }
}
