/*
 * Thin front over the sync service, bound to one account. Loading and saving each queue a message
 * with the service and return the id it gives back. Syncing a thread starts a service action for
 * that thread's guid.
 */
package com.evernote.messaging;

import android.content.Context;

import com.evernote.client.Account;
import com.evernote.client.MessageSyncService;
import app.message.Message2;
import app.message.ThreadRecipients;

public class MessageSyncHelper {



    Account account;
    public MessageSyncHelper(Context context,  Account account) {
        this.account = account;
    }

    public long loadMessage(Message2 message, long skipReadMarker) {
        return MessageSyncService.queueMessage(account, message, skipReadMarker);
    }

    public long saveMessage(Message2 message, ThreadRecipients recipients) {
        return MessageSyncService.queueMessageWithSpec(account, message, recipients);
    }

    public void syncThread(String threadGuid){
        MessageSyncService.startServiceAction(account, threadGuid, null);
    }

}
