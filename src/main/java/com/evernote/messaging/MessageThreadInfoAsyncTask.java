/*
 * Loads a message thread's participants and its shared notebooks and notes off the main thread,
 * then hands them to a listener as one ContactsDelta. doInBackground first sorts the thread's
 * identities into hidden and visible participants and loads their contact names. It then turns the
 * notebooks and notes into info items and packs every list, along with the thread id and the
 * detail flag, into the result. onPostExecute passes that result to the callback with a null
 * exception. The lists are instance fields filled during the run, and an AsyncTask runs only once,
 * so each instance serves a single load.
 */
package com.evernote.messaging;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.client.Account;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class MessageThreadInfoAsyncTask extends AsyncTask<Void, Void, ContactsDelta> {

    protected static final Logger2 log = Logger2.forClass(MessageThreadInfoAsyncTask.class);
    private final Account account;

    private long threadId;

    /**
     * Taken from the detailLevel argument and passed unchanged into the result.
     */
    private boolean includeDetails;
    /**
     * Filled only when group visibility is enabled and an identity is not visible.
     */
    private List<ChatParticipant> hiddenParticipants = new ArrayList<>();
    private List<ChatParticipant> visibleParticipants = new ArrayList<>();
    private List<ThreadInfoAdapter.ThreadInfoItem> resourceItems = new ArrayList<>();
    private List<ThreadInfoAdapter.ThreadInfoItem> attachmentItems = new ArrayList<>();

    private AsyncTaskListener<ContactsDelta> callback;

    private Context context;


    public MessageThreadInfoAsyncTask(Context context, Account account, long threadId, boolean detailLevel, AsyncTaskListener<ContactsDelta> callback) {
        this.context = context;
        this.account = account;
        this.threadId = threadId;
        this.includeDetails = detailLevel;
        this.callback = callback;
    }

    /**
     * Notebooks go to attachmentItems and notes to resourceItems. Each item takes the guid as its
     * contact name and the note store URL as its subtitle. A null list from the message utility is
     * skipped.
     */
    private void populateAttachments() {
        List<MessageThreadNotebook> notebooks = account.getMessageUtil().getNotebooksForThread(threadId);
        if (notebooks != null) {
            for (MessageThreadNotebook notebook : notebooks) {
                ThreadInfoAdapter.ThreadInfoItem item = new ThreadInfoAdapter.ThreadInfoItem(account, notebook);
                item.contactName = notebook.getGuid();
                item.subtitle = notebook.getNoteStoreUrl();
                attachmentItems.add(item);
            }
        }

        List<MessageThreadNote> notes = account.getMessageUtil().getNotesForThread(threadId, true);
        if (notes != null) {
            for (MessageThreadNote note : notes) {
                ThreadInfoAdapter.ThreadInfoItem item = new ThreadInfoAdapter.ThreadInfoItem(note);
                item.contactName = note.getGuid();
                item.subtitle = note.getNoteStoreUrl();
                resourceItems.add(item);
            }
        }
    }

    /**
     * With group visibility off, every identity becomes visible. With it on, only the visible flag
     * decides. Example: with it on, two identities, one not visible, give one hidden and one
     * visible. Contacts are refreshed before both lists get full names, and nothing is loaded when
     * the identity list is null.
     */
    private void populateParticipants() {
        List<Message2> identities = account.getMessageUtil().getIdentitiesForThread(context, threadId);
        if (identities != null) {
            boolean includeGroupVisibility = account.getSession().isGroupVisibilityEnabled();
            for (Message2 identity : identities) {
                if (includeGroupVisibility && !identity.visible) {
                    hiddenParticipants.add(identity.toParticipant());
                } else {
                    visibleParticipants.add(identity.toParticipant());
                }
            }
            account.identities().refreshContacts();
            account.identities().loadContacts(hiddenParticipants, true, true, IdentityUtil.NameFormat.FULL);
            account.identities().loadContacts(visibleParticipants, true, true, IdentityUtil.NameFormat.FULL);
        }
    }

    @Override
    protected void onCancelled() {
        log.info("onCancelled - called", null);
        super.onCancelled();
        if (callback != null) {
            callback.onStarted();
        }
    }

    @Override
    protected ContactsDelta doInBackground(Void... params) {
        populateParticipants();
        populateAttachments();
        return new ContactsDelta(threadId, includeDetails, hiddenParticipants, visibleParticipants, attachmentItems, resourceItems);
    }

    @Override
    protected void onPostExecute(ContactsDelta data) {
        super.onPostExecute(data);
        if (callback != null) {
            callback.onCompleted(null, data);
        }
    }

}
