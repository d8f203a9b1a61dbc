/*
 * Hosts a quick-note dialog with title and message fields, an account spinner and two buttons,
 * built on an auto-saving note base class that persists the title and content. onCreate finishes
 * at once if the current account is not logged in. Otherwise it binds the views, fills the spinner
 * from the account manager and preselects the account stored in a preference. It then attaches
 * this package's listener classes, which read and write its package-visible fields. Text changes
 * in either field toggle the positive button, and request code 1003 links the picker started by
 * AccountSelectListener to onActivityResult.
 */
package com.evernote.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.preferences.QuickNotePrefs.PrefKey;
import com.evernote.preferences.QuickNotePrefs.PrefsValues;
import com.evernote.android.font.EvernoteFont;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.util.ActivityUtils;
import com.evernote.util.AppServices;
import com.evernote.util.EditTextUtil;
import com.evernote.widget.AccountListAdapter;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

public class QuickNoteDialogActivity extends AutoSavingNoteActivity implements TextWatcher {

    /**
     * Protected and static so AccountSelectListener, in the same package, logs through the same
     * logger.
     */
    protected static final Logger2 LOG = new Logger2("QuickNoteDialogActivity", null);

    static {
        Evernote.isPublicBuild();
    }

    private EditText titleEditText;

    protected EditText messageEditText;

    private Button positiveButton;

    private Button negativeButton;

    /**
     * Package-private because AccountSelectListener reads the adapter and resets the spinner's
     * selection.
     */
    Spinner accountSpinner;
    AccountListAdapter accountAdapter;

    /**
     * Package-private because ScrollTouchListener turns this view's touch interception on and off.
     */
    ScrollView scrollView;

    private LinearLayout dialogLayout;

    /**
     * True only for a non-null intent carrying the notification-widget quick-note action; onCreate
     * uses it both for tracking and for spinner visibility.
     */
    protected final boolean isQuickNoteIntent(Intent intent) {
        return intent != null && "ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET".equals(intent.getAction());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // don't care
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // don't care
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields register this watcher, so any edit in either one re-evaluates the button:
        // enabled as soon as at least one field holds a character.
        positiveButton.setEnabled(!isNoteEmpty());
    }

    @Override
    protected PrefKey[] getPersistedFields() {
        // Only title and content go through the base class's persistence; the chosen account is
        // kept separately in quickNotificationNoteContext.
        return new PrefKey[]{PrefKey.TITLE, PrefKey.CONTENT};
    }

    @Override
    protected PrefsValues getNoteValues() {
        PrefsValues values = new PrefsValues();

        // The null checks cover calls made before views are bound, for example after onCreate
        // finished early; a missing field just leaves its key unset.
        if (titleEditText != null) {
            values.setValue(PrefKey.TITLE, titleEditText.getText().toString());
        }

        if (messageEditText != null) {
            values.setValue(PrefKey.CONTENT, messageEditText.getText().toString());
        }
        return values;
    }

    @Override
    protected boolean isNoteEmpty() {
        // Empty means each field is either unbound or of length zero, so one character in either
        // field makes the note non-empty.
        return (titleEditText == null || titleEditText.getText().length() == 0)
                && (messageEditText == null || messageEditText.getText().length() == 0);
    }

    @Override
    protected void refreshNoteUi() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply from the business-notebook picker is handled here; cancelled
        // replies and other request codes go to the base class.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            // Selecting the first linked entry changes the spinner position, which runs
            // AccountSelectListener again for that account; a negative or out-of-range index
            // leaves the selection unchanged.
            int newPos = accountAdapter.indexOfFirstLinked();
            if (newPos >= 0 && newPos < accountAdapter.getCount()) {
                accountSpinner.setSelection(newPos);
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialogLayout != null) {
            // Margins and heights are reread from resources so the values for the new
            // configuration apply without recreating the activity; getDimension returns a float
            // that the cast truncates.
            int sidesMargin = (int) getResources().getDimension(R.dimen.quick_note_widget_sides_margin);
            int minHeight = (int) getResources().getDimension(R.dimen.quick_note_widget_min_dlg_height);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();

            params.leftMargin = sidesMargin;
            params.rightMargin = sidesMargin;
            dialogLayout.setLayoutParams(params);
            dialogLayout.setMinimumHeight(minHeight);
        }

        if (messageEditText != null) {
            int maxHeight = (int) getResources().getDimension(R.dimen.quick_note_widget_max_text_height);
            messageEditText.setMaxHeight(maxHeight);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quick_note_dialog_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // Returning here, before any view lookup, leaves every view field null, which is why the
        // other methods check for null.
        if (!getAccount().isLoggedIn()) {
            LOG.warn("Current account not signed in", null);
            finish();
            return;
        }

        if (savedInstanceState == null) {
            // don't track again when the activity is recreated
            if (isQuickNoteIntent(intent)) {
                Tracker2.trackEvent("notification", "quick_note_widget", "opened", 0L);
            }
        }

        dialogLayout = (LinearLayout) findViewById(R.id.date_picker_dialog);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.setVisibility(View.VISIBLE);
        titleEditText = (EditText) findViewById(R.id.title);
        messageEditText = (EditText) findViewById(R.id.message);
        positiveButton = (Button) findViewById(R.id.positiveButton);
        negativeButton = (Button) findViewById(R.id.negativeButton);

        accountSpinner = (Spinner) findViewById(R.id.account_spinner);
        accountAdapter = new AccountListAdapter(this, AppServices.accountManager().getAccounts(false),
                R.layout.account_spinner_item_personal_quick_note, R.layout.account_spinner_item_personal_dropdown,
                R.layout.account_spinner_item_business_quick_note, R.layout.account_spinner_item_business_dropdown);
        accountSpinner.setAdapter(accountAdapter);

        // Turning off horizontal scrolling and lifting the line limit makes a long title wrap over
        // several lines instead of scrolling sideways.
        titleEditText.setHorizontallyScrolling(false);
        titleEditText.setMaxLines(Integer.MAX_VALUE);

        Typeface font = EvernoteFont.ROBOTO_MEDIUM.getTypeface(this);
        positiveButton.setTypeface(font);
        negativeButton.setTypeface(font);

        // Preselects the account saved by AccountSelectListener; this happens before the selection
        // listener is attached at the end of onCreate.
        Account customAccount = AppServices.accountManager().getAccountByKey(
                PreferenceRegistry.quickNotificationNoteContext.value());
        accountSpinner.setSelection(accountAdapter.indexOf(customAccount));

        // Hints from the intent extras replace the layout's hints only when the extra is present.
        String noteTitleHint = intent.getStringExtra("EXTRA_TITLE_HINT");
        if (noteTitleHint != null) {
            titleEditText.setHint(noteTitleHint);
        }

        String noteTextHint = intent.getStringExtra("EXTRA_TEXT_HINT");
        if (noteTextHint != null) {
            messageEditText.setHint(noteTextHint);
        }

        // The spinner appears only for a notification-widget launch with a logged-in account and
        // more than one account; in every other case it is GONE.
        accountSpinner.setVisibility(!isQuickNoteIntent(intent) || !getAccount().isLoggedIn()
                || !AppServices.accountManager().hasMultipleAccounts()  ? View.GONE : View.VISIBLE);

        titleEditText.addTextChangedListener(this);
        messageEditText.addTextChangedListener(this); // also used to enable/disable positive button
        // Lets the message field scroll within itself even though it sits inside the outer
        // ScrollView.
        messageEditText.setOnTouchListener(new ScrollTouchListener(this));
        titleEditText.setOnEditorActionListener(new EditorActionListener(this));
        positiveButton.setOnClickListener(new PositiveClickListener(this));
        negativeButton.setOnClickListener(new NegativeClickListener(this));
        accountSpinner.setOnItemSelectedListener(new AccountSelectListener(this));
    }

    @Override
    protected void applyNoteValues(PrefsValues values) {
        String title = values.getStringValue(PrefKey.TITLE, "");
        String content = values.getStringValue(PrefKey.CONTENT, "");

        // In multi-window mode focus is left alone. Otherwise the title gets focus only when saved
        // content exists without a title, and the message gets it in every other case, including
        // both fields empty.
        if (!ActivityUtils.isInMultiWindow(this)) {
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                titleEditText.requestFocus();
            } else {
                messageEditText.requestFocus();
            }
        }

        // The saved text is written with the cursor placed at the end, so typing continues after
        // the restored text.
        EditTextUtil.setTextAndSetSelectionToEnd(titleEditText, title);
        EditTextUtil.setTextAndSetSelectionToEnd(messageEditText, content);
    }

    @Override
    public String getGAName() {
        return "QuickNoteDialogActivity";
    }
}
