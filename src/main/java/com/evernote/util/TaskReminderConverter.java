/*
 * Turns one task reminder query row into a ReminderUtil.ReminderEntry for the given account, from
 * the guid in column 0 and the due time in column 2. Column 1 only appears in the debug log. Rows
 * with an empty guid or a due time of zero or less map to null, and each entry returned is marked
 * active.
 */
package com.evernote.util;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account;

import java.util.Date;

import query.Converter;

class TaskReminderConverter implements Converter {
    final Account account;

    TaskReminderConverter(Account account) {
        this.account = account;
    }

    @Nullable
    @Override
    public Object convert(@NonNull Cursor cursor) {
        String guid = cursor.getString(0);
        String title = cursor.getString(1);
        long time = cursor.getLong(2);

        ReminderUtil.LOG.debug("ReminderUtil:getTaskReminderInfo:"
                + " title = " + title + " guid = " + guid + " dueDate = " + new Date(time), null);
        if (!TextUtils.isEmpty(guid) && time > 0) {
            ReminderUtil.ReminderEntry re = new ReminderUtil.ReminderEntry();
            re.state = account.getUserId();
            re.noteGuid = guid;
            re.time = time;
            re.active = true;
            return re;
        }
        return null;
    }

}
