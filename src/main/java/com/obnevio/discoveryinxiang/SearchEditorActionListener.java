package com.obnevio.discoveryinxiang;

import android.view.KeyEvent;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker2;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final EverHubNoteSearchActivity activity;

    // Starts the search on the IME search action (3) or an Enter key-down (66, 0).
    @Override
    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
        // The null check is needed because the IME action path passes no key event.
        if (i == 3 || keyevent != null && keyevent.getKeyCode() == 66 && keyevent.getAction() == 0) {
            activity.showResults();
            Tracker2.trackEvent("discover", "search_page", "begin_search", null);
            // Returning true consumes the action so the editor does not handle it again.
            return true;
        } else {
            return false;
        }
    }

    SearchEditorActionListener(EverHubNoteSearchActivity everhubnotesearchactivity) {
        activity = everhubnotesearchactivity;
    }
}
