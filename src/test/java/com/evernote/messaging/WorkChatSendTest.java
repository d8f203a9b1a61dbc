package com.evernote.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import app.account.Contact2;
import app.account.ContactType;
import app.message.Message2;
import app.message.ThreadRecipients;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.client.MessageSyncService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;

import java.util.Collections;
import java.util.UUID;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Work chat: a message to a new recipient is queued as the chat screen's send task queues it, then sent up. */
@RunWith(AppTestRunner.class)
public class WorkChatSendTest {

    /** The thread id of the account's stored message with that body, or -1. */
    private static long storedThreadId(Account account, String body) {
        try (Cursor cursor = account.providerReader().query(ProviderUris.MessageUris.messagesUri,
                new String[]{"message_thread_id"}, "message_body=?", new String[]{body}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    @Test
    public void sentMessageMakesThreadOnServiceAndInDatabase() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String body = "<msg>hello " + UUID.randomUUID() + "</msg>";
        Contact2 recipient = new Contact2();
        recipient.setId("colleague@example.com");
        recipient.setName("Colleague");
        recipient.setType(ContactType.EMAIL);
        ThreadRecipients recipients = new ThreadRecipients();
        recipients.setRecipients(Collections.singletonList(recipient));
        Message2 message = new Message2();
        message.setSenderId(account.getUserId());
        message.setSentAt(System.currentTimeMillis());
        message.setBody(body);

        MessageSyncService.queueMessageWithSpec(account, message, recipients);
        MessageSyncService.startSync(account);

        SignedIn.runUntil(() -> service.getMessageThreadId(body) != null && storedThreadId(account, body) != -1);
        Long threadId = service.getMessageThreadId(body);
        assertNotNull(threadId);
        assertEquals(threadId.longValue(), storedThreadId(account, body));
    }
}
