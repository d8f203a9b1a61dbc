/*
 * Quick-entry screen for a reminder: a title, an optional due date chosen in a separate picker
 * activity, and a notebook. The auto-saving base activity saves and restores the title, due date
 * and a task order through getPersistedFields, getNoteValues and applyNoteValues, and asks
 * isNoteEmpty whether there is anything to keep. onCreate looks up and wires the views, so it must
 * run before setReminderDate or applyNoteValues, which both use those views. The OK button stays
 * disabled until the title holds text, and both OK and the keyboard action close the screen
 * through requestClose.
 */
package com.evernote.note.composer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.messages.MessageCardPolicy;
import com.evernote.messages.MessageManager;
import com.evernote.preferences.QuickNotePrefs;
import com.evernote.preferences.QuickNotePrefs.PrefKey;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.util.ActivityUtils;
import com.evernote.util.AppServices;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.WidgetUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

public class QuickReminderActivity extends AutoSavingNoteActivity {

    protected static final Logger2 LOG = Logger2.getLogger(QuickReminderActivity.class);
    /**
     * Both colors are read once, in the static block below, and shared by every instance.
     */
    private static int greenColor = 0;
    protected static int blackColor = 0;

    protected TextView nbSelector;
    private ImageView nbIcon;
    private View nbSelectorContainer;

    protected EditText titleEdit;
    protected Button okButton;

    /**
     * Due date value returned by the date picker; 0 means no date is set.
     */
    protected long reminderDate;
    protected TextView reminderDateView;

    /**
     * Sets the date
     */
    protected void setReminderDate(long date) {
        reminderDate = date;
        // A date of 0 draws the label black and any other value green, so the label color shows
        // whether a date is set; reminderDateView must already have been found in onCreate.
        if (date == 0) {
            reminderDateView.setTextColor(blackColor);
        } else {
            reminderDateView.setTextColor(greenColor);
        }
    }

    static {
        // Runs when the class loads, so the application context must already exist at that point.
        final Resources resources = Evernote.getAppContext().getResources();
        greenColor = resources.getColor(R.color.quick_reminder_green);
        blackColor = resources.getColor(R.color.quick_reminder_black);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quick_reminder_layout;
    }

    @Override
    protected boolean shouldResolveGuid() {
        return true;
    }

    @Override
    public void finish() {
        // The exit animation is set right after finishing so that it applies to this close; the 0
        // means no enter animation for the screen shown next.
        super.finish();

        // Animate the close manually
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    @Override
    protected PrefKey[] getPersistedFields() {
        // These are the same three keys that getNoteValues fills and applyNoteValues reads.
        return new PrefKey[]{
                PrefKey.TITLE,
                PrefKey.REMINDER_DUE_DATE,
                PrefKey.REMINDER_TASK_ORDER};
    }

    @Override
    protected QuickNotePrefs.PrefsValues getNoteValues() {
        QuickNotePrefs.PrefsValues values = new QuickNotePrefs.PrefsValues();
        // The title is skipped while the views are not built yet, leaving only the date and the
        // task order.
        if (titleEdit != null) {
            values.setValue(PrefKey.TITLE, titleEdit.getText().toString());
        }

        values.setValue(PrefKey.REMINDER_DUE_DATE, reminderDate);
        // The task order is the current time
        values.setValue(PrefKey.REMINDER_TASK_ORDER, System.currentTimeMillis());
        return values;
    }

    @Override
    protected boolean isNoteEmpty() {
        // Empty only when the title is blank or not built and the date is 0; for example, a date
        // with no title still counts as content.
        return ((titleEdit == null || titleEdit.getText().length() == 0) && (reminderDate == 0));
    }

    @Override
    protected void refreshNoteUi() {
        // The icon depends on canEditNotebook, and a null notebook title shows as an empty label.
        nbIcon.setImageResource(canEditNotebook ? R.drawable.vd_and_nav_spaces : R.drawable.vd_ic_notebook);
        nbSelector.setText(notebookTitle == null ? "" : notebookTitle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request code 1 is the date/time picker
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A missing extra reads as 0, which clears the date and turns the label black.
            long value = data.getLongExtra("EXTRA_RESULT_DATE", 0);
            setReminderDate(value);
            LOG.debug("QuickReminderActivity:quick reminder date = " + reminderDate, null);
        }
        // The base handler still runs for every request code, including the picker's.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.debug("QuickReminderActivity:onCreate()", null);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        WidgetUtils.finishIfNotOwnedWidget(intent, this);

        if (null == intent) {
            LOG.error("QuickReminderActivity:intent is null", null);
            ToastUtils.showResourceAtGravity(
                    R.string.operation_failed,
                    Toast.LENGTH_LONG,
                    0);
            finish();
            return;
        }

        reminderDateView = (TextView) findViewById(R.id.reminder_date_picker);
        // Lets this window appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Message cards are shown only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            MessageManager.getInstance().showCardsForTrigger(this, getAccount(), null, MessageCardPolicy.MessageTrigger.FROM_WIDGET);
        }

        // In multi-window mode the root view is made focusable in touch mode; the lookup is
        // null-checked before use.
        if (ActivityUtils.isInMultiWindow(this)) {
            View root = findViewById(R.id.root);
            if (root != null) {
                root.setFocusableInTouchMode(true);
            }
        }

        ((Button) findViewById(R.id.reminder_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves like the back key.
                handleBackPress();
            }
        });

        okButton = (Button) findViewById(R.id.reminder_ok);
        // Starts disabled; the text watcher below turns it on once the title is non-empty.
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking event is sent after the close has been requested.
                requestClose();
                AppServices.tracker().trackEvent("note-remindered",
                        "note-remindered_entry_source",
                        "skittle");
            }
        });

        titleEdit = (EditText) findViewById(R.id.reminder_title);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No trimming here, so a title of only spaces enables OK, while the keyboard
                // action below trims and does not close on it.
                if (TextUtils.isEmpty(s.toString())) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }
        });

        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any exception is logged, and the action is consumed by returning true for every
                // action id.
                try {
                    LOG.debug("====== AutoSave ----- onEditorAction   actionId=" + actionId, null);
                    String reminderEditTextStr = v.getText().toString().trim();
                    // Only a title with visible characters closes the screen from the keyboard.
                    if (!TextUtils.isEmpty(reminderEditTextStr)) {
                        requestClose();
                    }
                } catch (Exception e) {
                    LOG.error("QuickReminderActivity:", e);
                }
                return true;
            }
        });

        String title = null;
        if (!TextUtils.isEmpty(title)) {
            titleEdit.setText(title);
        }

        reminderDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuickReminderActivity.this, DateTimePickerActivity.class);
                // The current date is passed only when one is set, so for 0 the picker gets no
                // EXTRA_DATE.
                if (reminderDate != 0) {
                    intent.putExtra("EXTRA_DATE", reminderDate);
                }
                // Request code 1 is the code that onActivityResult checks for the picker result.
                startActivityForResult(intent, 1);
            }
        });

        nbSelector = (TextView) findViewById(R.id.nb_selector);
        nbIcon = (ImageView) findViewById(R.id.nb_icon);
        nbSelectorContainer = findViewById(R.id.nb_selector_container);

        // A non-empty co-space id hides the notebook selector, though its click listener below is
        // still attached.
        if (!StringUtils.isEmpty(coSpaceId)) {
            nbSelectorContainer.setVisibility(View.GONE);
        }

        nbSelectorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNotebookPicker();
            }
        });

        // A known guid and title are shown at once; otherwise the notebook is looked up
        // asynchronously.
        if (notebookGuid != null && notebookTitle != null) {
            nbSelector.setText(notebookTitle);
        } else {
            resolveNotebookAsync();
        }

        LOG.debug("QuickReminderActivity:init done", null);
    }

    @Override
    protected void applyNoteValues(QuickNotePrefs.PrefsValues values) {

        // Missing keys fall back to an empty title and a date of 0; both views must already exist,
        // so this relies on onCreate having run.
        titleEdit.setText(values.getStringValue(PrefKey.TITLE, ""));
        setReminderDate(values.getLongValue(PrefKey.REMINDER_DUE_DATE, 0));
    }

    @Override
    public String getGAName() {
        // Name reported for this screen.
        return "QuickReminderActivity";
    }
}
