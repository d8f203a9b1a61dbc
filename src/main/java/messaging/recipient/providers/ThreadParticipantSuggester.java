/*
 * Builds recipient suggestions from the people in earlier message threads that match a search
 * string. load starts a background task that asks the account's message utility for matching
 * threads, collects their ids, fetches the participants of those threads and turns them into
 * RecipientItem entries, one per display name ignoring case. The finished list goes to the
 * FilterTarget, cast to RecipientAdapter, along with this provider and the query, so the adapter
 * can tell which source and search the list answers. filter and isSelectable both return false for
 * every item.
 */
package messaging.recipient.providers;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.account.ContactType;

import com.evernote.asynctask.AsyncTaskWorker;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account;
import com.evernote.messaging.Message2;
import com.evernote.messaging.ThreadSuggestion;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;

import logging.Logger2;

import recipient.FilterTarget;
import recipient.ui.RecipientAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Suggests recipients based on participants in a user's previous messaging thread
 */
public class ThreadParticipantSuggester implements RecipientProvider {

    @Override
    public boolean filter(RecipientItem recipientItem, RecipientField.ActivityCallback activityCallback) {
        return false;
    }

    @Override
    public boolean isSelectable(RecipientItem recipientItem) {
        return false;
    }

    /**
     * Returns at once. All work runs on AsyncTask.THREAD_POOL_EXECUTOR, and the list or the error
     * arrives later in onCompleted. The context argument is not used.
     */
    @Override
    public void load(final Context context, final Account account, final String query, FilterTarget target) {

       new GenericAsyncTask(new AsyncTaskWorker() {
           @Override
           public void onStarted() {

           }

           @Override
           public Object call() throws Exception {
               List<RecipientItem> suggestions = null;

               long startTime = System.currentTimeMillis();
               List<ThreadSuggestion> threads = account.getMessageUtil().findThreads(query);

               // Only a null result takes the empty path. An empty thread list still goes through
               // getThreadParticipants with an empty id list.
               if (threads == null) {
                   logger.warn("fetchSuggestionsFor/doInBackground - threads is null; returning " +
                           "empty list", null);

                   suggestions = Collections.emptyList();
               } else {
                   List<Long> threadGuids = new ArrayList<Long>(threads.size());
                   for (ThreadSuggestion t : threads) {
                       threadGuids.add(t.threadId);
                   }

                   // Participants come grouped by thread id, and that grouping is dropped below.
                   // The output order follows the HashMap's iteration order, not the order of the
                   // matching threads.
                   HashMap<Long, List<Message2>> participantMap = account.getMessageUtil().getThreadParticipants(threadGuids);
                   if (participantMap == null) {
                       logger.warn("fetchSuggestionsFor/doInBackground - participantMap is null; " +
                               "returning empty list", null);
                       suggestions = Collections.emptyList();
                   } else {
                       suggestions = new ArrayList<>();
                       Collection<List<Message2>> values = participantMap.values();
                       for (List<Message2> list : values) {
                           for (Message2 message : list) {
                               // The identifier is written back into the Message2 object itself,
                               // so the fetched messages are changed in place.
                               if (TextUtils.isEmpty(message.displayName)) {
                                   message.displayName = message.identifier;
                               }
                               // Skips a participant whose name equals the query, ignoring case.
                               // If both name and email are null, message.displayName stays null and this
                               // line throws; the exception reaches onCompleted.
                               if (!message.displayName.equalsIgnoreCase(query)) {
                                   // Keeps only the first participant for each name. For example,
                                   // once 'Bob' is added, a later 'BOB' from another thread is
                                   // dropped even if its identifier differs.
                                   if (!itemNameExists(message.displayName, suggestions)) {
                                       RecipientItem ri = new RecipientItem(
                                               ThreadParticipantSuggester.this, message.displayName,
                                               message.identifier,
                                               ContactType.findByValue(message.typeValue));
                                       ri.avatarUrl = message.photoUrl;
                                       suggestions.add(ri);
                                   }
                               }
                           }
                       }

                       logger.debug("Time to query ThreadParticipantsProvider="
                               + (System.currentTimeMillis() - startTime), null);
                   }
               }

               // Never null here, since both branches set a list. The null check in onCompleted
               // only guards the cast.
               return suggestions;
           }

           @Override
           public void onCompleted(Exception e, Object result) {
               // Errors are only logged at debug level, and the target receives nothing for this
               // query.
               if (e != null) {
                   logger.debug("ThreadParticipantsProvider errored:", e);
               } else {
                   if (result != null) {
                       ((RecipientAdapter) target).handleFetchResults(ThreadParticipantSuggester.this, query, (List<RecipientItem>) result);
                   }
               }
           }
       }).execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getName() {
        return RecipientSource.ThreadParticipants.name();
    }

    // determine if an item with the displayName exists in the list already
    protected boolean itemNameExists(String name, List<RecipientItem> list) {
        // This is a linear scan, so building n suggestions costs up to about n²/2 comparisons.
        // item.displayName must be non-null, which holds for items built in load because their
        // names already passed equalsIgnoreCase.
        for (RecipientItem item : list) {
            if (item.displayName.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    protected static final Logger2 logger = new Logger2(ThreadParticipantSuggester.class
            .getSimpleName(), null);
}
