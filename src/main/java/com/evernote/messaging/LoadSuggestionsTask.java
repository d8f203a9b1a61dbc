/*
 * Runs off the UI thread to build the "suggested chats" list for the fragment, then posts a UI
 * task to fill its adapters. The worker step writes the fragment's recent threads and suggestions
 * and loads the messages for those threads. It then syncs contacts. The UI step creates the thread
 * list adapter or refreshes it. For notebook shares it also attaches a people-suggestions adapter
 * when fewer than five threads are suggested. It ends by updating whether the suggestions are
 * visible.
 */
package com.evernote.messaging;

import com.obnevio.oldEverTask.R;

import app.message.AttachmentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Loads up suggestions and threads lists in a background thread
 */
class LoadSuggestionsTask implements Runnable {

    final MessageThreadChatFragment fragment;

    LoadSuggestionsTask(MessageThreadChatFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void run() {
        final HashMap<Long, List<Message2>> messages;
        // An empty string is passed as the filter for recent threads. The result also feeds the
        // recipient field's thread list when that field exists.
        fragment.recentThreads = fragment.getAccount().getMessageUtil().getRecentThreads("");

        if (fragment.recipientField != null) {
            fragment.recipientField.setThreads(fragment.recentThreads);
        }

        if (fragment.attachmentGuid != null) {
            // Suggestions that come from the attachment are asked for only when there is an
            // attachment guid. Otherwise the recent-threads fallback below is used.
            fragment.suggestions = fragment.getAccount().getMessageUtil().getThreadSuggestions(fragment.attachmentType.getValue(), fragment.attachmentGuid);
            if (fragment.suggestions != null) {

                //Keep at most 3 suggestions at the head of this list
                if (fragment.suggestions.size() > 3) {
                    fragment.suggestions = fragment.suggestions.subList(0, 3);
                }

                //Now go through the recent threads and fill out the remaining suggestions
                ListIterator<ThreadSuggestion> recentThreadsIt = fragment.recentThreads.listIterator();
                // The list is topped up from recent threads until it holds five. Example: with 3
                // attachment suggestions and recent threads A, B (already suggested) and C, A and
                // C are added and the loop stops at 5.
                while (recentThreadsIt.hasNext() && fragment.suggestions.size() < 5) {
                    ThreadSuggestion rs = recentThreadsIt.next();

                    //Check if there already exists a suggestion in the list that has this recent thread already
                    boolean foundRecentsInSuggestions = false;
                    Iterator<ThreadSuggestion> it = fragment.suggestions.iterator();
                    while (it.hasNext()) {
                        ThreadSuggestion s = it.next();
                        // Threads are counted as duplicates when their threadId matches, so one
                        // thread never appears twice.
                        if (s.threadId == rs.threadId) {
                            foundRecentsInSuggestions = true;
                            break;
                        }
                    }
                    if (!foundRecentsInSuggestions) {
                        fragment.suggestions.add(rs);
                    }
                }
            }
        }

        // This branch runs when no attachment suggestions were set, either because there was no
        // attachment guid or because the lookup returned null. In that case the first five recent
        // threads become the suggestions.
        if (fragment.suggestions == null) {
            if (fragment.recentThreads.size() > 5) {
                fragment.suggestions = fragment.recentThreads.subList(0, 5);
            } else {
                fragment.suggestions = fragment.recentThreads;
            }
        }

        //Load the messages on the worker thread
        if (fragment.messageThreadListAdapter == null && fragment.suggestions != null) {
            ArrayList<Long> threadIds = new ArrayList<>(fragment.suggestions.size());
            for (ThreadSuggestion s : fragment.suggestions) {
                threadIds.add(s.threadId);
            }
            messages = fragment.getAccount().getMessageUtil().getMessagesForThreads(threadIds);
        } else {
            messages = null;
        }

        // The contact sync runs on this worker thread before any UI work is posted.
        fragment.getAccount().identities().syncContacts();

        fragment.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The parent fragment has exited, so the task skips touching adapters or views.
                if (fragment.isParentFragmentExited()) {
                    return;
                }

                //Setup the adapters

                //Add the threads list adapter
                if (fragment.messageThreadListAdapter == null) {
                    fragment.messageThreadListAdapter = new MessageThreadListAdapter(fragment.mActivity, fragment.getAccount(),
                            fragment.suggestions, fragment.mActivity.getResources().getString(R.string.suggested_chats), false);
                    fragment.messageThreadListAdapter.setMessages(messages);
                    // Index 0 puts suggested threads first; the people adapter goes at index 1
                    // below them.
                    fragment.suggestionAdapter.addAdapter(0, "SUGGESTED_THREADS_ADAPTER", fragment.messageThreadListAdapter);
                } else {
                    fragment.messageThreadListAdapter.setThreads(fragment.suggestions, false, true);
                }

                //Add the people adapter if we have space in the list
                if ((fragment.attachmentType == AttachmentType.NOTEBOOK || fragment.notebookGuid != null)
                        && (fragment.suggestions == null || fragment.suggestions.size() < 5)) {
                    // The people adapter is created and registered once. Later runs only reload
                    // it.
                    if (fragment.mThreadListSource == null) {
                        fragment.mThreadListSource = new MessageThreadListFragment.PeopleSuggestionsAdapter(fragment.mActivity);
                        fragment.suggestionAdapter.addAdapter(1, "SUGGESTED_PEOPLE_ADAPTER", fragment.mThreadListSource);
                    }
                    // The attachment guid takes precedence over the notebook guid.
                    String guid = fragment.attachmentGuid != null ? fragment.attachmentGuid : fragment.notebookGuid;
                    fragment.mThreadListSource.load(guid);
                }
                fragment.updateSuggestionsVisibility();
            }
        });
    }
}
