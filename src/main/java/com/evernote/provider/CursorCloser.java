package com.evernote.provider;

import android.database.Cursor;

import io.reactivex.functions.Consumer;

/**
 * Closes each cursor it receives, for example results that will not be used.
 */
class CursorCloser implements Consumer {

    CursorCloser(Object linkedSearcher) {
    }

    /**
     * Close the cursor.
     *
     * @param cursor the cursor to close
     */
    @Override
    public void accept(final Object cursor) throws Exception {
        ((Cursor) cursor).close();
    }
}
