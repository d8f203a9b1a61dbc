/*
 * Consumer that receives a notification body string and posts a notification for a note. The
 * notification is titled with the given title. Tapping it opens the note's public link, built from
 * account, GUID and shard id, through an ACTION_VIEW intent.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.client.Account;
import com.evernote.notifications.ENNotificationsBuilder;

import notes.NoteLinks;

class NoteNotificationAction implements io.reactivex.functions.Consumer {
    NoteNotificationAction(Account nAccount,
                           String nNoteGuid, String nShardId, int nId, Context nContext,
                           String nTitle) {
        account = nAccount;
        guid = nNoteGuid;
        shardId = nShardId;
        id = nId;
        context = nContext;
        title = nTitle;
    }

    final Context context;
    final Account account;
    final String title;
    final String guid;
    final String shardId;
    final int id;

    @Override
    public void accept(Object t) throws Exception {
        // The emitted value must be a String, otherwise this cast throws ClassCastException.
        String body = (String) t;
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri uri = NoteLinks.buildPublicNoteUri(account, guid, shardId);
        intent.setData(uri);
        // The notification id goes into the intent too, so the opened screen can tell which
        // notification launched it. The same id is used to post it.
        intent.putExtra("notification_id", id);
        ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        builder.applyDefaults();
        builder.setActivityIntent(intent);
        NotificationUtil.INSTANCE.postNotification(context, account, id,
                builder.setContentTitle(title).setContentText(body).build());
    }
}
