/*
 * Runs one-time data fixes for the signed-in account once message sync has succeeded, and
 * recomputes stored note and notebook sizes. upgradeAfterMessageSyncSuccessful reads two
 * preference markers and runs each fix only while its marker is pending. It marks a fix done only
 * when that fix returns true, so a fix that throws is retried on a later call. The fixes copy note
 * restrictions from notes to their linked notes, and set same_business on identities whose user
 * profile already has it. recomputeNoteSizesWithLocalValues writes each note's computed size and
 * sums those sizes per notebook.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.AppPreferences;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;

import logging.Logger2;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.evernote.provider.DataQueries;

import query.Converter;

public class MiscUpgrade {
    /**
     * Read once when the class loads; it gates the per-row debug log in fixIsSameBusiness.
     */
    private static final boolean DEBUG = Global.features().isDebugEnabled();
    protected static final Logger2 LOGGER = new Logger2("MiscUpgrade", null);
    // version of the one-time messaging data upgrade, kept in the preferences
    private static final int MSG_UPGRADE_VERSION = 1;

    /**
     * Runs the pending one-time data upgrades once message sync has succeeded.
     */
    public static void upgradeAfterMessageSyncSuccessful() {
        SharedPreferences prefs = AppPreferences.getAppPreferences(Evernote.getAppContext());

        // The restriction copy runs only while this flag is true, and the flag is removed only
        // after a successful copy.
        if (prefs.getBoolean("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS", false)) {
            if (upgradeToVersion_97()) {
                prefs.edit().remove("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS").commit();
            }
        }

        // The stored value defaults to 0, so on a first run 0 < 1 triggers the fix; once 1 is
        // stored, the check fails and the fix is skipped.
        if (prefs.getInt("MSG_UPGRADE_VERSION", 0) < MSG_UPGRADE_VERSION) {
            if (fixIsSameBusiness()) {
                prefs.edit().putInt("MSG_UPGRADE_VERSION", MSG_UPGRADE_VERSION).commit();
            }
        }
    }

    /**
     * Returns true both when there is nothing to fix and after updating, and returns false only
     * when an exception is caught. That result decides whether the caller records the upgrade as
     * done.
     */
    public static boolean fixIsSameBusiness() {
        try {
            AccountInfo2 bizInfo = Global.accountManager().getAccount().getAccountInfo();
            if (bizInfo != null && bizInfo.isBusinessUser()) {
                // First pass: collects the user ids of profiles already marked same_business=1.
                Set<Integer> bizUserIds = new HashSet<>();
                Cursor profCursor = null;
                try {
                    profCursor = Global.defaultAccount().getProviderReader().query(
                        ProviderUris.UserProfileUris.userProfilesUri,
                        new String[]{"user_id"},
                        "same_business=1", null, null);
                    // moveToFirst is false for an empty cursor, so the loop body never runs when
                    // there are no rows.
                    if (profCursor != null && profCursor.moveToFirst()) {
                        do {
                            bizUserIds.add(profCursor.getInt(0));
                        } while (profCursor.moveToNext());
                    }
                } finally {
                    if (profCursor != null) {
                        profCursor.close();
                        // Resetting to null means that if the second query throws before
                        // assigning, the second finally does not close this already-closed cursor
                        // again.
                        profCursor = null;
                    }
                }
                // With no business profiles, no identity can match, so the second query is
                // skipped.
                if (!bizUserIds.isEmpty()) {
                    try {
                        ContentValues values = new ContentValues();
                        // Second pass: reads identities that have a user id but are not yet
                        // marked, and updates each one whose id is in the set through the account
                        // writer.
                        profCursor = Global.defaultAccount().getProviderReader().query(
                            ProviderUris.IdentityUris.identitiesUri,
                            new String[]{"user_id"},
                            "user_id NOT NULL AND same_business=0", null, null);
                        if (profCursor != null && profCursor.moveToFirst()) {
                            do {
                                int userId = profCursor.getInt(0);
                                if (bizUserIds.contains(userId)) {
                                    values.clear();
                                    values.put("same_business", true);
                                    String where = "user_id=?";
                                    String userIdStr = Long.toString(userId);
                                    int rowsUpdated = Global.defaultAccount().getWriter().update(
                                        ProviderUris.IdentityUris.identitiesUri,
                                        values, where, new String[]{userIdStr});
                                    if (DEBUG) {
                                        LOGGER.debug("Updated identity, rowsUpdated is " + rowsUpdated, null);
                                    }
                                    // Each user id is expected to match exactly one identity row.
                                    // Any other count is logged, the loop continues, and the
                                    // method still returns true.
                                    if (rowsUpdated != 1) {
                                        LOGGER.error("Update of identity didn't go as expected.  RowsUpdated is " + rowsUpdated, null);
                                    }
                                }
                            } while (profCursor.moveToNext());
                        }
                    } finally {
                        if (profCursor != null) {
                            profCursor.close();
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            ErrorReporter.report(e);
            LOGGER.error("error", e);
        }
        return false;
    }

    /**
     * Copies notes.note_restrictions into the linked_notes row with the same guid. The WHERE on a
     * notes column drops linked notes with no matching note, since NULL > 0 is not true, and it
     * also skips restrictions of 0. For example, a note with guid X and restrictions 5 sets
     * linked_notes X to 5, while a value of 0 leaves the linked row unchanged. Returns false only
     * on an exception.
     */
    public static boolean upgradeToVersion_97() {
        try {
            final SQLiteDatabase db = Global.accountManager().getAccount().getDatabaseHelper().getWritableDatabase();
            // copy the note restrictions of the notes into their linked notes
            Cursor c = null;
            try {
                c = db.query(
                    "linked_notes LEFT JOIN notes ON notes.guid=linked_notes.guid",
                    new String[]{"notes.guid",
                        "notes.note_restrictions"},
                    "notes.note_restrictions>?",
                    new String[]{String.valueOf(0)}, null, null, null);
                ContentValues cv = new ContentValues();
                if (c != null && c.moveToFirst()) {
                    do {
                        String guid = c.getString(0);
                        int restrictions = c.getInt(1);
                        // Clearing stops the reused ContentValues from carrying values from one
                        // row into the next.
                        cv.clear();
                        cv.put("note_restrictions", restrictions);
                        db.update("linked_notes", cv,
                            "guid=?", new String[]{guid});
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return true;
        } catch (Exception e) {
            ErrorReporter.report(e);
            LOGGER.error("error", e);
        }
        return false;
    }

    /**
     * For every notebook row, loads the guid and content_length of its notes, asks the account's
     * notes helper for each note's size, writes that to notes.size, and writes the total to
     * notebooks.size. Notes of 100 and 250 give the notebook 350, and a notebook with no notes
     * gets 0. Notes whose notebook_guid matches no notebook row are not touched.
     */
    public static void recomputeNoteSizesWithLocalValues(SQLiteDatabase database, Account account) {
        List<String> nbGuids = DataQueries.queryTable("notebooks")
                .select("guid")
                .query(database)
                .convertAll(Converter.STRING_CONVERTER);

        class NoteMeta {
            String guid;
            long contentLength;
        }

        Converter<NoteMeta> noteMetaConverter = new Converter<NoteMeta>() {
            @Nullable
            @Override
            public NoteMeta convert(@NonNull Cursor c) {
                final NoteMeta meta = new NoteMeta();
                // Columns are looked up by name, so their order in the select does not matter.
                meta.guid = c.getString(c.getColumnIndex("guid"));
                meta.contentLength = c.getLong(c.getColumnIndex("content_length"));
                return meta;
            }
        };

        final ContentValues values = new ContentValues();
        // This one-element argument array is reused for every update, so args[0] must be set
        // before each call.
        String[] args = new String[1];
        for(String nbGuid : nbGuids) {
            // Reset for each notebook so totals do not carry over between notebooks.
            long nbSize = 0L;
            List<NoteMeta> notes = DataQueries.queryTable("notes")
                    .select("guid", "content_length")
                    .where("notebook_guid=?").args(nbGuid)
                    .query(database)
                    .convertAll(noteMetaConverter);
            for(NoteMeta note : notes) {
                long noteSize = account.getNotesHelper().computeResourcesSize(note.guid, note.contentLength, database);
                nbSize += noteSize;
                values.clear();
                values.put("size", noteSize);
                args[0] = note.guid;
                database.update("notes", values, "guid=?", args);
            }
            values.clear();
            values.put("size", nbSize);
            args[0] = nbGuid;
            database.update("notebooks", values, "guid=?", args);
        }
    }
}
