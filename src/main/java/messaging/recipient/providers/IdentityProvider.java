/*
 * Suggests recipients from the account's stored identities that share a message thread with it,
 * with the most recent messages first. load builds LIKE arguments from the query. A background
 * task then runs one of two SQL joins over identities, message_thread_participants and messages,
 * turns each row into a RecipientItem, and passes the list to the RecipientAdapter target. The
 * account's own identity is left out by comparing identities.user_id with the account's user id.
 */
package messaging.recipient.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.account.ContactType;
import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import recipient.FilterTarget;
import recipient.ui.RecipientAdapter;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

public class IdentityProvider implements RecipientProvider {

    protected static final Logger2 LOG = new Logger2(IdentityProvider.class.getSimpleName(), null);

    @Override
    public void load(final Context context, final Account a, final String query, final FilterTarget target) {

        // A null query becomes the empty string. That selects the unfiltered query and is also the
        // text handed back to handleFetchResults.
        final String q = query != null ? query : "";
        // Both LIKE patterns wrap the query in '%' so it matches anywhere; for example, 'ann'
        // matches 'Joanne'. A '%' or '_' typed by the user also acts as a wildcard. The third slot
        // is filled with the user id inside call.
        final String[] args = new String[]{
                "%" + q + "%",
                "%" + q + "%",
                null,
        };

        new GenericAsyncTask(new AsyncTaskWorker() {

            @Override
            public void onStarted() {
            }

            @Override
            public Object call() throws Exception {
                long ts = System.currentTimeMillis();
                List<RecipientItem> results = new ArrayList<>();

                Cursor cursor = null;

                try {
                    // Fills the last placeholder, which excludes the account's own identity,
                    // before either query runs.
                    args[2] = String.valueOf(a.getUserId());
                    SQLiteDatabase db = a.getDatabaseHelper().getReadableDatabase();
                    // An empty query lists every thread partner and binds only the user id,
                    // leaving args unused.
                    if (TextUtils.isEmpty(q)) {
                        cursor = db.rawQuery("SELECT identities.identity_id, identities.name, identities.photo_url, identities.contact_type, identities.contact_id, identities.user_id, message_thread_participants.participant_id, message_thread_participants.message_thread_id, messages.message_thread_id, messages.sent_at FROM identities, message_thread_participants, messages WHERE message_thread_participants.message_thread_id = messages.message_thread_id AND message_thread_participants.participant_id = identities.identity_id AND ((identities.user_id IS NULL) OR (identities.user_id != ?)) GROUP BY identities.identity_id ORDER BY messages.sent_at DESC",
                                new String[]{String.valueOf(a.getUserId())});
                    } else {
                        // The filtered query matches on name or contact id. GROUP BY identity_id
                        // keeps one row per identity even when it appears in many threads.
                        cursor = db.rawQuery("SELECT identities.identity_id, identities.name, identities.photo_url, identities.contact_type, identities.contact_id, identities.user_id, message_thread_participants.participant_id, message_thread_participants.message_thread_id, messages.message_thread_id, messages.sent_at FROM identities, message_thread_participants, messages WHERE message_thread_participants.message_thread_id = messages.message_thread_id AND message_thread_participants.participant_id = identities.identity_id AND ((identities.name LIKE ?) OR (identities.contact_id LIKE ?)) AND ((identities.user_id IS NULL) OR (identities.user_id != ?)) GROUP BY identities.identity_id ORDER BY messages.sent_at DESC",
                                args);
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String name = cursor.getString(1);
                            String photoUrl = cursor.getString(2);
                            // Column 3 holds the numeric contact type, converted by
                            // ContactType.findByValue.
                            ContactType type = ContactType.findByValue(cursor.getInt(3));
                            String id = cursor.getString(4);
                            String userId = cursor.getString(5);
                            // Rows without a contact id are skipped. For the rest, a missing name
                            // falls back to the id and a missing photo to the default avatar.
                            if (id != null) {
                                if (name == null) {
                                    name = id;
                                }
                                if (photoUrl == null) {
                                    photoUrl = a.getMessagingHelper().getDefaultAvatarUri();
                                }
                                RecipientItem item = new RecipientItem(IdentityProvider.this, name, id, type);
                                item.avatarUrl = photoUrl;
                                // user_id is read as text and parsed to an int. A non-numeric
                                // value throws NumberFormatException, which leaves call after the
                                // finally block has closed the cursor, so no list is returned.
                                if (userId != null) {
                                    item.userLevel = Integer.parseInt(userId);
                                }
                                results.add(item);
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // Runs on success and on failure, so the cursor is closed and the timing
                    // logged either way.
                    if (cursor != null) {
                        cursor.close();
                    }
                    LOG.debug("Time to query IdentityProvider=" + (System.currentTimeMillis() - ts), null);
                }
                return results;
            }

            @Override
            public void onCompleted(Exception e, Object result) {
                List<RecipientItem> results = (List<RecipientItem>) result;
                // The error, if any, is logged; the callback below depends only on whether a list
                // arrived.
                if (e != null) {
                    LOG.error("error retrieving Identity contacts", e);
                }
                // Reports q rather than the raw query, so a null query comes back as the empty
                // string.
                if (results != null) {
                    ((RecipientAdapter) target).handleFetchResults(IdentityProvider.this, q, results);
                }
            }
        }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getName() {
        // Named after its RecipientSource constant.
        return RecipientSource.Identities.name();
    }

    /**
     * No identity suggestion is reported as selectable, and filter never removes one.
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
