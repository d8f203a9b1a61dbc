/*
 * Suggests recipients by asking the account's remote service for contacts that match the query. A
 * background task takes a SyncConnection from the account's session, calls findContacts, and
 * closes the connection. Every returned contact that has a name and an id and is not of type
 * EVERNOTE becomes a RecipientItem, and the list goes to the RecipientAdapter target.
 */
package messaging.recipient.providers;

import android.content.Context;
import android.os.AsyncTask;

import app.account.Contact2;
import app.account.ContactType;
import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncConnection;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import recipient.FilterTarget;
import recipient.ui.RecipientAdapter;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

public class NoteStoreProvider implements RecipientProvider {

    protected static final Logger2 LOG = new Logger2(NoteStoreProvider.class.getSimpleName(), null);

    @Override
    public void load(final Context context, final Account a, final String query, final FilterTarget target) {
        new GenericAsyncTask(new AsyncTaskWorker() {
            @Override
            public Object call() throws Exception {
                long ts = System.currentTimeMillis();
                // The session comes from the account info. Its sync connection is what
                // findContacts uses, and it must be closed afterwards.
                BaseSession s = EvernoteService.getSession2(context, a.getInfo());
                SyncConnection sync = s.getSyncConnection();
                List<Contact2> contacts;
                try {
                    contacts = s.findContacts(sync, query);
                } finally {
                    // Closing in finally releases the connection even when findContacts throws.
                    sync.close();
                }

                List<RecipientItem> results = null;
                // A null contact list makes call return null, so nothing is delivered and no
                // timing is logged.
                if (contacts != null) {
                    results = new ArrayList<>(contacts.size());
                    for (Contact2 c : contacts) {
                        // Contacts missing a name or an id are skipped, and so are contacts of
                        // type EVERNOTE.
                        if (c.getName() != null && c.getId() != null && c.getType() != ContactType.EVERNOTE) {
                            RecipientItem item = new RecipientItem(NoteStoreProvider.this, c.getName(), c.getId(), c.getType());
                            item.avatarUrl = c.getPhotoUrl();
                            results.add(item);
                        }
                    }
                    LOG.debug("Time to query NoteStoreProvider=" + (System.currentTimeMillis() - ts), null);
                }
                return results;
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onCompleted(Exception e, Object result) {
                List<RecipientItem> results = (List<RecipientItem>) result;
                if (e != null) {
                    LOG.error("error fetching NoteStore contacts", e);
                }
                // Results are delivered only when call produced a list; any error is logged first.
                if (results != null) {
                    ((RecipientAdapter) target).handleFetchResults(NoteStoreProvider.this, query, results);
                }
            }
        }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Named after its RecipientSource constant.
     */
    @Override
    public String getName() {
        return RecipientSource.NoteStore.name();
    }

    /**
     * Both this method and filter return false for every item.
     */
    @Override
    public boolean isSelectable(RecipientItem item) {
        return false;
    }

    @Override
    public boolean filter(RecipientItem item, RecipientField.ActivityCallback ac) {
        return false;
    }
}
