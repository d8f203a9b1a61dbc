/*
 * Entry activity, built on WidgetNewNoteActivity, for creating or opening a note from a widget, a
 * share intent or another app. onCreate first checks widget ownership. It then either hands a
 * VIEW_NOTE intent to another activity and finishes, or records share tracking, applies the theme
 * when UI will be shown, and continues normal creation. super.onCreate is called exactly once on
 * each path, because the early hand-off branch returns right after its own call.
 */
package com.evernote.note.composer;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.Account;
import com.evernote.client.AccountUtils;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.WidgetNewNoteActivity;
import com.evernote.util.AppServices;
import com.evernote.util.WidgetUtils;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

import java.util.Comparator;

/**
 * Create a new note as from a widget.
 */
public class NewNoteAloneActivity extends WidgetNewNoteActivity {

    protected static final Logger2 LOG = Logger2.forClass(NewNoteAloneActivity.class);

    public NewNoteAloneActivity() {
        super();
        mInvokedFromThirdParty = true;
    }

    @Override
    public boolean isPinLockable() {
        return (getIntent() != null && getIntent().hasExtra("GUID"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        boolean reuseTheme = false;
        if (intent != null) {
            // Intents with EXTRA_ENML and intents that are not widget actions skip the ownership
            // check. Only widget actions reach finishIfNotOwnedWidget.
            if (intent.hasExtra("EXTRA_ENML")) {
                LOG.debug("onCreate(): skipping widget check because EXTRA_ENML is used by a third party like Pocket", null);
            } else if (!WidgetUtils.isWidgetAction(intent)) {
                LOG.debug("onCreate(): not a widget action, skip account check", null);
            } else {
                WidgetUtils.finishIfNotOwnedWidget(intent, this);
            }
            String action = intent.getAction();
            // The theme is applied later only when FORCE_NO_UI is absent or false.
            boolean widgetNotesAppears = !intent.getBooleanExtra("FORCE_NO_UI", false);
            reuseTheme = widgetNotesAppears;
            if ("com.obnevio.action.VIEW_NOTE".equals(action)) {
                // When NO_WAIT_GUID_AVAILABILITY is set, the intent falls through to normal
                // creation below.
                if (!intent.getBooleanExtra("NO_WAIT_GUID_AVAILABILITY", false)) {
                    // super.onCreate runs here because this branch returns before the call at the
                    // end of the method.
                    super.onCreate(savedInstanceState);
                    if (!isFinishing()) {
                        // Only this exact class, not a subclass, with FLAG_ACTIVITY_NEW_TASK set,
                        // re-sends the same intent to the single-task activity.
                        if (getClass().equals(NewNoteAloneActivity.class)
                                && ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK)) {
                            intent.setClass(NewNoteAloneActivity.this, NewNoteAloneSingleTaskActivity.class);
                            startActivity(intent);
                        } else {
                            Intent delayedIntent = new Intent();
                            delayedIntent.setAction("com.obnevio.action.DELAYED_NOTE_ACTION");
                            // -1 marks the extra as absent, so only a wait of zero or more is
                            // copied onto the new intent.
                            long maxSyncWait = intent.getLongExtra("DELAYED_MAX_SYNC_WAIT", -1);
                            if (maxSyncWait >= 0) {
                                delayedIntent.putExtra("DELAYED_MAX_SYNC_WAIT", maxSyncWait);
                            }
                            // The original intent and its account travel inside the delayed
                            // intent, which is started in a new task.
                            delayedIntent.putExtra("DELAYED_INTENT", intent);
                            Comparator<Account> accountComparator = AccountUtils.ACCOUNT_COMPARATOR;
                            AppServices.accountManager().putAccountInIntent(delayedIntent,
                                    AppServices.accountManager().getAccountFromIntent(intent));
                            delayedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(delayedIntent);
                        }
                        finish();
                    }
                    return;
                }
            } else if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                String callingPackageName = null;
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // Takes the authority of the first item that has a URI. It is used only for
                    // tracking and logging.
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        if (item != null && item.getUri() != null) {
                            try {
                                // Get the sharing app's authority for tracking
                                callingPackageName = item.getUri().getAuthority();
                                // assuming that we get just one
                                break;
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
                LOG.debug("App that probably shared=" + callingPackageName, null);
                if (Intent.ACTION_SEND.equals(action)) {
                    Tracker2.trackEvent("internal_android_share", intent.getType(), callingPackageName, 0L);
                } else {
                    Tracker2.trackEvent("internal_android_share_mult", intent.getType(), callingPackageName, 0L);
                }
            }
        }
        // Apply the theme only when the UI is shown
        if (reuseTheme) {
            // Set before super.onCreate so the theme applies when the views are created.
            setTheme(R.style.Theme_Evernote_DayNight_NoActionBar);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A finishing instance cannot handle the intent, so the intent is started as a new
        // activity instead.
        if (isFinishing()) {
            NewNoteAloneActivity.this.startActivity(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    public String getGAName() {
        return "AlnNewNote";
    }
}
