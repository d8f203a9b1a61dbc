/*
 * Writes an edited note into the account's content provider, using the linked-note URIs when
 * note.isLinked() is true and the plain note URIs otherwise. For either kind it builds one
 * ContentValues row. A new note gets a full row and is inserted; an existing note gets only the
 * columns its change flags select and is updated. It then writes the note's app-data attribute
 * rows, deleting the old ones first on update, and raises the notebook's note count by one after a
 * successful insert. Finally, a note that isNoteActive reports as inactive is passed to
 * deleteNoteLocally with an inactive-notes URI.
 */
package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.client.LinkedNoteSyncHelper;
import com.evernote.location.Address;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.TextHighlightUtil;
import logging.Logger2;
import notes.model.ExtraDataType;

import java.util.ArrayList;
import java.util.Map;

class NoteSaver {
    private static final Logger2 LOG = new Logger2(NoteSaver.class.getSimpleName(), null);

    private final Account account;
    private final NoteMetaInfo note;

    NoteSaver(@NonNull Account account, @NonNull NoteMetaInfo note) {
        this.account = account;
        this.note = note;
    }

    /**
     * Picks the table set for every step of save: true sends writes to the LinkedNote URIs with a
     * notebook guid resolved by lookup, false to the plain Note URIs. The same value is passed to
     * adjustNoteCount, isNoteActive and getNotesUri.
     */
    private boolean hasLocalCopy() {
        return this.note.isLinked();
    }

    /**
     * isDraft true means the note row already exists and is updated, false means a new row is
     * inserted. updateTimestamp forces the updated column on an update even when the title is
     * unchanged, and createContext sets last_viewed only when a row is created.
     */
    void save(boolean updateTimestamp, boolean isDraft, boolean createContext,
                  String accounntOrGuid) {
        // The non-linked branch replaces this with a fresh instance, so each branch starts from an
        // empty set of columns.
        ContentValues values = new ContentValues();

        if (hasLocalCopy()) {
            // Inverts the caller's flag: a draft is an existing row, so only a non-draft save
            // inserts.
            final boolean isCreate = !isDraft;

            // look up the notebook guid that belongs to the linked notebook; falls back to the linked notebook guid
            String notebookGuid = note.getNotebookGuid();
            // Keeps the guid as the note reports it; this is what linked_notebook_guid receives on
            // create.
            String linkedNotebookGuid = notebookGuid;
            Cursor c = null;
            try {
                // Example: the note reports L and the linked notebook row for L holds N, so
                // notebook_guid becomes N while linked_notebook_guid stays L. With no matching
                // row, or if the query throws, both stay L.
                c = this.account.getContentReader().query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, new String[]{"notebook_guid"}, "guid=?", new String[]{notebookGuid}, null);
                if (c != null && c.moveToFirst()) {
                    notebookGuid = c.getString(0);
                }
            } catch (Exception ignore) {
            } finally {
                // Closing in finally releases the cursor whether the query returns a row, returns
                // none or throws.
                if (c != null) {
                    c.close();
                }
            }

            // One timestamp feeds created, updated and last_viewed, so a new note gets equal
            // values in all three.
            long now = System.currentTimeMillis();

            if (isCreate) { // create note
                values.put("guid", note.getGuid());
                values.put("created", now);
                values.put("updated", now);
                if (createContext) {
                    values.put("last_viewed", now);
                }
                values.put("notebook_guid", notebookGuid);
                // A new linked note is stored with usn 0, whereas the plain branch copies
                // note.getUsn().
                values.put("usn", 0);
                values.put("title", note.getTitle());
                values.put("titleQuality", note.getTitleQuality());
                values.put("subject_date", note.getSubjectDate());
                values.put("source_app", note.getSourceApplication());
                values.put("linked_notebook_guid", linkedNotebookGuid);
                values.put("content_class", note.getContentClass().getValue());
                values.put("deleted", 0);
                values.put("is_active", true);
                values.put("source", note.getSource());
                values.put("state_mask", note.getNoteStateMask());
            } else {
                // On update, updated is touched only when forced or when the title changed; other
                // attribute edits leave it as it was.
                if (updateTimestamp || note.isTitleChanged()) {
                    values.put("updated", now);
                }
                // writeToValues runs first and putNull then overrides the three coordinate columns
                // when the note has no location. The address is added only in the attribute block
                // below.
                if (note.isLocationChanged()) {
                    note.getPosition().writeToValues(values, true);
                    if (!note.hasLocation()) {
                        values.putNull("latitude");
                        values.putNull("longitude");
                        values.putNull("altitude");
                    }
                }
                values.put("content_class", note.getContentClass().getValue());
            }

            // Runs for both create and update. ContentValues.put replaces a key already set, so on
            // create the title and state mask are simply written again with the same values.
            if (note.hasAttributeChanges()) {
                if (note.isNotebookChanged()) {
                    // A notebook move stores the note's reported guid as linked_notebook_guid and
                    // the guid resolved by the lookup as notebook_guid.
                    values.put("linked_notebook_guid", note.getNotebookGuid());
                    values.put("notebook_guid", notebookGuid);
                }

                if (note.isTitleChanged()) {
                    values.put("title", note.getTitle());
                    values.put("titleQuality", note.getTitleQuality());
                }

                // All three task columns come from one Reminder, so any reminder change rewrites
                // the due, done and order times together.
                if (note.isReminderChanged()) {
                    Reminder reminder = note.getReminder();
                    values.put("task_due_date", reminder.getReminderMillis());
                    values.put("task_complete_date", reminder.getDoneMillis());
                    values.put("task_date", reminder.getOrderMillis());
                }

                if (note.isStateMaskChanged()) {
                    values.put("state_mask", note.getNoteStateMask());
                }

                // Needs both a change and a current location; a cleared location is handled only
                // in the update branch above. A null result from getAddress leaves the address
                // columns out.
                if (note.isLocationChanged() && note.hasLocation()) {
                    note.getPosition().writeToValues(values, true);
                    Address address = LinkedNoteSyncHelper.getAddress(this.account, note.getPosition());
                    if (address != null) {
                        address.writeToValues(values, true);
                    }
                }

                if (note.isAuthorChanged()) {
                    values.put("author", note.getAuthor());
                }

                if (note.isSourceUrlChanged()) {
                    values.put("source_url", note.getSourceUrl());
                }

                if (note.isPlaceNameChanged()) {
                    values.put("place_name", note.getPlaceName());
                }

                if (note.isHighestServiceLevelChanged()) {
                    values.put("highest_service_level", note.getHighestServiceLevel());
                }
            }
            // These four columns are written on every save, create or update, whatever the change
            // flags say.
            values.put("content_length", note.getContentLength());
            values.put("content_hash", note.getContentHash());
            values.put("dirty", true);
            values.put("cached", true);

            ArrayList<ContentValues> listOfValuesAppDataValues = null;
            // App-data rows carry the linked notebook guid as the note reports it, not the
            // notebook_guid resolved by the lookup.
            String linkedNotebookCollectionGuid = note.getNotebookGuid();
            if (note.hasAppData()) {
                listOfValuesAppDataValues = new ArrayList<>();
                // One row per map entry, each with the note's guid and the APP_DATA map_type.
                for (Map.Entry<String, String> entry : note.getAppData().entrySet()) {
                    ContentValues appDataValues = new ContentValues();
                    appDataValues.put("guid", note.getGuid());
                    appDataValues.put("key", entry.getKey());
                    appDataValues.put("value", entry.getValue());
                    appDataValues.put("map_type", ExtraDataType.APP_DATA.getValue());
                    appDataValues.put("linked_notebook_guid", linkedNotebookCollectionGuid);
                    listOfValuesAppDataValues.add(appDataValues);
                }
            }

            if (!isCreate) { // update
                // Only the columns present in values change; the row is matched by the note's
                // guid.
                this.account.getContentWriter().update(ProviderUris.LinkedNoteUris.daldaRoUri, values, "guid =? ", new String[]{note.getGuid()});
                // All attribute rows for the note are deleted and then rebuilt from the current
                // map. A key removed from the app data therefore disappears, and an empty map
                // leaves no rows. The delete targets the same linked variant used for the insert
                // below.
                this.account.getContentDeleter().delete(ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri, "guid =? ", new String[]{(note.getGuid())});
                if (listOfValuesAppDataValues != null && listOfValuesAppDataValues.size() > 0) {
                    NetworkUtils.bulkInsert(this.account, listOfValuesAppDataValues, true, ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri);
                }

            } else { // create
                // The count is adjusted only when insert returns a URI, so a failed insert leaves
                // notebook counts unchanged.
                Uri ret = this.account.getContentWriter().insert(ProviderUris.LinkedNoteUris.daldaRoUri, values);
                if (ret != null) {
                    // Reads the resolved guid back from values, so the count goes to the notebook
                    // found by the lookup, for example N rather than L.
                    String notebookGuidInsert = values.getAsString("notebook_guid");
                    this.account.getNotebookHelper().adjustNoteCount(notebookGuidInsert, hasLocalCopy(), true, 1);
                }
                if (listOfValuesAppDataValues != null && listOfValuesAppDataValues.size() > 0) {
                    NetworkUtils.bulkInsert(this.account, listOfValuesAppDataValues, true, ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri);
                }
            }
        } else {
            long now = System.currentTimeMillis();

            // No notebook lookup happens here; notebook_guid is taken straight from the note.
            values = new ContentValues();
            if (!isDraft) {
                values.put("guid", note.getGuid());
                values.put("notebook_guid", note.getNotebookGuid());
                values.put("created", now);
                values.put("updated", now);
                if (createContext) {
                    values.put("last_viewed", now);
                }
                // A new plain note starts with note_share_date 0 and takes usn, size and
                // size_delta from the note.
                values.put("note_share_date", 0);
                values.put("usn", note.getUsn());
                values.put("title", note.getTitle());
                values.put("titleQuality", note.getTitleQuality());
                values.put("subject_date", note.getSubjectDate());
                values.put("source_app", note.getSourceApplication());
                values.put("deleted", 0);
                values.put("is_active", true);
                values.put("content_class", note.getContentClass().getValue());
                values.put("source", note.getSource());
                values.put("state_mask", note.getNoteStateMask());
                values.put("size", note.getSize());
                values.put("size_delta", note.getSizeDelta());
            } else {
                if (updateTimestamp || note.isTitleChanged()) {
                    values.put("updated", now);
                }
                if (note.isLocationChanged()) {
                    note.getPosition().writeToValues(values, false);
                    // Unlike the linked branch, this tests getPosition().isSet() rather than
                    // hasLocation(), so getLocation() must not be null once the location has
                    // changed.
                    if (!note.getPosition().isSet()) {
                        values.putNull("latitude");
                        values.putNull("longitude");
                        values.putNull("altitude");
                    }
                }
                values.put("content_class", note.getContentClass().getValue());
                // size and size_delta are written on every plain update, whereas the linked branch
                // never writes them.
                values.put("size", note.getSize());
                values.put("size_delta", note.getSizeDelta());
            }

            // Follows the linked attribute block, but passes false instead of true to
            // writeToValues, writes no linked_notebook_guid and also copies usn when it changed.
            if (note.hasAttributeChanges()) {
                if (note.isNotebookChanged()) {
                    values.put("notebook_guid", note.getNotebookGuid());
                }

                if (note.isTitleChanged()) {
                    values.put("title", note.getTitle());
                    values.put("titleQuality", note.getTitleQuality());
                }

                if (note.isReminderChanged()) {
                    Reminder reminder = note.getReminder();
                    values.put("task_due_date", reminder.getReminderMillis());
                    values.put("task_complete_date", reminder.getDoneMillis());
                    values.put("task_date", reminder.getOrderMillis());
                }

                if (note.isStateMaskChanged()) {
                    values.put("state_mask", note.getNoteStateMask());
                }

                if (note.isLocationChanged() && note.hasLocation()) {
                    note.getPosition().writeToValues(values, false);
                    Address address = LinkedNoteSyncHelper.getAddress(this.account, note.getPosition());
                    if (address != null) {
                        address.writeToValues(values, false);
                    }
                }

                if (note.isAuthorChanged()) {
                    values.put("author", note.getAuthor());
                }

                if (note.isSourceUrlChanged()) {
                    values.put("source_url", note.getSourceUrl());
                }

                if (note.isPlaceNameChanged()) {
                    values.put("place_name", note.getPlaceName());
                }

                if (note.isUsnChanged()) {
                    values.put("usn", note.getUsn());
                }

                if (note.isHighestServiceLevelChanged()) {
                    values.put("highest_service_level", note.getHighestServiceLevel());
                }
            }
            values.put("content_length", note.getContentLength());
            values.put("content_hash", note.getContentHash());
            values.put("dirty", true);
            values.put("cached", true);

            ArrayList<ContentValues> listOfValuesAppDataValues = null;

            TextHighlightUtil.isEmpty(accounntOrGuid);
            // Unlike the linked rows, these rows carry no linked_notebook_guid column.
            if (note.hasAppData()) {
                listOfValuesAppDataValues = new ArrayList<>();
                for (Map.Entry<String, String> entry : note.getAppData().entrySet()) {
                    ContentValues appDataValues = new ContentValues();
                    appDataValues.put("guid", note.getGuid());
                    appDataValues.put("key", entry.getKey());
                    appDataValues.put("value", entry.getValue());
                    appDataValues.put("map_type", ExtraDataType.APP_DATA.getValue());
                    listOfValuesAppDataValues.add(appDataValues);
                }
            }
            LOG.debug("saving note " + note.getGuid() + " in " + note.getNotebookGuid(), null);
            // Here isDraft itself selects the update path, the same condition as !isCreate in the
            // linked branch.
            if (isDraft) { // update
                this.account.getContentWriter().update(ProviderUris.NoteUris.notesUri, values, "guid =? ", new String[]{note.getGuid()});
                // As in the linked branch, the note's existing attribute rows are removed before
                // the current map is inserted, so keys dropped from the map do not survive.
                this.account.getContentDeleter().delete(ProviderUris.NoteAttrDataUris.noteAttrDataUri, "guid =? ", new String[]{(note.getGuid())});
                if (listOfValuesAppDataValues != null && listOfValuesAppDataValues.size() > 0) {
                    NetworkUtils.bulkInsert(this.account, listOfValuesAppDataValues, true, ProviderUris.NoteAttrDataUris.noteAttrDataUri);
                }

            } else { // create
                Uri ret = this.account.getContentWriter().insert(ProviderUris.NoteUris.notesUri, values);
                if (ret != null) {
                    // Counts against note.getNotebookGuid() directly, because this branch has no
                    // resolved guid; hasLocalCopy() is false here.
                    this.account.getNotebookHelper().adjustNoteCount(note.getNotebookGuid(), hasLocalCopy(), true, 1);
                }
                if (listOfValuesAppDataValues != null && listOfValuesAppDataValues.size() > 0) {
                    NetworkUtils.bulkInsert(this.account, listOfValuesAppDataValues, true, ProviderUris.NoteAttrDataUris.noteAttrDataUri);
                }
            }
        }

        // a saved note that is not active (in the trash) becomes active again
        if (!this.account.getUiHelper().isNoteActive(note.getGuid(), hasLocalCopy())) {
            // The row is looked up under the inactive-notes URI of its linked/plain kind. This
            // runs after both create and update.
            Uri uri = ProviderUris.getNotesUri(true, hasLocalCopy());
            // isNoteActive is queried only after the write above, so it reflects the row that was
            // just inserted or updated.
            this.account.getUiHelper().deleteNoteLocally(note.getGuid(), uri, false, true);
        }
    }
}
