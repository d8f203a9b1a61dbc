/*
 * Drives a chat screen for one message thread: it shows the thread's messages, lets the user pick
 * recipients for a new thread, and composes and sends text that may carry a note or notebook
 * attachment with a chosen share privilege. Arguments, saved state and new intents set the
 * incoming and outgoing thread ids, and each change that needs fresh data becomes a Bundle in
 * pendingRefreshBundles. A throttled scheduler merges the queued bundles on a worker thread into
 * one refreshMessagesInternal call. That call reads participants, messages and permissions from
 * the account, posts a callback that updates the adapter and views on the UI thread, and waits on
 * a semaphore until the callback has run. A send goes through sendCurrentMessage, the recipient,
 * business-share and privilege checks of sendMessageText, then sendMessage and a SendMessageTask
 * whose result returns through the MessageSendListener methods, while drafts persist in two
 * shared-preference files keyed by thread id.
 */
package com.evernote.messaging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.HackedSnackbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import async.Deferred;
import asyncutil.Deferreds;
import app.message.Attachment2;
import app.message.AttachmentType;
import app.message.Message2;
import app.message.MessageThread;
import app.message.ThreadRecipients;
import component.ComponentLocator;
import config.ConfigurationManager;
import logging.Logger2;
import app.syvotro.PresenceEvent;
import app.syvotro.SyvoTroManager;
import recipient.RecipientSelectListener;
import messaging.recipient.providers.RecipientSource;
import messaging.recipient.providers.UserProfileSuggester;
import app.codes.ThreadFailState;
import app.account.Contact2;
import app.account.ContactType;
import app.account.NotebookPrivilegeLevel;
import app.model.NotebookRestrictions;
import app.account.SharePrivilege;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.adapter.MergeAdapter;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.EvernoteService;
import com.evernote.client.Account;
import com.evernote.client.MessageSyncService;
import com.evernote.client.PendingMessage;
import com.evernote.client.tracker.Tracker2;
import com.evernote.help.ThrottledScheduler;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.CustomCard;
import com.evernote.messages.FLEPromotionDialogActivity;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.note.composer.richtext.SpannedHtmlWriter;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NewProfileActivity;
import com.evernote.ui.ProfileActivity;
import com.evernote.ui.UserSetupActivity;
import com.evernote.ui.avatar.RecipientEntry;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.TagCursorAdapter;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.notebook.SharePermissionDialog;
import com.evernote.ui.password.SetPasswordDialogFragment;
import com.evernote.ui.widget.LabeledViewPresenceLayout;
import com.evernote.util.DialogHelper;
import com.evernote.util.EditTextUtil;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global2;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ShortcutHelper;
import com.evernote.util.ThreadHelper;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToolbarUtils;
import com.obnevio.discoveryinxiang.util.DiscoveryUtils;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements MessageSendListener so SendMessageTask can report back to it,
 * RecipientField.ActivityCallback so the recipient field can report added or removed recipients,
 * suggestion visibility and picked threads, and the dialog click listener so clicks in
 * SetPasswordDialogFragment can be intercepted before the dialog handles them itself.
 */
public class MessageThreadChatFragment extends EvernotePageFragment implements MessageSendListener, RecipientField.ActivityCallback, EvernoteDialogFragment.OnDialogClickListener {

    protected static final Logger2 LOGGER = new Logger2("MessageThreadChatFragment", null);

    /** The composer intent for sharing the tapped attachment; null when it can't be shared. */
    final java.util.concurrent.atomic.AtomicReference<Intent> pendingIntent = new java.util.concurrent.atomic.AtomicReference<>();
    /**
     * One hour in milliseconds. In checkPostSendDialogs an invited user without a full name gets
     * the full-name card only when more than this much time has passed since the stored post-send
     * timestamp.
     */
    public static final long UPDATE_THRESHOLD_MS = TimeUtils.hoursToMillis(1);

    /**
     * Starts at -2 until arguments or saved state set it. -1 means no incoming thread is known,
     * and 0 or more identifies one. Volatile because the refresh worker, background tasks and the
     * UI thread all read and write it.
     */
    protected volatile long threadId = -2;         // incoming thread id
    /**
     * Id of the pending outgoing thread, using the same -2 and -1 scheme as threadId.
     * SendMessageTask captures it at construction time, and queueMessage uses it when no incoming
     * thread exists yet.
     */
    protected volatile long outboundThreadId = -2; // outgoing thread id
    /**
     * Recorded when the invalid-thread dialog is shown. updateFailedThreadRecipients readdresses
     * this thread when it is 0 or more, and falls back to outboundThreadId otherwise. It survives
     * rotation through the saved instance state.
     */
    protected volatile long failedOutboundThreadId = -2; //mark which list of failed contacts is being displayed
    /**
     * Loaded from the outbound thread's fail_type column. Any value other than NONE hides the
     * bottom bar in updateSendState and makes the refresh callback show DIALOG_INVALID_THREAD.
     */
    protected ThreadFailState threadFailState = ThreadFailState.NONE;
    /**
     * The privilege the recipients get with an attached notebook. The share dialog always sets it
     * together with notePrivilege, and SendMessageTask sends the one that matches attachmentType.
     */
    protected NotebookPrivilegeLevel notebookPrivilege = NotebookPrivilegeLevel.FULL_ACCESS;
    /**
     * The privilege the recipients get with an attached note. mapNotePrivilegeToNotebook converts
     * it so that the permission text and the share dialog use the notebook scale.
     */
    protected SharePrivilege notePrivilege = SharePrivilege.FULL_ACCESS;
    protected AttachmentType attachmentType;
    protected String attachmentTitle;

    /**
     * 0 means the hint is only a hint. Any other value means an empty compose box sends the hint
     * text itself (readComposeText) and the send button is enabled without typed text.
     * updateComposeHint sets 1 for a reply to a received attachment, 2 for an attached note and 3
     * for an attached notebook.
     */
    private int ghostTextMode;  // based on type of attachment, set the hint for the compose area

    /**
     * Send spec that sendMessage builds lazily: either the recipient contacts of a new thread or
     * the id of an existing thread. It is passed to queueMessageWithSpec, and applyArguments drops
     * it when a different thread is opened.
     */
    protected ThreadRecipients messageDraft;

    /**
     * Period of refreshRunnable. It is a non-final static, so the value is shared by all
     * instances.
     */
    protected static int REFRESH_INTERVAL_MS = 60_000;
    /**
     * Dialog ids for betterShowDialog and betterRemoveDialog; buildDialog switches on them to
     * create each dialog.
     */
    protected static final int DIALOG_SHARE_PRIVILEGE = 3826;
    protected static final int DIALOG_BUSINESS_CHAT_SHARE = 3827;
    protected static final int DIALOG_NO_VALID_CONTACTS = 3828;
    protected static final int DIALOG_INVALID_THREAD = 3829;
    protected static final int DIALOG_CONFIRM_DELETE = 3830;
    protected static final int DIALOG_BLOCK_CONTACT = 3832;
    protected static final int DIALOG_UNBLOCK_CONTACT = 3833;
    protected static final int DIALOG_PRIVILEGES_WARNING = 3834;
    protected static final int DIALOG_ADD_TO_HOMESCREEN = 3835;
    protected static final int DIALOG_TOO_MANY_CONTACTS = 3836;
    protected static final int DIALOG_TRYING_TO_CHAT_WITH_SELF = 3837;
    protected static final int DIALOG_SET_TOPIC = 3838;
    protected static final int DIALOG_LOADING = 3839;
    protected static final int DIALOG_INVALID_ACTION = 3841;

    /**
     * Created in onCreateView on the UI thread, so posts made from the refresh worker and from
     * background threads run on the UI thread.
     */
    protected Handler handler;
    /**
     * Created in onCreate and shut down and set to null in onDestroy. postRefreshRequest enqueues
     * pendingRefreshBundles into it, and its process method drains that queue on a worker thread.
     */
    private ThrottledScheduler<Queue<Bundle>> bundleQueue;
    /**
     * Capacity passed to the ThrottledScheduler when it is constructed.
     */
    private int queueCapacity = 200;
    /**
     * Refresh requests waiting for the scheduler. The UI thread adds to it and the worker drains
     * it, each while holding this same object's monitor.
     */
    private final Queue<Bundle> pendingRefreshBundles = new LinkedList<>();

    /**
     * Shown together with the suggestions and given focus when they become visible.
     */
    private View focusStealer;
    protected ViewGroup startChatLayout;
    protected ListView suggestionsList;
    protected MergeAdapter suggestionAdapter;
    /**
     * Created once in setupThreadSuggestions and added as a header of the suggestions list. It
     * shows the viewers reported through viewersListener.
     */
    protected LabeledViewPresenceLayout presenceLayout;
    protected RecipientField recipientField;

    protected View rootView;
    /**
     * Holds the compose box and send button. It is hidden while threadFailState is not NONE.
     */
    private View bottomBar;
    protected ViewGroup newAttachmentLayout;
    protected TextView attachmentIconView;
    protected TextView attachmentTitleView;
    protected LinearLayout permissionsLayout;
    protected TextView permissionsText;
    protected LinearLayout permissionsExplanationLayout;
    protected TextView permissionsExplanationText;
    protected View permissionsExplanationLine;
    /**
     * Holds the empty-state card that updateEmptyState builds once.
     */
    protected FrameLayout fleCardHolder;
    /**
     * Holds the full-name card that showFullNameCard adds.
     */
    private FrameLayout cardViewHolder;
    private EditText composeText;
    private Button sendButton;
    protected ListView messageList;
    protected List<ThreadSuggestion> recentThreads;
    /**
     * Read by updateEmptyState, where a null or empty list counts as having no suggestions.
     */
    protected List<ThreadSuggestion> suggestions;

    /**
     * Card built by showFullNameCard. A press on either of its buttons sets this field and
     * fullNameCardView back to null.
     */
    protected SmallMessageCard fullNameCard;
    protected View fullNameCardView;

    /**
     * Updated by the refresh callback when the stored thread name differs from the current value.
     */
    protected volatile String threadName;
    /**
     * Prefilled into the topic dialog; cancelling that dialog sets it to null.
     */
    protected String threadTopic;
    protected String notebookGuid;
    protected MessageThreadListAdapter messageThreadListAdapter;
    /**
     * Read only by updateEmptyState, where a null or empty source counts as having no threads.
     */
    protected MessageThreadListFragment.ThreadListAdapter mThreadListSource;
    /**
     * Set by setThreadFragmentCallbacks, or fetched from the parent fragment by
     * refreshActionBarTitle when it is still null. Each use casts it to
     * ThreadFragmentCallbacksImpl.
     */
    private MessageThreadFragment.MessageThreadListener mMessageThreadFragmentInterface;

    /**
     * Taken from the arguments together with the attachment, and passed to refreshLockAsync for
     * note attachments.
     */
    boolean isBusiness;
    boolean isLinked;
    /**
     * Set only for notebook attachments. It is the key for the remote_notebooks lookup in
     * fetchLinkedNotebookGuid and for the notebook restrictions in checkRecipientPermissions.
     */
    private String mLinkedNotebookGuid;

    /**
     * May be replaced during a refresh by resolveAttachmentGuid, or for a notebook by
     * fetchLinkedNotebookGuid, so the worker and the UI thread can both see it change.
     */
    protected volatile String attachmentGuid;

    /**
     * Names found for the current participants; its names map feeds both adapter constructors. The
     * refresh worker sets it, and so does SendMessageTask's failure path when no adapter exists
     * yet.
     */
    protected volatile IdentityUtil.NameSearchResult contactSnapshot;
    // list of all users participating in the thread
    protected volatile ArrayList<ChatParticipant> participants = new ArrayList<>();
    /**
     * Filled by loadMessages during each refresh. It is replaced by a new set when the thread
     * changed, and reused otherwise.
     */
    protected volatile Set<ChatParticipant> participantSet = new HashSet<>();

    /**
     * True until the first send's background privilege check completes. It is saved in the
     * instance state, so a recreated fragment does not repeat the check.
     */
    protected boolean firstTimePrivilegeCheck = true;
    /**
     * Read from the arguments or saved state and handed to every MessageThreadAdapter that is
     * created.
     */
    protected boolean openNotesInFullscreen;
    /**
     * Created by updateThreadId only while the sharedWithMeFleShown preference is false.
     * refreshMessagesInternal blocks on it and shows a snackbar when it resolves to true.
     */
    private Deferred<Boolean> sharedWithMeFle;

    /**
     * Set by sendMessage just before it starts SendMessageTask, and cleared by
     * onMessageSendComplete, onMessageSendFailed and onCancelled. sendMessage returns at once
     * while it is set.
     */
    protected boolean isSending;
    /**
     * Set by handleExternalIntent when the host activity is not visible enough to refresh.
     * onResume then requests one refresh and clears it.
     */
    private boolean resumeRefreshPending;
    /**
     * Once true, checkRecipientPermissions hides the attachment bar and updateComposeHint ignores
     * the attachment. It is set by the dismiss button and by a completed send.
     */
    protected boolean attachmentDismissed;
    /**
     * Set by sendPendingMessage. The next intent that handleExternalIntent receives delays its
     * refresh by 2000 ms, and the flag is cleared whether or not a refresh follows.
     */
    private boolean delayNextSync;
    private volatile boolean canSend = false; // Do we have permission to send messages in this thread?
    private volatile boolean canSendOutbound = false; //Do we have permission to send an outbound share?

    /**
     * Created lazily by the refresh callback or by onMessageSendComplete, and set to null by
     * applyArguments when another thread is opened, which makes the next refresh build a new one.
     */
    protected volatile MessageThreadAdapter messagesAdapter;
    // List of all messages in this thread
    protected ArrayList<PendingMessage> messages = new ArrayList<>();

    /**
     * Recipients read from the arguments or saved state. applyArguments adds them to the recipient
     * field and then sets this to null; onSaveInstanceState also reuses it as a scratch array.
     */
    private Parcelable[] recipients;
    /**
     * UTF-8 length of the "<msg></msg>" wrapper, computed in onCreate: 11 bytes for these 11 ASCII
     * characters. With it the body limit is 2048 - 11 = 2037 bytes, both in the compose filter and
     * in sendMessage's trim loop.
     */
    private int msgTagBytes;
    /**
     * Attachments seen in the loaded messages. Each refresh clears it before loadMessages and
     * loadPendingMessages fill it again, and sendMessageText checks it to detect a reshare.
     */
    private HashSet<Attachment2> attachedNotes = new HashSet<>();
    /**
     * Obtained in onCreate before super.onCreate, and used for the block menu title and the
     * business-share message.
     */
    private PluralFormatter pluralFormatter;
    /**
     * Text built by checkRecipientPermissions that names one or two recipients without privilege,
     * or uses a group message for three or more. The explanation row and DIALOG_PRIVILEGES_WARNING
     * both show it.
     */
    protected String privilegeWarning;

    /**
     * Periodically redraws the message list.
     */
    protected Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {

            // invalidateViews only redraws the visible rows; it does not reload any data.
            if (messageList != null) {
                messageList.invalidateViews();
            }
            // Each run schedules the next one. onResume posts the first run and onPause removes
            // pending runs, so the loop runs only while the fragment is resumed.
            handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
        }
    };

    protected View.OnClickListener showShareDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks that arrive after the parent fragment has exited are ignored.
            if (isParentFragmentExited()) {
                return;
            }
            betterShowDialog(DIALOG_SHARE_PRIVILEGE);
        }
    };

    /**
     * The menu listener launches this intent only when it is non-null, after adding the account
     * info to it.
     */
    protected AtomicReference<Intent> attachmentPermissionsIntent = new AtomicReference<>();

    protected PopupMenu.OnMenuItemClickListener attachmentMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returns false in every case, including after it launched the permissions activity.
            if (item.getItemId() == R.id.view_attachment_permissions && attachmentPermissionsIntent.get() != null) {
                Global2.accountManager().putAccountInfo(attachmentPermissionsIntent.get(), getAccount());
                hostActivity.startActivity(attachmentPermissionsIntent.get());
            }
            return false;
        }
    };

    protected final View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Presence avatars carry their RecipientEntry as the view tag. A tap adds that viewer
            // to the recipient field.
            if (view != null && view.getTag() instanceof RecipientEntry) {
                recipientField.addRecipient(new RecipientItem((RecipientEntry) view.getTag()));
            }
        }
    };

    private final SyvoTroManager.SyvoTroCallback viewersListener = new SyvoTroManager.SyvoTroCallback() {
        @Override
        public void onResult(PresenceEvent event) {
            // The presence result may arrive on another thread, so the view update hops to the UI
            // thread and is skipped once the parent has exited. refreshLockAsync registers this
            // callback for note attachments.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isParentFragmentExited()) {
                        presenceLayout.setViewers(event.viewers, avatarClickListener);
                    }
                }
            });
        }
    };

    /**
     * Converts a note share level to the notebook scale, so that checkRecipientPermissions and the
     * share dialog handle notes and notebooks the same way. READ_NOTE maps to
     * READ_NOTEBOOK_PLUS_ACTIVITY, MODIFY_NOTE to MODIFY_NOTEBOOK_PLUS_ACTIVITY and FULL_ACCESS to
     * FULL_ACCESS; any other value gives null.
     */
    private NotebookPrivilegeLevel mapNotePrivilegeToNotebook(SharePrivilege notePrivilege) {
        switch (notePrivilege) {
            case READ_NOTE:
                return NotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY;
            case MODIFY_NOTE:
                return NotebookPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
            case FULL_ACCESS:
                return NotebookPrivilegeLevel.FULL_ACCESS;
            default:
                return null;
        }
    }


    /**
     * Resolves the linked notebook id in mLinkedNotebookGuid to its notebook_guid column in
     * remote_notebooks. It returns null when no row matches or when any exception occurs, and only
     * the first row is read.
     */
    private String fetchLinkedNotebookGuid() {
        SQLiteDatabase db;
        String notebookGuid = null;
        try {
            db = getAccount().databaseHelper().getWritableDatabase();
            // The query passes the guid as a bound argument rather than building it into the
            // selection text.
            Cursor cursor = db.query("remote_notebooks", new String[]{"notebook_guid"},
                    "guid=?", new String[]{mLinkedNotebookGuid}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        notebookGuid = cursor.getString(0);
                        LOGGER.debug("found notebook guid for linked notebook: " + notebookGuid, null);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // An exception here is only logged; the caller receives null and treats the attachment
            // guid as still unknown.
            LOGGER.error("Error getting linked notebook guid", e);
        }
        return notebookGuid;
    }

    /**
     * Returns the text to send and records which ghost-text path was taken. With ghostTextMode 2
     * and an empty box, for example, the hint is returned and the send_attachment_accept_text
     * event is tracked. Mode 1 uses the reply_ labels and modes 2 and 3 use the send_ labels. Mode
     * 0 returns the typed text, which may be empty, and tracks nothing.
     */
    private String readComposeText() {
        Editable e = composeText.getText();
        int editTextLen = e.length();
        String message = null;
        String ga_label;


        // A nonzero mode means a hint tied to an attachment is showing; it is set by
        // updateComposeHint.
        if (ghostTextMode != 0) {
            if (editTextLen != 0) {
                message = e.toString();
                if (ghostTextMode == 1) {
                    ga_label = "reply_attachment_edit_text";
                } else {
                    ga_label = "send_attachment_edit_text";
                }
            } else {
                // An empty box sends the hint itself, so a user who taps send without typing
                // accepts the suggested text.
                message = composeText.getHint().toString();
                if (ghostTextMode == 1) {
                    ga_label = "reply_attachment_accept_text";
                } else {
                    ga_label = "send_attachment_accept_text";
                }
            }
        } else {
            message = e.toString();
            ga_label = null;
        }
        // No event is tracked in mode 0, because ga_label stays null there.
        if (ga_label != null) {
            Tracker2.trackEvent("workChat", "ghost_text", ga_label, 0);
        }
        return message;
    }

    /**
     * Reads the fail_type of the outbound thread row and maps it through ThreadFailState.lookup.
     * It returns NONE when the row is missing, and closes the cursor on every path.
     */
    private ThreadFailState loadThreadFailState(long outboundThreadId) {
        Cursor query = null;
        try {
            query = getAccount().provider().query(ProviderUris.OutboundThreadUris.CONTENT_URI, new String[]{"fail_type"}, "id=?", new String[]{Long.toString(outboundThreadId)}, null);
            // Only the first row is read; the id column should match a single outbound thread.
            if (query != null && query.moveToFirst()) {
                // Any state other than NONE is logged so that a failed thread can be traced.
                ThreadFailState c = (ThreadFailState) ThreadFailState.lookup.get(query.getInt(0));
                if (c != ThreadFailState.NONE) {
                    LOGGER.info("Thread is in a failed state: " + c.name(), null);
                }
                return c;
            } else {
                return ThreadFailState.NONE;
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Returns true at the first loaded message that is not a reshare; an empty list gives false.
     * onMenuItemSelected refuses to add or remove people when it is true.
     */
    private boolean hasNonReshareMessages() {
        for (PendingMessage message : messages) {
            if (!message.isReshareMessage()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the incoming-thread draft first. If that is empty and an outbound id is known, it
     * falls back to the outbound draft. The compose text is replaced only when some draft string
     * was found, so a missing draft leaves any pretyped text in place.
     */
    private void restoreDraft() {
        String draft = null;
        if (threadId != -1) {
            Context c = Evernote.getAppContext();
            SharedPreferences p = c.getSharedPreferences("message_drafts.pref", Context.MODE_PRIVATE);
            draft = p.getString(Long.toString(threadId), null);

        }
        // TextUtils.isEmpty treats both null and "" as no draft, so an empty saved string also
        // falls through to the outbound file.
        if (TextUtils.isEmpty(draft) && outboundThreadId != -1) {
            Context c = Evernote.getAppContext();
            SharedPreferences p = c.getSharedPreferences("message_outbound_drafts.pref", Context.MODE_PRIVATE);
            draft = p.getString(Long.toString(outboundThreadId), null);
        }
        // A draft found in either file overwrites the compose box.
        if (draft != null) {
            composeText.setText(draft);
        }
    }

    /**
     * Finds the incoming thread row whose original_outbound_thread_id equals the given outbound
     * id, and returns its message_thread_id. It returns -1 when no row matches. For outbound id 7,
     * for example, the row whose original_outbound_thread_id is 7 supplies the id.
     */
    private long findNewThreadId(long outboundThreadId) {
        Cursor query = null;
        try {
            // The IS NOT NULL test excludes rows that have no origin outbound thread before the
            // equality test is applied.
            query = getAccount().provider().query(ProviderUris.MessageThreadUris.messageThreadsUri, new String[]{"message_thread_id"}, "original_outbound_thread_id IS NOT NULL AND original_outbound_thread_id=?",
                    new String[]{Long.toString(outboundThreadId)}, null);
            if (query == null || !query.moveToFirst()) {

                return -1;
            }
            long threadId = query.getLong(0);
            LOGGER.info("Found new message thread Id: " + threadId, null);
            return threadId;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Persists the compose text under the thread ids that are known. For example, with threadId
     * -1, outboundThreadId 12 and text "hi", "hi" is stored under key "12" in the outbound file.
     * Once threadId becomes 40, the text is stored under "40" in the incoming file and "12" is
     * removed.
     */
    private void saveDraft() {
        SharedPreferences.Editor incomingEditor = null;
        SharedPreferences.Editor outboundEditor = null;

        // An editor is opened only for an id other than -1, so that a draft is never stored under
        // the -1 key.
        if (threadId != -1) {
            Context c = Evernote.getAppContext();
            incomingEditor = c.getSharedPreferences("message_drafts.pref", Context.MODE_PRIVATE).edit();
        }

        if (outboundThreadId != -1) {
            Context c = Evernote.getAppContext();
            outboundEditor = c.getSharedPreferences("message_outbound_drafts.pref", Context.MODE_PRIVATE).edit();
        }

        // When neither thread id is known there is nowhere to store the draft, and the text is
        // dropped.
        if (incomingEditor == null && outboundEditor == null) {
            return;
        }

        String newDraft = composeText.getText().toString();
        // Empty text removes any stored draft under both keys instead of storing an empty string.
        if (TextUtils.isEmpty(newDraft)) {
            if (incomingEditor != null) {
                incomingEditor.remove(Long.toString(threadId));
            }
            if (outboundEditor != null) {
                outboundEditor.remove(Long.toString(outboundThreadId));
            }
        } else {
            // we want the draft to be saved if possible with the incoming thread ID
            // but if we don't know it yet, then save it for the outbound thread ID instead.
            // This allows drafts to be saved before the first message in a new incoming thread
            // is sent. Also note that the shared prefs file name is different for each
            // (outbound/incoming thread ID), so we don't need to worry about clobbering
            // some other thread ID's draft data with the save of an entirely unrelated thread's
            // draft data.
            if (incomingEditor != null) {
                incomingEditor.putString(Long.toString(threadId), newDraft);
                // We no longer care about the outbound thread draft at all.
                if (outboundEditor != null) {
                    outboundEditor.remove(Long.toString(outboundThreadId));
                }
            } else if (outboundEditor != null) {
                outboundEditor.putString(Long.toString(outboundThreadId), newDraft);
            }
        }

        // apply() writes asynchronously, so this call does not block the UI thread in onStop or
        // during a send.
        if (incomingEditor != null) {
            incomingEditor.apply();
        }
        if (outboundEditor != null) {
            outboundEditor.apply();
        }
    }

    /**
     * Requires a real incoming thread (id above -1), both send permissions and the RENAME_THREADS
     * feature. The add people, remove people and change topic menu items depend on it, and
     * refreshMessagesInternal compares its old and new results to decide whether to rebuild the
     * menu.
     */
    private boolean canRenameThread(boolean canSend, boolean canSendOutbound) {
        return (threadId > -1 && (canSend && canSendOutbound) && Global2.features().isEnabled(FeatureAvailabilityChecker.FeatureType.RENAME_THREADS, getAccount()));
    }

    /**
     * viaInvite selects the body text: a user who came through an invite sees the "not first
     * message" wording, and others see the first-message wording.
     */
    private void showPostSendCard(boolean viaInvite) {
        AppPreferences.getAppPreferences(hostActivity);
        int bodyRes;
        if (viaInvite) {
            bodyRes = R.string.show_name_body_not_first_msg;
        } else {
            bodyRes = R.string.sent_first_message;
        }

        showFullNameCard(bodyRes);

        if (composeText != null) {
            KeyboardUtils.hideKeyboardForView(hostActivity, composeText);
        }

        // Marks the card as shown, so checkPostSendDialogs stops offering it.
        getAccount().getClientHelper().showedFullNameCard.set(true);
    }

    /**
     * Runs after each send and chooses at most one prompt. For invited users whose promotion card
     * state is not COMPLETE it shows the password dialog or the promotion. For invited users
     * without a full name it shows the full-name card at most after the hour threshold. For other
     * users without a full name it shows the card.
     */
    private void checkPostSendDialogs() {

        //Check the post-send settings
        PreferenceRegistry.TimestampPref l = getAccount().getClientHelper().postSendCardShownAt;
        long lastShownMs = l.value();

        // A value equal to the default means no time was recorded, so the current time is used
        // instead. The difference is then about 0 ms, below 3,600,000, and the invited-user card
        // is skipped on that pass.
        if (((Long) l.defaultValue()).longValue() == lastShownMs) {
            lastShownMs = System.currentTimeMillis();
        }

        boolean fullNameAdded = getAccount().getClientHelper().showedFullNameCard.value();
        // True only when the full-name card was never shown and the account has no full name.
        boolean enProfilePresetOrCanPreset = (
                !fullNameAdded &&
                        TextUtils.isEmpty(getAccount().info().getFullName())
        );

        boolean invited = getAccount().getClientHelper().userRegisteredThroughMessaging.value();
        final boolean fleCompleted = MessageManager.getInstance().getCardState(MessageCard2.CardId.FLE_PROMOTION).equals(MessageCard2.CardState.COMPLETE);
        // The promotion takes priority for invited users until its card state is COMPLETE, and
        // this branch is the only one that records the timestamp.
        if (invited && !fleCompleted) {
            if (getAccount().info().shouldPromptForPassword()) {
                // Mode 2 is passed when the account has no full name and mode 1 otherwise;
                // SetPasswordDialogFragment reads it from its arguments.
                final int mode = TextUtils.isEmpty(getAccount().info().getFullName()) ? 2 : 1;
                final Bundle args = new Bundle();
                args.putInt("mode", mode);

                final SetPasswordDialogFragment d = new SetPasswordDialogFragment();
                d.setArguments(args);
                d.show(getChildFragmentManager(), "SetPasswordDialogFragment");
            } else {
                showFlePromotionDialog();
            }
            // Records the time of this prompt, which later passes compare against
            // UPDATE_THRESHOLD_MS.
            l.set(lastShownMs);
        } else if (invited && enProfilePresetOrCanPreset) {
            // Example: when the recorded time is 5,000,000 ms before now, the difference exceeds
            // 3,600,000 and the card is shown.
            if (System.currentTimeMillis() - lastShownMs > UPDATE_THRESHOLD_MS) {
                showPostSendCard(invited);
            }
        } else if ((!invited) && (enProfilePresetOrCanPreset)) {
            showPostSendCard(invited);
        }
    }

    /**
     * Launches FLEPromotionDialogActivity only when the user registered through messaging, the
     * promotion card state is not COMPLETE and the FIRST_LAUNCH_SKITTLE tutorial is not completed.
     * It is reached from checkPostSendDialogs, from the password dialog's non-positive button and
     * from the request-100 activity result.
     */
    private void showFlePromotionDialog() {

        if (!getAccount().getClientHelper().userRegisteredThroughMessaging.value()) {
            LOGGER.debug("showFLEPromotionDialog(): new user not registered through invite, don't show fle promo dialog", null);
            return;
        }

        // Checked again here because the password dialog and activity-result paths arrive without
        // checkPostSendDialogs' own test.
        if (MessageManager.getInstance().getCardState(MessageCard2.CardId.FLE_PROMOTION).equals(MessageCard2.CardState.COMPLETE)) {
            LOGGER.debug("showFLEPromotionDialog(): fle promotion already shown, don't show fle promo dialog", null);
            return;
        }

        Tutorial tutorial = TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE);

        // A missing tutorial counts as not completed and does not block the promotion.
        if (tutorial != null && tutorial.isCompleted()) {
            LOGGER.debug("showFLEPromotionDialog(): user already did first launch skittle, don't show fle promo dialog", null);
            return;
        }

        final Intent intent = new Intent();
        intent.setClass(hostActivity, FLEPromotionDialogActivity.class);
        Global2.accountManager().putAccountInfo(intent, getAccount());

        // Tells the promotion activity that it was opened after a reply in a chat thread.
        intent.putExtra(FLEPromotionDialogActivity.POST_WORK_CHAT_REPLY_EXTRA, true);
        startActivity(intent);
    }


    /**
     * Builds a non-dismissible card with two buttons and adds it to cardViewHolder. Button 1 opens
     * a profile screen and button 0 tracks a "not now" event. Either press removes the card and
     * clears both card fields.
     */
    private void showFullNameCard(int bodyResId) {
        LOGGER.debug("Setting up full name card", null);
        fullNameCard = new SmallMessageCard(hostActivity, getAccount(), R.string.show_your_name_when_you_chat, bodyResId, R.raw.ic_setting_full_name);
        // Not dismissible, so the card leaves only through one of its two actions.
        fullNameCard.setDismissible(false);
        fullNameCard.setCardActions(new CustomCard.CardActions() {
            @Override
            public boolean onAction(int buttonNumber) {
                // NewProfileActivity is used only when discovery is enabled and the
                // discovery_homepage_visible setting is true; otherwise ProfileActivity is used.
                if (buttonNumber == 1) {
                    Intent profileIntent = new Intent(hostActivity, DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().get("discovery_homepage_visible", false) ? NewProfileActivity.class : ProfileActivity.class);
                    Global2.accountManager().putAccountInfo(profileIntent, getAccount());
                    profileIntent.putExtra("EXTRA_GA_TRACKER_CATEGORY", "workChat");
                    startActivity(profileIntent);
                }
                // Button 0 only records the refusal; the removal below applies to both buttons.
                if (buttonNumber == 0) {
                    Tracker2.trackEvent("workChat", "set_name", "not_now", 0);
                }
                // Removes the view before the references are cleared, because removeFullNameCard
                // needs fullNameCardView.
                removeFullNameCard();
                fullNameCard = null;
                fullNameCardView = null;

                return true;
            }

            @Override
            public String getLabel(int i) {
                switch (i) {
                    case 0:
                        return hostActivity.getString(R.string.show_name_not_now);
                    case 1:
                        return hostActivity.getString(R.string.add_name);
                    default:
                        return null;
                }
            }

            @Override
            public int size() {
                // Must match the two labels that getLabel returns, for indexes 0 and 1.
                return 2;
            }
        });
        // The view is created with a null parent and attached to cardViewHolder manually.
        fullNameCardView = fullNameCard.createView(hostActivity, getAccount().info(), null);
        cardViewHolder.addView(fullNameCardView);
    }

    /**
     * Tracks whether a note or notebook was shared outside the business. A null type records
     * nothing, NOTE uses the note event name, and any other type uses the notebook event name.
     */
    public static void logShareOutsideBusiness(AttachmentType attachmentType, boolean shared) {
        if (attachmentType == null) {
            return;
        }
        // Example: a NOTE attachment with shared=true records share_note_outside_business with the
        // action share_outside.
        String itemShared = attachmentType == AttachmentType.NOTE ? "share_note_outside_business" : "share_notebook_outside_business";
        String action = shared ? "share_outside" : "cancel";
        Tracker2.trackEventWithProperties("workChat", itemShared, action, null);
    }

    /**
     * Switches the fragment to a new incoming thread id. It returns at once when the id is
     * unchanged, so the Deferred and the refresh task are not recreated for the same thread. It is
     * called from the refresh worker as well as from the UI thread.
     */
    private void updateThreadId(final long threadId) {

        // The early return also means that repeated refreshes of the same thread do not post
        // ThreadRefreshTask again.
        if (threadId == this.threadId) {
            return;
        }

        this.threadId = threadId;

        // The shared-with-me lookup starts only until the snackbar preference is set. The result
        // is fetched in the background, and refreshMessagesInternal blocks on it later.
        if (!PreferenceRegistry.sharedWithMeFleShown.value()) {
            sharedWithMeFle = Deferreds.fromCallable(new Callable() {
                @Override
                public Object call() throws Exception {
                    return (Boolean) getAccount().getMessageUtil().isSharedWithMe(threadId).get();
                }
            });
        }

        if (mMessageThreadFragmentInterface != null) {
            // The parent's refresh task is posted to the main thread because this method may run
            // on the refresh worker.
            ThreadHelper.runOnMainThread(new ThreadRefreshTask(
                    (MessageThreadFragment.ThreadFragmentCallbacksImpl) mMessageThreadFragmentInterface, this.threadId));
        } else {
            LOGGER.warn("updateThreadId - mMessageThreadFragmentInterface is null", null);
        }
    }

    /**
     * Builds a ChatParticipant from a recipient item and appends it to participants. Items with an
     * empty recipientId are dropped. For a business user the known flag starts from item.isKnown,
     * or true when the contact info equals the account email. For other users it is false.
     */
    private void addRecipient(RecipientItem item) {

        ContactType serviceType = item.service;
        String displayName = item.displayName;

        // Must be assigned in both branches below before use; only the business branch can make it
        // true.
        boolean known; // default to unrecognized.
        if (getAccount().info().isBusinessUser()) {
            known = item.isKnown(getAccount());
            if (!known) {
                String selfName = getAccount().info().getEmail();
                // Matching the account's own email counts as known, even when isKnown returned
                // false.
                if (!TextUtils.isEmpty(item.contactInfo) && item.contactInfo.equals(selfName)) {
                    known = true;
                }
                // Look up the user profile; a successful lookup marks the participant as known.
                ((UserProfileSuggester) RecipientSource.UserProfiles.getProvider()).fetchUserProfile(getAccount(),
                        item.recipientId, new RecipientSelectListener() {
                            @Override
                            public void onRecipientSelected(RecipientItem recipientItem, boolean succeeded) {
                                // Runs when the profile lookup completes. It marks the first
                                // participant whose contact type matches and whose userId equals
                                // the item's userLevel, then refreshes the UI.
                                for (ChatParticipant p : participants) {
                                    // Matches on the integer userId that is set below, so only
                                    // participants whose id parsed as a number can be updated
                                    // here.
                                    if (p.contact.getType() == ContactType.EVERNOTE && p.userId == recipientItem.userLevel) {
                                        p.known = succeeded;
                                        refreshUi();
                                        break;
                                    }
                                }
                            }
                        }
                );
            }
        } else {
            known = false;
        }
        String contactId = item.recipientId;
        // Without a recipient id no Contact2 is built, and the item is skipped silently.
        if (!TextUtils.isEmpty(contactId)) {
            Contact2 contact = new Contact2();
            contact.setName(displayName);
            contact.setId(contactId);
            contact.setType(serviceType);
            ChatParticipant chatParticipant = new ChatParticipant(contact);
            chatParticipant.known = known;

            // For this contact type the id must parse as an integer user id. A non-numeric id is
            // logged and userId keeps its default.
            if (contact.getType() == ContactType.EVERNOTE) {
                try {
                    chatParticipant.userId = Integer.parseInt(contactId);
                } catch (NumberFormatException ne) {
                    LOGGER.warn("Tried to add non evernote user to chat", ne);
                }
            }
            // Appends to the shared list; the title is refreshed for each added participant.
            participants.add(chatParticipant);
            refreshActionBarTitle();
        }
    }

    /**
     * Populate mParticipants from the local recipient field. The recipient list is the source of truth.
     */
    protected void reloadParticipants() {
        // The field is committed first, then participants is cleared and rebuilt from
        // getRecipients in order, so removed recipients disappear.
        recipientField.commitTypedText();
        // Clearing mutates the current list object rather than replacing it, which matters to the
        // list comparison in FindThreadForRecipientsTaskImpl.
        participants.clear();

        for (RecipientItem item : recipientField.getRecipients()) {
            addRecipient(item);
        }
        refreshActionBarTitle();
    }

    /**
     * Done after the invalid-thread update: the edited recipient field becomes the participants,
     * and the failed pending thread is readdressed to them and synced again.
     */
    protected void updateFailedThreadRecipients() {
        reloadParticipants();
        final ArrayList<Contact2> contacts = new ArrayList<Contact2>(participants.size());
        for (ChatParticipant p : participants) {
            contacts.add(p.contact);
        }
        // Example: after a restore where failedOutboundThreadId is -1, the current
        // outboundThreadId is readdressed instead.
        final long failedThreadId = failedOutboundThreadId >= 0 ? failedOutboundThreadId : outboundThreadId;
        final Account account = getAccount();
        // Hides the Done button that the invalid-thread dialog's update path showed.
        startChatLayout.findViewById(R.id.done).setVisibility(View.GONE);
        // Resetting to NONE lets updateSendState show the bottom bar again before sync reports any
        // new state.
        threadFailState = ThreadFailState.NONE;
        // The database write and the sync start run off the UI thread. contacts and account were
        // captured as finals so the thread does not read fields that may change.
        new Thread(new Runnable() {
            @Override
            public void run() {
                account.getMessageUtil().replaceOutboundContacts(failedThreadId, contacts);
                MessageSyncService.startSync(account);
            }
        }).start();
    }

    /**
     * @return an array of size 2. element 0 is the number of valid contacts, element 1 is the number of invalid contacts
     */
    public int[] countParticipants() {
        int numValidContacts = 0;
        int numInvalidContacts = 0;
        // Prefers participants. Only when that list is empty does it count the recipient field's
        // items instead. Example: three participants with one unknown give {2, 1}.
        if (!participants.isEmpty()) {
            for (ChatParticipant p : participants) {
                if (p.known) {
                    numValidContacts++;
                } else {
                    numInvalidContacts++;
                }
            }
        } else {
            // The field items are checked with isKnown directly, because no ChatParticipant exists
            // for them yet.
            List<RecipientItem> recipients = recipientField.getRecipients();
            if (!recipients.isEmpty()) {
                for (RecipientItem item : recipients) {
                    if (item.isKnown(getAccount())) {
                        numValidContacts++;
                    } else {
                        numInvalidContacts++;
                    }
                }
            }
        }
        return new int[] { numValidContacts, numInvalidContacts };
    }

    @Override
    public void onMessageSendComplete(long newMessageId, Message2 sentMessage) {

        LOGGER.debug("messageSendComplete id=" + newMessageId, null);
        // A completed send consumes the attachment: both bars are hidden, and attachmentDismissed
        // stops later permission checks and hints from bringing them back.
        newAttachmentLayout.setVisibility(View.GONE);
        permissionsExplanationLayout.setVisibility(View.GONE);
        attachmentDismissed = true;
        boolean needsRefresh = false;
        // The first send in a new thread may come before any refresh built an adapter. One is
        // created here with no thread and no entries, relying on contactSnapshot.
        if (messagesAdapter == null) {
            messagesAdapter = new MessageThreadAdapter(this, hostActivity, null, null, messages, participants, contactSnapshot.names, openNotesInFullscreen, participantSet);
            messageList.setAdapter(messagesAdapter);
        } else {
            needsRefresh = true;
        }

        // -1 is passed as the third PendingMessage argument; the send callback has only the
        // message and its new id.
        PendingMessage pendingMessage = new PendingMessage(sentMessage, newMessageId, -1);
        messages.add(pendingMessage);
        messagesAdapter.addPendingMessage(pendingMessage);
        if (needsRefresh) {
            // Scrolls to the new last row only when an adapter already existed. The scroll is
            // posted so it runs after the adapter has taken the new item.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    messageList.smoothScrollToPosition(messagesAdapter.getCount() - 1);
                }
            });
        }
        // Cleared last, so a new send cannot start while the message is still being added.
        isSending = false;
    }

    @Override
    public void onDismissRequested() {
        // The recipient field asked to close, so the whole activity finishes.
        finishActivity();
    }

    @Override
    public void onRecipientsAdded(List<RecipientItem> recipients) {
        // Each added item becomes a participant before the thread lookup starts, so the task sees
        // the full list.
        if (!recipients.isEmpty()) {
            for (RecipientItem item : recipients) {
                addRecipient(item);
            }
        }
        // Looks for an existing thread with exactly these participants. The task's own
        // onPostExecute queues the refresh, and no completion callback is passed.
        new FindThreadForRecipientsTaskImpl(participants, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void removeFullNameCard() {
        // Does nothing when no card view exists.
        if (fullNameCardView != null) {
            cardViewHolder.removeView(fullNameCardView);
        }
    }

    /**
     * Apply the thread and attachment arguments of a bundle to this fragment.
     */
    public void applyArguments(Bundle bundle, boolean resend) {
        // Saves the draft under the current ids before they are replaced, so text typed in the
        // previous thread is kept.
        if (composeText != null) {
            saveDraft();
        }
        long newThreadId = -1;
        long newOutboundThreadId = -1;
        if (bundle != null) {
            long origId = threadId;
            newThreadId = bundle.getLong("ExtraThreadId", -1);
            // When a different positive thread was showing, the adapter and send spec are dropped,
            // so the next refresh builds them for the new thread instead of mixing messages.
            if (origId > 0 && origId != newThreadId) {
                if (messageList != null) {
                    messageList.setAdapter(null);
                    messagesAdapter = null;
                    messageDraft = null;
                }
            }

            // The pretyped answer replaces the compose text; without the extra the box is cleared
            // to "".
            if (composeText != null) {
                composeText.setText(bundle.getString("EXTRA_PRETYPED_ANSWER", ""));
            }
            openNotesInFullscreen = bundle.getBoolean("EXTRA_OPEN_NOTES_IN_FULLSCREEN", false);
            newOutboundThreadId = bundle.getLong("ExtraOutboundThreadId", -1);
            int rawAttachmentType = bundle.getInt("ExtraAttachmentType", -1);

            // Attachment fields are overwritten only when the bundle carries an attachment type of
            // 0 or more; otherwise the previous attachment stays.
            if (rawAttachmentType >= 0) {
                attachmentType = AttachmentType.findByValue(rawAttachmentType);
                if (attachmentType == AttachmentType.NOTEBOOK) {
                    mLinkedNotebookGuid = bundle.getString("ExtraAttachmentLinkedNBGuid");
                }
                attachmentGuid = bundle.getString("ExtraAttachmentGuid");
                attachmentTitle = bundle.getString("ExtraAttachmentTitle");
                isLinked = bundle.getBoolean("EXTRA_IS_LINKED", false);
                isBusiness = bundle.getBoolean("EXTRA_IS_BUSINESS", false);
                notebookGuid = bundle.getString("EXTRA_NOTEBOOK_GUID");

            }
            // The recipients array is applied below and then set to null, so recipients are added
            // only once.
            recipients = bundle.getParcelableArray("EXTRA_RECIPIENTS");
            if (newThreadId > 0 && bundle.containsKey("view_new_message")) {
                Tracker2.trackEvent("workChat", "view_new_message", bundle.getString("view_new_message"), 0);
            }

        } else {
            attachmentType = null;
            attachmentGuid = null;
            attachmentTitle = null;
            notebookGuid = null;
            isLinked = false;
            isBusiness = false;
        }

        // Each parcelled item is cast to RecipientItem and added to the field.
        if (recipients != null) {
            for (Parcelable p : recipients) {
                recipientField.addRecipient((RecipientItem) p);
            }
            recipients = null;
        }

        // Without resend (first view creation) the ids are set directly, because the view is still
        // being built. With resend they go through the refresh queue, and only when a view exists.
        if (!resend) {
            // only set up the chat window to display
            updateThreadId(newThreadId);
            outboundThreadId = newOutboundThreadId;
        } else {

            // Before onCreateView has run there is no view to refresh, so a resend request is
            // dropped here.
            if (rootView != null) {
                requestRefreshForThread(false, newThreadId, newOutboundThreadId);
            }
        }
    }

    protected void setupThreadSuggestions() {
        // With an attachment, the recipient field gets its guid as context.
        if (attachmentGuid != null) {
            recipientField.setContextGuid(attachmentGuid);
        }
        // With neither an incoming nor an outbound thread, this is a new chat: the start-chat
        // layout and suggestions are shown.
        if (threadId < 0 && outboundThreadId < 0) {
            setSuggestionsVisibility(View.VISIBLE);
            suggestionsList.setVisibility(View.VISIBLE);
            // The presence header is added only once. On the first pass this happens before the
            // suggestion adapter is set.
            if (presenceLayout == null) {
                presenceLayout = new LabeledViewPresenceLayout(hostActivity, getAccount());
                ViewGroup.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                FrameLayout holder = new FrameLayout(hostActivity);
                holder.setLayoutParams(params);
                holder.addView(presenceLayout);
                suggestionsList.addHeaderView(holder);
            }
            // The header stays hidden; only the viewers result from refreshLockAsync fills it.
            presenceLayout.setVisibility(View.GONE);

            // The merge adapter and the click handler are created once and reused on later calls.
            if (suggestionAdapter == null) {
                suggestionAdapter = new MergeAdapter(hostActivity);
                suggestionsList.setAdapter(suggestionAdapter);
                suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Object item = suggestionsList.getItemAtPosition(position);
                        if (item instanceof ThreadSuggestion) {
                            ThreadSuggestion s = (ThreadSuggestion) item;
                            // an outbound suggestion sets its ID as the outbound thread ID. Otherwise
                            // (linked or not) it has an incoming thread ID: set that as the thread ID
                            if (s.outbound) {
                                requestRefreshForThread(true, threadId, s.threadId);
                            } else {
                                requestRefreshForThread(true, s.threadId, outboundThreadId);
                            }
                            setSuggestionsVisibility(View.GONE);
                            suggestionsList.setVisibility(View.GONE);
                        } else if (item instanceof RecipientItem) {
                            recipientField.addRecipient((RecipientItem) item);
                        }
                    }
                });
            }


            // Suggestions load on a new plain thread on each call; nothing stops an earlier load
            // that is still running.
            new Thread(new LoadSuggestionsTask(this)).start();

            // Only note attachments query who is viewing the note.
            if (attachmentType == AttachmentType.NOTE) {
                getAccount().getCacheManager().refreshLockAsync(attachmentGuid, isLinked, isBusiness, viewersListener);
            }

        } else if (startChatLayout != null) {
            setSuggestionsVisibility(View.GONE);
            suggestionsList.setVisibility(View.GONE);
            restoreDraft();
        }
        // Runs on both paths so that the send state, permission check and suggestion visibility
        // match the new mode.
        refreshUi();
    }

    public boolean needsBusinessShareConfirm() {
        // Requires a business account and at least one unknown participant. Example: counts of {2,
        // 1} on a business account return true.
        int[] counts = countParticipants();
        return (getAccount().isBusinessAccount() && counts[1] > 0);
    }

    public boolean onMenuItemSelected(MenuItem menuItem) {
        // Returns true for each handled id and false for any other, so the caller can pass
        // unhandled items on.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                parentFragment.finishOrIntercept();
                return true;
            case R.id.settings:
                Intent intent = new Intent(hostActivity, EvernotePreferenceActivity.class);
                Global2.accountManager().putAccountInfo(intent, getAccount());
                startActivity(intent);
                return true;
            case R.id.sync:
                MessageSyncService.startSync(getAccount());
                Tracker2.trackEvent("internal_android_click", "MessageThreadFragment", "sync", 0);
                return true;
            case R.id.add_people:
                // Adding people is refused while the thread holds any message that is not a
                // reshare. Otherwise AddParticipantActivity starts with the thread id and
                // participant count.
                if (hasNonReshareMessages()) {
                    betterShowDialog(DIALOG_INVALID_ACTION);
                } else {
                    Intent addContactIntent = new Intent(mActivity, AddParticipantActivity.class);
                    Global2.accountManager().putAccountInfo(addContactIntent, getAccount());
                    addContactIntent.putExtra("ExtraThreadId", threadId);
                    addContactIntent.putExtra("EXTRA_PARTICIPANTS_COUNT", participants.size());
                    startActivityForResult(addContactIntent, 1);
                }
                return true;
            case R.id.remove_people:
                if (hasNonReshareMessages()) {
                    betterShowDialog(DIALOG_INVALID_ACTION);
                } else {
                    Intent removeUserIntent = new Intent(mActivity, RemoveParticipantActivity.class);
                    Global2.accountManager().putAccountInfo(removeUserIntent, getAccount());
                    removeUserIntent.putExtra("ExtraThreadId", threadId);
                    startActivityForResult(removeUserIntent, 2);
                }
                return true;
            // Delete and block are shown through the host activity's dialog method, unlike the
            // other entries, which use this fragment's betterShowDialog.
            case R.id.delete_chat_thread:
                ((EvernoteFragmentActivity) hostActivity).betterShowDialog(DIALOG_CONFIRM_DELETE);
                return true;
            case R.id.block_contact:
                ((EvernoteFragmentActivity) hostActivity).betterShowDialog(DIALOG_BLOCK_CONTACT);
                return true;
            case R.id.create_android_shortcut:
                Tracker2.trackEvent("internal_android_option", "MessageThread", "createShortcut", 0);
                betterShowDialog(DIALOG_ADD_TO_HOMESCREEN);
                return true;
            case R.id.change_topic:
                betterShowDialog(DIALOG_SET_TOPIC);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDialogClick(final DialogInterface dialog, final int which, EvernoteDialogFragment dialogFragment) {
        // Dialogs are told apart by name. Only SetPasswordDialogFragment is intercepted, and every
        // other dialog handles its own click.
        switch (dialogFragment.getDialogName()) {

            case "SetPasswordDialogFragment": {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final Intent intent = new Intent(mActivity, UserSetupActivity.class);
                    intent.putExtra("EXTRA_GA_TRACKER_CATEGORY", "workChat");
                    // The result of UserSetupActivity comes back with request code 100, and
                    // onActivityResult then shows the promotion.
                    startActivityForResult(intent, 100);
                } else {
                    showFlePromotionDialog();
                }
                break;
            }

            default: {
                dialogFragment.onClick(dialog, which);
            }
        }
    }

    public void prepareOptionsMenu(Menu menu) {

        // A null menu is ignored.
        if (menu == null) {
            return;
        }

        for (final MenuItem menuItem : ToolbarUtils.getMenuItems(menu)) {
            switch (menuItem.getItemId()) {
            case R.id.block_contact:
                // The contact refresh and the blocked checks run in the background; the title and
                // visibility are set in onPostExecute on the UI thread.
                final AsyncTask<Void, Void, Integer> blockMenuTask = new AsyncTask<Void, Void, Integer>() {

                    boolean anyPresent = false;

                    @Override
                    protected Integer doInBackground(Void... params) {
                        getAccount().identities().refreshContacts(); // Refresh the list of blocked contacts

                        int numBlocked = 0;
                        int numUnblocked = 0;
                        // Only participants with a nonzero userId count. anyPresent records
                        // whether any such participant exists.
                        for (final ChatParticipant p : participants) {
                            if (p.userId != 0) {
                                if (getAccount().identities().isBlocked(p.userId)) {
                                    numBlocked++;
                                } else {
                                    numUnblocked++;
                                }
                                anyPresent = true;
                            }
                        }

                        // Example: two blocked and one unblocked pick the mixed title, and zero
                        // blocked with one unblocked pick the block title. Any other count,
                        // including none present, falls to the unblock title.
                        if (numBlocked > 0 && numUnblocked > 0) {
                            return R.string.plural_block_unblock_contacts;
                        } else if (numUnblocked > 0) {
                            return R.string.plural_block_contacts;
                        } else {
                            return R.string.plural_unblock_contacts;
                        }
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        // N is the size of the whole participant list, not just the counted
                        // participants, and the item is visible only when one was counted.
                        String title = pluralFormatter.format(result, "N", Integer.toString(participants.size()));
                        menuItem.setTitle(title);
                        menuItem.setVisible(anyPresent);
                    }
                };
                blockMenuTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.delete_chat_thread:
                // Delete is offered as soon as either an incoming or an outbound thread id exists.
                menuItem.setVisible(threadId > -1 || outboundThreadId > -1);
                break;
            case R.id.add_people:
                // Add people, remove people and change topic follow the same rename rule.
                menuItem.setVisible(canRenameThread(canSend, canSendOutbound));
                break;
            case R.id.remove_people:
                menuItem.setVisible(canRenameThread(canSend, canSendOutbound));
                break;
            case R.id.change_topic:
                menuItem.setVisible(canRenameThread(canSend, canSendOutbound));
                break;
            default:
                break;
            }
        }
    }

    protected void refreshActionBarTitle() {
        LOGGER.debug("refreshActionBarTitle()", null);
        // Without stored callbacks, it fetches them from the parent fragment once and keeps them
        // for later calls.
        if (mMessageThreadFragmentInterface != null) {
            ((MessageThreadFragment.ThreadFragmentCallbacksImpl) mMessageThreadFragmentInterface).updateTitle(this);
        } else if (parentFragment != null) {
            // Assumes the parent fragment is a MessageThreadFragment.
            mMessageThreadFragmentInterface = ((MessageThreadFragment) parentFragment).getThreadListener();
            LOGGER.warn("refreshActionBarTitle - mMessageThreadFragmentInterface is null; attempting to set it", null);
            if (mMessageThreadFragmentInterface != null) {
                ((MessageThreadFragment.ThreadFragmentCallbacksImpl) mMessageThreadFragmentInterface).updateTitle(this);
            } else {
                LOGGER.warn("refreshActionBarTitle - mMessageThreadFragmentInterface is still null", null);
            }
        }
    }

    /**
     * Checks whether the recipients are privileged to receive the attached note or notebook and updates
     * the attachment views accordingly.
     *
     * @return true if some recipients lack the privilege to receive the attachment, false if not.
     */
    protected boolean checkRecipientPermissions() {

        // Runs on a background thread, so each view change is posted to the handler. Without an
        // attachment, or once it was dismissed, the bars are hidden and no missing privilege is
        // reported.
        if (attachmentGuid == null || attachmentDismissed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity()) {
                        newAttachmentLayout.setVisibility(View.GONE);
                        permissionsExplanationLayout.setVisibility(View.GONE);
                    }
                }
            });
            return false;
        }

        // The icon label follows the attachment type; any other type, or none, leaves it null.
        final String label;
        if (attachmentType != null) {
            switch (attachmentType) {
                case NOTEBOOK:
                    label = hostActivity.getString(R.string.puck_attachment_notebook);
                    break;
                case NOTE:
                    label = hostActivity.getString(R.string.puck_attachment_note);
                    break;
                default:
                    label = null;
                    break;
            }
        } else {
            label = null;
        }
        // Notebook attachments use notebookPrivilege directly. Notes are mapped to the notebook
        // scale so the switch below handles both.
        NotebookPrivilegeLevel noteLevel = notebookPrivilege;
        if (attachmentType == AttachmentType.NOTE) {
            noteLevel = mapNotePrivilegeToNotebook(notePrivilege);
        }

        String permissionString = null;
        switch (noteLevel) { // in this context we map FULL_ACCESS -> Can edit and invite
            case READ_NOTEBOOK_PLUS_ACTIVITY:
            case READ_NOTEBOOK:
                permissionString = hostActivity.getString(R.string.can_view);
                break;
            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                permissionString = hostActivity.getString(R.string.can_edit);
                break;
            case FULL_ACCESS:
                permissionString = hostActivity.getString(R.string.can_edit_and_invite);
                break;
            default:
                break;
        }

        // Stays true unless a rule below shows that the user may not share this content.
        boolean canInvite = true;
        boolean missingPrivilege = false;
        try {
            SQLiteDatabase db = getAccount().databaseHelper().getWritableDatabase();

            String attachmentNotebookGuid;
            // Part one - do the recipients have permission to invite others?
            if (attachmentType == AttachmentType.NOTE) {
                // A linked-note lookup is tried first. When it finds nothing, the regular note
                // lookup by the same guid is used.
                NoteCursorList linked = new TagCursorAdapter(getAccount());
                linked.loadAllUris(ProviderUris.LinkedNoteUris.buildLinkedNoteUri(attachmentGuid));
                // Only the first row of the cursor list is read for the share right and the
                // notebook guid.
                if (linked.getCount() == 0) {
                    linked = new NoteCursorList(getAccount());
                    linked.loadAllUris(ProviderUris.NoteUris.buildNoteUri(attachmentGuid));
                }
                if (linked.getCount() != 0) {
                    canInvite = linked.canShare(0);
                    attachmentNotebookGuid = linked.getNotebookGuid(0);
                    NotebookRestrictions restrictions = (NotebookRestrictions) NotePermissionHelper.getNotebookRestrictions(getAccount(), attachmentNotebookGuid).blockingGet();

                    if (restrictions != null) {
                        // Sharing is allowed when the note reports it can be shared, or when its
                        // notebook does not forbid sharing notes. Example: canShare false with
                        // isNoShareNotes false gives true.
                        canInvite = canInvite || (!restrictions.isNoShareNotes());
                    }

                } else {
                    // A note found in neither lookup cannot be shared, and no notebook guid is
                    // known for the membership check.
                    LOGGER.error("Couldn't find note in either DaldaRo or Notes", null);
                    canInvite = false;
                    attachmentNotebookGuid = null;
                }
            } else {
                // For notebooks, the linked guid serves as the notebook guid. Without a linked
                // guid, canInvite stays true.
                attachmentNotebookGuid = mLinkedNotebookGuid;
                if (mLinkedNotebookGuid != null) {
                    NotebookRestrictions restrictions = (NotebookRestrictions) NotePermissionHelper.getNotebookRestrictions(getAccount(), mLinkedNotebookGuid).blockingGet();
                    canInvite = (!restrictions.isNoShareNotes());
                }
            }

            // Only when the user cannot share are recipients checked for access of their own.
            if (!canInvite) {
                LOGGER.debug("User doesn't have permissions to invite these notes, let's check if the recipients are privileged to receive it.", null);
                final String PRIV_COLUMN = "privilege";

                // The query joins shared_notes with identities on the recipient identity. It
                // filters by note guid, contact type value and contact id, and is built once for
                // all participants.
                String attachmentLookupQuery = "shared_notes LEFT JOIN identities" +
                        " ON shared_notes.recipient_identity=identities.identity_id";
                String sharedNoteQuery = SQLiteQueryBuilder.buildQueryString(false, attachmentLookupQuery, new String[] {PRIV_COLUMN}, "shared_notes.note_guid=? AND identities.contact_type=? AND identities.contact_id=?", null, null, null, null);
                //participants with insufficient privilege
                final ArrayList<ChatParticipant> unprivilegedParticipants = new ArrayList<>(participants.size());

                //iterate through participants to verify that they have privilege to view/receive a share of type attachmentType
                for (final ChatParticipant p : participants) {
                    boolean privileged = false;
                    // The shared-note privilege check applies only to note attachments.
                    if (attachmentType == AttachmentType.NOTE) {
                        Cursor c = null;
                        try {
                            c = db.rawQuery(sharedNoteQuery, new String[] {attachmentGuid, String.valueOf(p.contact.getType().getValue()), p.contact.getId() });
                            privileged = (c != null && (c.moveToFirst() && (c.getInt(0) >= SharePrivilege.READ_NOTE.getValue()))); //Note: 0 is index of PRIV_COLUMN, which has privilege data
                        } catch (Exception ex) {
                            LOGGER.error("Error querying share note privilege", ex);
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }

                    //if the participant does not have share yet they might be a member of a shared notebook
                    if (!privileged) {
                        // the notebook's members (user ids from shared_nb)
                        privileged = getAccount().getNotebookHelper().getOfflineNotebookGuids(attachmentNotebookGuid).contains(p.userId);

                        // As a last resort, any message_attachments row for this guid and user id
                        // counts as the user already having received it.
                        if (!privileged) {
                            Cursor c = null;
                            try {
                                c = db.query("message_attachments", new String[] {"id"}, "guid=? AND user_id=?",
                                        new String[] {attachmentGuid, Integer.toString(p.userId)}, null, null, null, null);
                                // A null cursor or zero rows leave the participant without
                                // privilege.
                                privileged = (c != null && (c.getCount() > 0));
                            } catch (Exception ex) {
                                LOGGER.error("Couldn't get message attachments from DB", ex);
                            } finally {
                                if (c != null) {
                                    c.close();
                                }
                            }
                        }
                    }
                    // Participants that fail every check are collected for the warning.
                    if (!privileged) {
                        unprivilegedParticipants.add(p);
                    }
                }

                // The warning names the first one or two such participants; three or more use the
                // group message.
                if (!unprivilegedParticipants.isEmpty()) {
                    String culpritContactName;
                    //pull out the first culprit
                    ChatParticipant culprit = unprivilegedParticipants.get(0);

                    // A contact without a name is shown by its id, trimmed of surrounding spaces.
                    if (culprit.contact.getName() == null) {
                        culpritContactName = culprit.contact.getId();
                    } else {
                        culpritContactName = culprit.contact.getName();
                    }

                    culpritContactName = culpritContactName.trim();

                    if (unprivilegedParticipants.size() == 1) {
                        privilegeWarning = hostActivity.getResources().getString(R.string.msg_attachment_does_not_have_permission_one, culpritContactName);
                    } else if (unprivilegedParticipants.size() == 2) {
                        //handle the case where there is exactly two
                        String culprit2ContactName;
                        ChatParticipant culprit2 = unprivilegedParticipants.get(1);

                        if (culprit2.contact.getName() == null) {
                            culprit2ContactName = culprit2.contact.getId();
                        } else {
                            culprit2ContactName = culprit2.contact.getName();
                        }
                        culprit2ContactName = culprit2ContactName.trim();

                        privilegeWarning = hostActivity.getResources().getString(R.string.msg_attachment_does_not_have_permission_two, culpritContactName, culprit2ContactName);
                    } else if (unprivilegedParticipants.size() > 2) {
                        privilegeWarning = hostActivity.getResources().getString(R.string.msg_attachment_does_not_have_permission_group);
                    }

                    if (participants.size() > (unprivilegedParticipants.size())) {
                    }
                    // Reported whenever at least one participant lacks privilege, whatever the
                    // warning's wording.
                    missingPrivilege = true;
                }
            }
        } catch (Exception e) {
            // Any exception reports no missing privilege; canInvite keeps the value it had reached
            // before the failure.
            LOGGER.error("Cannot get Evernote database!", e);
            missingPrivilege = false;
        }

        String param = recipientField.getText();
        // A typed address that matches Patterns.EMAIL_ADDRESS counts as a recipient, even before
        // it is committed to the field.
        boolean isEmailAddress = !TextUtils.isEmpty(param) && Patterns.EMAIL_ADDRESS.matcher(param).matches();
        // Part two - are there any recipients to whom the notes can be shared?
        final boolean showPermissions = (canInvite && (!participants.isEmpty() || isEmailAddress));
        final String permString = permissionString;
        final boolean showExplanation = missingPrivilege;
        // The views are updated on the UI thread and only while the fragment is attached.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAttachedToActivity()) {
                    // A null title is shown as the "unknown" string.
                    if (attachmentTitle == null) {
                        attachmentTitleView.setText(hostActivity.getString(R.string.unknown));
                    } else {
                        attachmentTitleView.setText(attachmentTitle);
                    }
                    attachmentIconView.setText(label);
                    permissionsText.setText(permString);
                    newAttachmentLayout.setVisibility(View.VISIBLE);
                    permissionsExplanationText.setText(privilegeWarning);
                    // The explanation row and its divider line follow missingPrivilege together.
                    permissionsExplanationLayout.setVisibility(showExplanation ? View.VISIBLE : View.GONE);
                    permissionsExplanationLine.setVisibility(showExplanation ? View.VISIBLE : View.GONE);
                    permissionsLayout.setVisibility(showPermissions ? View.VISIBLE : View.GONE);
                    // The permissions row opens the share dialog only while it is visible.
                    permissionsLayout.setOnClickListener(showPermissions ? showShareDialogListener : null);

                }
            }
        });

        return missingPrivilege;
    }

    /** A repeat launch of the thread screen hands its intent in here (MessageThreadActivity.onNewIntent). */
    @Override
    public boolean setOverrideIntentAndCheck(Intent intent) {
        // The base class receives the intent first. A null intent returns false; otherwise the
        // intent is applied as a resend.
        super.setOverrideIntentAndCheck(intent);
        return intent != null && handleNewIntent(intent);
    }

    public boolean handleNewIntent(Intent intent) {
        // Resend mode sends the new ids through the refresh queue, and this always returns true.
        applyArguments(intent.getExtras(), true);
        return true;
    }

    protected void checkPermissionsInBackground() {
        // Each call starts a new thread; overlapping checks are not merged, and each posts its own
        // view update.
        new Thread() {

            @Override
            public void run() {
                checkRecipientPermissions();
            }

        }.start();
    }

    public void updateSendState() {
        boolean allowSending;
        // The compose box is enabled only when the thread has not failed. With participants the
        // send permission decides; without them, a typed email address does.
        if (threadFailState == ThreadFailState.NONE) {
            if (participants != null && !participants.isEmpty()) {
                allowSending = canSend;
            } else {
                String param = recipientField.getText();
                allowSending = !TextUtils.isEmpty(param) && Patterns.EMAIL_ADDRESS.matcher(param).matches();
            }
            composeText.setEnabled(allowSending);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            // A failed thread hides the compose bar entirely, and composeText's enabled state is
            // left as it was.
            bottomBar.setVisibility(View.GONE);
        }
        // The send button is recomputed on every path from the current text length.
        updateSendButton(composeText.getText().length());
    }

    protected void requestRefresh(boolean scroll) {

        // -2 for both ids means the worker keeps the current thread ids.
        postRefreshRequest(scroll, -2, -2, false, false);
    }

    protected void requestRefreshForThread(boolean scroll, long incomingThreadId, long outboungThreadId) {

        // Passes explicit ids, and neither the UI refresh nor the recipient-field flag is set.
        postRefreshRequest(scroll, incomingThreadId, outboungThreadId, false, false);
    }

    @Override
    public void onSuggestionsVisibilityChanged(boolean visible) {
        // The visible flag is ignored; visibility is recomputed from the fragment's state.
        updateSuggestionsVisibility();
    }

    @Override
    public boolean handleExternalIntent(final Context context, Intent intent) {
        // Returns false only for a null intent, an exited parent, or a thread-state update with no
        // incoming thread; every other intent is reported as handled.
        if (intent == null || isParentFragmentExited()) {
            return false;
        }

        boolean tryRefresh = false;
        final long delayMs;
        // The delay flag is consumed by the first intent that arrives, even one that does not lead
        // to a refresh. Example: after sendPendingMessage, the next sync-done broadcast refreshes
        // after 2000 ms.
        if (delayNextSync) {
            delayMs = 2000;
            delayNextSync = false;
        } else {
            delayMs = 0;
        }
        // A finished sync refreshes whenever the parent is still active.
        if ("com.obnevio.action.MESSAGE_SYNC_DONE".equals(intent.getAction())) {
            tryRefresh = !isParentFragmentExited();

        } else if ("com.obnevio.action.THREAD_STATE_UPDATED".equals(intent.getAction())) {
            // A thread-state update leaves tryRefresh false; without an incoming thread it returns
            // false immediately.
            if (threadId < 0) {
                return false;
            }
            intent.getLongExtra("EXTRA_THREAD_ID", -1);

        } else if ("com.obnevio.action.MESSAGE_SENDING_FAILED".equals(intent.getAction())) {
            // A failed send refreshes when no incoming thread is shown, or when the failed ids
            // include this thread.
            long[] updatedIds = intent.getLongArrayExtra("EXTRA_THREAD_IDS");
            if (threadId < 0) {
                tryRefresh = true;
            } else if (updatedIds != null) {
                for (long l : updatedIds) {
                    if (threadId == l) {
                        tryRefresh = true;
                        break;
                    }
                }
            }
        }

        // While the host activity's visible state is below 2, refreshing is postponed to onResume
        // instead of running now.
        if (hostActivity != null && (((EvernoteFragmentActivity) hostActivity).mVisibleState < 2)) {
            resumeRefreshPending = true;
            return true;
        }

        // The refresh runs after delayMs on the handler.
        if (tryRefresh) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Checked again when the delayed runnable runs, because the parent may have
                    // exited during the delay.
                    if (isParentFragmentExited()) {
                        return;
                    }
                    requestRefresh(false);
                }
            }, delayMs);
        }

        return true;
    }

    protected void postRefreshRequest(boolean scroll, long threadId, long outboundThreadId, boolean refreshUiElements, boolean updatedFromEmailAddress) {

        // The bundle carries one request. The worker merges all bundles waiting in the queue into
        // a single refresh.
        Bundle refreshBundle = new Bundle();
        refreshBundle.putBoolean("scroll", scroll);
        // An id of -2 is left out of the bundle, so the worker's merge keeps its own value for
        // that key.
        if (threadId != -2) {
            refreshBundle.putLong("threadId", threadId);
        }
        if (outboundThreadId != -2) {
            refreshBundle.putLong("outboundThreadId", outboundThreadId);
        }
        refreshBundle.putBoolean("refreshUiElements", refreshUiElements);
        // The updatedFromEmailAddress parameter is stored under the updatedFromRecipientField key
        // that the worker reads.
        refreshBundle.putBoolean("updatedFromRecipientField", updatedFromEmailAddress);

        // put the bundle in the pending refresh bundle queue. We synchronize here between the UI thread here,
        // and the background bundle queue processing set up in onCreate
        synchronized (pendingRefreshBundles) {
            pendingRefreshBundles.add(refreshBundle);
        }

        // send a signal to the queue processor that an event is ready.
        if (bundleQueue != null) {
            // A null scheduler (before onCreate or after onDestroy) only leaves the bundle in the
            // list, where a later enqueue picks it up.
            bundleQueue.enqueue(pendingRefreshBundles);
        }

    }

    @SuppressLint("Range")
    protected void refreshMessagesInternal(boolean scroll, long newId, long newOutboundThreadId, boolean refreshUiElements, boolean updatedFromRecipientField) {
        LOGGER.debug("refreshMessages old: " + threadId + "," + outboundThreadId + " new: " + newId + "," + newOutboundThreadId + "; updatedFromRecipientField = " + updatedFromRecipientField + "; refreshUIElements = " + refreshUiElements, null);

        ArrayList<ChatParticipant> persons = null;
        // The thread counts as changed unless both new ids are -2, or the outbound id is the same
        // and is not -1 or the incoming id is the same. Example: with current ids 10 and -1, a
        // request for 11 and -1 is a change, and 10 and -1 is not.
        boolean threadIdChanged = !(newOutboundThreadId == -2 && newId == -2
                || newOutboundThreadId == outboundThreadId
                && (newOutboundThreadId != -1 && newId != threadId || newOutboundThreadId != -1 || newId == threadId));
        LOGGER.debug("refreshMessages threadChanged: " + threadIdChanged, null);
        // Contacts are synced before participants and names are read below.
        getAccount().identities().syncContacts();

        // An id of -2 keeps the current value; any other value, including -1, replaces it.
        if (newOutboundThreadId != -2) {
            outboundThreadId = newOutboundThreadId;
            LOGGER.debug("mOutboundthreadId set to " + newOutboundThreadId, null);
        }
        // updateThreadId does nothing for an unchanged id.
        if (newId != -2) {
            updateThreadId(newId);
        }

        try {
            LOGGER.debug("refreshMessages forceScroll: " + scroll, null);
            if (attachmentGuid != null) {
                // check whether the attachment has been updated so we have the most recent attachment guid
                attachmentGuid = EvernoteService.resolveAttachmentGuid(getAccount(), attachmentGuid, 0);
            }
            // A notebook attachment whose guid is still unknown is resolved from its linked
            // notebook, and suggestions are reloaded on a new thread with that guid.
            if (attachmentType == AttachmentType.NOTEBOOK && attachmentGuid == null) {
                //linked notebook: get the guid from the notebook matching mLinkedNotebookGuid
                if (mLinkedNotebookGuid != null) {
                    attachmentGuid = fetchLinkedNotebookGuid();
                    new Thread(new LoadSuggestionsTask(this)).start();
                }
            }

            if (threadId < 0 && outboundThreadId != -1) {
                // There's no incoming thread but there is an outgoing thread.
                threadFailState = loadThreadFailState(outboundThreadId);
                // When the outbound thread already produced an incoming thread, the fragment
                // switches to that thread; otherwise threadId becomes -1.
                updateThreadId(findNewThreadId(outboundThreadId));
            }

            boolean newCanSend;
            // An incoming thread loads its participants into a new list, and loadParticipants
            // returns whether sending is allowed. For a pending outbound thread the stored
            // participants are loaded instead.
            if (threadId >= 0) {
                persons = new ArrayList<>();
                newCanSend = getAccount().getMessageUtil().loadParticipants(threadId, persons);
            } else {
                // A new chat that did not come from the recipient field clears the list, so the
                // recipient field rebuilds it.
                if (outboundThreadId >= 0) { // the participant list of pending threads is available
                    persons = getAccount().getMessageUtil().loadOutboundParticipants(outboundThreadId);
                } else if (!updatedFromRecipientField && threadIdChanged) {
                    participants.clear(); // Clear the participant list. The recipient list will fill out the table.
                }
                // Without an incoming thread, sending is allowed; the recipients decide in
                // updateSendState.
                newCanSend = true;
            }

            boolean newCanSendOutbound = getAccount().getMessageUtil().canSendOutbound(threadId, outboundThreadId);

            // Compared before the fields are assigned, so the callback knows whether the menu must
            // be rebuilt.
            final boolean renameStateChanged = canRenameThread(newCanSend, newCanSendOutbound) != canRenameThread(canSend, canSendOutbound);
            canSendOutbound = newCanSendOutbound;
            canSend = newCanSend;
            // Loaded lists replace participants with a new object instead of mutating the old one.
            if (persons != null) {
                participants = persons;
            }

            // A changed thread starts with an empty set, so the previous thread's participants do
            // not stay in it.
            Set<ChatParticipant> newParticipantSet = threadIdChanged ? new HashSet<ChatParticipant>() : participantSet;
            attachedNotes.clear();//Clear out the notes attachment set cache
            final MessageThread currentThread = getAccount().getMessageUtil().getThread(threadId); //needs to be executed before getting the messages
            // loadMessages fills attachedNotes and the participant set while building the items.
            final ArrayList<AdapterItem> items = getAccount().getMessageUtil().loadMessages(threadId, attachedNotes, newParticipantSet);
            participantSet = newParticipantSet;
            getAccount().identities().refreshContacts();

            // A single blocked participant: drop the messages since the blocking time.
            if (participants.size() == 1 && getAccount().identities().isBlocked(participants.get(0).userId)) {
                // The time the block status was last updated becomes the cut-off for hiding
                // messages.
                final long statusAvailableThreshold = getAccount().identities().getLastUpdated(participants.get(0).userId);
                final ListIterator<AdapterItem> itItems = items.listIterator(items.size());
                // Walks back from the end and stops at the first older item. Example: timestamps
                // 100, 200 and 300 with a cut-off of 250 remove only 300.
                while (itItems.hasPrevious() && (itItems.previous()).getTimestamp() >= statusAvailableThreshold) {
                    itItems.remove();
                }
            }

            // Pending messages for the outbound and incoming ids also add their attachments to
            // attachedNotes.
            final ArrayList<PendingMessage> pendingMessages = getAccount().getMessageUtil().loadPendingMessages(outboundThreadId, threadId, attachedNotes);

            // Groups the loaded items into the entries that the adapter displays.
            final List<MessageGroup> entries = getAccount().getMessageUtil().buildAdapterItems(items);
            // Names are looked up with the final participant list, after blocked filtering and id
            // changes.
            contactSnapshot = getAccount().identities().searchContacts(participants, IdentityUtil.NameFormat.FULL, true);
            final boolean threadIdChanged_ = threadIdChanged;

            // get() blocks this worker until the shared-with-me lookup has finished.
            boolean needsFleTrail = sharedWithMeFle != null && sharedWithMeFle.get();
            if (needsFleTrail) {
                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        if (isVisible() && messageList != null) {
                            // The preference is set when the snackbar is shown, so later thread
                            // switches no longer start the lookup.
                            PreferenceRegistry.sharedWithMeFleShown.set(true);

                            View container = messageList;

                            HackedSnackbar snackbar = HackedSnackbar.make(container, container.getResources().getText(R.string.shared_with_me_fle), 0);
                            snackbar.setActionTextColor(ContextCompat.getColor(mActivity, R.color.v6_green));
                            View.OnClickListener l = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(mActivity, TaskHomeActivity.class);
                                    // The snackbar action opens TaskHomeActivity with FRAGMENT_ID
                                    // 4050 and CLEAR_TOP.
                                    i.putExtra("FRAGMENT_ID", 4050);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    launchIntentForResult(i, -1);
                                }
                            };
                            snackbar.setAction(snackbar.getContext().getText(R.string.view), l);
                            snackbar.show();
                        }
                    }
                };
                // The snackbar is posted 200 ms later, and it appears only if the fragment is
                // visible then.
                handler.postDelayed(r, 200);
            }

            // No permits at first, so acquire below blocks this worker until the UI callback has
            // applied this refresh.
            final Semaphore done = new Semaphore(0);
            Runnable callback = new Runnable() {
                @Override
                public void run() {

                    // Releases the permit even when it returns early, so the worker does not stay
                    // blocked.
                    if (isParentFragmentExited()) {
                        done.release();
                        return;
                    }

                    AdapterItem lastItem = items != null && items.size() > 0 ? items.get(items.size() - 1) : null;
                    updateComposeHint(lastItem, false);
                    // A thread change that did not come from the recipient field clears the field
                    // and rebuilds suggestions. Otherwise the refresh either updates the UI
                    // elements or only the send state.
                    if (!updatedFromRecipientField && threadIdChanged_ && rootView != null) {
                        recipientField.setRecipients(null);
                        setupThreadSuggestions();
                    } else if (refreshUiElements) {
                        refreshUi();
                    } else {
                        updateSendState();
                    }

                    // set messageThread name
                    if (currentThread != null && currentThread.getMessageThread() != null) {
                        String name = currentThread.getMessageThread().getName();

                        // Only an actual change of the stored name is copied into the volatile
                        // field.
                        if (!TextUtils.equals(threadName, name)) {
                            threadName = name;
                        }
                    }

                    //Update Menu Item "Change thread name" if permissions change.
                    if (renameStateChanged) {
                        // The toolbar menu is rebuilt only when the rename permission changed.
                        parentFragment.refreshToolbarMenu();
                    }

                    refreshActionBarTitle();


                    // Records the failed outbound id, so that the dialog's update path can
                    // readdress this thread later.
                    if (threadFailState != ThreadFailState.NONE && startChatLayout.getVisibility() != View.VISIBLE) {
                        betterShowDialog(DIALOG_INVALID_THREAD); // Only show the modal if we're not already in Start Chat
                        failedOutboundThreadId = outboundThreadId;
                    }

                    // A null result becomes an empty list, so the adapters always receive a list.
                    messages = pendingMessages == null ? new ArrayList<PendingMessage>(0) : pendingMessages;

                    /**
                     * Create a messages adapter, or update if there is already one
                     */
                    if (messagesAdapter == null) {
                        messagesAdapter = new MessageThreadAdapter(MessageThreadChatFragment.this, hostActivity, currentThread, entries, messages,
                                participants, contactSnapshot.names, openNotesInFullscreen, participantSet);
                        messageList.setAdapter(messagesAdapter);

                        scrollToLastRead(currentThread);
                    } else {
                        // Checked before updateData changes the count, to know whether the user
                        // was at the bottom.
                        boolean isScrolledToBottom = (messageList.getLastVisiblePosition() == messagesAdapter.getCount() - 1);
                        messagesAdapter.updateData(currentThread, entries, messages, participants, contactSnapshot.names,
                                participantSet);

                        // A thread change jumps to the last read message. Otherwise the list
                        // scrolls to the end only when asked or when it was already at the bottom.
                        if (threadIdChanged_) {
                            scrollToLastRead(currentThread);
                        } else if (scroll || isScrolledToBottom) {
                            // scroll to the bottom of the list
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Each reference is checked again, because the view may have
                                    // been torn down before the post ran.
                                    if (messageList == null) {
                                        LOGGER.warn("refreshMessagesInternal/run - mListView is null; aborting", null);
                                    } else if (messagesAdapter == null) {
                                        LOGGER.warn("refreshMessagesInternal/run - mMessagesAdapter is null; aborting", null);
                                    } else if (!isAttachedToActivity()) {
                                        LOGGER.warn("refreshMessagesInternal/run - isAttachedToActivity() returned false; aborting", null);
                                    } else {
                                        messageList.smoothScrollToPosition(messagesAdapter.getCount() - 1);
                                    }
                                }
                            });
                        }

                    }
                    // Attachment permissions are rechecked after every refresh, because
                    // participants may have changed.
                    checkPermissionsInBackground();
                    done.release();
                }
            };

            // The callback is posted rather than run directly, because this method runs on the
            // scheduler's worker.
            handler.post(callback);
            // The callback releases the permit on every path, including its early return when the
            // parent fragment has exited.
            done.acquire();
        } catch (Exception e) {
            // Any failure, including an interrupted acquire, is logged and the refresh is skipped.
            LOGGER.error("Couldn't refresh messages", e);
        }
    }

    public void refreshUi() {
        // Runs three steps in order: the send state, a permission check in the background, then
        // suggestion visibility.
        updateSendState();
        checkPermissionsInBackground();
        updateSuggestionsVisibility();
    }

    public void sendPendingMessage() {
        // The next handled broadcast will wait 2000 ms before refreshing.
        delayNextSync = true;
        MessageSyncService.startServiceAction(getAccount(), "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);
    }

    /**
     * Scroll to the last message which has been read by this user.
     */
    protected void scrollToLastRead(MessageThread messageThread) {
        int scrollTo = 0;
        long mostRecentSeenMessage = 0;
        if (messageThread != null && messagesAdapter != null && messagesAdapter.getCount() > 0) {
            mostRecentSeenMessage = messageThread.getLastReadMessageId();

            // if mostRecentSeen is 0, then none have been seen and scroll position is 0.
            if (mostRecentSeenMessage > 0) {
                // Scans from the end for the last AdapterItem whose id is not -1 and not above the
                // last read id. Example: ids 5, 7 and 9 at positions 1 to 3 with last read 8
                // select position 2.
                for (int x = messagesAdapter.getCount() - 1; x >= 0; x--) {
                    final Object o = messagesAdapter.getItem(x);
                    if (o instanceof AdapterItem) {
                        long id = ((AdapterItem) o).getMessageId();
                        // Rows that are not AdapterItem objects, and items with id -1, are
                        // skipped.
                        if (id != -1 && mostRecentSeenMessage >= id) {
                            scrollTo = x;
                            break;
                        }
                    }
                }
            }
        }

        // scrollTo starts at 0 and is only set to an index found above, so this check never
        // changes it.
        if (scrollTo < 0) {
            scrollTo = 0;
        }

        if (messagesAdapter != null && messagesAdapter.getCount() > 0) {
            final int position = scrollTo;
            // The position is set after pending layout work, with the row at the top edge.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    messageList.setSelectionFromTop(position, 0);
                }
            });
        }
    }

    protected synchronized void sendCurrentMessage() {
        // Synchronized together with sendMessage and sendComposedMessage, so reading and sending
        // the compose text do not interleave between these calls.
        sendMessageText(readComposeText());
    }

    @Override
    public Dialog buildDialog(int id) {
        // Any id not handled below returns null.
        switch (id) {
            case DIALOG_SHARE_PRIVILEGE: {
                // The share dialog starts at the current privilege, mapped to the notebook scale
                // for notes.
                final SharePermissionDialog shareDialog = new SharePermissionDialog(hostActivity,
                        mActivity.getString(R.string.share_dialog_title));
                shareDialog.setViewVisibility(R.id.stop_sharing, View.GONE);
                if (attachmentType == AttachmentType.NOTE) {
                    shareDialog.setPermission(mapNotePrivilegeToNotebook(notePrivilege));
                } else {
                    shareDialog.setPermission(notebookPrivilege);
                }

                // The dialog is shown here, before its listeners are set, and then returned.
                shareDialog.show();

                shareDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each choice updates the note and notebook privileges together. An
                        // unknown selection leaves both unchanged, and the attachment permissions
                        // are checked again.
                        switch (shareDialog.getSelectedViewId()) {
                            case R.id.can_edit_n_invite:
                                notebookPrivilege = NotebookPrivilegeLevel.FULL_ACCESS;
                                notePrivilege = SharePrivilege.FULL_ACCESS;
                                break;
                            case R.id.can_edit:
                                notebookPrivilege = NotebookPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
                                notePrivilege = SharePrivilege.MODIFY_NOTE;
                                break;
                            case R.id.can_view:
                                notebookPrivilege = NotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY;
                                notePrivilege = SharePrivilege.READ_NOTE;
                                break;
                        }
                        shareDialog.dismiss();
                        checkPermissionsInBackground();
                    }
                });

                shareDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareDialog.dismiss();
                    }
                });

                return shareDialog;
            }
            case DIALOG_BUSINESS_CHAT_SHARE: {
                // The message is HTML: the question, a <br/> line break, then the plural
                // statement.
                final StringBuilder message = new StringBuilder(hostActivity.getString(R.string.business_chat_share_question));
                message.append("<br/>");

                int invalidCount = 0;
                ArrayList<String> invalidRecipients = new ArrayList<String>();
                // Unknown recipients are counted and named only when the business confirmation
                // applies.
                if (needsBusinessShareConfirm()) { // foreign recipient verification
                    if (!participants.isEmpty()) {
                        for (ChatParticipant chatParticipant : participants) {
                            if (!chatParticipant.known) {
                                invalidCount++;
                                String name = chatParticipant.contact.getName();
                                // A participant without a name is looked up by contact id and
                                // type. The "unknown user" string is the fallback name.
                                if (TextUtils.isEmpty(name)) {
                                    IdentityUtil.ContactSearch contactSearch = new IdentityUtil.ContactSearch();
                                    contactSearch.query = "" + chatParticipant.contact.getId();
                                    contactSearch.contactType = chatParticipant.contact.getType();
                                    IdentityUtil utils = getAccount().identities();
                                    name = utils.searchName(contactSearch,
                                            utils.context.getString(R.string.unknown_evernote_user));
                                }
                                invalidRecipients.add(name);
                            }
                        }
                    } else { // in case we don't have the message participants, check the recipient field directly
                        // With no participants yet, the recipient field's unknown items are named
                        // instead.
                        List<RecipientItem> recipientList = recipientField.getRecipients();
                        if (!recipientList.isEmpty()) {
                            for (RecipientItem recipientItem : recipientList) {
                                if (!recipientItem.isKnown(getAccount())) {
                                    invalidCount++;
                                    IdentityUtil.ContactSearch contactSearch = new IdentityUtil.ContactSearch();
                                    contactSearch.query = recipientItem.recipientId + "";
                                    contactSearch.contactType = recipientItem.service;
                                    IdentityUtil utils = getAccount().identities();
                                    invalidRecipients.add(utils.searchName(contactSearch,
                                            utils.context.getString(R.string.unknown_evernote_user)));
                                }
                            }
                        }
                    }
                }
                // Example: two unknown recipients give N = "2" and USERLIST as the two names
                // joined.
                String plural = pluralFormatter.format(R.string.plural_business_chat_share_statement, "N", Integer.toString(invalidCount), "USERLIST", IdentityUtil.joinNames(mActivity, invalidRecipients));
                message.append(plural);
                // Html.fromHtml renders the <br/> and any markup in the statement.
                CharSequence messageString = Html.fromHtml(message.toString());

                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.business_chat_share_title)
                        .setMessage(messageString)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming records the share and sends the composed text with
                                // the attachment. The sending checks in sendMessageText are
                                // skipped here.
                                logShareOutsideBusiness(attachmentType, true);
                                sendComposedMessage(true);
                                betterRemoveDialog(DIALOG_BUSINESS_CHAT_SHARE);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logShareOutsideBusiness(attachmentType, false);
                                betterRemoveDialog(DIALOG_BUSINESS_CHAT_SHARE);
                            }
                        }).create();
            }
            case DIALOG_NO_VALID_CONTACTS: {
                // A plain notice; OK only removes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setTitle(R.string.no_valid_contacts_title);
                builder.setMessage(R.string.no_valid_contacts_message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        betterRemoveDialog(DIALOG_NO_VALID_CONTACTS);
                    }
                });
                return builder.create();
            }
            case DIALOG_INVALID_THREAD: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setTitle(R.string.no_valid_contacts_title);
                // More than one participant selects the plural wording.
                if (participants.size() > 1) {
                    builder.setMessage(R.string.invalid_contacts_message_multi);
                } else {
                    builder.setMessage(R.string.invalid_contacts_message_single);
                }
                builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Update reopens the recipient field with the current participants and
                        // shows Done, which is wired to UpdateRecipientsDoneListener.
                        betterRemoveDialog(DIALOG_INVALID_THREAD);
                        setSuggestionsVisibility(View.VISIBLE);

                        // A contact without a name gets its id as its name, so the recipient chip
                        // has text.
                        ArrayList<Contact2> contacts = new ArrayList<Contact2>(participants.size());
                        for (ChatParticipant p : participants) {
                            if (TextUtils.isEmpty(p.contact.getName())) {
                                p.contact.setName(p.contact.getId());
                            }
                            contacts.add(p.contact);
                        }
                        // Replaces the field's recipients with the failed thread's contacts.
                        recipientField.setRecipients(contacts);
                        View actionButton = startChatLayout.findViewById(R.id.done);
                        actionButton.setVisibility(View.VISIBLE);
                        final MessageThreadChatFragment me = MessageThreadChatFragment.this;
                        // The listener receives this fragment so it can act on the edited
                        // recipients.
                        actionButton.setOnClickListener(new UpdateRecipientsDoneListener(me));
                    }
                });
                builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(DIALOG_INVALID_THREAD);
                        // Without an incoming thread, the pending outbound thread is deleted;
                        // otherwise the incoming thread is. The activity finishes while the task
                        // runs.
                        final boolean deletePendingThread = threadId < 0;
                        final long deleteThreadId = deletePendingThread ? outboundThreadId : threadId;
                        new MessageUtil.DeleteThreadTask(hostActivity, getAccount(), deleteThreadId, deletePendingThread).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        finishActivity();
                    }
                });
                return builder.create();
            }

            case DIALOG_CONFIRM_DELETE: {
                String message = "";
                // The delete explanation is shown only for one participant or none; otherwise the
                // message stays empty.
                if (participants == null || participants.size() <= 1) {
                    message = mActivity.getResources().getString(R.string.message_thread_delete_chat_message);
                }

                return new ENAlertDialogBuilder(hostActivity)
                        .setMessage(message)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                betterRemoveDialog(DIALOG_CONFIRM_DELETE);
                                final boolean deletePendingThread = threadId < 0;
                                final long deleteThreadId = deletePendingThread ? outboundThreadId : threadId;
                                new MessageUtil.DeleteThreadTask(hostActivity, getAccount(), deleteThreadId, deletePendingThread).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                finishActivity();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                betterRemoveDialog(DIALOG_CONFIRM_DELETE);
                            }
                        })
                        .create();
            }
            case DIALOG_BLOCK_CONTACT: {

                // Maps participant index to the wanted blocked state. The list adapter fills it
                // for groups; one entry is added for a single participant.
                HashMap<Integer, Boolean> selectionsMap = new HashMap<Integer, Boolean>();
                final Map<Integer, Boolean> selections = selectionsMap;

                ENAlertDialogBuilder builder = new ENAlertDialogBuilder(hostActivity);

                int buttonText;

                // With several participants the user picks from a list. A single participant gets
                // a confirmation that toggles the current state.
                if (participants.size() > 1) {
                    builder.setTitle(R.string.block_contact_select);
                    builder.setAdapter(new ParticipantListAdapter(hostActivity, getAccount(), participants, selectionsMap), null);
                    buttonText = R.string.apply;

                } else {
                    // The single participant's current state decides the message and button; the
                    // wanted state is its opposite.
                    boolean currentlyBlocked = getAccount().identities().isBlocked(participants.get(0).userId);
                    selectionsMap.put(0, !currentlyBlocked);
                    int resId = currentlyBlocked ? R.string.unblock_contact_confirm : R.string.block_contact_confirm;
                    CharSequence message = Html.fromHtml(hostActivity.getString(resId, participants.get(0).contact.getName()));
                    builder.setMessage(message);
                    buttonText = currentlyBlocked ? R.string.unblock : R.string.block;
                }

                builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        Tracker2.trackEvent("/workChat", "block_user", "block", 0);
                        betterRemoveDialog(DIALOG_BLOCK_CONTACT);
                        final ArrayList<Integer> ids = new ArrayList<Integer>();
                        final ArrayList<Boolean> newStates = new ArrayList<Boolean>();
                        // Only participants whose wanted state differs from the current one are
                        // sent. Example: one blocked participant with wanted state false gives ids
                        // [userId] and states [false].
                        for (int i = 0; i < participants.size(); i++) {
                            final ChatParticipant participant = participants.get(i);

                            if (selections.containsKey(i)) {
                                // Unboxes the wanted state stored for that index.
                                if (getAccount().identities().isBlocked(participant.userId) != selections.get(i)) {
                                    ids.add(participant.userId);
                                    newStates.add(selections.get(i));
                                }
                            }
                        }

                        // The block states are written on a background thread, and the UI
                        // invalidation is posted back afterwards.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getAccount().identities().setBlockedStates(ids, newStates);
                                // The adapter and menu are refreshed only while the parent is
                                // still active.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isParentFragmentExited()) {
                                            messagesAdapter.notifyDataSetInvalidated();
                                            hostActivity.invalidateOptionsMenu();
                                        }
                                    }
                                });
                                // Asks the sync service to send the blocked updates.
                                MessageSyncService.startServiceAction(getAccount(), "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION", null);
                            }
                        });
                        thread.start();
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker2.trackEvent("/workChat", "block_user", "cancel", 0);
                        betterRemoveDialog(DIALOG_BLOCK_CONTACT);
                    }
                });


                androidx.appcompat.app.AlertDialog d = builder.create();
                // Multiple-choice mode makes group rows checkable; a single participant gets a
                // plain message instead.
                if (participants.size() > 1) {
                    ListView listView = d.getListView();
                    listView.setItemsCanFocus(false);
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                }
                return d;

            }

            case DIALOG_UNBLOCK_CONTACT: {
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setTitle(R.string.unblock_contact_on_send_title);
                // Used only when the single participant is blocked, as sendMessage checks before
                // showing it.
                CharSequence message = Html.fromHtml(hostActivity.getString(R.string.unblock_contact_on_send_body, participants.get(0).contact.getName()));
                builder.setMessage(message);
                builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(DIALOG_UNBLOCK_CONTACT);
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Unblocks on a background thread, then posts the send of the
                                // composed text back to the UI thread.
                                getAccount().identities().setBlocked(participants.get(0).userId, false);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isParentFragmentExited()) {
                                            messagesAdapter.notifyDataSetInvalidated();
                                            hostActivity.invalidateOptionsMenu();
                                        }

                                        // The attachment is sent when its bar is still visible.
                                        sendComposedMessage(newAttachmentLayout.getVisibility() == View.VISIBLE);
                                    }
                                });
                                MessageSyncService.startServiceAction(getAccount(), "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION", null);
                            }
                        });
                        thread.start();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(DIALOG_UNBLOCK_CONTACT);
                    }
                });
                return builder.create();
            }
            case DIALOG_PRIVILEGES_WARNING: {
                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setTitle(R.string.privilege_warning_dialog_title);
                // Shows the warning that checkRecipientPermissions built.
                builder.setMessage(privilegeWarning);
                builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Continue sends through sendCurrentMessage. By now
                        // firstTimePrivilegeCheck is false, so the check does not run again.
                        sendCurrentMessage();
                        betterRemoveDialog(DIALOG_PRIVILEGES_WARNING);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(DIALOG_PRIVILEGES_WARNING);
                    }
                });
                return builder.create();
            }
            case DIALOG_ADD_TO_HOMESCREEN: {
                LayoutInflater inflater = hostActivity.getLayoutInflater();
                final View layout = inflater.inflate(R.layout.add_to_homescreen_dialog, null);
                final EditText titleEdit = (EditText) layout.findViewById(R.id.shortcut_title);
                // The title is prefilled from the parent's title text, or else from the
                // ThreadUserInfoView in its title view.
                if (mMessageThreadFragmentInterface != null) {
                    MessageThreadFragment.ThreadFragmentCallbacksImpl callbacks = (MessageThreadFragment.ThreadFragmentCallbacksImpl) mMessageThreadFragmentInterface;
                    String presetTitle = callbacks.getThreadTitleFromUI();
                    // The ThreadUserInfoView is tried only when the UI title is empty.
                    if (TextUtils.isEmpty(presetTitle)) {
                        TextView view = callbacks.getTitleView();
                        if (view != null) {
                            final ThreadUserInfoView threadView = (ThreadUserInfoView) view.findViewById(R.id.threadUserInfo);
                            if (threadView != null) {
                                if (threadView.getText() != null) {
                                    presetTitle = threadView.getText().toString();
                                }
                            }
                        }
                    }
                    EditTextUtil.setTextAndSetSelectionToEnd(titleEdit, presetTitle);
                } else {
                    LOGGER.warn("buildDialog - mMessageThreadFragmentInterface is null", null);
                }

                final DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // One listener serves both buttons and acts only on the positive one.
                        if (whichButton == Dialog.BUTTON_POSITIVE) {
                            String title = EditTextUtil.getText(titleEdit);
                            if (TextUtils.isEmpty(title)) {
                                title = hostActivity.getString(R.string.work_chat);
                            }

                            // The fragment's own arguments bundle is reused as the shortcut's
                            // extras.
                            Bundle data = MessageThreadChatFragment.this.getArguments();

                            // Writes the current thread id, so the shortcut opens this thread.
                            data.putLong("ExtraThreadId", threadId);

                            // Create the intent that will be created to open the thread from the new shortcut
                            Intent intent = new Intent("com.obnevio.action.VIEW_MESSAGE_THREAD")
                                    .putExtras(data)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // An empty title falls back to the default string set above.
                            ShortcutHelper.addShortcut(getAccount(), title, intent, R.drawable.ic_launcher_work_chat_shortcut, null, false);
                        }
                    }
                };
                return DialogHelper.createPaddedENAlertDialogBuilder(hostActivity)
                        .setView(layout)
                        .setTitle(R.string.shortcut_title)
                        .setPositiveButton(R.string.save, saveListener).setNegativeButton(R.string.cancel, saveListener).create();
            }
            case DIALOG_TOO_MANY_CONTACTS:
                // The message is formatted with 49, the same limit that sendMessageText enforces.
                return new AlertDialog.Builder(hostActivity)
                        .setTitle(R.string.too_many_contacts_title)
                        .setMessage(String.format(hostActivity.getString(R.string.too_many_contacts_message), 49))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                betterRemoveDialog(DIALOG_TOO_MANY_CONTACTS);
                            }
                        }).create();
            case DIALOG_TRYING_TO_CHAT_WITH_SELF:
                return new AlertDialog.Builder(hostActivity)
                        .setTitle(R.string.trying_to_chat_with_self_title)
                        .setMessage(R.string.trying_to_chat_with_self_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                betterRemoveDialog(DIALOG_TRYING_TO_CHAT_WITH_SELF);
                            }
                        }).create();
            case DIALOG_SET_TOPIC: {
                LinearLayout layout = (LinearLayout) View.inflate(hostActivity, R.layout.rename_dialog_content, null);
                final EditText e = (EditText) layout.findViewById(R.id.rename_edit_text);
                if (parentFragment instanceof MessageThreadFragment) {
                    MessageThreadFragment f = (MessageThreadFragment) parentFragment;
                    // The duplicate-thread hint appears when the parent asks for a topic prompt.
                    if (f.topicPromptNeeded) {
                        TextView m = (TextView) layout.findViewById(R.id.custom_message);
                        m.setVisibility(View.VISIBLE);
                        m.setText(R.string.set_topic_duplicate_thread_message);

                    }
                }

                // Prefilled with the current topic; RenameThreadClickListener handles OK.
                e.setText(threadTopic);
                return new ENAlertDialogBuilder(hostActivity)
                        .setTitle(R.string.set_a_topic)
                        .setView(layout)
                        .setPositiveButton(R.string.ok, new RenameThreadClickListener(this, e))
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel clears the pending topic.
                                threadTopic = null;
                                betterRemoveDialog(DIALOG_SET_TOPIC);
                            }
                        })
                        .create();
            }
            case DIALOG_LOADING: {
                // An indeterminate progress dialog with a "please wait" message.
                ProgressDialog dialog = new ProgressDialog(hostActivity);
                dialog.setMessage(hostActivity.getResources().getString(R.string.please_wait));
                dialog.setIndeterminate(true);
                return dialog;
            }
            case DIALOG_INVALID_ACTION: {
                // Shown when people are added or removed in a thread that already has non-reshare
                // messages.
                return new ENAlertDialogBuilder(hostActivity)
                        .setMessage(R.string.error_message_pending_chat)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(DIALOG_INVALID_ACTION);
                            }
                        }).create();
            }
        }

        // Unknown ids return null.
        return null;
    }

    protected void sendMessageText(String text) {

        // Empty text, either typed or hint text, is never sent.
        if (TextUtils.isEmpty(text)) {
            LOGGER.warn("Can't send message: Message is empty", null);
            return;
        }

        if (isSending) {
            LOGGER.warn("Can't send message: Already sending an existing message.", null);
        }

        // update participant list
        if (startChatLayout.getVisibility() == View.VISIBLE) {
            // In a new chat, participants are rebuilt from the field, and an empty result shows
            // the no-contacts dialog.
            reloadParticipants();
            if (participants.isEmpty()) {
                LOGGER.warn("Can't send message with no recipients", null);
                betterShowDialog(DIALOG_NO_VALID_CONTACTS);
                return;
            }
            // remove any self references
            boolean nonSelfContactExists = false;
            // Each participant for which isContactAllowed returns true is removed. If no
            // participant is left after that, the chat cannot start.
            for (final ListIterator<ChatParticipant> it = participants.listIterator(); it.hasNext(); ) {
                ChatParticipant p = it.next();
                final ContactType serviceType = p.contact.getType();
                final String contactId = p.contact.getId();
                // Uses the iterator's remove, so the list can be changed during the loop.
                if (getAccount().identities().isContactAllowed(contactId, serviceType)) {
                    it.remove();
                } else {
                    nonSelfContactExists = true;
                }
            }
            // If no recipients remain, this message thread cannot be created
            if (!nonSelfContactExists) {
                // Every recipient was removed by the check above, so the self-chat dialog is
                // shown.
                LOGGER.warn("You can't start a thread with yourself", null);
                betterShowDialog(DIALOG_TRYING_TO_CHAT_WITH_SELF);
                return;
            }
            // Don't allow creation of message threads with > 50 recipients (including self)
            if (participants.size() > 49) {
                // Example: 49 remaining participants pass and 50 are rejected with the too-many
                // dialog.
                LOGGER.warn("Thread can't have greater than 50 participants (including you)", null);
                betterShowDialog(DIALOG_TOO_MANY_CONTACTS);
                return;
            }
            // The parent is told that a new thread is about to start.
            if (mMessageThreadFragmentInterface != null) {
                ((MessageThreadFragment.ThreadFragmentCallbacksImpl) mMessageThreadFragmentInterface).onNewThreadStarting();
            } else {
                LOGGER.warn("refreshActionBarTitle - mMessageThreadFragmentInterface is null", null);
            }
        }

        boolean hasAttachment = newAttachmentLayout.getVisibility() == View.VISIBLE;
        boolean attachmentVisible = (newAttachmentLayout.getVisibility() == View.VISIBLE);

        // look at shared note list and see if we've already shared this note. If so we don't need the confirmation dialog.
        boolean reshare = false;
        // A reshare is detected when any loaded attachment has the current attachment guid; such a
        // send needs no business confirmation.
        for (Attachment2 attached : attachedNotes) {
            if (attached.getGuid().equals(attachmentGuid)) {
                reshare = true;
            }
        }

        final boolean isAttachmentBusinessNote;
        // Only note attachments are classified. A business or unknown note type counts as
        // business.
        if (attachmentGuid != null && attachmentType == AttachmentType.NOTE) {
            boolean business = false;
            try {
                NoteCursorList.NoteListType type = getAccount().getNoteHelper().getNoteType(attachmentGuid);
                business = (type == NoteCursorList.NoteListType.BUSINESS || type == NoteCursorList.NoteListType.UNKNOWN);
            } catch (Exception e) {
                LOGGER.error(e, null);
                // If the type lookup throws, the note is treated as business, so the confirmation
                // is still asked (the existing comment calls this fail shut).
                business = true; // fail shut in that case
            }
            isAttachmentBusinessNote = business;
        } else {
            isAttachmentBusinessNote = false;
        }

        // The confirmation dialog's OK calls sendComposedMessage, which skips the rest of this
        // method.
        if (attachmentVisible && needsBusinessShareConfirm() && (!reshare) && isAttachmentBusinessNote) {
            betterShowDialog(DIALOG_BUSINESS_CHAT_SHARE);
            return;
        }
        if (firstTimePrivilegeCheck) { // check the recipients' privileges once before the first send
            // The check runs in the background. onPostExecute clears the flag and then either
            // shows the warning or calls this method again with the same text, which now passes
            // this block.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    return checkRecipientPermissions();
                }

                @Override
                protected void onPostExecute(Boolean showWarning) {
                    // Cleared before the retry, so the retry does not recheck.
                    firstTimePrivilegeCheck = false;
                    if (showWarning) {
                        MessageThreadChatFragment.this.betterShowDialog(DIALOG_PRIVILEGES_WARNING);
                    } else {
                        // Retrying reruns the earlier checks; in a new chat the participants are
                        // rebuilt again.
                        MessageThreadChatFragment.this.sendMessageText(text);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }
        // update the thread id
        if (startChatLayout.getVisibility() == View.VISIBLE) {
            // For a new chat, the matching thread is looked up before sending, and sendMessage
            // runs from the task's completion callback.
            final boolean finalHasAttachment = hasAttachment;
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    sendMessage(text, finalHasAttachment);
                }
            };
            // The callback runs only if the parent is still active when the task finishes.
            new FindThreadForRecipientsTaskImpl(participants, callback)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // An existing thread sends at once.
            sendMessage(text, hasAttachment);
        }
        // Suggestions are hidden after a send starts.
        setSuggestionsVisibility(View.GONE);
        suggestionsList.setVisibility(View.GONE);
    }


    protected synchronized void sendMessage(String text, boolean hasAttachment) {
        // Only one send runs at a time; later calls return until isSending is cleared.
        if (isSending) {
            return;
        }
        // A single blocked participant must be unblocked first, through the unblock dialog.
        if (participants.size() == 1 && getAccount().identities().isBlocked(participants.get(0).userId)) {
            // Show a dialog to confirm unblocking
            betterShowDialog(DIALOG_UNBLOCK_CONTACT);
            return;
        }
        // The send spec is built once. A new chat stores its contacts, and an existing thread
        // stores its id.
        if (messageDraft == null) {
            messageDraft = new ThreadRecipients();
            if (threadId < 0) {
                final ArrayList<Contact2> contacts = new ArrayList<Contact2>(participants.size());
                for (ChatParticipant p : participants) {
                    contacts.add(p.contact);
                }
                messageDraft.setRecipients(contacts);
            } else {
                messageDraft.setMessageThreadId(threadId);
            }
        } else if (messageDraft.getMessageThreadId() == 0 && threadId != -1) {
            // A spec without a thread id (0) receives the thread id once one other than -1 is
            // known.
            messageDraft.setMessageThreadId(threadId);
        }

        // The sender and send time are stamped here, before the body is built.
        Message2 msgRecord = new Message2();
        msgRecord.setSenderId(getAccount().getUserId());
        msgRecord.setSentAt(System.currentTimeMillis());
        try {
            // The order matters. Existing <br/> tags become newlines first, so escapeHtml does not
            // turn them into text. Newlines then go back to <br/>, and &nbsp; is rewritten to its
            // numeric form &#160;.
            final String encodedTxt = SpannedHtmlWriter.escape(text.replaceAll("<br/>", "\n")).replaceAll("\n", "<br/>").replaceAll("&nbsp;", "&#160;");
            // Trims one character at a time until the UTF-8 size fits 2048 minus the tag bytes.
            // Example: with an 11-byte tag, a 2040-byte body of ASCII text loses 3 characters and
            // ends at 2037 bytes.
            byte[] bytes = encodedTxt.getBytes("UTF-8");
            String realTxt = encodedTxt;
            // Each pass re-encodes the shortened text, so multi-byte characters are counted
            // correctly.
            while (bytes != null && bytes.length > (2048 - msgTagBytes)) {
                realTxt = realTxt.substring(0, realTxt.length() - 1);
                bytes = realTxt.getBytes("UTF-8");
                LOGGER.warn("Had to trim message", null);
            }

            // The body is wrapped in msg tags; the byte limit above left room for them.
            text = "<msg>" + realTxt + "</msg>";
        } catch (Exception e) {
            LOGGER.error("Error building message", e);
            return;
        }
        msgRecord.setBody(text);
        // An existing thread id is stamped on the message; updateThreadId does nothing for an
        // unchanged id.
        if (threadId >= 0) {
            msgRecord.setMessageThreadId(threadId);

            updateThreadId(threadId);
        }
        // Set before the task starts, so a second tap returns early at the top of this method.
        isSending = true;
        new SendMessageTask(msgRecord, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hasAttachment);

        // Records that a note or notebook was attached in a chat.
        if (hasAttachment) {
            getAccount().getClientHelper().attachedNoteOrNotebookInWorkChat.set(true);
        }

        // The post-send prompts run right after the send has been queued.
        checkPostSendDialogs();

        // Clears the box and picks the hint as after a send, which ignores the attachment. The
        // button is disabled, and saveDraft on the empty text removes the stored drafts.
        composeText.setText(null);
        final AdapterItem pendingMessage = new AdapterItem(msgRecord);
        updateComposeHint(pendingMessage, true);
        updateSendButton(0);
        saveDraft();
    }

    protected synchronized void sendComposedMessage(boolean hasAttachment) {
        // Sends the compose or hint text directly. The recipient, business and privilege checks in
        // sendMessageText are skipped, which is used by dialogs the user has already confirmed.
        sendMessage(readComposeText(), hasAttachment);
    }

    public void setThreadFragmentCallbacks(MessageThreadFragment.MessageThreadListener callbacks) {
        mMessageThreadFragmentInterface = callbacks;
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadChatFragment";
    }

    protected void setSuggestionsVisibility(int visibility) {
        // The start-chat layout, the recipient field and the focus view share one visibility. The
        // focus view takes focus when they are shown.
        startChatLayout.setVisibility(visibility);
        if (recipientField != null) {
            recipientField.setVisibility(visibility);
        }
        // The focus view is optional in the layout, so it is null-checked.
        if (focusStealer != null) {
            focusStealer.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                focusStealer.requestFocus();
            }
        }

        // Inside SlideUpMessageThreadActivity, the visibility change is also sent to the parent as
        // an intent with request code -1.
        if (hostActivity instanceof SlideUpMessageThreadActivity) {
            Intent i = new Intent("com.evernote.messaging.ACTION_TO_FIELD_VISIBILITY_CHANGED").putExtra("EXTRA_VISIBLE", visibility == View.VISIBLE);
            parentFragment.launchIntentForResult(i, -1);
        }
    }

    @Override
    public void onRecipientRemoved(RecipientItem recipientItem) {
        boolean identical;
        participants.size();
        for (ChatParticipant p : participants) {
            Contact2 c = p.contact;

            // A participant matches by contact id and by the numeric value of the contact type.
            identical = c.getId().equals(recipientItem.recipientId) &&
                    (c.getType().getValue() == recipientItem.service.getValue());

            // Only the first match is removed, and the loop stops right after, because the
            // for-each cannot go on once the list was changed.
            if (identical) {
                participants.remove(p);
                break;
            }
        }
        // The thread lookup runs again for the remaining participants.
        new FindThreadForRecipientsTaskImpl(participants, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onTextStateChanged(boolean empty) {

    }

    protected void updateComposeHint(AdapterItem lastItem, boolean afterSend) {
        // A null item gives a null message, which selects the "add a message" hint unless the item
        // carries a change.
        Message2 lastMessage = (lastItem == null) ? null : lastItem.getMessage();

        int newValue;
        // The attachment hint applies only while an attachment is present and not dismissed, and
        // never right after a send.
        if (attachmentType == null || attachmentDismissed || afterSend) {
            // A received message with attachments suggests "got it, thanks", and mode 1 lets it be
            // sent as is.
            if (lastMessage != null && lastMessage.isSetAttachments()
                    && lastMessage.getSenderId() != getAccount().getUserId()) {
                newValue = R.string.got_it_thanks;
                ghostTextMode = 1;
            } else if ((lastMessage != null && lastMessage.getSenderId() != getAccount().getUserId()) ||
                    (lastItem != null && lastItem.getChange() != null)) {
                // A message from someone else, or an item that carries a change, suggests a reply
                // in mode 0.
                newValue = R.string.send_a_reply;
                ghostTextMode = 0;
            } else {
                newValue = R.string.add_a_message;
                ghostTextMode = 0;
            }
        } else {
            // A note uses mode 2 and a notebook mode 3. In both, an empty box sends the suggested
            // text.
            switch (attachmentType) {
                case NOTE:
                    newValue = R.string.take_a_look_at_this_note;
                    ghostTextMode = 2;
                    break;
                case NOTEBOOK:
                    newValue = R.string.take_a_look_at_this_notebook;
                    ghostTextMode = 3;
                    break;
                default:
                    newValue = R.string.add_a_message;
                    ghostTextMode = 0;
                    break;
            }
        }
        composeText.setHint(newValue);
    }

    @Override
    public void onThreadSelected(ThreadSuggestion suggestion) {
        // Picking a thread hides the suggestions before refreshing.
        setSuggestionsVisibility(View.GONE);
        // Only the incoming id changes, and the UI elements are refreshed too.
        postRefreshRequest(false, suggestion.threadId, outboundThreadId, true, false);
    }

    protected void updateEmptyState() {
        SharedPreferences prefs = AppPreferences.getAppPreferences(mActivity);
        // Counts dismissals of the empty-state card; after 3 it is never shown again.
        int dismissCount = prefs.getInt("workChatEmptyStateDismissCount", 0);
        // Shown only when there are no messages, participants, suggestions, threads or typed
        // recipient text.
        boolean show = (messagesAdapter == null || messagesAdapter.isEmpty()) &&
                (participants == null || participants.isEmpty()) &&
                (suggestions == null || suggestions.isEmpty()) &&
                (mThreadListSource == null || mThreadListSource.isEmpty()) &&
                TextUtils.isEmpty(recipientField.getText()) &&
                (dismissCount < 3);
        // The card is created only once, when the holder is empty.
        if (show && (fleCardHolder.getChildCount() == 0)) {
            final MessageCard emptyChatCard = new MessageCard(hostActivity, getAccount(), R.string.empty_chat_fle_title,
                    R.string.empty_chat_fle_body, R.raw.work_chat_icon, false);
            emptyChatCard.setDismissible(true);
            View cardView = emptyChatCard.createView(hostActivity, getAccount().info(), fleCardHolder);

            // Dismissing hides the holder and stores the count captured at creation plus one.
            // Example: 2 becomes 3, which stops the card for good.
            cardView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fleCardHolder.setVisibility(View.GONE);
                    // apply() saves the new count asynchronously.
                    prefs.edit().putInt("workChatEmptyStateDismissCount", dismissCount + 1).apply();
                }
            });

            fleCardHolder.addView(cardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The holder's visibility follows the show flag on every call.
        fleCardHolder.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 follows UserSetupActivity and shows the promotion check. Any other unhandled
        // code goes to the base class.
        switch (requestCode) {
            case 100:
                showFlePromotionDialog();
                break;
            // Request 4651 with RESULT_OK flushes the recipient field's text.
            case 4651:
                if (resultCode == Activity.RESULT_OK) {
                    recipientField.flushText();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle b) {
        // The plural formatter is looked up before the base onCreate runs.
        pluralFormatter = ComponentLocator.INSTANCE.find(this, PluralFormatterProvider.class).getFormatter();
        super.onCreate(b);

        // create a message queue for processing incoming requests to refresh the thread. With this queue in place, requests to refresh the thread are processed serially in a worker thread.
        bundleQueue = new ThrottledScheduler<Queue<Bundle>>(queueCapacity, true) {
            @Override
            public void process(Queue<Bundle> pendingQueue) {

                long threadId = -2;
                long outboundThreadId = -2;
                boolean scroll = false;
                boolean updateUi = false;
                boolean updatedFromRecipientField = false;

                synchronized (pendingQueue) {
                    // The queue is drained under its monitor, the same one postRefreshRequest
                    // holds while adding.
                    while (!pendingQueue.isEmpty()) {
                        Bundle nextItem = pendingQueue.poll();
                        // scroll and refreshUiElements combine with OR, so one request asking for
                        // either is enough.
                        scroll |= nextItem.getBoolean("scroll", false);
                        // Ids come from the last bundle that carries them, and a missing key keeps
                        // the earlier value. Example: [scroll], [ids 5 and -1 from the field],
                        // [refresh UI] give scroll, 5, -1, refresh UI, from the field.
                        if (nextItem.containsKey("threadId") || nextItem.containsKey("outboundThreadId")) {
                            threadId = nextItem.getLong("threadId", threadId);
                            outboundThreadId = nextItem.getLong("outboundThreadId", outboundThreadId);
                            updatedFromRecipientField = nextItem.getBoolean("updatedFromRecipientField", false);
                        }
                        // The recipient-field flag follows the last bundle that carried ids;
                        // bundles without ids do not change it.
                        updateUi |= nextItem.getBoolean("refreshUiElements", false);
                    }
                }
                // Runs outside the lock, so new requests can be queued while this refresh runs.
                refreshMessagesInternal(scroll, threadId, outboundThreadId, updateUi, updatedFromRecipientField);
            }
        };

        // Attaches to the host activity and parent fragment.
        attachParent(mActivity, (EvernoteFragment) getParentFragment());
        // 10 is the fallback if encoding fails; otherwise the measured length of the tag replaces
        // it.
        msgTagBytes = 10;
        try {
            // "<msg></msg>" encodes to 11 bytes in UTF-8.
            final byte[] tagBytes = "<msg></msg>".getBytes("UTF-8");
            msgTagBytes = tagBytes.length;
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        super.onCreateView(inflater, container, b);

        // The layout is not attached to the container; the fragment manager attaches it.
        rootView = inflater.inflate(R.layout.message_thread_fragment, container, false);
        messageList = (ListView) rootView.findViewById(R.id.message_list);
        cardViewHolder = (FrameLayout) rootView.findViewById(R.id.card_view_holder);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        composeText = (EditText) rootView.findViewById(R.id.compose_text);
        sendButton = (Button) rootView.findViewById(R.id.send_button);
        fleCardHolder = (FrameLayout) rootView.findViewById(R.id.fle_card);


        newAttachmentLayout = (ViewGroup) rootView.findViewById(R.id.new_attachment_layout);
        // The attachment bar starts hidden; checkRecipientPermissions shows it.
        newAttachmentLayout.setVisibility(View.GONE);
        attachmentIconView = (TextView) newAttachmentLayout.findViewById(R.id.attachment_icon);
        attachmentTitleView = (TextView) newAttachmentLayout.findViewById(R.id.attachment_title);
        permissionsLayout = (LinearLayout) newAttachmentLayout.findViewById(R.id.permissions_layout);
        permissionsText = (TextView) newAttachmentLayout.findViewById(R.id.permissions_text);
        final View dismissView = newAttachmentLayout.findViewById(R.id.dismiss);
        permissionsExplanationLayout = (LinearLayout) rootView.findViewById(R.id.permissions_explanation_layout);
        permissionsExplanationText = (TextView) rootView.findViewById(R.id.permissions_explanation_text);
        permissionsExplanationLine = rootView.findViewById(R.id.permissions_explanation_text_line);

        // EXTRA_THEME 1 inflates the modal recipient field, and any other value the standard one.
        int theme = 0;
        if (getArguments() != null) {
            theme = getArguments().getInt("EXTRA_THEME", 0);
        }

        if (theme == 1) {
            ((ViewStub) rootView.findViewById(R.id.recipient_field_stub_modal)).inflate();
        } else {
            ((ViewStub) rootView.findViewById(R.id.recipient_field_stub_standard)).inflate();
        }

        recipientField = (RecipientField) rootView.findViewById(R.id.recipient_field);
        focusStealer = rootView.findViewById(R.id.focus_stealer);
        startChatLayout = (ViewGroup) rootView.findViewById(R.id.start_chat_layout);
        suggestionsList = (ListView) rootView.findViewById(R.id.suggestions_list);

        // Saved state wins over the arguments. The arguments apply only on first creation.
        if (b != null) {
            threadId = b.getLong("SSThreadId", -1);
            outboundThreadId = b.getLong("SSOutboundThreadId", -1);
            failedOutboundThreadId = b.getLong("SSmFailedContactsOutboundThreadId", -1);
            composeText.setText(b.getString("SSComposeDraft", ""));
            recipients = b.getParcelableArray("SSRecipients");
            int attachmentTypeVal = b.getInt("SSAttachmentType", -1);
            if (attachmentTypeVal >= 0) {
                attachmentType = AttachmentType.findByValue(attachmentTypeVal);
                attachmentGuid = b.getString("SSAttachmentGuid");
                attachmentTitle = b.getString("SSAttachmentTitle");
                attachmentDismissed = b.getBoolean("SSAttachmentDismissed");

                // The privilege matching the attachment type is restored. An invalid saved value
                // is logged, and the default is kept.
                if (attachmentType == AttachmentType.NOTEBOOK) {
                    int permissionsLevel = b.getInt("SSNotebookAttachmentPermission", NotebookPrivilegeLevel.FULL_ACCESS.getValue());
                    NotebookPrivilegeLevel newLevel = NotebookPrivilegeLevel.findByValue(permissionsLevel);
                    if (newLevel != null) {
                        notebookPrivilege = newLevel;
                    } else {
                        LOGGER.debug("onCreateView - bad value for notebook permission state in saved instance bundle: " + permissionsLevel, null);
                    }
                } else if (attachmentType == AttachmentType.NOTE) {
                    int permissionsLevel = b.getInt("SSNoteAttachmentPermission", SharePrivilege.FULL_ACCESS.getValue());
                    SharePrivilege newLevel = SharePrivilege.findByValue(permissionsLevel);
                    if (newLevel != null) {
                        notePrivilege = newLevel;
                    } else {
                        LOGGER.debug("onCreateView - bad value for note permission state in saved instance bundle: " + permissionsLevel, null);
                    }
                }
            }

            openNotesInFullscreen = b.getBoolean("SSOpenNotesInFullscreen", false);
            // Defaults to true, so the check runs when the key is missing.
            firstTimePrivilegeCheck = b.getBoolean("first_time_privilege_check", true);
        } else {
            // Without resend, the ids are set directly, because the handler does not exist yet.
            applyArguments(this.getArguments(), false);
        }

        // Created after the state is restored. The refresh, permission and scroll posts below rely
        // on it.
        handler = new Handler();

        // The send button and the editor action both go through sendCurrentMessage.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCurrentMessage();
            }
        });

        // Keeps the keyboard from switching to full-screen extract mode in landscape.
        composeText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        composeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An IME action without a key event returns false and is not handled here.
                if (event == null) {
                    return false;
                }
                // only handle the key down event
                boolean eventMatch = event.getAction() == KeyEvent.ACTION_DOWN;

                // Sends on a key-down with the send action or the Enter key.
                if (eventMatch && (actionId == EditorInfo.IME_ACTION_SEND || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendCurrentMessage();
                    return true;
                }
                return false;
            }
        });

        composeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The button is re-evaluated on each text change; a null Editable counts as length
                // 0.
                updateSendButton(s == null ? 0 : s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing.
            }
        });

        // The escaping filter is added after any existing filters.
        InputFilter[] filters = composeText.getFilters();
        InputFilter[] newfilters = Arrays.copyOf(filters, filters.length + 1);
        int bytesLeft = 2048 - msgTagBytes;
        // Caps the escaped text at 2048 minus the tag bytes, the same limit that sendMessage
        // enforces.
        newfilters[newfilters.length - 1] = new CharacterEscapeFilter(bytesLeft, false,
                new CharacterEscapeFilter.EscapeMapper() {

                    // Replacement for the first space of a double space, so the space survives
                    // later HTML whitespace handling.
                    private final char[] nbspChars = "&#160;".toCharArray();

                    @Override
                    public char[] escape(char c, char nextChar) {
                        // Chars outside printable ASCII become decimal entities. For example, 'é'
                        // (233) becomes "&#233;" and counts as 6 chars. The first space of a
                        // double space becomes &#160;, so the run of spaces survives. Anything
                        // else goes through the XML entity table.
                        if ((c > 0x7E) || (c < 0x20)) {
                            String s = "&#" + ((int) c) + ";";
                            return s.toCharArray();
                        } else if ((c == ' ') && (nextChar == ' ')) {
                            return nbspChars;
                        } else {
                            String entity = SpannedHtmlWriter.htmlEntities.get(c);
                            return entity == null ? null : entity.toCharArray();
                        }

                    }
                });
        composeText.setFilters(newfilters);

        // Dismissing the attachment records which kind was detached and requests a refresh.
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String ga_label;
                if (MessageThreadChatFragment.this.attachmentType == AttachmentType.NOTE) {
                    ga_label = "detach_note";
                } else if (MessageThreadChatFragment.this.attachmentType == AttachmentType.NOTEBOOK) {
                    ga_label = "detach_notebook";
                } else ga_label = null;

                if (ga_label != null) {
                    Tracker2.trackEvent("workChat", "detach_content", ga_label, 0);
                }
                // After this, permissions and hints ignore the attachment.
                attachmentDismissed = true;
                // The refresh keeps the current ids; its callback rechecks permissions, which now
                // hides the bar.
                requestRefresh(false);
            }
        });

        // The field reports recipient changes to this fragment through its callback.
        recipientField.setActivityInterface(this);
        recipientField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Each text change in the recipient field updates suggestions, send state and the empty
        // state.
        recipientField.setTextWatcher(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSuggestionsVisibility();
                updateSendState();
                updateEmptyState();
                // A complete email address typed in the field triggers a permission check.
                if (!TextUtils.isEmpty(s.toString()) && Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
                    checkPermissionsInBackground();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }
        });
        // Sets up suggestions or restores the draft before the first refresh.
        setupThreadSuggestions();

        // Queues the first refresh with the ids applied above.
        requestRefresh(false);

        // work chat analytics
        if (threadId > 0) {
            // A real thread counts as a conversation view. Otherwise the composer page name
            // follows the attachment type.
            Tracker2.trackPageView("/workChat_conversation");
        } else if (attachmentType != null) {
            switch (attachmentType) {
                case NOTE:
                    Tracker2.trackPageView("/workChat_composer_note");
                    break;
                case NOTEBOOK:
                    Tracker2.trackPageView("/workChat_composer_notebook");
                    break;
                default:
                    Tracker2.trackPageView("/workChat_composer_empty");
                    break;
            }
        } else {
            Tracker2.trackPageView("/workChat_composer_empty");
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the scheduler. Setting it to null makes later postRefreshRequest calls skip the
        // enqueue.
        if (bundleQueue != null) {
            bundleQueue.shutdown();
            bundleQueue = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic redraw while the fragment is paused.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a refresh that handleExternalIntent postponed while the activity was not
        // visible.
        if (resumeRefreshPending) {
            requestRefresh(false);
            resumeRefreshPending = false;
        }
        // Starts the redraw loop; the first run happens on the next message loop pass.
        handler.post(refreshRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match what onCreateView reads back.
        outState.putLong("SSThreadId", threadId);
        outState.putLong("SSOutboundThreadId", outboundThreadId);
        outState.putString("SSComposeDraft", composeText.getText().toString());
        // The recipients are copied from the field into a new array for saving.
        recipients = new RecipientItem[recipientField.getRecipients().size()];
        recipientField.getRecipients().toArray((RecipientItem[]) recipients);
        outState.putParcelableArray("SSRecipients", recipients);
        // Attachment fields and both privileges are saved only when an attachment type is set.
        if (attachmentType != null) {
            outState.putInt("SSAttachmentType", attachmentType.getValue());
            outState.putString("SSAttachmentGuid", attachmentGuid);
            outState.putString("SSAttachmentTitle", attachmentTitle);
            outState.putBoolean("SSAttachmentDismissed", attachmentDismissed);
            outState.putInt("SSNotebookAttachmentPermission", notebookPrivilege.getValue());
            outState.putInt("SSNoteAttachmentPermission", notePrivilege.getValue());
        }
        // Saved so that a recreated fragment does not repeat the first privilege check.
        outState.putBoolean("first_time_privilege_check", firstTimePrivilegeCheck);
        outState.putBoolean("SSOpenNotesInFullscreen", openNotesInFullscreen);
        outState.putLong("SSmFailedContactsOutboundThreadId", failedOutboundThreadId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks that a thread screen is in the foreground until onStop.
        getAccount().getClientHelper().inMessageThread.set(true);
        // Restores the draft whenever the fragment becomes visible again.
        restoreDraft();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the foreground mark, then saves the draft for the current ids.
        getAccount().getClientHelper().inMessageThread.set(false);
        saveDraft();
    }

    protected void updateSendButton(int composeLength) {
        int hasRecipient;
        // The button stays disabled without send permission. Otherwise it needs a recipient, an
        // enabled compose box, and text or a ghost hint.
        boolean enabled = canSend;
        if (enabled) {
            // Participants count as recipients. Without them, a typed email address counts as one.
            if (participants != null && !participants.isEmpty()) {
                hasRecipient = participants.size();
            } else {
                String param = recipientField.getText();
                hasRecipient = (!TextUtils.isEmpty(param) && Patterns.EMAIL_ADDRESS.matcher(param).matches()) ? 1 : 0;
            }
            // Example: with ghostTextMode 2, an empty box and one participant with canSend, the
            // button is enabled and the hint will be sent.
            enabled = hasRecipient != 0 && composeText.isEnabled() &&
                    (ghostTextMode != 0 || composeLength > 0);
        }
        sendButton.setEnabled(enabled);
    }

    @Override
    public void onAccountUpdated() {
        // An account update only queues a refresh that keeps the current ids.
        requestRefresh(false);
    }

    protected void updateSuggestionsVisibility() {
        if (!(threadId <= 0)) { // threadId has been set, therefore there's no possibility that this is a suggestion
            suggestionsList.setVisibility(View.GONE);
            return;
        }

        // Typed recipient text hides the suggestions.
        if (!TextUtils.isEmpty(recipientField.getText())) {
            suggestionsList.setVisibility(View.GONE);
            return;
        }

        // With participants, suggestions stay hidden unless the presence header is visible.
        if (participants != null && !participants.isEmpty()) {
            if (presenceLayout != null && presenceLayout.getVisibility() == View.VISIBLE) {
                List<RecipientItem> recipients = recipientField.getRecipients();
                if (recipients != null && !recipients.isEmpty()) {
                    // A viewer who is not yet a recipient shows the list without an adapter,
                    // leaving only the presence header.
                    Collection<RecipientEntry> recEntries = presenceLayout.getViewers();
                    for (RecipientEntry rec : recEntries) {
                        if (!recipients.contains(new RecipientItem(rec))) {
                            suggestionsList.setVisibility(View.VISIBLE);
                            suggestionsList.setAdapter(null);
                            return;
                        }
                    }
                } else {
                    // With no recipients in the field, the list is shown and its adapter left as
                    // it is.
                    suggestionsList.setVisibility(View.VISIBLE);
                    return;
                }
            }
            suggestionsList.setVisibility(View.GONE);
        } else {
            // Without participants, the full suggestion list is shown.
            suggestionsList.setVisibility(View.VISIBLE);
            // The adapter is set back only if something else replaced it, such as the null set
            // above.
            if (suggestionsList.getAdapter() != suggestionAdapter) {
                suggestionsList.setAdapter(suggestionAdapter);
            }
        }
    }

    /**
     * Queues the message in the background and reports the result through the listener. Its own
     * outboundThreadId starts as the fragment's value and is changed here when the send created a
     * new outbound thread.
     */
    private class SendMessageTask extends AsyncTask<Boolean, Void, Long> {

        Message2 message;
        MessageSendListener listener;
        long outboundThreadId;

        public SendMessageTask(Message2 message, MessageSendListener listener) {
            this.message = message;
            this.listener = listener;
            // The outbound id is captured now. onPostExecute compares against it to detect a newly
            // created outbound thread.
            this.outboundThreadId = MessageThreadChatFragment.this.outboundThreadId;
        }

        @Override
        protected void onCancelled() {
            // A cancelled send clears the flag only while the parent is still active.
            if (isParentFragmentExited()) {
                return;
            }
            isSending = false;
        }

        @Override
        protected Long doInBackground(Boolean... attachmentIncluded) {
            // Send the message
            Long newMessageId = null;

            try {
                // An attachment is added only when the task parameter says so and an attachment
                // type is set.
                if (attachmentIncluded != null && attachmentIncluded.length > 0 && attachmentIncluded[0] && attachmentType != null) {
                    MessageSyncService.AttachmentInfo info = new MessageSyncService.AttachmentInfo();
                    info.setGuid(attachmentGuid);
                    info.setType(attachmentType);
                    info.setTitle(attachmentTitle);

                    // The privilege sent matches the attachment type.
                    if (info.getType() == AttachmentType.NOTE && notePrivilege != null) {
                        info.privilege = notePrivilege.getValue();
                    } else if (info.getType() == AttachmentType.NOTEBOOK && notePrivilege != null) {
                        info.privilege = notebookPrivilege.getValue();
                    }

                    // The message util fills the rest of the attachment data from the note or
                    // notebook guid.
                    if (attachmentType == AttachmentType.NOTE) {
                        getAccount().getMessageUtil().fillNoteAttachment(info, attachmentGuid);
                    } else if (attachmentType == AttachmentType.NOTEBOOK) {
                        getAccount().getMessageUtil().fillNotebookAttachment(info, attachmentGuid);
                    } else {
                        LOGGER.error("Don't know how to attach type: " + attachmentType, null);
                    }

                    if (info.isSetUserId() && info.isSetUserId()) {
                        message.addToAttachments(info);
                    } else {
                        LOGGER.error("Couldn't attach to message because didn't find the shard id", null);
                    }
                }

                // A pending thread without an incoming id queues onto the outbound thread;
                // otherwise the message is queued with the send spec.
                if (threadId < 0 && MessageThreadChatFragment.this.outboundThreadId >= 0) {
                    newMessageId = MessageSyncService.queueMessage(getAccount(), message, MessageThreadChatFragment.this.outboundThreadId);
                } else {
                    // queueMessageWithSpec uses messageDraft, which sendMessage built from the
                    // recipients or the thread id.
                    newMessageId = MessageSyncService.queueMessageWithSpec(getAccount(), message, messageDraft);
                }

                // if were sending to a new thread we need to update our outboundthreadId
                if (threadId < 0 && MessageThreadChatFragment.this.outboundThreadId == -1) {
                    // A send that created a new outbound thread looks up that thread through the
                    // new message id.
                    LOGGER.debug("We sent to a new outbound thread... let's get the outbound thread...", null);
                    Cursor cursor = null;
                    try {
                        // The id is stored in the task's own field; onPostExecute then tells the
                        // fragment.
                        cursor = getAccount().provider().query(ProviderUris.OutboundMessageUris.outboundMessagesUri,
                                new String[] { "outbound_message_thread_id" }, "id=?", new String[] { Long.toString(newMessageId) }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            outboundThreadId = cursor.getLong(0);
                            LOGGER.debug("... Found it :" + outboundThreadId, null);
                        } else {
                            LOGGER.error("Couldn't query the outbound thread id!", null);
                        }
                    } catch (Exception e) {
                        LOGGER.error("Couldn't query the outbound thread id!", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure is logged and reported to the listener, and null is returned.
                LOGGER.error("Failed sending message", e);
                listener.onMessageSendFailed(e);
                // When no adapter exists yet, names are fetched now, so a later adapter has them.
                if (messagesAdapter == null) {
                    contactSnapshot = getAccount().identities().searchContacts(MessageThreadChatFragment.this.participants, IdentityUtil.NameFormat.FULL, true);
                }
                return null;
            }

            return newMessageId;
        }

        @Override
        protected void onPostExecute(Long newMessageId) {
            // Results that arrive after the parent exited are ignored.
            if (isParentFragmentExited()) {
                return;
            }

            // A new outbound id queues a refresh, which makes the fragment adopt it.
            if (outboundThreadId != MessageThreadChatFragment.this.outboundThreadId) {
                requestRefreshForThread(false, threadId, outboundThreadId);
            }

            // A null id reports failure. Otherwise the listener gets the new id and the sent
            // message.
            if (newMessageId == null) {
                listener.onMessageSendFailed(null);
            } else {
                listener.onMessageSendComplete(newMessageId, message);
            }
        }
    }

    /**
     * After the base FindThreadTask has searched for a thread with these participants, queues a
     * refresh with the ids it found, or rebuilds the participants when the list has changed
     * meanwhile.
     */
    private class FindThreadForRecipientsTaskImpl extends FindThreadTask {

        private Runnable completionCallback;

        protected FindThreadForRecipientsTaskImpl(List<ChatParticipant> participants, Runnable onFinishTask) {
            // The base task receives the account and the participant list to search with.
            super(MessageThreadChatFragment.this.getAccount(), participants);
            completionCallback = onFinishTask;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Nothing runs after the parent exits, including the completion callback.
            if (isParentFragmentExited()) {
                return;
            }

            // If the searched list still equals the current participants, the found ids are queued
            // and marked as coming from the recipient field, so the field is not cleared.
            if (participants.equals(MessageThreadChatFragment.this.participants)) {
                FindThreadTask.LOGGER.debug("FindThreadTask requesting refreshMessages() : threadId = " + threadId + ", outboundThreadId = " + linkedThreadId, null);
                postRefreshRequest(false, threadId, linkedThreadId, true, true);
            } else {
                // Participants changed during the search, so they are rebuilt from the field.
                reloadParticipants();
                refreshUi();
            }

            // The callback (a pending send, for example) runs in both cases once the parent is
            // active.
            if (completionCallback != null) {
                completionCallback.run();
            }
        }
    }

    @Override
    public void onMessageSendFailed(Exception e) {
        // Clearing the flag allows a new send attempt.
        isSending = false;
        LOGGER.debug("messageSendFailed", e);
    }

    @Override
    public int getDialogId() {
        // Returns the fixed dialog id 4650 for this fragment.
        return 4650;
    }
}
