package com.evernote.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.util.UUID;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Work chat: a message to a new recipient, written on a new chat's page and sent, makes a thread on the service. */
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
        String words = "hello " + UUID.randomUUID();
        String body = "<msg>" + words + "</msg>";

        // A new chat: the recipient typed in the recipient field, the message in the text box, then Send.
        MessageThreadActivity chat = Robolectric.buildActivity(MessageThreadActivity.class,
                new MessageComposerIntent.Builder(RuntimeEnvironment.getApplication()).setIsNew(true).build()).setup().get();
        SignedIn.runUntil(() -> chat.findViewById(R.id.messaging_recipients) != null);
        ((BubbleField<?>) chat.findViewById(R.id.messaging_recipients)).getTextView().setText("colleague@example.com ");
        ((TextView) chat.findViewById(R.id.compose_text)).setText(words);
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.send_button).performClick();

        SignedIn.runUntil(() -> service.getMessageThreadId(body) != null && storedThreadId(account, body) != -1);
        Long threadId = service.getMessageThreadId(body);
        assertNotNull(threadId);
        assertEquals(threadId.longValue(), storedThreadId(account, body));
    }
}
