package com.evernote.provider;

import android.database.Cursor;

import io.reactivex.functions.Predicate;

/**
 * Closes empty cursors itself, so only cursors that pass this test remain for the caller to close.
 */
class NonEmptyCursorPredicate implements Predicate {

    NonEmptyCursorPredicate(Object linkedSearcher) {
    }

    /**
     * Closes the cursor unless it has rows.
     *
     * @param cursor the cursor to check
     * @return true if cursor is usable as search result, false otherwise
     */
    @Override
    public boolean test(final Object cursor) throws Exception {
        boolean valid = false;
        Cursor linkedCursor = (Cursor) cursor;
        try {
            valid = linkedCursor.getCount() > 0;
        } finally {
            // Also runs when getCount throws, so the cursor is still closed in that case.
            if (!valid) {
                linkedCursor.close();
            }
        }

        return valid;
    }
}
