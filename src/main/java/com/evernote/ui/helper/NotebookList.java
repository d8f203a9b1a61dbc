/*
 * Presents a cursor of notebook rows as a list keyed by notebook name, with the guid as secondary
 * text. It counts notebooks either from the open cursor or through a separate count query on the
 * notebooks provider URI. The cursor is the inherited CursorListBase field, and the accessors
 * return null or zero while it is absent.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger2;

public class NotebookList extends CursorListBase {

    protected static final Logger2 log;

    protected Uri baseUri;

    protected static class Columns {
        /**
         * Order matters: getKey reads entry 0 and getSecondaryText reads entry 1.
         */
        protected static final String[] columns = {
            "name", "guid", "note_count", "stack", "offline", "published", "shared_notebook_ids", "dirty", "deleted"
        };
    }

    static {
        log = new Logger2(NotebookList.class.getSimpleName(), null);
    }

    public NotebookList(@NonNull Account mgr) {
        super(mgr);
        new ConcurrentHashMap();
        new ArrayList();
        baseUri = ProviderUris.NotebookUris.notebooksUri;
    }

    @Override
    public int getCount() {
        int ret = 0;
        if (cursor != null) {
            ret = 0 + cursor.getCount();
        }
        return ret;
    }

    @Override
    public String getKey(int i) {
        String s1 = null;
        // Returns null when there is no cursor or when i is outside its rows, since moveToPosition
        // then returns false.
        if (cursor != null && cursor.moveToPosition(i)) {
            s1 = cursor.getString(cursor.getColumnIndex(Columns.columns[0]));
        }
        return s1;
    }

    @Override
    public String getSecondaryText(int i) {
        String s1 = null;
        if (cursor != null && cursor.moveToPosition(i)) {
            s1 = cursor.getString(cursor.getColumnIndex(Columns.columns[1]));
        }
        return s1;
    }

    /**
     * Prefers the open cursor's row count. If the cursor is missing or closed, or its getCount
     * throws, it falls back to the count sub-URI, whose first row's first column holds the number.
     * It returns 0 when that query throws or yields no rows.
     */
    public int queryCount() {
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } catch (Exception x) {
                log.warning("getCount() failed cursor: ", x);
            }
        }
        // This local shadows the field, so the count query never replaces or closes the list's own
        // cursor.
        Cursor cursor = null;
        Uri uri = baseUri.buildUpon().appendEncodedPath("count").build();
        int i = 0;
        try {
            cursor = account.provider().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }
        } catch (Exception x1) {
            log.warning("getCountBySql() : failed ", x1);
        } finally {
            // The temporary count cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return i;
    }
}
