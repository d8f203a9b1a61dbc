/*
 * Each getter queries the sync-state URI for a single column and reads the first row, falling back
 * to 0 when the cursor is null or empty; the two setters update their column with no selection and
 * then stamp the account info with the current time. Cursors are closed in finally blocks,
 * including on early returns.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.evernote.publicinterface.ProviderUris;
import logging.Logger2;

/**
 * Reads and writes the sync state (USNs and the message event id) kept in the account database.
 */
public class UsnStore {

    protected static final Logger2 LOG = Logger2.forClass(UsnStore.class);

    /**
     * magic retrieval method for a users USN.
     *
     * @return the int value of the user's USN, or 0 if none
     */
    public static int getUsn(@NonNull Account account) {
        Cursor cursor = null;
        try {

            final String[] projection = {"usn"};
            // No selection is given, so every sync-state row comes back and only the first is
            // read.
            cursor = account.getProvider().query(ProviderUris.SyncStateUris.syncStateUri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Index 0 is the only column in the projection.
                    final int usnfield = cursor.getInt(0);
                    return usnfield;
                }
            }
            // A missing row gives 0, which callers cannot tell apart from a stored USN of 0.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the stored message max event id as a long, or 0 when no row exists.
     */
    public static long getMaxEventId(@NonNull Account account) {
        Cursor cursor = null;
        try {

            final String[] projection = {"msg_max_event_id"};
            cursor = account.getProvider()
                    .query(ProviderUris.SyncStateUris.syncStateUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * magic retrieval method for a users Business section USN.
     *
     * @return the int value of the user's Business section USN, or 0 if none
     */
    public static int getBusinessUsn(@NonNull Account account) {
        Cursor c = null;
        try {

            final String[] projection = {"business_usn"};
            c = account.getProvider().query(ProviderUris.SyncStateUris.syncStateUri, projection, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int usnfield = c.getInt(0);
                    return usnfield;
                }
            }
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static void setUsn(@NonNull Account account, int usn) throws Exception {

        LOG.info("SETTING THE USN IN DB TO: " + usn, null);

        ContentValues data = new ContentValues();
        data.put("usn", Integer.valueOf(usn));
        // A null where clause applies the value to every sync-state row.
        account.getContentWriter().update(ProviderUris.SyncStateUris.syncStateUri, data, null, null);
        // The timestamp is set only after the update returns; if the update throws, the exception
        // propagates and the timestamp is left unchanged.
        account.getInfo().setLastUsnChange(System.currentTimeMillis());
    }

    public static void setBusinessUsn(@NonNull Account account, int usn) throws Exception {

        LOG.info("SETTING THE BUSINESS USN IN DB TO: " + usn, null);

        ContentValues data = new ContentValues();
        data.put("business_usn", Integer.valueOf(usn));
        final String where = null;
        final String[] whereArgs = null;
        // Null where and args update every row, as in setUsn, followed by the same last-change
        // stamp.
        account.getContentWriter().update(ProviderUris.SyncStateUris.syncStateUri, data, where, whereArgs);
        account.getInfo().setLastUsnChange(System.currentTimeMillis());

    }
}
