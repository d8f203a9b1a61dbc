/*
 * Starts a search from the keyboard: it shows the activity's results and records a begin_search
 * tracking event.
 */
package com.obnevio.discoveryinxiang;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker2;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final EverHubNoteSearchActivity activity;

    // Starts the search on the IME search action or an Enter key-down.
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The event can be null for IME actions, hence the null check. Because && binds tighter
        // than ||, the search action alone is enough. An Enter key-up returns false and is not
        // consumed; returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.showResults();
            Tracker2.trackEvent("discover", "search_page", "begin_search", null);
            return true;
        } else {
            return false;
        }
    }

    SearchEditorActionListener(EverHubNoteSearchActivity activity) {
        this.activity = activity;
    }
}
