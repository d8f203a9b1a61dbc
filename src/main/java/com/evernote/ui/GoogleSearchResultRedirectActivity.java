/*
 * Routes an incoming view intent by its data string and never shows a screen of its own, since
 * every branch finishes after starting the next activity. Data beginning "tag:" or "notebook:"
 * resends the same intent to the drawer note list. Any other data is taken as a note guid and
 * opened in the router's single-note activity, with the search query if one came in the extras. An
 * intent with another action falls back to the tablet note list, and onResume records a user
 * session for the account.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.phone.DrawerNoteListAloneActivity;
import com.evernote.ui.tablet.NoteListAloneActivity;
import com.evernote.util.SessionUsageTracker;

import logging.Logger2;
import app.prilator.TaskNavigation;

public class GoogleSearchResultRedirectActivity extends ENActivity {

    protected static final Logger2 LOG = Logger2.getLogger(GoogleSearchResultRedirectActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent != null && "com.evernote.intent.action.VIEW".equals(intent.getAction())) {
            final String guid = intent.getDataString();
            if (guid.startsWith("tag:") || guid.startsWith("notebook:")) {
                intent.setClass(this, DrawerNoteListAloneActivity.class);
                startActivity(intent);
                finish();
            } else {
                Bundle extras = intent.getExtras();
                String query = extras != null ? extras.getString("user_query") : null;

                final Intent viewNote = new Intent("com.obnevio.action.DUMMY_ACTION");
                viewNote.putExtra("guid", guid);
                viewNote.setClass(this, TaskNavigation.NoteRouter.INSTANCE.aloneNoteActivityClass());
                if (query != null) {
                    // The query gets a trailing '*', so "meeting" is sent as "meeting*".
                    viewNote.putExtra("EXTRA_KEY", query + '*');
                }
                startActivity(viewNote);
                finish();
            }
        } else {
            LOG.info("EvernoteSearchActivity intent to fallback", null);
            intent.setClass(this, NoteListAloneActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionUsageTracker.getInstance().recordUserSession(getAccount());
    }
}
