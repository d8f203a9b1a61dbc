/*
 * Detects the soft keyboard from layout heights. On each global layout it measures how much of the
 * root view lies below the visible window frame, and sends show_keyboard when that gap exceeds 15%
 * of the root height. Despite its name, keyboardShown works as a re-arm flag: it starts true, is
 * cleared after an event, and is set again once the gap drops below 15%.
 */
package com.evernote.ui.landing;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evernote.client.tracker.Tracker2;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final View watchedView;
    boolean keyboardShown;

    /**
     * The fragment argument is not stored or used.
     */
    KeyboardVisibilityListener(BobLandingFragment fragment, View watchedView) {
        this.watchedView = watchedView;
        keyboardShown = true;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();

        //r will be populated with the coordinates of your view that area still visible.
        watchedView.getWindowVisibleDisplayFrame(r);

        // Example: a root height of 2000 with a visible bottom of 1200 gives a gap of 800, which
        // is above 300, so an event is sent if armed. A gap of 100 re-arms the flag. A gap of
        // exactly 300 changes nothing.
        int heightDiff = watchedView.getRootView().getHeight() - r.bottom;
        if (heightDiff > watchedView.getRootView().getHeight() * 0.15 && keyboardShown) {
            Tracker2.trackEvent("account_login", "show_keyboard", "", null);
            keyboardShown = false;
        } else if (heightDiff < watchedView.getRootView().getHeight() * 0.15) {
            keyboardShown = true;
        }
    }
}
