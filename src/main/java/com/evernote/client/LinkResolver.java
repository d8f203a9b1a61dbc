package com.evernote.client;

import android.database.Cursor;

import app.message.AttachmentType;

import java.io.IOException;

/**
 * Turns the link of a notebook that a work chat message shared with the user (the notebook's guid, as
 * the message's attachment carries it) into the shard that serves the notebook. Empty when no message
 * of the account carried that notebook.
 */
public class LinkResolver {

    private final Account account;

    public LinkResolver(Account account) {
        this.account = account;
    }

    public String resolve(String link) {
        try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT shard_id FROM message_attachments WHERE guid=? AND type=?",
                new String[]{link, String.valueOf(AttachmentType.NOTEBOOK.getValue())})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
