package com.evernote.messaging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.account.Contact2;
import app.account.ContactType;
import app.message.Message2;
import app.message.ThreadRecipients;

import com.evernote.AppTestRunner;
import com.evernote.SignedIn;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.client.Account;
import com.evernote.client.MessageSyncService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import loopback.LoopbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Work chat: the messages home lists a thread of the service, and tapping it opens the thread with its messages; a
 * message pushed to the app later shows on the open thread.
 */
@RunWith(AppTestRunner.class)
public class WorkChatThreadTest {

    /** Whether a text view under the view shows a text that holds the words. */
    private static boolean shows(View view, String words) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), words)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The thread id of the account's stored message with that body, or -1. */
    private static long storedThreadId(Account account, String body) {
        try (Cursor cursor = account.providerReader().query(ProviderUris.MessageUris.messagesUri,
                new String[]{"message_thread_id"}, "message_body=?", new String[]{body}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /** Scrolls the list to its last row, as a person does; false while it has no rows. */
    private static boolean scrolledToEnd(ListView list) {
        if (list.getAdapter() == null || list.getAdapter().isEmpty()) {
            return false;
        }
        list.setSelection(list.getAdapter().getCount() - 1);
        return true;
    }

    @Test
    public void threadFromMessagesHomeShowsItsMessages() throws Exception {
        LoopbackService service = SignedIn.signedIn();
        Account account = Global2.accountManager().getAccount();
        String words = "hello " + UUID.randomUUID();
        Contact2 recipient = new Contact2();
        recipient.setId("colleague@example.com");
        recipient.setName("Colleague");
        recipient.setType(ContactType.EMAIL);
        ThreadRecipients recipients = new ThreadRecipients();
        Contact2 other = new Contact2();
        other.setId("partner@example.com");
        other.setName("Partner");
        other.setType(ContactType.EMAIL);
        recipients.setRecipients(Arrays.asList(recipient, other));
        Message2 message = new Message2();
        message.setSenderId(account.getUserId());
        message.setSentAt(System.currentTimeMillis());
        message.setBody("<msg>" + words + "</msg>");
        MessageSyncService.queueMessageWithSpec(account, message, recipients);
        MessageSyncService.startSync(account);
        SignedIn.runUntil(() -> service.getMessageThreadId(message.getBody()) != null && storedThreadId(account, message.getBody()) != -1);

        MessagesHomeActivity home = Robolectric.buildActivity(MessagesHomeActivity.class).setup().get();
        ListView threads = (ListView) home.getMainFragment().getView();
        SignedIn.runUntil(() -> threads.getChildCount() > 0 && shows(threads, "Colleague"));
        // a new thread is named by the people it was made with
        assertTrue(shows(threads.getChildAt(0), "Colleague") && shows(threads.getChildAt(0), "Partner"));
        // the two names stand apart around the and-word
        String names = ((TextView) threads.getChildAt(0).findViewById(R.id.thread_name)).getText().toString();
        assertTrue(names, names.contains(" " + home.getString(R.string.and) + " "));
        threads.performItemClick(threads.getChildAt(0), 0, threads.getItemIdAtPosition(0));
        Intent open = shadowOf(home).getNextStartedActivity();
        MessageThreadActivity thread = Robolectric.buildActivity(MessageThreadActivity.class, open).setup().get();
        ListView messages = thread.findViewById(R.id.message_list);
        SignedIn.runUntil(() -> scrolledToEnd(messages) && shows(messages, words));
        assertTrue(shows(messages, words));
        // the page is titled by the people in the thread, not by a placeholder
        TextView title = thread.findViewById(R.id.threadUserInfo);
        assertTrue(shows(title, "Colleague") && shows(title, "Partner"));
        assertFalse(shows(thread.getWindow().getDecorView(), "Thread user info"));

        // A message that another client sends to the thread is pushed to the app, which shows it on the open page.
        String more = "again " + UUID.randomUUID();
        service.postMessage(service.getMessageThreadId(message.getBody()), "<msg>" + more + "</msg>");
        SignedIn.runUntil(() -> scrolledToEnd(messages) && shows(messages, more));
        assertTrue(shows(messages, more));
    }

    /** A poll that the scheduler runs later syncs the account it was scheduled for, not the one signed in after it. */
    @Test
    public void pollJobSyncsTheAccountItWasScheduledFor() throws Exception {
        String name = "second" + System.nanoTime();
        SignedIn.startService().register(name + "@example.com", "secret2");
        LandingActivityV7 landing = SignedIn.signIn(name, "secret2");
        SignedIn.runUntil(() -> Global2.accountManager().isLoggedIn() && landing.isFinishing());
        Account first = Global2.accountManager().getAccount();
        SignedIn.signedIn();
        // the first account polls (its real-time connection is down): each poll of it schedules its next one
        first.getClientHelper().realTimeDisconnected.set(true);
        first.getClientHelper().messagePollSyncIteration.set(0);
        int poll = new JobRequest.Builder("MessagePollSyncJob").setExact(0)
                .setExtras(Global2.accountManager().addAccountToJobExtras(new PersistableBundleCompat(), first)).build().schedule();
        BooleanSupplier nextPoll = () -> JobManager.instance().getAllJobRequestsForTag("MessagePollSyncJob").stream()
                .anyMatch(r -> r.getJobId() != poll && first.equals(Global2.accountManager().getAccountFromJobExtras(r.getExtras())));
        SignedIn.runUntil(nextPoll);
        assertTrue(nextPoll.getAsBoolean());
    }
}
