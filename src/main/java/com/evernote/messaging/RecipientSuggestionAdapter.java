/*
 * Suggests existing message threads while the user types in a recipient field. filterRecipients
 * loads the recent threads and their participants once and records the lowercased query and the
 * current selection. filterThreads then ranks the matching threads into pending fields, and
 * refreshResults later publishes them to the list. getView and bindItem draw each row with the
 * query highlighted, loading thread data in the background when it is not cached. Results are
 * cached per query text, so a longer query that starts with a cached one searches only the earlier
 * hits; the cache is cleared whenever the selected recipients change.
 */
package com.evernote.messaging;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.client.Account;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.AvatarsGroupLayout;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.util.Global2;
import com.evernote.util.StringUtils;
import com.obnevio.oldEverTask.R;
import app.account.Contact2;
import app.account.ContactType;
import logging.Logger2;
import messaging.recipient.providers.RecipientSource;
import recipient.RecipientSelection;
import recipient.ui.RecipientListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecipientSuggestionAdapter extends MessageThreadListAdapter implements RecipientListAdapter {

    private final static Logger2 LOG = new Logger2(RecipientSuggestionAdapter.class.getSimpleName(), null);
    private static final boolean DEBUG_ENABLED = Global2.features().isDebugEnabled();
    /**
     * Bound to the main looper, so the reset for an empty query runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private int highlightColor;
    private String query;
    private List<RecipientItem> recipients = new ArrayList<>();
    /**
     * Keyed by lowercased query text. Each entry holds the ranked threads and their selections
     * from that query.
     */
    private Map<String, FilterCache> filterCache = new HashMap<>();
    private boolean subTextHidden;
    /**
     * Integer.MAX_VALUE means no cap; see setMaxCount.
     */
    private int maxCount = Integer.MAX_VALUE;
    /**
     * Names found by lookup, keyed by identifier and contact type value, so repeated rows for the
     * same unnamed identity trigger only one search.
     */
    private Map<Pair<String, Integer>, String> nameCache = new HashMap<>();
    /**
     * The published selection for each suggested thread, read by getItem and bindItem.
     * pendingMatches and pendingThreads hold the next results until refreshResults swaps them in.
     */
    protected Map<ThreadSuggestion, RecipientSelection> matches = new HashMap<>();
    private Map<ThreadSuggestion, RecipientSelection> pendingMatches;
    /**
     * The full list of recent threads that every search starts from. It is loaded once, by either
     * filterRecipients or setInitialThreads.
     */
    private List<ThreadSuggestion> threads2;
    protected List<ThreadSuggestion> pendingThreads;
    /**
     * Participants whose short id equals this value are skipped when matching, so the user's own
     * name never makes a thread match.
     */
    private int selfUserId = account.getUserId();

    /**
     * One query's result: the threads in ranked order and the selection built for each of them.
     */
    private static class FilterCache {
        List<ThreadSuggestion> threads;
        HashMap<ThreadSuggestion, RecipientSelection> matches;

        public FilterCache(List<ThreadSuggestion> threads, HashMap<ThreadSuggestion, RecipientSelection> matches) {
            this.threads = threads;
            this.matches = matches;
        }

    }


    public static class ThreadItem {
        public ThreadSuggestion thread;

        public ThreadItem(ThreadSuggestion thread) {
            this.thread = thread;
        }
    }

    /**
     * Remembers the text and query last set on a row's main text view, so bindItem can skip
     * rebuilding the same highlight.
     */
    private static class TextTag {
        String text;
        String queryText;
    }

    /**
     * threadId records which thread the row currently shows; asynchronous callbacks compare
     * against it before drawing.
     */
    private static class ViewHolder {
        public long threadId;
        public TextView mainText;
        public TextView subText;
        public ThreadUserInfoView names;
        public AvatarsGroupLayout avatars;

    }


    public RecipientSuggestionAdapter(Context context, Account account, Set<Integer> selectedShortIds) {
        super(context, account, null, null);
        this.showDividers = false;
        this.showAvatars = false;
        this.showAttachmentTypes = false;
        highlightColor = context.getResources().getColor(R.color.new_evernote_green);


    }


    /**
     * Fetches the recent threads only while none are held, so later calls reuse the list. Any
     * failure is logged rather than thrown, and the method returns true in every case.
     */
    @Override
    public boolean filterRecipients(final String text, boolean isFused, List<RecipientItem> selected) {
        try {
            if (this.threads2 == null) {
                this.threads2 = account.getMessageUtil().getRecentThreads("");
            }

            // Participants for all recent threads are loaded in one call. If the call fails, the
            // error is logged and the map stays empty, so filterThreads skips every thread and the
            // load is tried again on the next call.
            if (messagesByThread.isEmpty()) {
                try {
                    List<Long> threadIds = new ArrayList<>();
                    for (ThreadSuggestion thread : threads2) {
                        threadIds.add(thread.threadId);
                    }
                    messagesByThread = Collections.synchronizedMap(account.getMessageUtil().getThreadParticipants(threadIds));
                } catch (Exception e) {
                    LOG.error("Failed to get thread participants", e);
                }
            }

            query = text == null ? null : text.toLowerCase();

            if (selected != null) {
                boolean dataChanged = true;
                try {
                    // The selection counts as unchanged only when it has the same size and every
                    // item is already held. If the list is modified during the check, it is
                    // treated as changed.
                    dataChanged = !(selected.size() == recipients.size() && recipients.containsAll(selected));
                } catch (ConcurrentModificationException e) {
                    // race condition
                }


                if (dataChanged) {
                    // Clearing the cache is required because cached rankings were filtered against
                    // the previous selection.
                    recipients = new ArrayList<RecipientItem>(selected);
                    filterCache.clear();
                }
            }

            // An empty query clears the list and the matches on the main thread. Any other query
            // only stages results, which appear on the next refreshResults.
            if (TextUtils.isEmpty(text)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<ThreadSuggestion> emptyList = Collections.emptyList();
                        setThreads(emptyList, false, true);
                        matches = Collections.emptyMap();
                    }
                });
            } else {


                filterThreads(text);
            }


        } catch (Throwable t) {
            LOG.error("Couldn't load suggested threads for autocomplete", t);
        }
        return true;
    }

    private void filterThreads(String text) {
        final long before = System.currentTimeMillis();
        text = text.toLowerCase();
        // the longest cached query that prefixes this one narrows the threads to search
        String priorText = null;
        int priorLength = 0;
        // Example: with "a" and "an" cached, the text "ann" picks "an", so only the threads that
        // matched "an" are searched again.
        for (String key : filterCache.keySet()) {
            if (text.startsWith(key)) {
                if (key.length() > priorLength) {
                    priorLength = key.length();
                    priorText = key;
                }
            }
        }

        FilterCache priorQuery = priorText == null ? null : filterCache.get(priorText);
        // When no cached query is a prefix, the search covers all recent threads.
        List<ThreadSuggestion> data = priorQuery == null ? threads2 : priorQuery.threads;
        List<ThreadSuggestion> additionalThreads = new ArrayList<>(data);

        int emailTypeValue = ContactType.EMAIL.getValue();

        final List<ThreadSuggestion> finalData;
        final HashMap<ThreadSuggestion, RecipientSelection> lastMatches;
        // When the cached key equals the text, the stored threads and selections are reused
        // without searching.
        if (!(priorText != null && priorText.equalsIgnoreCase(text))) {

            lastMatches = new HashMap<>();
            List<ThreadSuggestion> withMatchingRecipients = new ArrayList<>();
            List<ThreadSuggestion> withMatchingNames = new ArrayList<>();
            List<ThreadSuggestion> withPartialMatchingNames = new ArrayList<>();
            // Each thread ends in one of three lists: single-recipient matches, name matches and
            // partial matches, concatenated in that order below.
            for (ThreadSuggestion t : additionalThreads) {
                // Threads with no loaded participant list are skipped.
                List<Message2> messages = messagesByThread.get(t.threadId);
                if (messages == null) {
                    continue;
                }

                String displayName = t.displayName;
                // With no recipients selected, every thread qualifies. Otherwise the thread must
                // contain all selected recipients, which is checked with matchesAllRecipients only
                // after some text has matched.
                boolean fusedPrior = recipients.isEmpty();
                int matchIndex;
                RecipientSelection selections;
                if (!TextUtils.isEmpty(t.displayName)) {
                    // Matching on the thread's own name. A hit at index 0 sends the thread
                    // straight to the name list. A hit right after whitespace counts as a
                    // word-start match, and a hit inside a word resets the index to -1. Example:
                    // "an" in "Team Anna" is found at 5, after a space, so it counts; in "Bandana"
                    // it is found at 1, after "B", so it does not.
                    matchIndex = StringUtils.indexOfIgnoreCase(t.displayName, text);
                    if (matchIndex != -1) {
                        if (!fusedPrior) {
                            fusedPrior = matchesAllRecipients(messages);
                            if (! fusedPrior) {
                                continue;
                            }
                        }

                        selections = buildSuggestion(t, null, messages);
                        if (matchIndex == 0) {
                            withMatchingNames.add(t);
                            lastMatches.put(t, selections);
                            continue;
                        }
                        if (matchIndex > 0 && StringUtils.isWhitespaceAtIndex(displayName, matchIndex - 1)) {
                            lastMatches.put(t, selections);
                        } else {
                            matchIndex = -1;
                        }
                    } else {
                        matchIndex = -1;
                        selections = null;
                    }
                } else {
                    matchIndex = -1;
                    selections = null;
                }

                boolean identifierMatches = false;
                // Next, each participant other than the user is checked, by display name anywhere
                // or, for email contacts, by identifier prefix.
                for (Message2 m : messages) {
                    if (m.shortId == selfUserId) {
                        continue;
                    }
                    String displayNameCheck = m.displayName == null ? "" : m.displayName;
                    // Only email identifiers take part in prefix matching; identifiers of other
                    // types are treated as empty.
                    String identifier = m.typeValue == emailTypeValue ? m.identifier : "";
                    int prefixIndex = StringUtils.indexOfIgnoreCase(displayNameCheck, text);
                    if (prefixIndex == -1) {
                        boolean emailPrefixMatches = !TextUtils.isEmpty(identifier) && text.length() != 0
                                && StringUtils.regionMatchesIgnoreCase(identifier, 0, text, 0, text.length());
                        if (!emailPrefixMatches) {
                            // no match
                            continue;
                        }
                        identifierMatches = true;
                    }

                    // A one-participant thread stops at its first matching participant without
                    // building a per-participant selection, so any selection it has comes from the
                    // thread-name match above.
                    if (messages.size() == 1) {
                        break;
                    }

                    if (!fusedPrior) {
                        fusedPrior = matchesAllRecipients(messages);
                        if (! fusedPrior) {
                            break;
                        }
                    }


                    // Only a match at the start of the name, or at the start of a word inside it,
                    // sets matchIndex; other hits still build a selection.
                    if (prefixIndex == 0 || (prefixIndex > 0 && StringUtils.isWhitespaceAtIndex(displayNameCheck, prefixIndex - 1))) {
                        matchIndex = prefixIndex;
                    }

                    // The selection makes this participant the main recipient and the others
                    // extras. A later matching participant replaces it unless an earlier one
                    // matched at index 0.
                    selections = buildSuggestion(t, m, messages);
                    lastMatches.put(t, selections);

                    if (prefixIndex == 0) {
                        // match 1st in the group takes it
                        break;
                    }
                }

                // A word-start match with no identifier match goes to the partial list. A start
                // match or an identifier match goes to the single-recipient list for a
                // one-participant thread, and to the name list otherwise. A selection with index
                // -1 and no identifier match lands in no list.
                if (selections != null) {
                    if (matchIndex != 0 && !identifierMatches) {
                        if (matchIndex != -1) {
                            withPartialMatchingNames.add(t);
                        }
                    } else if (messages.size() == 1) {
                        withMatchingRecipients.add(t);
                    } else {
                        withMatchingNames.add(t);
                    }
                }
            }


            int size = 0;

            size += withMatchingRecipients.size();
            size += withMatchingNames.size();
            size += withPartialMatchingNames.size();
            // Each list keeps the order of the searched threads. The combined list is cached under
            // the text, and later queries extending it search only these threads.
            List<ThreadSuggestion> withAnyMatching = new ArrayList<>(size);

            withAnyMatching.addAll(withMatchingRecipients);
            withAnyMatching.addAll(withMatchingNames);
            withAnyMatching.addAll(withPartialMatchingNames);
            filterCache.put(text, new FilterCache(withAnyMatching, lastMatches));
            finalData = withAnyMatching;
        } else {
            lastMatches = priorQuery.matches;
            finalData = priorQuery.threads;
        }

        LOG.debug("Time to filter: " + (System.currentTimeMillis() - before) + "ms", null);


        // Results are only staged here; nothing on screen changes until refreshResults.
        pendingMatches = lastMatches;
        pendingThreads = finalData;
    }

    /**
     * Counts how many selected recipients appear among the thread's participants. A recipient with
     * a positive user level matches by short id; any other matches by contact type value and
     * identifier. The break counts each recipient at most once, so the method is true only when
     * every selected recipient is present, and trivially true when none is selected.
     */
    private boolean matchesAllRecipients(List<Message2> messages) {
        int fusedMatches = 0;
        for (RecipientItem item : recipients) {
            for (Message2 message : messages) {
                int userId = item.userLevel;
                boolean userMatches;
                if (userId > 0) {
                    userMatches = userId == message.shortId;
                } else {
                    userMatches = item.service.getValue() == message.typeValue && item.recipientId.equals(message.identifier);
                }
                if (userMatches) {
                    fusedMatches++;
                    break;
                }
            }

        }

        return fusedMatches == recipients.size();
    }


    /**
     * Installs the staged matches before the threads so rows drawn for the new threads find their
     * selections. Each staged value is consumed once and then cleared.
     */
    @Override
    public void refreshResults(boolean animate) {
        if (pendingMatches != null) {
            this.matches = pendingMatches;
            pendingMatches = null;
        }
        if (pendingThreads != null) {
            setThreads(pendingThreads, false, animate);
            pendingThreads = null;
        }
    }

    /**
     * Participants come from the per-thread cache and are loaded through the account, then cached,
     * when missing. With no active recipient, every participant is an extra. Otherwise the
     * participant with the same identifier and type becomes the main recipient, the rest become
     * extras, and the label is the active recipient's resolved name.
     */
    private RecipientSelection buildSuggestion(ThreadSuggestion thread, Message2 activeRecipient, List<Message2> messages) {
        RecipientSelection selection = new RecipientSelection();
        // The capacity is one less when a main recipient is split out.
        int expectedSize = messages.size();
        if (activeRecipient != null) {
            expectedSize -= 1;
        }

        selection.recipients = new ArrayList<ChatParticipant>(expectedSize);


        List<ChatParticipant> participants = participantsByThread.get(thread.threadId);
        if (participants == null) {
            participants = account.getMessageUtil().getParticipants(messages);
            if (participants != null) {
                participantsByThread.put(thread.threadId, participants);
            }
        }

        if (activeRecipient == null) {
            selection.recipients.addAll(participants);
        } else {
            resolveName(selection, activeRecipient);
            for (ChatParticipant participant : participants) {
                if (participant.contact.getId() == null || !participant.contact.getId().equals(activeRecipient.identifier)  || participant.contact.getType().getValue() != activeRecipient.typeValue) {
                    selection.recipients.add(participant);
                } else {
                    selection.recipient = participant;
                }
            }
        }

        return selection;
    }

    /**
     * Uses the message's own display name when it is set. Otherwise the name is looked up, with a
     * fallback string for an unknown user, and cached by identifier and type. The name is written
     * back to the message, so later filtering matches against it.
     */
    private void resolveName(RecipientSelection selection, Message2 message) {
        String name = message.displayName;
        if (TextUtils.isEmpty(name)) {
            Pair<String, Integer> sig = new Pair<>(message.identifier, message.typeValue);
            name = nameCache.get(sig);
            if (name == null) {
                IdentityUtil.ContactSearch lookup = new IdentityUtil.ContactSearch();
                lookup.query = message.identifier;
                lookup.contactType = ContactType.findByValue(message.typeValue);
                IdentityUtil contactManager = account.identities();
                String evernoteUser = contactManager.context.getString(R.string.unknown_evernote_user);
                name = contactManager.searchName(lookup, evernoteUser);
                nameCache.put(sig, name);
            }
        }

        message.displayName = name;
        selection.label = name;
    }


    /**
     * Caps the superclass count; for example, 12 threads with maxCount 5 report 5.
     */
    @Override
    public int getCount() {
        int count = super.getCount();
        if (maxCount < count) {
            count = maxCount;
        }
        return count;
    }

    /**
     * Builds a ThreadItem only for a thread row that has a published selection; every other
     * position returns null.
     */
    @Override
    public Object getItem(int position) {
        Object obj = super.getItem(position);
        if (obj instanceof ThreadSuggestion) {
            ThreadSuggestion thread = (ThreadSuggestion) obj;
            RecipientSelection suggestion = matches.get(thread);
            if (suggestion != null) {
                final ThreadItem item = new ThreadItem((ThreadSuggestion) obj);
                List<RecipientItem> extraRecipients;
                List<ChatParticipant> usersRecipient = suggestion.recipients;
                if (usersRecipient == null) {
                    extraRecipients = new ArrayList<RecipientItem>(1);
                    addRecipient(extraRecipients, suggestion.recipient);
                } else {
                    // The main recipient, when present, is added ahead of the extras.
                    extraRecipients = new ArrayList<RecipientItem>(usersRecipient.size() + 1);
                    if (suggestion.recipient != null) {
                        addRecipient(extraRecipients, suggestion.recipient);
                    }
                    for (ChatParticipant recipient : usersRecipient) {
                        addRecipient(extraRecipients, recipient);
                    }
                }

                return item;
            }
        }
        return null;
    }

    /**
     * A contact of the service's own type carries a numeric user id as its id, which is parsed
     * into userLevel so matchesAllRecipients can compare it by short id. A participant without a
     * contact is skipped.
     */
    private void addRecipient(List<RecipientItem> extraRecipients, ChatParticipant recipient) {
        Contact2 contact = recipient.contact;
        if (contact != null) {
            final RecipientItem resolverItem = new RecipientItem(RecipientSource.Identities.getProvider(), contact.getName(), contact.getId(), contact.getType());
            if (contact.getType() == ContactType.EVERNOTE) {
                resolverItem.userLevel = Integer.parseInt(contact.getId());
            }
            resolverItem.avatarUrl = contact.getPhotoUrl();
            extraRecipients.add(resolverItem);
        }
    }


    /**
     * Reuses a recycled row only when its tag is a ViewHolder. The row is bound at once when
     * thread data, participant messages and a non-empty participant list are all cached. Otherwise
     * an updater is registered and a background load starts, unless one is already registered for
     * the same key; in that case the row is only blanked until the data arrives.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LOG.debug("getView: " + position, null);

        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.message_recipient_thread_item, parent, false);
            holder = new ViewHolder();
            holder.mainText = (TextView) convertView.findViewById(R.id.main_text);
            holder.mainText.setTag(new TextTag());
            holder.subText = (TextView) convertView.findViewById(R.id.sub_text);
            holder.names = (ThreadUserInfoView) convertView.findViewById(R.id.sub_text_names);
            holder.names.setMaxLines(2);
            holder.avatars = (AvatarsGroupLayout) convertView.findViewById(R.id.avatars);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ThreadSuggestion thread = threads.get(position);
        if (thread == null) {
            return convertView;
        }

        // changed is true when this recycled row last showed another thread. onClear hides the
        // views only then, so a row redrawn for the same thread keeps its content.
        final boolean changed = holder.threadId != thread.threadId;
        holder.threadId = thread.threadId;

        boolean needData;

        // A temporary, hidden thread always needs data, and the cache lookups are skipped for it.
        if (thread.temporary && !thread.visible) {
            needData = true;
        } else {
            needData = true;
            ThreadItemData data = threadItemDataById.get(thread.threadId);
            if (data != null) {

                List<Message2> messages = messagesByThread.get(thread.threadId);
                if (messages != null) {
                    List<ChatParticipant> recipients = participantsByThread.get(thread.threadId);
                    if (recipients != null && !recipients.isEmpty()) {
                        bindItem(holder, thread, threadItemDataById.get(thread.threadId));
                        needData = false;
                    }
                }
            }
        }

        if (needData) {
            ThreadItemKey key = new ThreadItemKey(thread.temporary, thread.threadId);
            // Read before this row's updater is registered, so it reflects only earlier
            // registrations.
            boolean fetchData = updatersByKey.get(key) == null;
            final ViewHolder finalHolder = holder;
            ThreadViewUpdater updater = new ThreadViewUpdater() {
                @Override
                public void onClear() {
                    if (changed && finalHolder.threadId == thread.threadId) {
                        finalHolder.mainText.setVisibility(View.INVISIBLE);
                        finalHolder.subText.setVisibility(View.INVISIBLE);
                        finalHolder.names.setVisibility(View.INVISIBLE);
                        finalHolder.avatars.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onDataLoaded(ThreadItemData data) {
                    // bindItem compares the holder's current thread, so data that arrives after
                    // the row was recycled is ignored.
                    bindItem(finalHolder, thread, data);
                }
            };
            registerUpdater(key, updater);
            if (fetchData) {
                if (DEBUG_ENABLED) {
                    LOG.debug("needToFetch: " + thread.threadId, null);
                }
                new LoadThreadItemAsyncTask(thread).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                updater.onClear();
            }
        }

        return convertView;
    }

    /**
     * Colors the first case-insensitive occurrence of the query. Example: "ann" in "Joanne" colors
     * indices 2 to 5. An empty input, an empty query or no hit returns the input unchanged.
     */
    protected CharSequence highlightMatch(CharSequence input, String query) {
        if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(query)) {
            int idx = StringUtils.indexOfIgnoreCase(input.toString(), query);
            if (idx != -1) {
                SpannableString spannable = new SpannableString(input);
                spannable.setSpan(new ForegroundColorSpan(highlightColor), idx, idx + query.length(), 0);
                return spannable;
            }
        }
        return input;
    }

    /**
     * Leaves the row untouched when it now shows another thread, when no data has loaded, or when
     * the thread has no published selection.
     */
    protected void bindItem(ViewHolder holder, ThreadSuggestion thread, ThreadItemData data) {
        if (thread.threadId != holder.threadId) {
            return;
        }

        if (data == null) {
            return;
        }

        RecipientSelection selectedRecipient = matches.get(thread);
        if (selectedRecipient == null) {
            return;
        }


        // The main text is the thread's name, or the selection label when the thread has no name.
        CharSequence bestMatch;
        if (!TextUtils.isEmpty(thread.displayName)) {
            bestMatch = thread.displayName;
        } else {
            bestMatch = selectedRecipient.label;
        }

        String query = this.query;
        boolean prebuilt = false;
        if (!TextUtils.isEmpty(bestMatch) && !TextUtils.isEmpty(query)) {
            TextTag tag = (TextTag) holder.mainText.getTag();
            // The highlight is not rebuilt when both the query and the text equal what the view
            // last received.
            if (query.equals(tag.queryText) && bestMatch.toString().equals(tag.text)) {
                prebuilt = true;
            } else {
                bestMatch = highlightMatch(bestMatch, query);
            }
        }

        holder.mainText.setVisibility(View.VISIBLE);
        if (!prebuilt) {
            holder.mainText.setText(bestMatch);
            TextTag tag = (TextTag) holder.mainText.getTag();
            tag.text = bestMatch == null ? null : bestMatch.toString();
            tag.queryText = query;
        }

        // For a thread with extras, the names view lists them when either the thread name or the
        // label is empty. Its start-with-and mode is on only when a label exists and there is at
        // least one extra. Otherwise the label goes in the sub text.
        if (selectedRecipient.recipients != null) {
            List<ChatParticipant> users = selectedRecipient.recipients;
            if (TextUtils.isEmpty(thread.displayName) || TextUtils.isEmpty(selectedRecipient.label)) {
                if (!TextUtils.isEmpty(selectedRecipient.label)) {
                    holder.names.setStartWithAndEnabled(users.size() >= 1);
                } else {
                    holder.names.setStartWithAndEnabled(false);
                }

                holder.names.setMessageContacts(users);

                holder.names.setVisibility(View.VISIBLE);
                holder.subText.setVisibility(View.GONE);
            } else {
                bindSubText(selectedRecipient, holder, query);
            }
        } else {
            // Without extras, the names view is hidden. The sub text is hidden when requested,
            // shows the label when both the thread name and the label exist, and is emptied
            // otherwise.
            if (subTextHidden) {
                holder.subText.setVisibility(View.INVISIBLE);
            } else if (!TextUtils.isEmpty(thread.displayName) && !TextUtils.isEmpty(selectedRecipient.label)) {
                bindSubText(selectedRecipient, holder, query);
            } else {
                holder.subText.setText(null);
                holder.subText.setVisibility(View.VISIBLE);
            }

            holder.names.setVisibility(View.GONE);
        }

        holder.avatars.setVisibility(View.VISIBLE);
        // Avatars are drawn from the loaded data's preview names.
        holder.avatars.setAvatars(data.previewNames, false);
    }

    public List<ThreadSuggestion> getThreads() {
        return threads2;
    }

    /**
     * Copies the list only when no threads are held yet; once threads exist, later calls are
     * ignored.
     */
    public void setInitialThreads(List<ThreadSuggestion> threads) {
        if (threads2 == null) {
            this.threads2 = new ArrayList<ThreadSuggestion>(threads);
        }

    }

    /**
     * Told when the field gains its first or loses its last recipient: the cached filter results
     * were ranked against the old selection, so they go; with none left, no thread has to match.
     */
    public void setHasRecipients(boolean hasRecipients) {
        filterCache.clear();
        if (!hasRecipients) {
            recipients = new ArrayList<>();
        }
    }

    public void setSubTextHidden(boolean hidden) {
        this.subTextHidden = hidden;
    }

    /**
     * With a non-empty label and query, highlights the label and appends the count of extras.
     * Example: label "Ann" with 3 extras reads "Ann +3". Without a query, the plain label is
     * shown.
     */
    protected void bindSubText(RecipientSelection selectedRecipient, ViewHolder holder, String query) {
        CharSequence text = selectedRecipient.label;
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(query)) {
            text = highlightMatch(text, query);
            List<ChatParticipant> recipients = selectedRecipient.recipients;
            if (recipients != null && !recipients.isEmpty()) {
                text = new SpannableStringBuilder(text).append(" +").append(Integer.toString(selectedRecipient.recipients.size()));
            }
        }

        holder.subText.setText(text);
        holder.subText.setVisibility(View.VISIBLE);
        holder.names.setVisibility(View.GONE);
    }


    /**
     * A negative value removes the cap; 0 shows no rows.
     */
    public void setMaxCount(int maxCount) {
        if (maxCount < 0) {
            this.maxCount = Integer.MAX_VALUE;
        } else {
            this.maxCount = maxCount;
        }
    }

}
