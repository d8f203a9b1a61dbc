/*
 * Suggests people related to the account for a non-empty query by combining two reads of the
 * account's local database. The first read finds identities whose name or contact id contains the
 * query. The second finds at most one shared notebook whose share name or user name contains it,
 * and adds its owner as an EVERNOTE recipient. The background task leaves out the account holder,
 * builds RecipientItems, and hands the list to the RecipientAdapter target. readable opens the
 * database for both static queries and turns an IOException into an IllegalStateException.
 */
package messaging.recipient.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.account.Contact2;
import app.account.ContactType;
import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.SharedNotebookRecord;
import com.evernote.client.SyncService;
import com.evernote.client.UserProfileManager;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import recipient.FilterTarget;
import recipient.ui.RecipientAdapter;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

public class RelatedPeopleProvider implements RecipientProvider {

    protected static final Logger2 LOG = new Logger2(RelatedPeopleProvider.class.getSimpleName(), null);

    @Override
    public void load(final Context context, final Account a, final String query, final FilterTarget target) {
        new GenericAsyncTask(new AsyncTaskWorker() {
            @Override
            public void onStarted() {
            }

            @Override
            public Object call() throws Exception {
                // A null or empty query returns null, so the target gets no callback at all.
                if (!TextUtils.isEmpty(query)) {
                    long ts = System.currentTimeMillis();
                    List<Contact2> contacts = findContacts(a, query);
                    List<RecipientItem> results;
                    // An empty contact list still goes on to the shared-notebook lookup.
                    if (contacts.isEmpty()) {
                        LOG.warn("doInBackground - contacts is empty; checking shared notebooks only", null);
                        results = new ArrayList<>();
                    } else {
                        results = new ArrayList<>(contacts.size());
                        for (Contact2 c : contacts) {
                            // Drops contacts without a name, the account's own user id (user 42
                            // drops contact id "42"), and any contact whose name equals the
                            // account's user name.
                            if (c.getName() != null && !String.valueOf(a.getUserId()).equals(c.getId()) &&
                                    (a.getInfo().getUsername() == null || !a.getInfo().getUsername().equals(c.getName()))) {

                                RecipientItem item = new RecipientItem(RelatedPeopleProvider.this, c.getName(), c.getId(), c.getType());
                                // Only EVERNOTE contacts get their photo URL copied onto the item.
                                if (c.getType() == ContactType.EVERNOTE) {
                                    item.avatarUrl = c.getPhotoUrl();
                                }
                                results.add(item);
                            }
                        }
                    }

                    // Runs whether or not any contacts matched; a match adds exactly one item
                    // after the contacts.
                    SharedNotebookRecord record = findSharedNotebook(a, query);
                    if (record != null) {
                        // The owner's numeric user id is used as the item id string, as userLevel,
                        // and as the key for the owner's photo URL from UserProfileManager.
                        String id = String.valueOf(record.ownerUserId);
                        RecipientItem item = new RecipientItem(RelatedPeopleProvider.this, record.linkedNotebook.getUsername(), id, ContactType.EVERNOTE);
                        item.userLevel = record.ownerUserId;
                        item.avatarUrl = UserProfileManager.getInstance().getPhotoUrl(a, item.userLevel);
                        results.add(item);
                    }

                    LOG.debug("Time to query RelatedPeopleProvider=" + (System.currentTimeMillis() - ts), null);
                    return results;
                }
                return null;
            }

            @Override
            public void onCompleted(Exception e, Object result) {
                List<RecipientItem> results = (List<RecipientItem>) result;
                // Errors are logged here; a failed load produces no callback.
                if (e != null) {
                    LOG.warn("onCompleted - failed to load related people", e);
                }
                if (results != null) {
                    ((RecipientAdapter) target).handleFetchResults(RelatedPeopleProvider.this, query, results);
                }
            }
        }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The account's known people (its identities) whose name or contact id contains the query.
     */
    static List<Contact2> findContacts(Account a, String query) {
        List<Contact2> contacts = new ArrayList<>();
        // The query is wrapped in '%' and bound as an argument, so it matches anywhere; a '%' or
        // '_' inside it acts as a wildcard.
        String like = "%" + query + "%";
        SQLiteDatabase db = readable(a);
        // GROUP BY contact_id returns one row per contact id even when several identities share
        // it, and rows with no contact id never appear.
        Cursor c = db.rawQuery("SELECT contact_id, name, contact_type, photo_url FROM identities"
                + " WHERE contact_id IS NOT NULL AND (name LIKE ? OR contact_id LIKE ?) GROUP BY contact_id",
                new String[]{like, like});
        try {
            // The cursor starts before the first row, so moveToNext visits every row.
            while (c.moveToNext()) {
                Contact2 contact = new Contact2();
                contact.setId(c.getString(0));
                contact.setName(c.getString(1));
                contact.setType(ContactType.findByValue(c.getInt(2)));
                contact.setPhotoUrl(c.getString(3));
                contacts.add(contact);
            }
        } finally {
            // Closed in finally, so a failing row still releases the cursor.
            c.close();
        }
        return contacts;
    }

    /**
     * The first notebook shared with the account whose share name or owner's user name contains the
     * query, with its owner's user id; null when none matches.
     */
    static SharedNotebookRecord findSharedNotebook(Account a, String query) {
        String like = "%" + query + "%";
        SQLiteDatabase db = readable(a);
        // LIMIT 1 returns at most one notebook; with no ORDER BY, SQLite decides which one when
        // several match.
        Cursor c = db.rawQuery("SELECT * FROM remote_notebooks WHERE share_name LIKE ? OR user_name LIKE ? LIMIT 1",
                new String[]{like, like});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // The linked notebook is read from the current row first. getColumnIndexOrThrow throws
            // IllegalArgumentException if user_name or user_id is missing.
            SharedNotebookRecord record = new SharedNotebookRecord(SyncService.readLinkedNotebook(c));
            record.username = c.getString(c.getColumnIndexOrThrow("user_name"));
            record.ownerUserId = c.getInt(c.getColumnIndexOrThrow("user_id"));
            return record;
        } finally {
            c.close();
        }
    }

    @Override
    public String getName() {
        return RecipientSource.RelatedPeople.name();
    }

    /**
     * Returns true for every item, unlike the other providers in this package.
     */
    @Override
    public boolean isSelectable(RecipientItem item) {
        return true;
    }

    @Override
    public boolean filter(RecipientItem item, RecipientField.ActivityCallback ac) {
        return false;
    }

    /** The account's database; a signed-out account has none to open. */
    private static SQLiteDatabase readable(Account a) {
        // Wraps the checked IOException so both static queries can throw unchecked; in load it
        // leaves call like any other exception.
        try {
            return a.getDatabaseHelper().getReadableDatabase();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
