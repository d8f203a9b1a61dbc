/*
 * Shows the account's recent chat threads in a ListView and opens a tapped one through
 * MessageComposerIntent. loadThreads runs when the view is created and again on each resume. A
 * plain background thread reads the threads and each one's messages, then posts to the UI thread,
 * which builds the adapter the first time and afterwards only hands it new data. Tapping a
 * ThreadSuggestion, or calling selectThread, goes through openThread, whose synced flag decides
 * which thread-id extra the composer gets. The nested PeopleSuggestionsAdapter separately gathers,
 * for one note or notebook guid, the distinct people in the threads suggested for it.
 */
package com.evernote.messaging;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.account.ContactType;
import app.message.AttachmentType;

import com.evernote.client.Account;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The work-chat home page: the account's threads, newest first. Tapping one opens it in the chat
 * composer. Its nested adapters also feed the chat page's suggestions.
 */
public class MessageThreadListFragment extends EvernoteFragment {

    protected ListView threadList;
    protected MessageThreadListAdapter adapter;

    /** The pager of ProfileMyMessageContainerFragment hands in the toolbar it owns. */
    public static MessageThreadListFragment newInstance(Toolbar toolbar) {
        MessageThreadListFragment fragment = new MessageThreadListFragment();
        fragment.toolbar = toolbar;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        threadList = new ListView(inflater.getContext());
        threadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only ThreadSuggestion items react. A thread marked outbound is opened with
                // synced false, which sends its id as the outbound thread id.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof ThreadSuggestion) {
                    ThreadSuggestion thread = (ThreadSuggestion) item;
                    openThread(thread.threadId, !thread.outbound);
                }
            }
        });
        loadThreads();
        return threadList;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadThreads();
    }

    /** Reads the threads and their last messages off the main thread, then shows them. */
    protected void loadThreads() {
        final Account account = getAccount();
        // With no account, or when onResume runs before onCreateView has made the list, nothing
        // loads.
        if (account == null || threadList == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts a new thread, so quick resumes can have several loads running;
                // whichever posts last sets what is shown.
                final List<ThreadSuggestion> threads = account.getMessageUtil().getRecentThreads("");
                List<Long> threadIds = new ArrayList<>(threads.size());
                for (ThreadSuggestion thread : threads) {
                    threadIds.add(thread.threadId);
                }
                final HashMap<Long, List<Message2>> messages = account.getMessageUtil().getMessagesForThreads(threadIds);
                // The fragment may have lost its activity while loading; in that case the result
                // is dropped.
                if (mActivity == null) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because the fragment can be removed
                        // between the post and the run.
                        if (!isAdded()) {
                            return;
                        }
                        if (adapter == null) {
                            // The first load creates and attaches the adapter; later loads reuse
                            // it, so the list keeps the same adapter and only gets new threads and
                            // messages.
                            adapter = new MessageThreadListAdapter(mActivity, account, threads, null, true);
                            adapter.setMessages(messages);
                            threadList.setAdapter(adapter);
                        } else {
                            adapter.setMessages(messages);
                            adapter.setThreads(threads, true, true);
                        }
                    }
                });
            }
        }).start();
    }

    /** Opens a thread of the service; TabletMainActivity calls it for a notification's thread. */
    public void selectThread(long threadId) {
        // Always treats the id as a synced thread, so it goes under "ExtraThreadId".
        openThread(threadId, true);
    }

    protected void openThread(long threadId, boolean synced) {
        if (mActivity == null) {
            return;
        }
        // With synced true the id stays under "ExtraThreadId"; with false, setIsOutbound moves it
        // to "ExtraOutboundThreadId".
        startActivity(new MessageComposerIntent.Builder(mActivity)
                .setThreadId(threadId)
                .setIsOutbound(synced)
                .build());
    }

    /** A list of the chat page's suggestions that is filled for one note or notebook. */
    public abstract static class ThreadListAdapter extends BaseAdapter {
        protected final Context context;

        protected ThreadListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Fills the adapter for one note or notebook guid; PeopleSuggestionsAdapter does this off
         * the UI thread and notifies the list when done.
         */
        public abstract void load(String guid);
    }

    /**
     * People to share with: the participants of the threads in which the note or notebook was
     * sent, each once, the signed-in user left out. Its items are RecipientItems, which the chat
     * page adds to its recipient field.
     */
    public static class PeopleSuggestionsAdapter extends ThreadListAdapter {
        private List<RecipientItem> people = new ArrayList<>();

        public PeopleSuggestionsAdapter(Context context) {
            super(context);
        }

        @Override
        public void load(final String guid) {
            final Account account = ViewUtils.accountFromContext(context);
            // With no account or an empty guid it returns at once, and the previous list stays as
            // it was.
            if (account == null || TextUtils.isEmpty(guid)) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Long> threadIds = new ArrayList<>();
                    // The guid is looked up both as a notebook attachment and as a note
                    // attachment, so one call covers either kind. A thread found under both is
                    // listed twice, and the per-email de-duplication below absorbs that.
                    for (AttachmentType type : new AttachmentType[]{AttachmentType.NOTEBOOK, AttachmentType.NOTE}) {
                        for (ThreadSuggestion thread : account.getMessageUtil().getThreadSuggestions(type.getValue(), guid)) {
                            threadIds.add(thread.threadId);
                        }
                    }
                    // Keyed by email with insertion order kept. The first participant met with an
                    // address supplies its name, later ones with the same address are skipped, and
                    // so are those with no email.
                    Map<String, RecipientItem> found = new LinkedHashMap<>();
                    for (List<Participant2> participants : account.getMessageUtil().getParticipantsForThreads(threadIds).values()) {
                        for (Participant2 participant : participants) {
                            if (participant.userId == account.getUserId() || TextUtils.isEmpty(participant.email)
                                    || found.containsKey(participant.email)) {
                                continue;
                            }
                            // A participant with no name is shown by their email instead.
                            String name = TextUtils.isEmpty(participant.name) ? participant.email : participant.name;
                            found.put(participant.email, new RecipientItem(null, name, participant.email, ContactType.EMAIL));
                        }
                    }
                    final List<RecipientItem> result = new ArrayList<>(found.values());
                    // The list is swapped and the change announced on the main looper, because an
                    // adapter's data must change only on the UI thread while the ListView reads
                    // it.
                    new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            people = result;
                            notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }

        @Override
        public int getCount() {
            return people.size();
        }

        @Override
        public Object getItem(int position) {
            return people.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across loads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a TextView row when the list offers one; otherwise it inflates the platform's
            // one-line list item.
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            view.setText(people.get(position).displayName);
            return view;
        }
    }

    /** The thread list shows no dialogs of its own. */
    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadListFragment";
    }
}
