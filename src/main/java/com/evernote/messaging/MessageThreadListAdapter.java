/*
 * Feeds a list of message-thread rows, optionally led by one header row, and fills each row from
 * per-thread data loaded off the main thread. getView binds a row at once when cached
 * ThreadItemData, messages and non-empty participants all exist for the thread. Otherwise it
 * registers a ThreadViewUpdater under a ThreadItemKey and starts a LoadThreadItemAsyncTask only
 * for the first updater on that key, so several rows for one thread share a single load. The task
 * hides the waiting rows in onPreExecute, builds ThreadItemData from the account's MessageUtil in
 * doInBackground while filling the synchronized per-thread caches, and in onPostExecute passes the
 * result to each updater, which calls bindThreadItem. setThreads replaces the list, can wipe the
 * caches, and on the main thread cancels pending tasks and drops all updaters.
 */
package com.evernote.messaging;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.android.font.CustomTypefaceSpan;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.Account;
import com.evernote.messaging.ui.AvatarsGroupLayout;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.provider.DataQueries;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.TimeUtils;
import com.evernote.util.Global2;
import com.evernote.util.TabletDetector;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import query.Converter;
import logging.Logger2;
import android.utils.ThemeUtilsKt;
import app.message.AttachmentType;
import app.message.ChangeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter positions count headerCount leading header rows, which is 0 or 1, so a thread's list
 * index is position minus headerCount.
 */
public class MessageThreadListAdapter extends BaseAdapter {
    protected static final Logger2 LOG = new Logger2(MessageThreadListAdapter.class.getSimpleName(), null);

    /**
     * Read once when the class is initialized; later changes to the feature flag do not reach this
     * value.
     */
    protected static final boolean DEBUG_LOGGING = Global2.features().isDebugLoggingEnabled();

    /**
     * Callback a row registers while it waits for a thread load. onClear runs from the task's
     * onPreExecute, or directly from getView when a load is already running, and onDataLoaded runs
     * from onPostExecute with the loaded data.
     */
    interface ThreadViewUpdater {
        public void onClear();
        public void onDataLoaded(ThreadItemData itemData);
    }

    /**
     * Identifies a load by outbound flag and thread id, so an outbound thread and an inbound
     * thread with the same id get separate loads and separate updater sets. getView builds a new
     * instance on each call, so equals and hashCode must compare by value for the HashMap lookups
     * to match.
     */
    protected class ThreadItemKey {
        boolean group;
        long threadId;

        public ThreadItemKey(boolean group, long threadId) {
            this.group = group;
            this.threadId = threadId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || obj.getClass() != this.getClass()) {
                return false;
            }
            ThreadItemKey other = (ThreadItemKey) obj;
            return this.threadId == other.threadId &&
                    this.group == other.group;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into 32 bits by XORing its high and low halves, then mixes in
            // the flag. For example, group true with threadId 5 gives 31 * 1 + 5 = 36.
            int hashCode = this.group ? 1 : 0;
            hashCode = 31 * hashCode + (int) (this.threadId ^ (this.threadId >>> 32));
            return hashCode;
        }
    }

    /**
     * Result of one thread load, stored in threadItemDataById and reused by later getView calls.
     * senderIndex is -1 when no message matched the thread's sender. senderLabel is never set by
     * the load; bindThreadItem fills it lazily so later binds skip the name lookup.
     */
    protected class ThreadItemData {
        List<ChatParticipant> participants;
        List<ChatParticipant> contacts;
        String[] previewNames;
        int senderIndex;
        String senderLabel;
        List<Integer> attachmentTypes;
        boolean unread;
        Spanned snippet;

        List<Message2> messages;
    }

    /**
     * The constructor adds the task to pendingTasks, so setThreads can cancel it and
     * hasPendingLoad can find it by key. onPostExecute and onCancelled remove it again.
     */
    class LoadThreadItemAsyncTask extends AsyncTask<Void, Void, ThreadItemData> {
        private ThreadSuggestion thread;
        private ThreadItemKey key;

        public LoadThreadItemAsyncTask(ThreadSuggestion thread) {
            super();
            this.thread = thread;
            // Built the same way as in getView, so onPreExecute and onPostExecute find the
            // updaters that getView registered for this thread.
            this.key = new ThreadItemKey(thread.outbound, thread.threadId);

            pendingTasks.add(this);
        }

        @Override
        protected void onCancelled() {
            // Dropping the updaters for the key, when no other load for it is pending, lets a later
            // getView for the same thread start a new task instead of waiting on this cancelled one.
            super.onCancelled();
            pendingTasks.remove(this);
            if (!hasPendingLoad(key)) {
                updatersByKey.remove(key);
            }
        }

        @Override
        protected void onPreExecute() {
            // executeOnExecutor runs this synchronously, so only updaters registered before the
            // task started get cleared here. Rows that join later clear themselves in getView.
            Set<ThreadViewUpdater> updaters = updatersByKey.get(key);
            if (updaters != null) {
                Iterator<ThreadViewUpdater> it = updaters.iterator();
                while (it.hasNext()) {
                    ThreadViewUpdater updater = it.next();
                    updater.onClear();
                }
            } else {
                LOG.debug("No UIUpdaters found to clear for thread id: " + thread.threadId, null);
            }
        }

        @Override
        protected ThreadItemData doInBackground(Void... params) {
            if (DEBUG_LOGGING)
                LOG.debug("LoadThreadItemAsyncTask.doInBackground", null);
            long threadId = thread.threadId;

            List<Message2> messages;
            List<ChatParticipant> participants;
            List<ChatParticipant> contacts;
            String[] previewNames = null;
            int senderIndex = -1;
            List<Integer> attachmentTypes = null;

            // Outbound unsynced threads skip every cache read and write, and contacts is the same
            // list as participants. senderIndex stays -1, so bindThreadItem shows the your-message
            // prefix for them.
            if (thread.outbound && !thread.synced) {
                // outbound thread that is not synced yet

                // attachment
                if (!thread.hasSource()) {
                    MessageUtil messageUtil = account.getMessageUtil();
                    attachmentTypes = messageUtil.getAttachmentTypes(thread.messageId, thread.outbound);
                }
                messages = account.getMessageUtil().getOutboundMessages(threadId);
                participants = account.getMessageUtil().getParticipants(messages);
                contacts = participants;
                // The sender's name goes in at index 0 and the others are appended in message
                // order. Messages by A, B and C with B as sender give [B, A, C]. When the sender
                // wrote more than one message, each insert goes to the front, so A, B, B gives [B,
                // B, A].
                if (messages != null && !messages.isEmpty()) {
                    List<String> names = new ArrayList<String>();
                    for (Message2 message : messages) {
                        String name = message.getDisplayName(account);
                        // the sender's name goes first
                        if (thread.senderId == message.senderId) {
                            names.add(0, name);
                        } else {
                            names.add(name);
                        }
                    }
                    if (!names.isEmpty()) {
                        previewNames = new String[names.size()];
                        previewNames = names.toArray(previewNames);
                    }
                }
            } else {
                // Looks in messagesByThread first; setMessages may have replaced that map with one
                // the caller supplied. A null result from getMessages is not cached, so the next
                // load asks again.
                messages = messagesByThread.get(threadId);
                if (messages == null) {
                    messages = account.getMessageUtil().getMessages(context, threadId);
                    if (messages != null) {
                        messagesByThread.put(threadId, messages);
                    }
                }

                participants = participantsByThread.get(threadId);
                if (participants == null) {
                    // Computed from messages, which may be null here. Only non-null results are
                    // cached, and getView refetches while the cached list is missing or empty.
                    participants = account.getMessageUtil().getParticipants(messages);
                    if (participants != null) {
                        participantsByThread.put(threadId, participants);
                    }
                }

                // Contacts are never cached, so they are recomputed on every load even when the
                // other values come from the caches.
                contacts = account.getMessageUtil().getContacts(messages);

                // A cached name array skips the rebuild. An empty message list leaves previewNames
                // null, and null is never cached.
                previewNames = senderNamesByThread.get(threadId);
                if (previewNames == null && messages != null && !messages.isEmpty()) {
                    List<String> names = new ArrayList<String>();
                    for (Message2 message : messages) {
                        String name = message.getDisplayName(account);
                        // the sender's name goes first
                        if (thread.senderId == message.senderId) {
                            names.add(0, name);
                        } else {
                            names.add(name);
                        }
                    }
                    if (!names.isEmpty()) {
                        previewNames = new String[names.size()];
                        previewNames = names.toArray(previewNames);
                        senderNamesByThread.put(threadId, previewNames);
                    }
                }

                // senderIndex is the position in messages of the first message whose senderId
                // matches thread.senderId. If the match is the second message, it is 1.
                // bindThreadItem later uses this number to index participants.
                int i = 0;
                if (messages != null && !messages.isEmpty()) {
                    for (Message2 message : messages) {
                        if (thread.senderId == message.senderId) {
                            senderIndex = i;
                            break;
                        }
                        i++;
                    }
                }

                // attachment
                if (showAttachmentTypes) {
                    // Source threads and messageId 0 skip the query and leave attachmentTypes
                    // null. When the query throws, nothing is cached, so a later load tries again.
                    attachmentTypes = attachmentTypesByThread.get(threadId);
                    if (attachmentTypes == null && !thread.hasSource() && thread.messageId != 0) {
                        try {
                            MessageUtil messageUtil = account.getMessageUtil();
                            attachmentTypes = messageUtil.getAttachmentTypes(thread.messageId, thread.outbound);
                            attachmentTypesByThread.put(threadId, attachmentTypes);
                        } catch (Exception ex) {
                            LOG.error("Failed to get attachment type:" + ex.toString(), null);
                        }
                    }
                }
            }

            ThreadItemData itemData = new ThreadItemData();
            itemData.participants = participants;
            itemData.contacts = contacts;
            itemData.previewNames = previewNames;
            itemData.attachmentTypes = attachmentTypes;
            itemData.senderIndex = senderIndex;
            itemData.messages = messages;

            // Unread state and snippet are cached only for inbound threads. Outbound threads
            // always get unread false and a freshly formatted subject snippet.
            if (!thread.outbound) {
                Boolean unread = unreadByThread.get(thread.threadId);
                if (unread != null) {
                    itemData.unread = unread.booleanValue();
                } else {
                    itemData.unread = account.getMessageUtil().isThreadUnread(threadId);

                    unreadByThread.put(threadId, itemData.unread);
                }

                Spanned snippet = snippetCache.get(thread.threadId);
                if (snippet != null) {
                    itemData.snippet = snippet;
                } else {
                    // A thread with a source describes a change event, so its snippet text is
                    // built from the change rather than from the subject.
                    if (thread.hasSource()) {
                        String selfName = null;
                        // When the current user made the change, selfName stays null. Otherwise
                        // the name comes from the participant whose userId matches the sender,
                        // which may be null if none matches.
                        boolean isSelf = thread.senderId == account.getUserId();
                        if (!isSelf) {
                            MessageUtil messageUtil = account.getMessageUtil();
                            ChatParticipant userParticipant = findParticipantByUserId(participants, thread.senderId);
                            selfName = messageUtil.getParticipantName(context, userParticipant);
                        }

                        if (thread.source == ChangeType.MESSAGE_THREAD_RENAMED) {
                            itemData.snippet = new SpannableString(account.getMessageUtil().getRenameSnippet(context, thread.title, isSelf, selfName, thread.changeDetail));
                        } else {
                            boolean isSelfIdentity = false;
                            String identityName = null;
                            // The changed identity is looked up among participants first. Only
                            // when it is not found is it checked against the current user's
                            // identities. If it is found, isSelfIdentity stays false and the
                            // participant's name is used.
                            ChatParticipant identityParticipant = findParticipantByIdentityId(participants, thread.changedIdentityId);
                            if (identityParticipant == null) {
                                isSelfIdentity = isSelfIdentity(thread.changedIdentityId);
                            }

                            if (!isSelfIdentity) {
                                identityName = account.getMessageUtil().getParticipantName(context, identityParticipant);
                            }

                            itemData.snippet = new SpannableString(account.getMessageUtil().getChangeSnippet(context, thread.source, isSelfIdentity, isSelf, selfName, identityName));
                        }

                        snippetCache.put(threadId, itemData.snippet);
                    } else {
                        itemData.snippet = account.getMessageUtil().formatSnippet(thread.subject);

                        snippetCache.put(threadId, itemData.snippet);
                    }
                }
            } else {
                itemData.unread = false;
                itemData.snippet = account.getMessageUtil().formatSnippet(thread.subject);
            }

            // Stored on the background thread into a synchronized map that the main thread also
            // reads in getView.
            threadItemDataById.put(thread.threadId, itemData);
            // The caller gets the same object that was stored, so later senderLabel writes through
            // bindThreadItem reach the cached copy as well.
            return itemData;
        }

        @Override
        protected void onPostExecute(ThreadItemData itemData) {
            if (DEBUG_LOGGING)
                LOG.debug("LoadThreadItemAsyncTask.onPostExecute", null);

            // Taking the updater set out of the map means that, after this, a getView for the same
            // key with missing data starts a new load instead of joining a finished one.
            pendingTasks.remove(this);
            Set<ThreadViewUpdater> updaters = updatersByKey.remove(key);
            if (updaters != null) {
                Iterator<ThreadViewUpdater> it = updaters.iterator();
                while (it.hasNext()) {
                    ThreadViewUpdater updater = it.next();
                    // Updaters whose row was recycled to another thread do nothing, because
                    // bindThreadItem compares the holder's threadId first.
                    updater.onDataLoaded(itemData);
                }
            } else {
                LOG.debug("No view holder found for thread id: " + thread.threadId, null);
            }
        }
    }

    /**
     * threadId records which thread the row currently shows. Async callbacks compare it with their
     * own thread to drop results for recycled rows.
     */
    private static class ThreadItemViewHolder {
        public long threadId;
        public TextView snippetView;
        public TextView senderView;
        public ThreadUserInfoView threadNameView;
        public TextView dateView;
        public TextView blockIcon;
        public TextView attachmentIcon;
        public AvatarsGroupLayout avatarsView;
        public View bottomDivider;
        public View itemLayout;
    }

    protected Context context;
    protected LayoutInflater inflater;
    protected List<ThreadSuggestion> threads;
    protected String headerTitle;
    protected boolean showHeader = true;
    /**
     * 1 when a header row is shown and 0 otherwise. The constructor sets it to 0 together with
     * showHeader for an empty title.
     */
    protected int headerCount = 1;
    protected boolean showDividers = true;
    protected boolean showAttachmentTypes = true;
    protected boolean showAvatars = true;
    protected int primaryTextColor;
    protected int tertiaryTextColor;
    protected int errorTextColor;

    /**
     * Per-thread caches keyed by thread id. They are synchronized because load tasks write them on
     * background threads while getView reads them on the main thread. setThreads with startLoading
     * clears all of them except messagesByThread.
     */
    protected Map<Long, List<ChatParticipant>> participantsByThread = Collections.synchronizedMap(new HashMap<Long, List<ChatParticipant>>());
    protected Map<Long, String[]> senderNamesByThread = Collections.synchronizedMap(new HashMap<Long, String[]>());
    protected Map<Long, List<Integer>> attachmentTypesByThread = Collections.synchronizedMap(new HashMap<Long, List<Integer>>());
    protected Map<Long, List<Message2>> messagesByThread = Collections.synchronizedMap(new HashMap<Long, List<Message2>>());
    protected Map<Long, ThreadItemData> threadItemDataById = Collections.synchronizedMap(new HashMap<Long, ThreadItemData>());
    protected Map<Long, Boolean> unreadByThread = Collections.synchronizedMap(new HashMap<Long, Boolean>());
    protected Map<Long, Spanned> snippetCache = Collections.synchronizedMap(new HashMap<Long, Spanned>());

    protected final Account account;
    /**
     * Holds both thread-load tasks and sender-name lookups, so setThreads can cancel either kind.
     */
    protected Set<AsyncTask> pendingTasks = new HashSet<AsyncTask>();
    /**
     * Plain map used from getView and AsyncTask main-thread callbacks. setThreads clears it only
     * when running on the main thread.
     */
    protected Map<ThreadItemKey, Set<ThreadViewUpdater>> updatersByKey = new HashMap<ThreadItemKey, Set<ThreadViewUpdater>>();

    public MessageThreadListAdapter(Context context, Account account, List<ThreadSuggestion> suggestions, String headerTitle) {
        // Same as the full constructor with avatars shown.
        this(context, account, suggestions, headerTitle, true);
    }

    public MessageThreadListAdapter(Context context, Account account, List<ThreadSuggestion> suggestions, String headerTitle, boolean showAvatars) {
        this.context = context;
        this.account = account;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.threads = suggestions;
        this.headerTitle = headerTitle;
        this.showAvatars = showAvatars;

        // A null or empty title turns the header off, so thread rows start at position 0.
        if (TextUtils.isEmpty(this.headerTitle)) {
            this.showHeader = false;
            this.headerCount = 0;
        }

        this.primaryTextColor = ThemeUtilsKt.getThemeColor(this.context, R.attr.typePrimary);
        this.tertiaryTextColor = ThemeUtilsKt.getThemeColor(this.context, R.attr.typeTertiary);
        this.errorTextColor = ThemeUtilsKt.getThemeColor(this.context, R.attr.msgError);
        TabletDetector.isTablet();
    }

    /**
     * Creates the set on the first registration for a key. Because ThreadItemKey compares by
     * value, every row for the same thread and direction lands in one set. The put is repeated
     * even when the set already existed, which has no further effect.
     */
    protected void registerUpdater(ThreadItemKey key, ThreadViewUpdater updater) {
        Set<ThreadViewUpdater> updaters = updatersByKey.get(key);
        if (updaters == null) {
            updaters = new HashSet<ThreadViewUpdater>();
        }
        updaters.add(updater);
        updatersByKey.put(key, updaters);
    }

    /**
     * Returns early if the holder now shows another thread or no data arrived. It is called from
     * getView with cached data, or from an updater when a load finishes.
     */
    protected void bindThreadItem(final ThreadItemViewHolder vh, final ThreadSuggestion thread, ThreadItemData itemData) {
        if (thread.threadId != vh.threadId)
            return;  // recycled already

        if (itemData == null)
            return;

        // No contacts means the user is alone in the thread, so a fixed snippet replaces the
        // loaded one.
        if (itemData.contacts == null || itemData.contacts.isEmpty()) {
            vh.snippetView.setText(R.string.you_only_participant_snippet);
        } else {
            Spanned snippetText = itemData.snippet;
            // An empty snippet falls back to a description of the attachments, when the load found
            // any.
            if (TextUtils.isEmpty(snippetText) && itemData.attachmentTypes != null && !itemData.attachmentTypes.isEmpty()) {
                MessageUtil messageUtil = account.getMessageUtil();
                String snippetStr = messageUtil.getAttachmentSnippet(context, itemData.attachmentTypes);
                if (!TextUtils.isEmpty(snippetStr)) {
                    snippetText = SpannableStringBuilder.valueOf(snippetStr);
                }
            }

            // A blocked sender overrides every other snippet text with an HTML string resource.
            if (account.identities().isContactPresent((int) thread.senderId)) {
                snippetText = Html.fromHtml(context.getString(R.string.chat_blocked));
            }

            // The whole snippet gets one typeface span, regular for unread threads and light for
            // read ones, covering 0 to its full length.
            SpannableStringBuilder builder = new SpannableStringBuilder(snippetText);
            int spanLength = builder.length();
            if (!thread.read) {
                Typeface typeface = EvernoteFont.ROBOTO_REGULAR.getTypeface(context);
                builder.setSpan(new CustomTypefaceSpan(typeface), 0, spanLength, 0);
            } else {
                Typeface typeface = EvernoteFont.ROBOTO_LIGHT.getTypeface(context);
                builder.setSpan(new CustomTypefaceSpan(typeface), 0, spanLength, 0);
            }
            vh.snippetView.setText(builder);
        }

        vh.snippetView.setVisibility(View.VISIBLE);
        vh.snippetView.setTextColor(!thread.read ? primaryTextColor : tertiaryTextColor);

        // thread name handling
        vh.threadNameView.setVisibility(View.VISIBLE);
        // Title precedence: an explicit thread title first, then the only-you label when there are
        // no contacts, and otherwise the contact list.
        if (!TextUtils.isEmpty(thread.title)) {
            vh.threadNameView.setMessageContacts(null);
            vh.threadNameView.setTextTitle(thread.title);
        } else if (itemData.contacts == null || itemData.contacts.isEmpty()) {
            vh.threadNameView.setMessageContacts(null);
            vh.threadNameView.setTextTitle(context.getString(R.string.you_only_participant));
        } else {
            vh.threadNameView.setMessageContacts(itemData.contacts);
        }

        // attachment type handling
        if (showAttachmentTypes) {
            // Only the first attachment type picks the icon: note and notebook show one, and every
            // other type hides it. When showAttachmentTypes is false, the icon is left as it was.
            if (itemData.attachmentTypes != null && itemData.attachmentTypes.size() != 0 && itemData.attachmentTypes.get(0) != null) {
                int attachType = itemData.attachmentTypes.get(0);
                if (attachType == AttachmentType.NOTE.getValue()) {
                    vh.attachmentIcon.setText(R.string.puck_attachment_note);
                    vh.attachmentIcon.setVisibility(View.VISIBLE);
                } else if (attachType == AttachmentType.NOTEBOOK.getValue()) {
                    vh.attachmentIcon.setText(R.string.puck_notebook);
                    vh.attachmentIcon.setVisibility(View.VISIBLE);
                } else {
                    vh.attachmentIcon.setVisibility(View.GONE);
                }
            } else {
                vh.attachmentIcon.setVisibility(View.GONE);
            }
        }

        vh.avatarsView.setVisibility(View.VISIBLE);

        // Avatars get the highlighted style when avatars are enabled and the thread is unread.
        vh.avatarsView.setAvatars(itemData.previewNames, showAvatars && !thread.read);

        // The sender prefix appears only for threads without a source. A negative senderIndex
        // means no message matched the sender, so the your-message prefix is used. Otherwise a
        // name is shown only when the index is inside participants and there are at least two
        // participants.
        if (!thread.hasSource()) {
            if (itemData.senderIndex < 0) {
                // message sent by user
                vh.senderView.setVisibility(View.VISIBLE);
                vh.senderView.setText(context.getString(R.string.your_message_prefix) + ": ");
            } else if (itemData.senderIndex < itemData.participants.size() && itemData.participants.size() > 1) {
                // show sender title
                if (itemData.senderLabel != null && itemData.senderLabel.length() > 0) {
                    vh.senderView.setVisibility(View.VISIBLE);
                    vh.senderView.setText(itemData.senderLabel + ": ");
                } else {
                    // The contact's own name is formatted to its first part and saved on itemData,
                    // so later binds of the same data take the cached-label path.
                    String participantRichName = itemData.participants.get(itemData.senderIndex).contact.getName();
                    if (!TextUtils.isEmpty(participantRichName)) {
                        // use rich name
                        itemData.senderLabel = IdentityUtil.formatName(participantRichName, IdentityUtil.NameFormat.FIRST);
                        vh.senderView.setVisibility(View.VISIBLE);
                        vh.senderView.setText(itemData.senderLabel + ": ");
                    } else {
                        // show contact name
                        AsyncTask<Void, Void, IdentityUtil.NameSearchResult> senderNameLoader = new AsyncTask<Void, Void, IdentityUtil.NameSearchResult>() {
                            @Override
                            protected IdentityUtil.NameSearchResult doInBackground(Void... params) {
                                try {
                                    List<ChatParticipant> participants = new ArrayList<ChatParticipant>();
                                    participants.add(itemData.participants.get(itemData.senderIndex));
                                    IdentityUtil.NameSearchResult searchResult = account.identities().searchContacts(participants, IdentityUtil.NameFormat.FIRST, false);
                                    return searchResult;
                                } catch (Exception e) {
                                    LOG.error("Error fetching sender name from contact", e);
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(IdentityUtil.NameSearchResult searchResult) {
                                pendingTasks.remove(this);
                                if (searchResult == null)
                                    return;
                                // An empty search result falls back to the contact's stored name.
                                // A label is saved and shown only when it is non-empty.
                                String senderLabel = searchResult.names.isEmpty() ? null : searchResult.names.get(0);
                                if (TextUtils.isEmpty(senderLabel)) {
                                    senderLabel = itemData.participants.get(itemData.senderIndex).contact.getName();
                                }
                                if (!TextUtils.isEmpty(senderLabel)) {
                                    itemData.senderLabel = senderLabel;
                                    vh.senderView.setVisibility(View.VISIBLE);
                                    vh.senderView.setText(senderLabel + ": ");
                                }
                            }
                        };
                        // Registered in pendingTasks so setThreads can cancel the lookup along
                        // with the thread loads.
                        pendingTasks.add(senderNameLoader);
                        senderNameLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } else {
                vh.senderView.setText("");
            }

        } else {
            vh.senderView.setText("");
        }

        // The icon's visibility follows the loaded unread state of itemData, not !thread.read.
        vh.blockIcon.setVisibility(itemData.unread ? View.VISIBLE : View.GONE);
    }

    public void setMessages(Map<Long, List<Message2>> messages) {
        if (messages == null)
            return;
        // Later loads read and write the caller's map through this synchronized view. A null
        // argument keeps the current map, and setThreads never clears it.
        this.messagesByThread = Collections.synchronizedMap(messages);
    }

    public void setThreads(List<ThreadSuggestion> threads, boolean startLoading, boolean notifyInvalidation) {
        if (startLoading) {
            // Every cache except messagesByThread is wiped, and identityIds is reset so
            // isSelfIdentity queries again on its next use.
            this.attachmentTypesByThread.clear();
            this.participantsByThread.clear();
            this.senderNamesByThread.clear();
            this.threadItemDataById.clear();
            this.unreadByThread.clear();
            this.snippetCache.clear();
            if (identityIds != null) {
                identityIds = null;
            }
        }

        this.threads = threads;

        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();

        // Tasks are cancelled and updaters dropped only on the main thread. Called from another
        // thread, pending loads still finish and still notify their updaters.
        if (Thread.currentThread() == mainThread) {
            updatersByKey.clear();

            Iterator<AsyncTask> itt = pendingTasks.iterator();
            while (itt.hasNext()) {
                AsyncTask task = itt.next();
                task.cancel(true);
            }
            // The set is cleared after the loop rather than by removing during it, so the
            // iteration never changes the set it walks.
            pendingTasks.clear();
        }

        if (notifyInvalidation) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * An empty or null list gives 0 even with a title, so a header is never shown alone. Three
     * threads with a header give 4.
     */
    @Override
    public int getCount() {
        if (this.threads == null || this.threads.isEmpty()) {
            return 0;
        }
        return this.threads.size() + this.headerCount;
    }

    @Override
    public Object getItem(int position) {
        if (this.threads == null) {
            return null;
        }
        // Out-of-range positions and the header row both yield null rather than a thread.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        if (this.showHeader && position == 0) {
            return null;
        }
        return this.threads.get(position - headerCount);
    }

    @Override
    public long getItemId(int position) {
        // Positions here are shifted by headerCount, as in getItem and getView.
        if (threads == null || position < headerCount || position - headerCount >= threads.size()) {
            // Header and out-of-range positions report id 0. With a header, position 1 maps to the
            // first thread's id.
            return 0;
        }
        return this.threads.get(position - headerCount).threadId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (this.showHeader && position == 0) {
            // The header is inflated fresh on every call; it has no tag, so it is never recycled
            // as a thread row.
            View headerView = inflater.inflate(R.layout.message_thread_list_header_item, parent, false);

            ((TextView) headerView.findViewById(R.id.title)).setText(headerTitle);

            return headerView;
        }

        View view = convertView;
        final ThreadItemViewHolder vh;
        // A convertView is reused only when its tag is a ThreadItemViewHolder; anything else, such
        // as a header view, gets a new row.
        if (view == null || view.getTag() == null || !(view.getTag() instanceof ThreadItemViewHolder)) {
            view = inflater.inflate(R.layout.message_thread_list_item, parent, false);
            vh = new ThreadItemViewHolder();
            vh.snippetView = (TextView) view.findViewById(R.id.snippet);
            vh.senderView = (TextView) view.findViewById(R.id.last_sender);
            vh.threadNameView = (ThreadUserInfoView) view.findViewById(R.id.thread_name);
            vh.dateView = (TextView) view.findViewById(R.id.date_time_text);
            vh.blockIcon = (TextView) view.findViewById(R.id.block_icon);
            vh.attachmentIcon = (TextView) view.findViewById(R.id.attachment_icon);
            vh.avatarsView = (AvatarsGroupLayout) view.findViewById(R.id.avatars);
            vh.bottomDivider = view.findViewById(R.id.bottom_divider);
            vh.itemLayout = view.findViewById(R.id.item_layout);
            view.setTag(vh);
            ViewUtils.setRippleHotspotListener(vh.itemLayout);
        } else {
            vh = (ThreadItemViewHolder) view.getTag();
        }

        // There is no range check here, so the position must belong to a thread row.
        final ThreadSuggestion thread = this.threads.get(position - headerCount);

        if (thread == null) {
            return view;
        }

        // True when the holder was showing a different thread, which includes a new holder whose
        // threadId is still 0. threadId is set before any binding so bindThreadItem's recycle
        // check passes.
        boolean shouldUpdateView = vh.threadId != thread.threadId;
        vh.threadId = thread.threadId;

        // True for unread threads when avatars are on. It picks the row background and hides the
        // bottom divider.
        final boolean selfAvatar = showAvatars && !thread.read;

        final long timestamp = thread.sortTime;

        if (showDividers) {
            if (vh.itemLayout != null) {
                if (selfAvatar) {
                    vh.itemLayout.setBackgroundResource(ThemeUtilsKt.resolveResourceId(context, R.attr.bgMessagingDrawable));
                } else {
                    vh.itemLayout.setBackgroundResource(ThemeUtilsKt.resolveResourceId(context, R.attr.bgPrimaryDrawable));
                }
            }

            vh.bottomDivider.setVisibility(View.VISIBLE);
            // The divider is hidden for highlighted rows and for the last row in the list.
            boolean hidden = selfAvatar || position == this.getCount() - 1;
            vh.bottomDivider.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }

        if (thread.outbound) {
            // Outbound threads show a status instead of a date. With 19 retries the row reads
            // pending, and with 20 or a delivery failure it reads failed, in the error color.
            if (thread.deliveryFailed || thread.retries >= 20) {
                vh.dateView.setText(context.getString(R.string.delivery_failed));
                vh.dateView.setTextColor(errorTextColor);
            } else {
                vh.dateView.setText(context.getString(R.string.pending));
                vh.dateView.setTextColor(primaryTextColor);
            }
        } else {
            vh.dateView.setText(TimeUtils.formatRelativeDate(context, timestamp));
        }

        boolean needToFetch = false;
        // True only for outbound unsynced threads, whose data is never cached, so they always
        // fetch.
        if (thread.outbound && (!thread.outbound || !thread.synced)) {
            // outbound thread that is not synced yet
            needToFetch = true;
        } else {
            final ThreadItemData itemData = threadItemDataById.get(thread.threadId);
            List<Message2> messages = messagesByThread.get(thread.threadId);
            // Binds from the cache only when item data, messages and a non-empty participant list
            // are all present. A missing piece sends the row to the loader.
            if (itemData == null || messages == null) {
                needToFetch = true;
            } else {
                List<ChatParticipant> participants = participantsByThread.get(thread.threadId);
                if (participants == null || participants.isEmpty()) {
                    needToFetch = true;
                } else {
                    bindThreadItem(vh, thread, threadItemDataById.get(thread.threadId));
                }
            }
        }

        if (needToFetch) {
            ThreadItemKey threadKey = new ThreadItemKey(thread.outbound, thread.threadId);
            // Checked before registering, so only the first row waiting on this key starts a task.
            boolean firstUpdaterForKey = updatersByKey.get(threadKey) == null;
            boolean shouldUpdateViewLatched = shouldUpdateView;
            ThreadViewUpdater updater = new ThreadViewUpdater() {
                @Override
                public void onClear() {
                    // Hides content only when the row was newly assigned to this thread and still
                    // shows it. A row redrawn for the same thread keeps its old content while the
                    // reload runs.
                    if (shouldUpdateViewLatched && vh.threadId == thread.threadId) {
                        vh.snippetView.setVisibility(View.INVISIBLE);
                        vh.senderView.setVisibility(View.INVISIBLE);
                        vh.threadNameView.setVisibility(View.INVISIBLE);
                        vh.attachmentIcon.setVisibility(View.INVISIBLE);
                        vh.avatarsView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onDataLoaded(ThreadItemData itemData) {
                    bindThreadItem(vh, thread, itemData);
                }
            };
            registerUpdater(threadKey, updater);

            // Later rows join the running task. Its onPreExecute has already run, so they clear
            // themselves right away and wait for onDataLoaded.
            if (firstUpdaterForKey) {
                if (DEBUG_LOGGING)
                    LOG.debug("needToFetch: " + thread.threadId, null);
                LoadThreadItemAsyncTask task = new LoadThreadItemAsyncTask(thread);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                updater.onClear();
            }
        }

        return view;
    }

    /**
     * The current user's identity ids, loaded lazily by isSelfIdentity and set back to null by
     * setThreads when startLoading is true.
     */
    protected Set<Long> identityIds;

    /**
     * Scans pendingTasks and matches keys by value. Sender-name lookups are skipped by the
     * instanceof check.
     */
    private boolean hasPendingLoad(ThreadItemKey key) {
        for (AsyncTask task : pendingTasks) {
            if (task instanceof LoadThreadItemAsyncTask && key.equals(((LoadThreadItemAsyncTask) task).key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first participant with a matching userId, or null when none match or the list is
     * null.
     */
    private ChatParticipant findParticipantByUserId(List<ChatParticipant> participants, long userId) {
        if (participants != null) {
            Iterator<ChatParticipant> it = participants.iterator();
            while (it.hasNext()) {
                ChatParticipant participant = it.next();
                if (userId == participant.userId) {
                    return participant;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first participant with a matching identityId, or null when none match or the
     * list is null.
     */
    private ChatParticipant findParticipantByIdentityId(List<ChatParticipant> participants, long identityId) {
        if (participants != null) {
            Iterator<ChatParticipant> it = participants.iterator();
            while (it.hasNext()) {
                ChatParticipant participant = it.next();
                if (identityId == participant.identityId) {
                    return participant;
                }
            }
        }
        return null;
    }

    // identity ids of the current user, loaded once and cached
    private boolean isSelfIdentity(long identityId) {
        // The field is copied to a local so the check and the lookup use one reference. On a miss,
        // the query selects identity_id from the identities rows whose user_id equals the
        // account's user id, as a set of longs.
        Set<Long> ids = identityIds;
        if (ids == null) {
            ids = DataQueries.queryUri(ProviderUris.IdentityUris.identitiesUri).where("user_id", String.valueOf(account.getUserId())).column("identity_id")
                    .execute(account)
                    .toSet(Converter.LONG);
            identityIds = ids;
        }
        return ids.contains(identityId);
    }
}
