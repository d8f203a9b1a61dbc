/*
 * Suggests Evernote contacts from an account's user-profile content provider and looks up single
 * profiles by user id. load and fetchUserProfile run their queries on
 * AsyncTask.THREAD_POOL_EXECUTOR and return results in onCompleted: load passes them to the
 * FilterTarget cast to RecipientAdapter, and fetchUserProfile passes them to a
 * RecipientSelectListener. Every row goes through buildRecipient, which reads columns by the
 * positions fixed in PROJECTION and the *_INDEX constants. findUserProfile is the synchronous
 * lookup that fetchUserProfile wraps.
 */
package messaging.recipient.providers;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.account.ContactType;

import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.publicinterface.ProviderUris;

import logging.Logger2;

import recipient.FilterTarget;
import recipient.RecipientSelectListener;
import recipient.ui.RecipientAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests recipients based on a user's contacts
 */
public class UserProfileSuggester implements RecipientProvider {

    @Override
    public boolean filter(RecipientItem recipientItem, RecipientField.ActivityCallback activityCallback) {
        return false;
    }

    @Override
    public boolean isSelectable(RecipientItem recipientItem) {
        return false;
    }

    /**
     * Each call starts its own task, so results of an earlier query can arrive after those of a
     * later one. The adapter receives each list together with the query it answers.
     */
    @Override
    public void load(final Context context, final Account account, final String query, FilterTarget target) {
        new GenericAsyncTask(new AsyncTaskWorker() {

            @Override
            public void onStarted() {

            }

            @Override
            public Object call() throws Exception {
                long startTime = System.currentTimeMillis();
                List<RecipientItem> items = new ArrayList<>();
                Cursor cursor = null;
                // Both queries exclude the account's own user id through the user_id!= ? clause,
                // so the user is never suggested to themselves.
                String selectionId = String.valueOf(account.getUserId());
                try {
                    // A null or empty query lists every other profile, sorted by name.
                    if (TextUtils.isEmpty(query)) {
                        cursor = account.provider().query(ProviderUris.UserProfileUris.userProfilesUri, PROJECTION,
                                "user_id!= ?", new String[]{selectionId}, "name");
                    }
                    else {
                        // Wraps the query for a substring match: 'li' becomes '%li%' and matches
                        // any name or email containing it. Any % or _ the user types also act as
                        // LIKE wildcards.
                        String queryParam = "%" + query + "%";
                        cursor = account.provider().query(ProviderUris.UserProfileUris.userProfilesUri, PROJECTION,
                                "(name LIKE ? OR email LIKE ?) AND user_id!= ?", new String[]{queryParam, queryParam, selectionId},
                                "name");
                    }

                    // moveToFirst returns false for an empty cursor, which skips the loop and
                    // returns an empty list.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            RecipientItem ri = buildRecipient(cursor, account
                                    .info());
                            // Rows with neither a name nor an email come back null from
                            // buildRecipient and are left out.
                            if (ri != null) {
                                items.add(ri);
                            }
                        }
                        while (cursor.moveToNext());
                    }
                }
                finally {
                    // Closing in finally releases the cursor even when reading a row throws, and
                    // the exception still reaches onCompleted.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                logger.debug( "Time to query UserProfileProvider="
                        + (System.currentTimeMillis() - startTime), null);
                return items;
            }

            @Override
            public void onCompleted(Exception e, Object result) {
                if (e != null) {
                    logger.error("error retrieving UserProfile contacts", e);
                } else {
                    if (result != null) {
                        ((RecipientAdapter)target).handleFetchResults(UserProfileSuggester.this, query, (List<RecipientItem>) result);
                    }
                }
            }
        }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the calling thread and returns null when no row has this user id. With several
     * matching rows, only the first in name order is used.
     */
    public UserProfileResult findUserProfile(Account account, String userId) {
        UserProfileResult result = null;
        Cursor cursor = null;
        try {
            cursor = account.provider().query(ProviderUris.UserProfileUris.userProfilesUri, PROJECTION,
                    "user_id== ?", new String[] { userId }, "name");

            if (cursor != null && cursor.moveToFirst()) {
                RecipientItem item = buildRecipient(cursor, account.info());

                // The result is returned even when buildRecipient gave null for a row with no name
                // or email, so result.item can be null.
                result = new UserProfileResult();
                result.item = item;
                // sameBusiness is true only when the column holds exactly 1.
                result.sameBusiness = cursor.getInt(SAME_BUSINESS_INDEX) == 1;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The listener is called only when a profile is found. A missing profile calls nothing, and an
     * error is only logged.
     */
    public void fetchUserProfile(final Account account, final String userId, final RecipientSelectListener listener) {
        new GenericAsyncTask(new AsyncTaskWorker() {
            @Override
            public void onStarted() {

            }

            @Override
            public Object call() throws Exception {
                return findUserProfile(account, userId);
            }

            @Override
            public void onCompleted(Exception e, Object result) {
                UserProfileResult userProfileResult = (UserProfileResult) result;
                if (e != null) {
                    logger.error("error retrieving UserProfile", e);
                } else {
                    if (userProfileResult != null) {
                        listener.onRecipientSelected(userProfileResult.item, userProfileResult.sameBusiness);
                    }
                }
            }
        }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the current cursor row without moving the cursor. It returns null when name and email
     * are both empty; otherwise the name falls back to the email.
     */
    protected RecipientItem buildRecipient(Cursor cursor, AccountInfo2 accountInfo) {
        RecipientItem ri = null;
        String name = cursor.getString(NAME_INDEX);
        if (TextUtils.isEmpty(name)) {
            name = cursor.getString(EMAIL_INDEX);
            if (TextUtils.isEmpty(name)) {
                return null;
            }

        }

        String profileName = null;
        // A same-business row with null accountInfo takes the email branch instead.
        if (cursor.getInt(SAME_BUSINESS_INDEX) == 1 && accountInfo != null) {
            // same business as the account: contact info comes from the account info
        profileName = accountInfo.getBusinessName();
        } else {
            // otherwise show the email as contact information
            if (!TextUtils.isEmpty(name)) {
                profileName = cursor.getString(EMAIL_INDEX);
        }
        }

        // The item's second constructor argument comes from the user_id column, not the email
        // column.
        String email = cursor.getString(USER_ID_INDEX);
        ri = new RecipientItem(this, name, email, ContactType.EVERNOTE);
        ri.contactInfo = profileName;
        try{
            // Parse failures, including a null column, are swallowed, and userLevel is left as the
            // constructor set it.
            ri.userLevel = Integer.parseInt(email);
        }
        catch (Exception ex){
        }
        ri.avatarUrl = cursor.getString(PHOTO_URL_INDEX);
        return ri;
    }

    @Override
    public String getName() {
        return RecipientSource.UserProfiles.name();
    }

    protected final static Logger2 logger = new Logger2(
            UserProfileSuggester.class.getSimpleName(), null);

    /**
     * This column order fixes the *_INDEX constants below. Reordering one without the other makes
     * buildRecipient read the wrong columns.
     */
    protected final static String[] PROJECTION = new String[]{
            "user_id", "name",
            "email", "photo_url",
            "same_business"};
    protected static final int USER_ID_INDEX = 0;
    protected static final int NAME_INDEX = 1;
    protected static final int EMAIL_INDEX = 2;
    protected static final int PHOTO_URL_INDEX = 3;
    protected static final int SAME_BUSINESS_INDEX = 4;

    /**
     * Pairs the built item with the same_business flag for
     * RecipientSelectListener.onRecipientSelected.
     */
    public static class UserProfileResult {
        public RecipientItem item;
        public boolean sameBusiness;
    }
}
