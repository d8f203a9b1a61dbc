/*
 * Turns one reminder query row into a ReminderUtil.ReminderEntry for the given account, reading
 * the note guid from column 0, a title from column 1 and the due time from column 2. A fourth
 * column is read only when the cursor has exactly four, and its presence marks the row as "linked"
 * in the debug log. Rows with an empty guid or a due time of zero or less map to null.
 */
package com.evernote.util;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account;

import java.util.Date;

import query.Converter;

class NoteReminderConverter implements Converter {
    final Account account;

    NoteReminderConverter(Account account) {
        this.account = account;
    }

    @Nullable
    @Override
    public Object convert(@NonNull Cursor cursor) {
        String guid = cursor.getString(0);
        String title = cursor.getString(1);
        long time = cursor.getLong(2);

        String pkgName = null;
        // Three-column rows leave pkgName null, which logs as "personal" and leaves the entry's
        // title field null.
        if (cursor.getColumnCount() == 4) {
            pkgName = cursor.getString(3);
        }

        String dbg = "personal";
        if (pkgName != null) {
            dbg = "linked";
        }

        ReminderUtil.LOG.debug("ReminderUtil:getNoteReminderInfo:" + dbg
                + " title = " + title + " guid = " + guid + " dueDate = " + new Date(time), null);
        // The entry takes the account's user id in state and the fourth column's value in title;
        // column 1 only feeds the debug line.
        if (!TextUtils.isEmpty(guid) && time > 0) {
            ReminderUtil.ReminderEntry re = new ReminderUtil.ReminderEntry();
            re.state = account.getUserId();
            re.noteGuid = guid;
            re.title = pkgName;
            re.time = time;
            return re;
        }
        return null;
    }

}
