/*
 * Lets the user invite people to a notebook by email. Addresses come from typing, the IME next key
 * or a contact picked in the embedded EmailPickerFragment, and are kept in the emails list.
 * refreshBubbles redraws the BubbleField from that list after each change, and the contacts list
 * takes the bottom container's place while typed text matches contacts. The action-bar share
 * button commits any pending text, then starts ShareInviteRunnable behind a progress dialog that
 * cannot be cancelled. A lazily created NotebookShareSession is built with the linked flag from
 * the intent and stopped on a new thread in onDestroy.
 */
package com.evernote.ui.notebook;

import app.account.NotebookPrivilegeLevel;
import app.account.SharePrivilege;
import app.search.ShareSettings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.ui.EmailPickerFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import component.ComponentLocator;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotebookShareActivity extends EvernoteFragmentActivity {

    protected static final Logger2 LOG = Logger2.forClass(NotebookShareActivity.class);

    // Constants
    private static final int GMAIL_PICK_REQUEST_CODE = 1001;
    /**
     * This activity's own dialog ids, distinct from the NotebookPublishedActivity ids it also
     * builds.
     */
    private static final int SEND_INVITE_PROGRESS_DIAG = 1282;
    private static final int NB_SHARE_ERROR_DIAG = 1283;

    // Member variables
    protected String notebookGuid = null;
    protected String notebookName = null;

    protected boolean linked = false;               // cached so we can get a new Syncer
    /**
     * Backing list for the bubbles: every add and remove edits this list, then refreshBubbles
     * copies it into the field. The share runnable is started only while it is non-empty.
     */
    protected ArrayList<String> emails = new ArrayList<String>();
    /**
     * Created in onCreate only after the guid and network checks pass; onContactsLoaded checks it
     * for null.
     */
    protected EmailPickerFragment emailPicker = null;
    /**
     * Volatile so the double-checked creation in getSyncer hands other threads a fully built
     * session; onDestroy reads it to stop syncing.
     */
    protected volatile NotebookShareSession syncer;

    // Flag to allow reuse of the button
    protected boolean sending = false;

    // The UI elements we need on a regular basis
    protected BubbleField bubbleField;
    protected TextView permissionPickerText;
    protected EvernoteEditText messageEditText;
    protected FrameLayout fleCardContainer;
    private LinearLayout shareButton;
    private RelativeLayout permissionPicker;
    private FrameLayout contactsContainer;
    private LinearLayout bottomContainer;

    protected ShareSettings shareSettings = null;
    protected NotebookPrivilegeLevel privilegeLevel = NotebookPrivilegeLevel.FULL_ACCESS;

    /**
     * Guards only the creation step inside getSyncer.
     */
    private final Object lock = new Object();
    PluralFormatter plurals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fetched before super.onCreate, so the formatter is already set for anything the base
        // class runs during creation.
        plurals = ComponentLocator.INSTANCE.find(this, PluralFormatterProvider.class).getFormatter();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notebook_share_activity);

        Intent intent = getIntent();
        if (intent != null) {
            notebookGuid = intent.getStringExtra("EXTRA_NOTEBOOK_GUID");
            notebookName = intent.getStringExtra("EXTRA_NOTEBOOK_NAME");
            // Missing extra means not linked, which also decides whether invitation restrictions
            // are loaded below and how the session is built.
            linked = intent.getBooleanExtra("EXTRA_IS_LINKED", false);
        }

        // The error branches use NotebookPublishedActivity's ids, which this class builds itself
        // in buildDialog, and skip all view binding.
        if (TextUtils.isEmpty(notebookGuid)) {
            // no guid, so can't continue
            betterShowDialog(NotebookPublishedActivity.INIT_ERROR_DIAG);
        } else if (NetworkUtils.isNetworkUnavailable(this)) {
            // no network, so can't continue
            betterShowDialog(NotebookPublishedActivity.NB_SHARE_NETWORK_ERROR_DIAG);
        } else {
            if (notebookName == null) {
                // We don't have a name for the notebook, so need to load it.
                // But we'll do it in the background and not block the user
                // from changing the UI
                Thread t = new Thread(new NotebookLoaderRunnable(this));
                t.start();
            }

            permissionPicker = (RelativeLayout) findViewById(R.id.permission_picker);
            permissionPickerText = (TextView) findViewById(R.id.permission_picker_text);
            messageEditText = (EvernoteEditText) findViewById(R.id.message);
            contactsContainer = (FrameLayout) findViewById(R.id.contacts_container);
            bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);

            bubbleField = (BubbleField) findViewById(R.id.bubble_field);
            bubbleField.setInputType();
            bubbleField.setTextHint(getResources().getString(R.string.enter_email));
            bubbleField.setBubbleLayoutResource(R.layout.nb_share_bubble_item);

            TextView contactsButton = (TextView) findViewById(R.id.search);
            contactsButton.setOnClickListener(new ShareActionClickListener(this));

            // show the FLE card
            fleCardContainer = (FrameLayout) findViewById(R.id.fle_card);
            // refreshCardViews() runs only after fleCardContainer is assigned, since it adds views to
            // or clears that container.
            messageListener.refreshCardViews();

            // Only linked notebooks show the loading dialog and fetch invitation restrictions;
            // cancelling that dialog finishes the activity.
            if (linked) {
                betterShowDialog(NotebookPublishedActivity.LOAD_NB_PROGRESS_DIAG);

                Thread t = new Thread(new InvitationRestrictionsLoader(this));
                t.start();
            }

            // Create the fragment that displays the user contacts.
            FragmentManager fm = getSupportFragmentManager();
            // The picker fills contacts_container under a fixed tag; the calls that follow
            // configure it right after commit.
            emailPicker = new EmailPickerFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.contacts_container, emailPicker, "EMAIL_PICKER_FRAGMENT");
            ft.commit();
            // Its own search box is hidden and the bubble field's input is linked in its place, so
            // one text field serves both entering addresses and looking up contacts.
            emailPicker.setSearchVisibility(View.GONE);

            // link up the field and our fragment
            emailPicker.setSecondarySearchField(bubbleField.getInputField());
            emailPicker.addListener(emailPickerListener);
            bubbleField.setActionListener(bubbleListener);
            bubbleField.setOnEditorActionListener(editorActionListener);

            // Key, separator, suggestion and focus handling sit in separate listener classes that
            // each receive this activity.
            bubbleField.setOnKeyListener(new ShareEmailKeyListener(this));
            bubbleField.addBubbleWatcher(new EmailSeparatorWatcher(this));
            bubbleField.setOnItemClickListener(new ShareSuggestionClickListener(this));   // listener for autocomplete item selected
            bubbleField.getInputField().setOnFocusChangeListener(new EmailContainerFocusListener(this));

            permissionPicker.setOnClickListener(new SharePermissionClickListener(this));
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Builds the share button shown in the action bar.
     */
    @Override
    @Deprecated
    public View getCustomView() {
        // Inflated without a parent; the click handler commits any text still in the input as one
        // more address before sending.
        shareButton = (LinearLayout) getLayoutInflater().inflate(R.layout.ab_nb_share_button, null);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sending) {
                    // if someone hits send again, while it is sending, we simply don't do anything...
                    return;
                }
                // Text typed but not yet turned into a bubble is checked here, so it is not lost
                // when the user taps share straight away.
                Editable editable = bubbleField.getInputText();
                if (null != editable && !editable.toString().isEmpty()) {
                    // verify email format
                    boolean valid = StringUtils.isValidEmail(editable.toString());
                    // An invalid pending address stops the send and shows a toast with the text;
                    // for example "bob@" is rejected and the dialog is never shown.
                    if (!valid) {
                        ToastUtils.showText(getResources().getString(R.string.invalid_email_format) + " " + editable.toString(), Toast.LENGTH_SHORT);
                        return;
                    }
                    emails.add(editable.toString());
                }
                if (emails == null || emails.size() == 0) {
                    // empty is invalid, can't continue
                    return;
                } else {
                    // one or more!
                    sending = true;
                    // Progress dialog that cannot be cancelled; sending stays true so later taps
                    // return early.
                    betterShowDialog(SEND_INVITE_PROGRESS_DIAG);
                    Thread t = new Thread(new ShareInviteRunnable(NotebookShareActivity.this));
                    t.start();
                }
            }
        });
        return shareButton;
    }

    @Override
    public Dialog buildDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case NotebookPublishedActivity.LOAD_NB_PROGRESS_DIAG: {
                LOG.debug("Showing Progress dialog", null);
                dialog = new ProgressDialog(NotebookShareActivity.this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.loading_notebook_settings));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setCancelable(true);
                ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dilog) {
                        LOG.debug("Dialog cancelled, so exit", null);
                        NotebookShareActivity.this.finish();
                    }
                });
            }
            break;
            case NotebookPublishedActivity.INIT_ERROR_DIAG: {
                dialog = buildErrorDialog(
                        getString(R.string.error),
                        getString(R.string.error_loading_notebook_sharing),
                        getString(R.string.ok), true);
            }
            break;
            case SEND_INVITE_PROGRESS_DIAG: {
                dialog = new ProgressDialog(NotebookShareActivity.this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.sending_invite));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setCancelable(false);
            }
            break;
            case NotebookPublishedActivity.NB_SHARE_NETWORK_ERROR_DIAG: {
                LOG.debug("Showing Error dialog", null);
                dialog = buildErrorDialog(
                        null,
                        getString(R.string.notebook_sharing_error_network),
                        getString(R.string.close), true);
            }
            break;
            case NotebookPublishedActivity.NB_SHARE_UPDATE_ERROR_DIAG: {
                dialog = buildErrorDialog(
                        getString(R.string.error),
                        getString(R.string.updating_share_settings_error),
                        getString(R.string.ok), true);
            }
            break;
            case NB_SHARE_ERROR_DIAG: {
                LOG.debug("Showing Error dialog", null);
                dialog = buildErrorDialog(
                        null,
                        getString(R.string.invitation_failed),
                        getString(R.string.close), true);
            }
            break;
            case 1351:
                // no dialog is built for this id
                break;
            default:
                dialog = super.buildDialog(id);
                break;
        }
        return dialog;
    }


    /**
     * Finish when the user navigates up from the ActionBar
     */
    @Override
    public void onActionBarHomeIconClicked() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == GMAIL_PICK_REQUEST_CODE) {
                // we got a picked email
                Bundle extras = data.getExtras();
                EmailPickerFragment.EmailContact contact = extras.getParcelable("EMAIL_CONTACT");

                if (contact == null) {
                    // null hit, just continue
                } else {
                    // verify email format
                    boolean valid = StringUtils.isValidEmail(contact.email);
                    // A valid picked address is added and the bubbles redrawn; an invalid one only
                    // shows a toast.
                    if (valid) {
                        emails.add(contact.email);
                        refreshBubbles();
                    } else {
                        ToastUtils.showText(getResources().getString(R.string.invalid_email_format) + " " + contact.email, Toast.LENGTH_SHORT);
                        return;
                    }

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (syncer != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    syncer.stopSync();
                }
            }).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker2.trackPageView("/share_notebook");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open contacts list and leaves the activity only when that list is
        // hidden.
        if (keyCode == KeyEvent.KEYCODE_BACK && contactsContainer.getVisibility() == View.VISIBLE) {
            hideContacts();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public String getTitleText() {
        // Notebook name from the intent; null when the extra was absent.
        return notebookName;
    }

    @Override
    public String getGAName() {
        return "NotebookShareActivity";
    }

    /**
     * Closes the contacts list, clears the typed text and redraws the bubbles from emails with the
     * input visible again, so the field matches the list after each change.
     */
    protected void refreshBubbles() {
        hideContacts();

        bubbleField.setText("");
        bubbleField.setItems(emails);
        bubbleField.setInputVisible(true);
    }

    // remove all dialogs
    protected void dismissAllDialogs() {
        // Posted to the UI thread so worker runnables can call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                betterRemoveAllDialogs();
            }
        });
    }

    /**
     * Lazily creates the share session for this notebook.
     */
    protected NotebookShareSession getSyncer() throws Exception {
        // In the worst case scenario where calls to getSyncer() can come
        // from different threads, we want to be sure we don't get more than
        // one NotebookShareSession created
        if (syncer == null) {
            // Second null check inside the lock, so two threads that both saw null create only one
            // session; the session is built with the linked flag from the intent.
            synchronized (lock) {
                if (syncer == null) {
                    syncer = new NotebookShareSession(this, getAccount(), notebookGuid, linked);
                }
            }
        }
        return syncer;
    }

    /**
     * Contacts list and bottom container are shown alternately; onKeyDown uses the contacts
     * visibility to decide what back does.
     */
    protected void showContacts() {
        contactsContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.GONE);
    }

    protected void hideContacts() {
        contactsContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.VISIBLE);
    }

    // handle the FLE Share Notebook INVITE card
    protected MessageManager.CardHolder messageListener = new MessageManager.CardHolder() {
        public int getCardPosition() {
            return 0;
        }

        @Override
        public void refreshCardViews() {
            // get the share invitation card, if there is one
            MessageManager mm = MessageManager.getInstance();
            // Called from onCreate after fleCardContainer is assigned, and this same holder is
            // passed with the request.
            ViewGroup card = mm.getCardView(NotebookShareActivity.this, getAccount(),
                    messageListener, MessageCard2.CardType.SHARE_NOTEBOOK_INVITE);
            if (card != null) {
                // just put the card in the placeholder
                fleCardContainer.addView(card);
            } else {
                // no card, so clear the placeholder
                fleCardContainer.removeAllViews();
            }
        }
    };


    // removes an email when its bubble is dismissed
    private BubbleField.ActionListener bubbleListener = new BubbleField.ActionListener() {
        @Override
        public void onItemAction(Object object, View itemView) {
            // user wants to remove the view
            String str = (String) object;
            for (Iterator<String> i = emails.iterator(); i.hasNext(); ) {
                String a = i.next();
                if (str.equalsIgnoreCase(a)) {
                    i.remove();
                    break;
                }
            }
            refreshBubbles();
        }
    };

    // for interpreting when the next button is pressed in the edittext
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME next turns the typed text into a bubble; returning true marks the action
            // handled, so the default focus move does not happen.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // user hit the next key, so take it as a request to add the item
                CharSequence editable = v.getText();
                String returnStr = editable.toString();
                addEmail(returnStr);
                return true;
            }
            // Other editor actions keep their default handling.
            return false;
        }
    };

    @Override
    public void handleFragmentAction(Fragment fragment, Intent intent, int top, Bundle args) {
        // capture the intent pushed by the email picker when the user has picked a contact
        try {
            // When the picker finishes, its result is fed to onActivityResult as if it came from a
            // GMAIL_PICK_REQUEST_CODE pick. Any exception is logged at debug level and swallowed,
            // so a bad result cannot crash the screen.
            if (fragment instanceof EmailPickerFragment && "ACTION_FRAGMENT_FINISHED".equals(intent.getAction())) {
                // hide the contacts
                hideContacts();

                EmailPickerFragment ghf = (EmailPickerFragment) fragment;
                this.onActivityResult(GMAIL_PICK_REQUEST_CODE, ghf.getResultCode(), ghf.getResultIntent());
            } else {
                super.handleFragmentAction(fragment, intent, top, args);
            }
        } catch (Exception e) {
            // don't die, just log it
            LOG.debug("handleFragmentAction failed", e);
        }
    }

    /**
     * Shows or hides the contacts list as the typed text changes.
     */
    EmailPickerFragment.ContactsListener emailPickerListener = new EmailPickerFragment.ContactsListener() {
        @Override
        public void onContactsLoaded() {
            if (null != emailPicker) {
                Editable editable = bubbleField.getInputText();
                // Shows contacts only when the input is non-empty and at least one contact is
                // loaded; for example, "jo" with 3 contacts shows the list, while an empty input
                // hides it.
                if (!TextUtils.isEmpty(editable.toString()) && emailPicker.getContactCount() > 0) {
                    showContacts();
                } else {
                    hideContacts();
                }
            }
        }
    };

    /**
     * Trims, validates, then adds the address unless a case-insensitive match is already there,
     * and redraws. Returns false only for an invalid address, after showing a toast with the
     * trimmed text.
     */
    protected boolean addEmail(String originalString) {
        String returnStr = originalString.trim();
        boolean valid = StringUtils.isValidEmail(returnStr);
        if (!valid) {
            ToastUtils.showText(getResources().getString(R.string.invalid_email_format) + " " + returnStr, Toast.LENGTH_SHORT);
            return false;
        }
        // Checked after validation, so an empty input returns true only if isValidEmail accepted
        // it.
        if (TextUtils.isEmpty(returnStr)) {
            // nothing there, so...it isn't really an error, just meaningless
            return true;
        }

        addEmailIfAbsent(emails, returnStr);
        refreshBubbles();
        return true;
    }

    public static void addEmailIfAbsent(List<String> mails, String email) {
        int idx = -1;
        int current = 0;
        for (String iterator : mails) {
            if (!TextUtils.isEmpty(iterator) && iterator.equalsIgnoreCase(email)) {
                idx = current;
                break;
            }
            current++;
        }

        // idx serves only as a found flag; its position value is not used.
        if (idx < 0) {
            mails.add(email);
        }
    }
}
