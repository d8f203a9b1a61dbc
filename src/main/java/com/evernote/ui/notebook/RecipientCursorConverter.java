/*
 * Converts the current row of an identities query into a ContactSearch, reading column 0 as the
 * contact id and column 1 as the contact type value; this order must match the contact_id,
 * contact_type columns selected in getRecipientName.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.messaging.IdentityUtil.ContactSearch;

import query.Converter;
import app.account.ContactType;

class RecipientCursorConverter implements Converter {
    RecipientCursorConverter(NotebookShareSession session) {}

    @Nullable
    @Override
    public Object convert(@NonNull Cursor cursor) {
        return new ContactSearch(cursor.getString(0), ContactType.findByValue(cursor.getInt(1)));
    }
}
