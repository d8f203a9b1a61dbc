/*
 * Loads one note's metadata row from the account's data provider into a NoteMetaInfo, either a new
 * one or one the caller supplies. The linked flag picks the projection and, with loadAppData, the
 * notes URI. populateNote then reads each field by column position, so its indexes must match the
 * projection order. An optional second query copies the note's key/value app-data rows into the
 * same object. A missing row raises NetworkIoException: getNoteMeta and getNoteMetaSafe turn any
 * failure into a logged null, while loadNoteMeta lets it propagate.
 */
package app.draft;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.content.ContentClass;
import app.errors2.NetworkIoException;

import com.evernote.client.Account;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.NoteMetaInfo;
import com.evernote.publicinterface.ProviderUris;

import logging.Logger2;

public class NoteMetaLoader {
    protected static final Logger2 logger = new Logger2(NoteMetaLoader.class.getSimpleName(), null);
    /**
     * Order matters because populateNote reads by index; size is at 25 and size_delta at 26, and
     * both appear only in this projection.
     */
    public static final String[] noteProjection = {"guid", "usn", "title", "notebook_guid", "subject_date", "author", "source", "source_url", "source_app", "latitude", "longitude", "altitude", "content_hash", "content_length", "task_date", "task_due_date", "task_complete_date", "content_class", "state_mask", "conflict_guid", "updated", "created", "titleQuality", "note_restrictions", "place_name", "size", "size_delta"};
    /**
     * Same order as noteProjection up to place_name at 24, with linked_notebook_guid at 3 and no
     * size columns, 25 entries in all.
     */
    public static final String[] linkedNoteProjection = {"guid", "usn", "title", "linked_notebook_guid", "subject_date", "author", "source", "source_url", "source_app", "latitude", "longitude", "altitude", "content_hash", "content_length", "task_date", "task_due_date", "task_complete_date", "content_class", "state_mask", "conflict_guid", "updated", "created", "titleQuality", "note_restrictions", "place_name"};

    /**
     * With metaInfo null, builds a new object, sets its guid and user from the arguments, fills
     * it, then calls clearFlags. With a supplied object, fills it in place and leaves its guid,
     * user and flags as they were.
     */
    private static NoteMetaInfo readNoteMeta(@NonNull Account account, String guid, boolean linked, boolean loadAppData, NoteMetaInfo metaInfo, boolean fillAppData) throws NetworkIoException {
        NoteMetaInfo result = metaInfo;
        Cursor cursor = null;
        logger.debug("getMetaInfo()::guid=" + guid, null);
        try {
            if (linked) {
                cursor = account.getDataProvider().query(Uri.withAppendedPath(ProviderUris.getNotesUri(loadAppData, linked), guid), linkedNoteProjection, null, null, null);
            } else {
                cursor = account.getDataProvider().query(Uri.withAppendedPath(ProviderUris.getNotesUri(loadAppData, linked), guid), noteProjection, null, null, null);
            }
            // An empty cursor means there is no row for this guid and is reported as
            // NetworkIoException; the finally block still closes the cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                throw new NetworkIoException("note not found " + guid);
            }
            if (result == null) {
                result = new NoteMetaInfo();
                result.setGuid2(guid);
                result.setUserId(account);
                populateNote(cursor, result, linked);
                result.clearFlags();
            } else {
                populateNote(cursor, metaInfo, linked);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        logger.debug("getMetaInfo()::contentclass=" + result.getContentClass(), (Throwable) null);
        if (fillAppData) {
            try {
                // Keys the app-data query on result's own guid, which for a supplied metaInfo is
                // that object's guid rather than the guid argument.
                cursor = account.getDataProvider().query(ProviderUris.NoteAttrDataUris.noteAttrDataUri, new String[]{"key", "value"}, "guid=?", new String[]{result.getGuid()}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Existing app data is cleared only when at least one row comes back, so a
                    // note with no rows keeps whatever the object already held.
                    result.clearAppData();
                    do {
                        result.putAppData(cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("value")));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Forwards by position: found becomes linked, forDisplay becomes loadAppData and merge becomes
     * fillAppData. The result is dropped, so the call only has an effect when metaInfo is non-null
     * and gets filled in place.
     */
    public static void loadNoteMeta(@NonNull Account account, String guid, boolean found, boolean forDisplay, NoteMetaInfo metaInfo, boolean merge) throws NetworkIoException {
        readNoteMeta(account, guid, found, forDisplay, metaInfo, merge);
    }

    private static void populateNote(Cursor cursor, NoteMetaInfo metaInfo, boolean linked) {
        metaInfo.setTitle2(cursor.getString(2));
        metaInfo.setUsn(cursor.getInt(1)).setTitleQuality(cursor.getInt(22)).setNotebookGuid(cursor.getString(3), linked).setSubjectDate(cursor.getLong(4)).setAuthor(cursor.getString(5)).setSource(cursor.getString(6)).setSourceUrl(cursor.getString(7)).setSourceApplication(cursor.getString(8)).setPlaceName(cursor.getString(24)).setContentClass(ContentClass.forName(cursor.getString(17))).setContentHash(cursor.getBlob(12)).setContentLength(cursor.getInt(13)).setNoteStateMask(cursor.getInt(18)).setConflictNoteGuid(cursor.getString(19)).setUpdated(cursor.getLong(20)).setCreated(cursor.getLong(21)).setNoteRestrictions(cursor.getInt(23));
        // The linked projection has only 25 columns (0 to 24), so reading index 25 or 26 there
        // would be out of range.
        if (!linked) {
            metaInfo.setSize(cursor.getLong(25));
            metaInfo.setSizeDelta(cursor.getLong(26));
        }
        metaInfo.setReminder(new Reminder(cursor.getLong(14), cursor.getLong(15), cursor.getLong(16)));
        // A NULL latitude or longitude gives Position.UNSET; otherwise altitude may stay null
        // while the other two are set.
        metaInfo.setPosition((cursor.isNull(9) || cursor.isNull(10)) ? Position.UNSET : new Position(cursor.getDouble(9), cursor.getDouble(10), cursor.isNull(11) ? null : Double.valueOf(cursor.getDouble(11))));
    }

    /**
     * Loads the row without app data; found is passed on as the linked flag.
     */
    public static NoteMetaInfo getNoteMeta(@NonNull Account account, String guid, boolean found) {
        return getNoteMetaSafe(account, guid, found, false, false);
    }

    /**
     * Any exception, including the not-found case, is logged and turned into null.
     */
    public static NoteMetaInfo getNoteMetaSafe(@NonNull Account account, String guid, boolean linked, boolean loadAppData, boolean fillAppData) {
        try {
            return readNoteMeta(account, guid, linked, loadAppData, null, fillAppData);
        } catch (Exception e) {
            logger.error("getMetaInfo() error: ", e);
            return null;
        }
    }
}
