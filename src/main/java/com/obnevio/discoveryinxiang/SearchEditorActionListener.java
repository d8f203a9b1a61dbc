package com.obnevio.discoveryinxiang;

import android.view.KeyEvent;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker2;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final EverHubNoteSearchActivity activity;

    // Starts the search on the IME search action (3) or an Enter key-down (66, 0).
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The null check is needed because the IME action path passes no key event.
        if (actionId == 3 || event != null && event.getKeyCode() == 66 && event.getAction() == 0) {
            activity.showResults();
            Tracker2.trackEvent("discover", "search_page", "begin_search", null);
            // Returning true consumes the action so the editor does not handle it again.
            return true;
        } else {
            return false;
        }
    }

    SearchEditorActionListener(EverHubNoteSearchActivity activity) {
        this.activity = activity;
    }
}
