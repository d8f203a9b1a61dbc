/*
 * Hosts a message thread as a swipeable pager with a chat page and an info page (the info page
 * sits at index 1), under a toolbar that shows a title, a participant row and a subtitle. The
 * pager adapter is built from the fragment arguments once the views exist, or from an override
 * intent, and is then given the current thread id. The chat page reports changes through the
 * single chatListener, which rebuilds the toolbar from the chat page's topic, participants and
 * pending attachment. Menus, dialogs, external intents and activity results are mostly forwarded
 * to the chat page through pagerAdapter.getChatFragment(), with a logged warning when that page is
 * absent. After participants are added or removed, checkIfSetTopicNeeded looks up other threads
 * with the same participants in the background and may show a topic prompt.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.message.Message2;
import app.message.ThreadRecipients;
import app.prilator.TaskNavigation;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.android.state.State;
import com.evernote.asynctask.AsyncTaskListener;
import com.evernote.client.Account;
import com.evernote.client.MessageSyncService;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.Global2;
import com.evernote.util.ToolbarUtils;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.oldEverTask.R;

import component.ComponentLocator;
import logging.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MessageThreadFragment extends EvernoteFragment {

    protected static final Logger2 log = new Logger2("MessageThreadFragment", null);
    /**
     * The one listener instance handed to the pager adapter; getChatListener and getThreadListener
     * both return it, so every page talks to the same object.
     */
    private final ThreadFragmentCallbacksImpl chatListener = new ThreadFragmentCallbacksImpl();

    /** What the chat page calls on this screen: its title, its toolbar views and thread changes. */
    public class ThreadFragmentCallbacksImpl implements MessageThreadListener {
        final MessageThreadFragment fragment = MessageThreadFragment.this;

        /**
         * Rebuilds the toolbar from the given chat page, exactly as onChatFragmentUpdated does.
         */
        public void updateTitle(MessageThreadChatFragment chatFragment) {
            onChatFragmentUpdated(chatFragment);
        }

        /** A new thread is about to be created from the picked participants: the title follows them. */
        public void onNewThreadStarting() {
            // Does nothing until the adapter and its chat page exist, so an early call leaves the
            // title unchanged.
            MessageThreadChatFragment chatFragment = pagerAdapter == null ? null : pagerAdapter.getChatFragment();
            if (chatFragment != null) {
                onChatFragmentUpdated(chatFragment);
            }
        }

        /** The topic shown as the toolbar's title, or null. */
        public String getThreadTitleFromUI() {
            // The toolbar is null until setToolbar has run, and then this returns null.
            CharSequence title = getToolbar() == null ? null : getToolbar().getTitle();
            return title == null ? null : title.toString();
        }

        /** The toolbar's participant row. */
        public TextView getTitleView() {
            return userInfoView;
        }

        /**
         * Picks the title in priority order: the topic name; else the participant row with an
         * empty title; else "you only" for a saved thread (id above 0); else the new-chat title
         * when no attachment is pending, dismissed or untyped; else a share-note or share-notebook
         * title. Every path except the new-chat one goes on to set the subtitle, the text size and
         * the menu. Example: no topic, two participants, so the row lists both and the title text
         * is "".
         */
        public void onChatFragmentUpdated(MessageThreadChatFragment fragment) {
            List<ChatParticipant> participants = fragment.participants;
            boolean hasParticipants = false;
            String topicName = fragment.threadName;
            if (!TextUtils.isEmpty(topicName)) {
                setTitleText(topicName);
            } else {
                if (participants != null && !participants.isEmpty()) {
                    userInfoView.setMessageContacts(participants);
                    setTitleText("");
                    hasParticipants = true;
                } else {
                    // A positive id means the thread already exists, yet nobody else is in it.
                    if (getThreadId() > 0) {
                        setTitleText(mActivity.getString(R.string.you_only_participant));
                    } else if (fragment.attachmentGuid == null || fragment.attachmentDismissed || fragment.attachmentType == null) {
                        setTitleText(mActivity.getString(R.string.new_chat_title));
                        setSubtitleVisible(false);
                        refreshToolbarMenu();
                        return;
                    } else {
                        switch (fragment.attachmentType) {
                            case NOTE:
                                setTitleText(mActivity.getString(R.string.share_note_actionbar));
                                break;
                            case NOTEBOOK:
                                setTitleText(mActivity.getString(R.string.share_notebook_actionbar));
                                break;
                            default:
                                // Any attachment type other than note or notebook throws here.
                                throw new kotlin.NoWhenBranchMatchedException();
                        }
                    }
                }
            }
            // The row and the subtitle show only when the participant row is in use, but the lines
            // below then set the subtitle again from its text. The subtitle can therefore appear
            // under a topic title as well.
            setSubtitleVisible(hasParticipants);
            // Null unless the single participant is blocked or the chat mixes business and normal
            // participants.
            String subText = getParticipantSubtitle(participants, fragment);
            float defaultTextSize;
            if (TextUtils.isEmpty(subText)) {
                subtitleView.setVisibility(View.GONE);
                defaultTextSize = ToolbarUtils.actionBarTitleTextSize;
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(subText);
                defaultTextSize = ToolbarUtils.actionBarTitleSmallTextSize;
            }

            // Theme 1 uses the modal layout and keeps its own text size. Other themes switch to
            // the smaller size whenever a subtitle line is shown.
            if (theme != 1) {
                userInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            }
            refreshToolbarMenu();
        }

        /**
         * Toggles the participant row and the subtitle together.
         */
        private void setSubtitleVisible(boolean visible) {
            userInfoView.setVisibility(visible ? View.VISIBLE : View.GONE);
            subtitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Kept across recreation by the state library and set only on a fresh create in onCreate.
     */
    @State
    protected boolean mOpenMainAppOnHomeIconClicked;

    /**
     * Found in the toolbar layout inflated in onCreateView; the listener writes to it.
     */
    protected TextView subtitleView;

    protected ThreadUserInfoView userInfoView;

    protected MessagePagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Read from the EXTRA_THEME argument, where 1 selects the modal toolbar layout and anything
     * else selects the default one.
     */
    protected int theme;

    /**
     * Set to true just before dialog 3838 is shown by checkIfSetTopicNeeded.
     */
    protected boolean topicPromptNeeded = false;

    /**
     * Recipients returned by request 1; cleared when participants are removed, so one edit at a
     * time shapes the topic check.
     */
    List<RecipientItem> addedParticipants = new ArrayList<>();

    /**
     * Participant ids returned by request 2; reset to null when participants are added.
     */
    long[] removedParticipantIds;

    private PluralFormatter plurals;

    public MessageThreadFragment() {
        mInterestedInKeyboardEvents = true;
    }

    @Override
    public int getDialogId() {
        return 3825;
    }

    @Override
    public String getDefaultTitle() {
        // No fixed title; the listener sets the toolbar text.
        return null;
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadFragment";
    }

    /**
     * Builds the adapter only once, and only after onCreateView has found the view pager. Every
     * call then hands the bundle to the chat page and refreshes with the adapter's thread id. A
     * missing ExtraThreadId leaves -1, meaning no thread yet, so swiping to the info page is
     * switched off.
     */
    private void setupPagerAdapter(Bundle args, boolean fromIntent) {
        if ((pagerAdapter == null) && (viewPager != null)) {
            long threadId = -1;
            if (args != null) {
                threadId = args.getLong("ExtraThreadId", threadId);
            }
            pagerAdapter = new MessagePagerAdapter(getChildFragmentManager(), args, false, chatListener);
            viewPager.setAdapter(pagerAdapter);
            if (threadId == -1) viewPager.setEnabledSwipe(false);
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
        }
        if (pagerAdapter != null) {
            MessageThreadChatFragment messageThreadChatFragment = pagerAdapter.getChatFragment();
            if (messageThreadChatFragment != null) {
                messageThreadChatFragment.applyArguments(args, fromIntent);
            } else {
                MessagePagerAdapter.LOGGER.warn("init - getMessageThreadChatFragment() returned null", null);
            }
            // Set when the caller wants to open on the summary page instead of the chat.
            boolean openingZeroStateSummary = args != null && args.getBoolean("EXTRA_JUMP_TO_SUMMARY_TAB", false);
            refreshWithThreadId(getThreadId(), true, openingZeroStateSummary);
        }
    }

    /**
     * Passes the thread id and the chat page's outbound id (-1 without a chat page) to the
     * adapter. It shows the tabs only when the keyboard is hidden and the thread is known, and it
     * allows swiping only for a known thread. On the first call it may also jump to page 1.
     * Example: id 42, first and jump both true, so the info page opens. selectThread passes false
     * for both flags, so it never jumps.
     */
    private void refreshWithThreadId(long threadId, boolean first, boolean openingZeroStateSummary) {
        if (pagerAdapter == null) {
            log.warn("refreshWithThreadId - called, but mMessagePagerAdapter is null; aborting", null);
            return;
        }

        MessageThreadChatFragment messageThreadChatFragment = pagerAdapter.getChatFragment();
        long outThreadId;
        if (messageThreadChatFragment != null) {
            outThreadId = messageThreadChatFragment.outboundThreadId;
        } else {
            MessagePagerAdapter.LOGGER.warn("getOutboundThreadId - getMessageThreadChatFragment() returned null; returning -1L", null);
            outThreadId = -1L;
        }
        pagerAdapter.setThreadId(threadId, outThreadId);
        // No keyboard helper counts as a hidden keyboard.
        boolean isKeyboardVisible = mKeyboardHelper != null && mKeyboardHelper.isKeyboardVisible();
        tabLayout.setVisibility((!isKeyboardVisible && threadId != -1) ? View.VISIBLE : View.GONE);
        viewPager.setEnabledSwipe(threadId != -1);
        mActivity.invalidateOptionsMenu();
        if (first && openingZeroStateSummary && threadId != -1) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void setToolbar(@NonNull Toolbar toolbar) {
        // Starts with an empty title; the listener fills it in once the chat page reports.
        setTitleText("");
        super.setToolbar(toolbar);
    }

    @Override
    public void routeFragmentAction(Fragment forFragment, Intent intent, int requestCode, Bundle options) {
        mActivity.handleFragmentAction(forFragment, intent, requestCode, null);
    }

    @Override
    public boolean setOverrideIntentAndCheck(Intent intent) {
        // The base result is ignored. Returns true only when a chat page exists and has been
        // handed the intent, so it returns false while the views do not exist yet.
        super.setOverrideIntentAndCheck(intent);
        setupPagerAdapter(intent.getExtras(), true);
        if (pagerAdapter != null) {
            MessageThreadChatFragment messageThreadChatFragment = pagerAdapter.getChatFragment();
            if (messageThreadChatFragment != null) {
                messageThreadChatFragment.setOverrideIntentAndCheck(intent);
                return true;
            }
            MessagePagerAdapter.LOGGER.warn("handleIntent - getMessageThreadChatFragment() returned null", null);
        }

        return false;
    }

    /**
     * countParticipants yields {normal, business}. A blocked single participant wins; otherwise a
     * mixed subtitle is shown only when the chat page needs a business share confirmation and
     * there is at least one normal participant. Example: 2 normal and 3 business give the plural
     * text with NB=2 and NX=3; 0 normal gives null.
     */
    protected String getParticipantSubtitle(List<ChatParticipant> participants, MessageThreadChatFragment chatFragment) {
        String mixedSubText = null;

        int[] businessCount = chatFragment.countParticipants();
        int normalParticipantCount = businessCount[0];
        int businessParticipantCount = businessCount[1];

        //If chatting with a blocked user, display user is blocked
        if (participants != null && participants.size() == 1 &&
                getAccount().identities().isBlocked(participants.get(0).count)) {
            mixedSubText = mActivity.getString(R.string.this_contact_is_blocked);
        } else if (chatFragment.needsBusinessShareConfirm()) {
            if (normalParticipantCount > 0) {
                mixedSubText = plurals.format(R.string.plural_business_chat_subtitle_mixed, "NB",
                        Integer.toString(normalParticipantCount), "NX", Integer.toString(businessParticipantCount));
            }
        }
        return mixedSubText;
    }

    /**
     * Skips the check when a topic exists or the chat page has no participants. Otherwise it
     * builds the edited participant list (current ones, minus removed ids, plus added recipients)
     * and matches it in the background against stored threads. It reads pagerAdapter directly, so
     * it needs the adapter to be set.
     */
    protected void checkIfSetTopicNeeded() {
        String topicName = getTopic();
        if (!TextUtils.isEmpty(topicName)) {
            log.debug("Topic already set to: " + topicName, null);
            return;
        }

        List<ChatParticipant> participants = null;
        MessageThreadChatFragment messageThreadChatFragment = pagerAdapter.getChatFragment();
        if (messageThreadChatFragment != null) {
            participants = messageThreadChatFragment.participants;

        } else {
            MessagePagerAdapter.LOGGER.warn("getThreadId - getMessageThreadChatFragment() returned null; returning null", null);
        }

        if (participants == null || participants.isEmpty()) {
            log.info("checkIfSetTopicNeeded: contacts list is empty!", null);
            return;
        }

        // Works on a copy so the removals below leave the chat page's own list untouched.
        List<ChatParticipant> listParticipants = new ArrayList<>();
        listParticipants.addAll(participants);
        if (removedParticipantIds != null && removedParticipantIds.length != 0) {
            // A set gives constant-time lookups when filtering by the updatedAt field below.
            HashSet<Long> s = new HashSet<>();
            for (long id : removedParticipantIds) {
                s.add(id);
            }
            for (Iterator<ChatParticipant> i = listParticipants.iterator(); i.hasNext(); ) {
                ChatParticipant p = i.next();
                if (s.contains(p.updatedAt)) {
                    i.remove();
                }
            }
        }
        // Added recipients are converted to participants so both kinds can be matched together.
        listParticipants.addAll(getAccount().getMessageUtil().recipientsToParticipants(addedParticipants));
        new MatchThreadParticipantsAsyncTask(getAccount(), listParticipants, new AsyncTaskListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onCompleted(Exception exception, Object result) {
                // The matched thread ids.
                List<Long> data = (List<Long>) result;
                // Results that arrive after the fragment has exited are dropped.
                if (!mbIsExited) {
                    // Removes by value, not by index, because the argument is a Long object.
                    // Example: matches [42, 57] in thread 42 leave [57], so the prompt shows.
                    data.remove(Long.valueOf(getThreadId()));
                    if (data.size() > 0) {
                        topicPromptNeeded = true;
                        betterShowDialog(3838);
                    } else {
                        log.info("checkIfSetTopicNeeded: no matching threads found", null);
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean handleExternalIntent(Context context, Intent intent) {
        if (pagerAdapter != null) {
            boolean handled = false;
            MessageThreadChatFragment chatFragment = pagerAdapter.getChatFragment();
            if (chatFragment != null) {
                handled = chatFragment.handleExternalIntent(context, intent);
            } else {
                log.warn("handleSyncEvent - sync event received but getMessageThreadChatFragment() returned null", null);
            }

            boolean hasNewAttachments = intent.getBooleanExtra("EXTRA_HAS_NEW_ATTACHMENTS", false);
            // New attachments imply new identities, so the check below reduces to this flag.
            boolean hasNewIdentities = hasNewAttachments || intent.getBooleanExtra("EXTRA_HAS_NEW_IDENTITIES", false);
            if (hasNewAttachments || hasNewIdentities) {
                // Page 1 is the info page; it may be absent when its fragment is not held.
                MessageThreadInfoFragment messageThreadInfoFragment = (MessageThreadInfoFragment) pagerAdapter.getFragment(1);
                if (messageThreadInfoFragment == null) {
                    MessagePagerAdapter.LOGGER.warn("getMessageThreadInfoFragment - weak reference does not contain fragment; returning null", null);
                } else {
                    messageThreadInfoFragment.reload();
                }

                handled = true;
            }

            return handled;
        }

        log.warn("handleSyncEvent - sync event received but mMessagePagerAdapter is null", null);
        return false;
    }

    public MessageThreadListener getChatListener() {
        return chatListener;
    }

    public MessageThreadListener getThreadListener() {
        return chatListener;
    }

    /** Shows the thread whose id the chat page has just learnt (a new thread got its id). */
    public void refreshThread(long threadId) {
        selectThread(threadId);
    }

    /**
     * Reads pagerAdapter directly, so it is only valid once the adapter has been created.
     */
    public long getThreadId() {
        return pagerAdapter.getThreadId();
    }

    /**
     * Null when the chat page is missing or has no topic.
     */
    public String getTopic() {
        String topicName = null;
        MessageThreadChatFragment messageThreadChatFragment = pagerAdapter.getChatFragment();
        if (messageThreadChatFragment != null) {
            topicName = messageThreadChatFragment.threadName;

        } else {
            MessagePagerAdapter.LOGGER.warn("getThreadId - getMessageThreadChatFragment() returned null; returning null", null);
        }
        return topicName;
    }

    protected void selectThread(long threadId) {
        refreshWithThreadId(threadId, false, false);
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 3842:
                ENAlertDialogBuilder dialog = new ENAlertDialogBuilder(mActivity);
                dialog.setTitle(R.string.include_shared_content_title)
                        .setMessage(R.string.include_shared_content_message)
                        .setNegativeButton(R.string.dont_include, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkIfSetTopicNeeded();
                                betterRemoveDialog(3842);
                            }
                        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkIfSetTopicNeeded();
                        long threadId = getThreadId();
                        getAccount().getMessageUtil().addParticipantsToThread(threadId, getAccount().getMessageUtil().recipientsToParticipants(addedParticipants));
                        ThreadRecipients recipients = new ThreadRecipients();
                        recipients.setMessageThreadId(threadId);
                        Message2 message = new Message2();
                        // The message body is wrapped in msg tags.
                        message.setBody("<msg>" + mActivity.getString(R.string.including_shared_content) + "</msg>");
                        message.setMessageThreadId(threadId);
                        message.setReshareMessage(true);
                        MessageSyncService.queueMessageWithSpec(getAccount(), message, recipients);
                        betterRemoveDialog(3842);
                    }
                });
                // Not cancelable, so one of the two buttons must be chosen.
                dialog.setCancelable(false);
                return dialog.create();
        }

        MessagePagerAdapter adapter = pagerAdapter;
        if (adapter != null) {
            MessageThreadChatFragment messageThreadChatFragment = adapter.getChatFragment();
            if (messageThreadChatFragment != null) {
                return messageThreadChatFragment.buildDialog(id);
            }
            MessagePagerAdapter.LOGGER.warn("buildDialog - getMessageThreadChatFragment() returned null", null);
            return null;
        }

        log.warn("buildDialog - mMessagePagerAdapter is null; returning null", null);
        return null;
    }

    /**
     * @param requestCode The request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data
     *                    can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (pagerAdapter != null) {
            pagerAdapter.setPageCallback(new EvernoteFragmentPagerAdapter.PageCallback() {
                @Override
                public void onFragmentInstantiated(int position, Fragment fragment) {

                }

                @Override
                public void onAllInstantiated() {

                }

                @Override
                public void onAllCreated() {
                    MessageThreadFragment.this.processActivityResult(requestCode, resultCode, data);
                    // Cleared after one run so later page creation does not replay this result.
                    pagerAdapter.setPageCallback(null);
                }
            });
        } else {
            log.error("Adapter not initialized! Can't access Fragments.", null);
        }
    }

    /**
     * Request 1 returns added participants and request 2 returns removed ids. Any other code is
     * forwarded to each page that exists.
     */
    protected void processActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The added list replaces the old one, and the removed ids are reset so the
                    // topic check sees only this edit.
                    addedParticipants = data.getParcelableArrayListExtra("participants_added");
                    removedParticipantIds = null;
                    MessagePagerAdapter adapter = pagerAdapter;
                    if (adapter != null) {
                        MessageThreadInfoFragment messageThreadInfoFragment = adapter.getInfoFragment();
                        if (messageThreadInfoFragment != null) {
                            // The info page calls this task after its next load; the branch below
                            // covers a page that is already loaded.
                            ShowPendingDialogTask pendingDialogTask = new ShowPendingDialogTask(MessageThreadFragment.this, messageThreadInfoFragment);
                            messageThreadInfoFragment.refreshCallback = pendingDialogTask;
                            // Run right away when the info fragment is already loaded
                            if (messageThreadInfoFragment.threadInfo != null) {
                                pendingDialogTask.run();
                            }
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    long[] removedParticipantIds = data.getLongArrayExtra("participants_removed");
                    this.removedParticipantIds = removedParticipantIds;
                    // Dropping earlier additions makes the topic check use only the removal.
                    this.addedParticipants.clear();
                    checkIfSetTopicNeeded();
                }
                break;
            default:
                MessagePagerAdapter adapter = pagerAdapter;
                if (adapter != null)
                    for (int i = 0; i < adapter.getCount(); i++) {
                        Fragment fragment = adapter.getFragment(i);
                        if (fragment != null) {
                            fragment.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                break;
        }
    }

    @Override
    public void finishOrIntercept() {
        // Opened while the app was not active on a saved thread: the task search screen is started
        // before the usual finish.
        if (getThreadId() > 0 && mOpenMainAppOnHomeIconClicked) {
            mActivity.startActivity(TaskNavigation.INSTANCE.taskSearchIntent(mActivity));
        }
        super.finishOrIntercept();
    }

    @Override
    public int getToolbarMenuRes() {
        return R.menu.message_thread_activity;
    }

    @Override
    public void onPrepareToolbarMenu(Menu menu) {
        if (pagerAdapter != null) {
            MessageThreadChatFragment messageThreadChatFragment = pagerAdapter.getChatFragment();
            if (messageThreadChatFragment != null) {
                messageThreadChatFragment.prepareOptionsMenu(menu);
            } else {
                MessagePagerAdapter.LOGGER.warn("onPrepareOptionsMenu - call was not handled by any children fragment", null);
            }
        }
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account newAccount) {
        // Finishes only when the activity is listening to account changes.
        if (mActivity.isListeningToAccountChanges()) {
            finishActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getParticipantSubtitle relies on this formatter.
        plurals = ComponentLocator.INSTANCE.find(this, PluralFormatterProvider.class).getFormatter();
        super.onCreate(savedInstanceState);
        // Only on a fresh create; a restored instance keeps its saved flag.
        if (savedInstanceState == null) {
            // Not active means the app is opened straight into this thread. The current account is
            // then switched to this fragment's account when they differ.
            mOpenMainAppOnHomeIconClicked = !Global2.visibility().isActive();
            if (mOpenMainAppOnHomeIconClicked) {
                Account currentAccount = Global2.accountManager().getAccount();
                if (!currentAccount.equals(getAccount())) {
                    Global2.accountManager().setCurrentAccount(getAccount());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.message_thread_info_with_pager, container, false);
        setToolbar((Toolbar) rootView.findViewById(R.id.toolbar));
        viewPager = rootView.findViewById(R.id.work_chat_view_pager);
        tabLayout = rootView.findViewById(R.id.work_chat_tabs);
        setupPagerAdapter(getArguments(), false);
        theme = 0;
        if (getArguments() != null) {
            theme = getArguments().getInt("EXTRA_THEME", theme);
        }

        if (theme == 1) {
            // Inflated straight into the toolbar, so the row and the subtitle are then found by id
            // inside it.
            inflater.inflate(R.layout.fab_subtitle_thread_user_info_modal, toolbar, true);
        } else {
            inflater.inflate(R.layout.fab_subtitle_thread_user_info, toolbar, true);
        }
        userInfoView = toolbar.findViewById(R.id.threadUserInfo);
        subtitleView = toolbar.findViewById(R.id.subtitle);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (pagerAdapter != null) {
            MessageThreadChatFragment messageThreadChatFragment = pagerAdapter.getChatFragment();
            if (messageThreadChatFragment != null) {
                return messageThreadChatFragment.onMenuItemSelected(item);
            }
            MessagePagerAdapter.LOGGER.warn("onOptionsItemSelected - call was not handled by any children fragment", null);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment frag = pagerAdapter.getItem(i);
                if (frag != null) {
                    frag.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean visible) {
        super.onSoftKeyboardStateChanged(visible);
        if (visible) {
            tabLayout.setVisibility(View.GONE);
        } else {
            MessageThreadChatFragment chatFragment = null;
            if (pagerAdapter != null) {
                chatFragment = pagerAdapter.getChatFragment();
            }
            if (chatFragment != null) {
                long threadId = chatFragment.threadId;
                tabLayout.setVisibility(threadId != -1 ? View.VISIBLE : View.GONE);

            }
        }
    }

    @Override
    public void configureSyncFilterIntentFilter(@NonNull IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE");
        intentFilter.addAction("com.obnevio.action.THREAD_STATE_UPDATED");
        intentFilter.addAction("com.obnevio.action.MESSAGE_SEND_STARTED");
        intentFilter.addAction("com.obnevio.action.MESSAGE_SENDING_FAILED");
    }

    /**
     * Empty type implemented by the listener class and returned by the two listener getters.
     */
    public interface MessageThreadListener {

    }
}
