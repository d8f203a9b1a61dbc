/*
 * A layout that pairs a bubble field of chosen recipients with a list of suggestions grouped into
 * sections. Typed text is queued on a debouncer and goes to loadSuggestions, which filters each
 * source's adapter against the current recipients and, when anything changed, refreshes the merged
 * list on the UI thread. Recipients come from tapped suggestions, from typed text that parses as
 * an email address or phone number, or from setRecipients; adds and removes refresh the bubbles,
 * the checker's recipient flag, the end bubble and the activity callback. The recipients list and
 * the typeIds set are single instances held by the bubble field, the adapters and worker threads,
 * so they are always changed in place.
 */
package com.evernote.messaging.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.account.Contact2;
import app.account.ContactType;


import com.evernote.adapter.MergeAdapter;
import com.evernote.help.ThrottledScheduler;
import com.evernote.messaging.RecipientSuggestionAdapter;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.messaging.ThreadSuggestion;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.PasswordResetUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import messaging.recipient.providers.RecipientProvider;
import messaging.recipient.providers.RecipientSource;

import recipient.ui.RecipientAdapter;
import recipient.ui.RecipientListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A field where the user can type names or email addresses of recipients, with a list of suggestions.
 */
public class RecipientField extends RelativeLayout {

    protected static final Logger2 LOG = new Logger2("RecipientField", null);

    /**
     * A group of sources shown together. With a header, populateAdapters nests the sources in
     * their own MergeAdapter under that header; with no header, they are added directly to the
     * root adapter.
     */
    protected static class SuggestionSection {
        public MergeAdapter.SectionHeader header;
        public List<RecipientSource> recipientTypes;

        public SuggestionSection(List<RecipientSource> sources) {
            this.recipientTypes = sources;
            this.header = null;
        }

        public SuggestionSection(List<RecipientSource> sources, MergeAdapter.SectionHeader header) {
            this.recipientTypes = sources;
            this.header = header;
        }
    }

    protected BubbleField<RecipientItem> bubbleField;

    protected ListView suggestionList;

    /**
     * Created in onAttachedToWindow and shut down and set to null in onDetachedFromWindow, so text
     * typed while detached queues no load.
     */
    protected ThrottledScheduler<String> queryDebouncer;

    /**
     * Suggests existing threads, is told whether any recipients are chosen, and gets typeIds.
     * FetchThread waits on its getThreads before the first load.
     */
    protected RecipientSuggestionAdapter checker;

    /**
     * Filled by collectTypeIds from the current recipients; the same set instance is handed to the
     * checker and every adapter, so it is cleared and refilled in place rather than replaced.
     * Synchronized, as loads on worker threads and the UI thread's adapters share it.
     */
    private final Set<Integer> typeIds = Collections.synchronizedSet(new HashSet<>());
    private RecipientAdapter relatedPeopleAdapter;
    private RecipientAdapter threadParticipantsAdapter;
    private RecipientAdapter userProfilesAdapter;
    private RecipientAdapter identitiesAdapter;

    private RecipientAdapter emailContactsAdapter;
    private RecipientAdapter phoneContactsAdapter;

    /**
     * Filled by populateAdapters for every source in buildSections. NoteStore has no case in the
     * switch there, so it maps to null, and loadSuggestions skips it.
     */
    protected Map<RecipientSource, RecipientListAdapter> adaptersByProvider = new HashMap<>();
    /**
     * Root adapter of the suggestion list; ItemClickListener and commitInput look up positions in
     * it.
     */
    protected MergeAdapter resultsAdapter;

    /**
     * This list is handed to the bubble field in initViews, so it must be mutated in place and
     * never reassigned. Copy-on-write, as suggestion loads read it on worker threads.
     */
    protected List<RecipientItem> recipients = new CopyOnWriteArrayList<>();

    private boolean showExistingThreads = true;
    /**
     * Value 1 selects the modal layout and wires its dismiss view; any other value selects the
     * plain layout.
     */
    private int fieldMode = 0;
    protected boolean waitForProvider;

    protected ActivityCallback activityCallback;

    /**
     * Optional outside watcher; TextChangeListener forwards each of its three callbacks to it.
     */
    protected TextWatcher textWatcher;

    /**
     * Set to true on Delete, when typing beside an end bubble, or when there are two or more
     * recipients. Nothing here sets it back to false, so once it is set, updateEndBubble keeps the
     * end bubble hidden.
     */
    protected boolean endBubbleSuppressed;

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    /**
     * Events sent to the host. Every call site checks for null, so running with no callback is
     * allowed.
     */
    public interface ActivityCallback {
        void onRecipientsAdded(List<RecipientItem> recipients);

        void onRecipientRemoved(RecipientItem item);

        void onSuggestionsVisibilityChanged(boolean visible);

        void onThreadSelected(ThreadSuggestion item);

        void onTextStateChanged(boolean empty);

        void onDismissRequested();
    }

    public RecipientField(Context context) {
        this(context, null);
    }

    /**
     * Order matters: the layout is inflated before initViews looks up its views, the per-source
     * adapters and the checker exist before populateAdapters places them, and FetchThread starts
     * only after adaptersByProvider is filled, because it reads that map.
     */
    public RecipientField(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecipientField);
            fieldMode = a.getInt(0, 0);
            waitForProvider = a.getBoolean(2, false);
            showExistingThreads = a.getBoolean(1, true);
            // Recycled once the three values are read, as TypedArray requires.
            a.recycle();
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayoutResId(), this, true);
        initViews();
        if (fieldMode == 1) {
            findViewById(R.id.dismiss).setOnClickListener(new DismissClickListener(this));
        }
        // In the layout editor no adapters are built and no fetch starts, so checker and
        // resultsAdapter stay null there.
        if (!isInEditMode()) {
            try {
                checker = new RecipientSuggestionAdapter(context,
                        ViewUtils.accountFromViewAndContext(this, context), typeIds);
                RecipientAdapter adapter = new RecipientAdapter(context,
                        RecipientSource.RelatedPeople, typeIds, getItemLayoutResId());
                relatedPeopleAdapter = adapter;
                adapter = new RecipientAdapter(context,
                        RecipientSource.ThreadParticipants, typeIds, getItemLayoutResId());
                threadParticipantsAdapter = adapter;
                adapter = new RecipientAdapter(context,
                        RecipientSource.UserProfiles, typeIds, getItemLayoutResId());
                userProfilesAdapter = adapter;
                adapter = new RecipientAdapter(context,
                        RecipientSource.Identities, typeIds, getItemLayoutResId());
                identitiesAdapter = adapter;
                adapter = new RecipientAdapter(context,
                        RecipientSource.EmailContacts, typeIds, getItemLayoutResId());
                emailContactsAdapter = adapter;
                adapter = new RecipientAdapter(context,
                        RecipientSource.PhoneContacts, typeIds, getItemLayoutResId());
                phoneContactsAdapter = adapter;
                resultsAdapter = new MergeAdapter(context);
                populateAdapters(context);
                resultsAdapter.setShowHeaders(true);
                setListAdapter(resultsAdapter);
            } catch (Exception e) {
                LOG.error("Failed to init class", e);
                // The exception is rethrown after logging, so construction fails instead of
                // leaving a half-built field.
                throw e;
            }
            final FetchThread fetchThread = new FetchThread(this);
            fetchThread.start();
        }
        // Listeners are attached last, after the bubble field and suggestion list exist.
        bubbleField.getEditText().setOnFocusChangeListener(new FocusChangeListener(this));
        bubbleField.addTextWatcher(new TextChangeListener(this));
        bubbleField.setActionListener(new BubbleItemListener(this));
        bubbleField.setOnKeyListener(new KeyListener(this));
        bubbleField.setOnEditorActionListener(new EditorActionListener(this));
        setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * Shows the end bubble only when there is exactly one recipient and it is not suppressed, and
     * a second recipient suppresses it for good. Example: add A and it shows; add B and it hides;
     * remove B and, with one recipient left, it stays hidden.
     */
    private void updateEndBubble() {
        boolean shouldShow;
        if (recipients.size() > 1) {
            endBubbleSuppressed = true;
        }
        if (!endBubbleSuppressed && recipients.size() == 1) {
            shouldShow = true;
        } else {
            shouldShow = false;
        }
        bubbleField.setShowEndBubble(shouldShow);
        // Clearing the text also fires TextChangeListener with empty text, which hides the
        // suggestion list.
        bubbleField.getEditText().setText("");
    }

    /**
     * Places each source's adapter in the merged adapter. offset counts root positions and offset1
     * counts positions inside a headed section. Trace: RelatedPeople goes to 0 and Identities to
     * 1; the threads section goes to 2, and because offset++ runs before the concatenation, its
     * key is "merge3"; the checker then sits at 0 inside that section.
     */
    private void populateAdapters(Context context) {
        int offset = 0;
        List<SuggestionSection> adapters = buildSections(context);
        for (SuggestionSection sectionSource : adapters) {
            MergeAdapter section = null;
            int offset1 = 0;
            if (sectionSource.header != null) {
                section = new MergeAdapter(context);
                resultsAdapter.addAdapterWithHeader(offset++, "merge" + offset, sectionSource.header, section);
            }
            for (RecipientSource recipientSource : sectionSource.recipientTypes) {
                BaseAdapter adapter = null;
                switch (recipientSource) {
                    case EmailContacts:
                        adapter = emailContactsAdapter;
                        break;
                    case ExistingThreads:
                        // Limits the existing-threads suggestions to 5 whenever the checker is
                        // placed.
                        checker.setMaxCount(5);
                        adapter = checker;
                        break;
                    case Identities:
                        adapter = identitiesAdapter;
                        break;
                    case PhoneContacts:
                        adapter = phoneContactsAdapter;
                        break;
                    case RelatedPeople:
                        adapter = relatedPeopleAdapter;
                        break;
                    case ThreadParticipants:
                        adapter = threadParticipantsAdapter;
                        break;
                    case UserProfiles:
                        adapter = userProfilesAdapter;
                        break;
                }
                ((Map) adaptersByProvider).put(recipientSource, adapter);
                if (adapter != null) {
                    if (section != null) {
                        section.addAdapterWithHeader(offset1++, recipientSource.name(), null, adapter);
                    } else {
                        resultsAdapter.addAdapterWithHeader(offset++, recipientSource.name(), null, adapter);
                    }
                }
            }
        }
    }

    /**
     * Appends each item not already present, judged by contains, and reports only the new items in
     * one callback. Null or empty input does nothing; if every item is a duplicate, no callback is
     * sent. The end bubble is left to callers.
     */
    private void addRecipients(List<RecipientItem> items) {
        final List<RecipientItem> addedItems = new ArrayList<>();
        if (items == null) {
            return;
        } else if (!items.isEmpty()) {
            for (RecipientItem item : items) {
                if (!recipients.contains(item)) {
                    recipients.add(item);
                    addedItems.add(item);
                    bubbleField.refreshBubbles(true);
                    checker.setHasRecipients(true);
                }
            }
            if (activityCallback != null && !addedItems.isEmpty()) {
                activityCallback.onRecipientsAdded(addedItems);
            }
        }
    }

    /**
     * With no recipients this does nothing; otherwise it reloads every source with an empty query
     * and shows the list.
     */
    protected void refreshSuggestions() {
        if (recipients.isEmpty()) {
            return;
        }
        loadSuggestions("", true);
        setSuggestionsVisible(true);
    }

    /**
     * The item's own provider can stop the add: when filter returns true, nothing is added. The
     * item must not be null, because its provider is read first.
     */
    public void addRecipient(RecipientItem recipientItem) {
        RecipientProvider provider = recipientItem.identityProvider;
        if (provider != null && provider.filter(recipientItem, activityCallback)) {
            return;
        }
        List<RecipientItem> ids = new ArrayList<>(1);
        ids.add(recipientItem);
        addRecipients(ids);
        updateEndBubble();
    }

    /**
     * Must run after inflation. The recipients list given to setItems is the one the bubble field
     * draws, which is why it is never reassigned.
     */
    protected void initViews() {
        bubbleField = findViewById(R.id.messaging_recipients);
        bubbleField.setTextHint(getResources().getString(R.string.enter_name_or_email));
        bubbleField.addClickableId(R.id.bubble_field_end);
        bubbleField.addClickableId(R.id.bubble);
        bubbleField.setBubbleLayoutResource(R.layout.bubble_item_contact);
        bubbleField.setEndBubble(R.layout.bubble_item_add);
        bubbleField.setItems(recipients);
        bubbleField.getEditText().setHeight(NetworkUtils.dpToPx(40.0F));
        bubbleField.getEditText().setBackgroundResource(R.drawable.edit_text_padding_hack);
        suggestionList = findViewById(R.id.lst_recipient_suggestions);
    }

    /**
     * Synchronized, so FetchThread, the debouncer and refreshSuggestions never filter at the same
     * time. It uses |= rather than ||, so every adapter filters even after one reports a change.
     * Only when something changed does it post UI work: refresh each adapter, notify the merged
     * adapter, then, in a second post, call onSuggestionsUpdated and select the first row.
     */
    protected synchronized void loadSuggestions(String query, boolean refresh) {
        collectTypeIds();
        ViewUtils.accountFromViewAndContext(this, getContext()).getInfo().refresh();
        boolean dataWasChanged = false;
        for (SuggestionSection section : buildSections(getContext())) {
            for (RecipientSource source : section.recipientTypes) {
                RecipientListAdapter adapter = adaptersByProvider.get(source);
                if (adapter != null) {
                    dataWasChanged |= adapter.filterRecipients(query, refresh, this.recipients);
                }
            }
        }
        if (dataWasChanged) {
            post(new Runnable() {
                public void run() {
                    for (SuggestionSection section : buildSections(getContext())) {
                        for (RecipientSource source : section.recipientTypes) {
                            RecipientListAdapter adapter = adaptersByProvider.get(source);
                            if (adapter != null) {
                                adapter.refreshResults(false);
                            }
                        }
                    }
                    LOG.debug("notifyDataSetChanged", null);
                    resultsAdapter.notifyDataSetChanged();
                    post(new Runnable() {
                        public void run() {
                            try {
                                onSuggestionsUpdated();
                                setSuggestionSelection(0);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds a new list on each call, and its order is both the display order and the order
     * loadSuggestions filters in: RelatedPeople and Identities at the root, existing threads under
     * their own header only when showExistingThreads is set, then the remaining sources under a
     * second header.
     */
    protected List<SuggestionSection> buildSections(Context context) {
        List<SuggestionSection> b = new ArrayList<>();

        //add related people and identities at the root level
        List<RecipientSource> tmp = new ArrayList<>();
        tmp.add(RecipientSource.RelatedPeople);
        tmp.add(RecipientSource.Identities);

        b.add(new SuggestionSection(tmp));

        if (showExistingThreads) {
            //add existing threads in the next section
            tmp = new ArrayList<>();
            tmp.add(RecipientSource.ExistingThreads);
            b.add(new SuggestionSection(tmp, new MergeAdapter.SectionHeader(context.getString(R.string.recent_threads_header))));

        }

        //add the rest in another section
        tmp = new ArrayList<>();
        tmp.add(RecipientSource.ThreadParticipants);
        tmp.add(RecipientSource.UserProfiles);
        tmp.add(RecipientSource.NoteStore);
        tmp.add(RecipientSource.EmailContacts);
        tmp.add(RecipientSource.PhoneContacts);

        b.add(new SuggestionSection(tmp, new MergeAdapter.SectionHeader(context.getString(R.string.other_chat_contacts), true)));

        return b;
    }

    public String getText() {
        return bubbleField.getText().toString();
    }

    /**
     * Called from the constructor before initViews, after fieldMode has been read from the
     * attributes.
     */
    protected int getLayoutResId() {
        return fieldMode != 1 ? R.layout.message_recipient_field : R.layout.message_recipient_field_modal;
    }

    /**
     * Row layout handed to each per-source RecipientAdapter.
     */
    protected int getItemLayoutResId() {
        return R.layout.message_recipient_item;
    }

    /**
     * Returns the live list itself, so changes made by the caller reach the bubbles.
     */
    public List<RecipientItem> getRecipients() {
        return recipients;
    }

    /**
     * With empty text, moves focus to the next view down. Otherwise it first tries the text as an
     * email address or phone number. If that fails and the merged adapter holds exactly one item,
     * that item is used: a single RecipientItem goes through a provider check, and a List adds all
     * of its recipients at once.
     */
    protected void commitInput() {
        if (bubbleField.getText().length() == 0) {
            final View nextView = focusSearch(View.FOCUS_DOWN);
            if (nextView != null) {
                nextView.requestFocus();
            }
        } else if (commitTypedText()) {
            return;
        } else {
            if (resultsAdapter.getCount() == 1) {
                Object item = resultsAdapter.getItem(0);
                if (item instanceof RecipientItem) {
                    RecipientItem asRecipient = (RecipientItem) item;
                    if (asRecipient.identityProvider.isSelectable(asRecipient)) {
                        bubbleField.getEditText().setText("");
                    } else {
                        addRecipient(asRecipient);
                    }
                } else if (item instanceof List) {
                    addRecipients((List) item);
                    updateEndBubble();
                }
            }
        }
    }

    protected boolean isSuggestionListFocused() {
        return suggestionList.hasFocus();
    }

    /**
     * Shows the list whenever there is text and hides it when the text is empty; unlike
     * setSuggestionsVisible, it does not notify the callback.
     */
    protected void updateSuggestionVisibility(Editable s) {
        suggestionList.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Hook for subclasses; runs on the UI thread after each load that changed data.
     */
    protected void onSuggestionsUpdated() {
    }

    /**
     * On gaining focus, refreshes typeIds and shows the list only if text is present. On losing
     * focus, nothing happens while the suggestion list holds focus; otherwise the list hides, and
     * leftover text is committed in a posted step after the focus change ends.
     */
    protected void onFieldFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            collectTypeIds();
            setSuggestionsVisible(!TextUtils.isEmpty(bubbleField.getText().toString()));
        } else if (!isSuggestionListFocused()) {
            setSuggestionsVisible(false);
            post(new Runnable() {
                public void run() {
                    commitTypedText();
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach makes a new scheduler whose process step loads suggestions for the queued
        // text with refresh false.
        queryDebouncer = new ThrottledScheduler(100L, true) {
            @Override
            public void process(Object data) {
                final String text = (String) data;
                loadSuggestions(text, false);
            }
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (queryDebouncer != null) {
            queryDebouncer.shutdown();
            queryDebouncer = null;
        }
    }

    public void flushText() {
        bubbleField.getText();
    }

    public void setThreads(List<ThreadSuggestion> threads) {
        checker.setInitialThreads(threads);
    }

    protected void removeRecipient(RecipientItem item) {
        recipients.remove(item);
        bubbleField.refreshBubbles(true);
        if (recipients.isEmpty()) {
            checker.setHasRecipients(false);
        }
        updateEndBubble();
        if (activityCallback != null) {
            activityCallback.onRecipientRemoved(item);
        }
    }

    public void setActivityInterface(ActivityCallback callback) {
        this.activityCallback = callback;
    }

    /**
     * Filters the related-people adapter with the guid as its query, holding that adapter's lock.
     */
    public void setContextGuid(String guid) {
        synchronized (relatedPeopleAdapter) {
            relatedPeopleAdapter.filterRecipients(guid, false, recipients);
        }
    }

    public void setImeOptions(int imeOptions) {
        bubbleField.setImeOptions(imeOptions);
    }

    /**
     * Replaces every recipient in place with one built from each Contact2, and a null list just
     * clears them. Unlike addRecipients, it sends no onRecipientsAdded callback.
     */
    public void setRecipients(List<Contact2> recipients) {
        this.recipients.clear();
        if (recipients != null) {
            for (Contact2 contact : recipients) {
                RecipientItem item = new RecipientItem();
                item.service = contact.getType();
                item.recipientId = contact.getId();
                item.displayName = contact.getName();
                item.avatarUrl = contact.getPhotoUrl();
                this.recipients.add(item);
            }
        }
        this.bubbleField.refreshBubbles(true);
        setSuggestionsVisible(false);
        updateEndBubble();
    }

    /**
     * Rebuilds typeIds from each recipient's nonzero userLevel, and duplicates collapse. Example:
     * levels 0, 3, 3 give {3}. It locks the same monitor as loadSuggestions.
     */
    protected synchronized void collectTypeIds() {
        typeIds.clear();
        for (RecipientItem recip : recipients) {
            int userLevel = recip.userLevel;
            if (userLevel != 0) {
                typeIds.add(userLevel);
            }
        }
    }

    /**
     * Passes force as true, so text with no separator still counts as one whole token.
     */
    public boolean commitTypedText() {
        return parseTypedText(bubbleField.getText().toString(), true);
    }

    public boolean parseTypedText(String text, boolean force) {
        if (text == null) {
            return false;
        }
        text = text.replaceFirst("^[,; ]+", ""); // the separator after an address already taken
        int separatorIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            char currEvalKey = text.charAt(i);
            if (currEvalKey == ',' || currEvalKey == ';' || currEvalKey == ' ') {
                separatorIndex = i;
                break;
            }
        }
        String sanitized;
        if (separatorIndex >= 0) {
            sanitized = text.subSequence(0, separatorIndex).toString();
        } else if (!force) {
            sanitized = null;
        } else {
            sanitized = text;
        }
        // Empty when the text held only separators, or when no separator was found and force is
        // false.
        if (TextUtils.isEmpty(sanitized)) {
            LOG.debug("No extra text in field", null);
            return false;
        }
        if (Patterns.EMAIL_ADDRESS.matcher(sanitized).matches()) {
            addRecipient(new RecipientItem(RecipientSource.EmailContacts.getProvider(),
                    sanitized, sanitized, ContactType.EMAIL));
            if (separatorIndex >= 0) { // the addresses after it stay in the field
                bubbleField.getEditText().setText(text.substring(separatorIndex + 1));
            }
            return true;
        } else if (PasswordResetUtils.INSTANCE.isValidPhoneNumber(sanitized)) {
            addRecipient(new RecipientItem(RecipientSource.PhoneContacts.getProvider(),
                    sanitized, sanitized, ContactType.SMS));
            if (separatorIndex >= 0) { // the addresses after it stay in the field
                bubbleField.getEditText().setText(text.substring(separatorIndex + 1));
            }
            return true;
        } else {
            // Text that is neither an email nor a phone number adds nothing and stays in the
            // field.
            LOG.debug("Extra text wasn't an email", null);
        }
        return false;
    }

    protected void setListAdapter(ListAdapter adapter) {
        suggestionList.setAdapter(resultsAdapter);
    }

    protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        suggestionList.setOnItemClickListener(listener);
    }

    protected void setSuggestionSelection(int position) {
        suggestionList.setSelection(position);
    }

    /**
     * Also notifies the callback, unlike updateSuggestionVisibility.
     */
    protected void setSuggestionsVisible(boolean visible) {
        suggestionList.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (activityCallback != null) {
            activityCallback.onSuggestionsVisibilityChanged(visible);
        }
    }
}
