/*
 * Checks on every global layout pass whether a spotlight item's anchor view is found and ready.
 * Once it is, the listener clears the item's reference to itself, unregisters from the window's
 * decor view, and tells the item the anchor was found.
 */
package com.evernote.help;

import android.view.ViewTreeObserver;
import android.view.Window;

import com.evernote.util.ViewUtils;

class SpotlightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SpotlightView.SpotlightItem spotlightState;
    final int spotlightIndex;
    final Window window;

    SpotlightLayoutListener(SpotlightView.SpotlightItem spotlightState, int spotlightIndex, Window window) {
        this.spotlightState = spotlightState;
        this.spotlightIndex = spotlightIndex;
        this.window = window;
    }

    @Override
    public void onGlobalLayout() {
        // The lookup repeats on each pass because the anchor may not exist or be laid out yet.
        spotlightState.anchorView = spotlightState.findAnchorView(spotlightIndex);
        if (spotlightState.isAnchorReady()) {
            spotlightState.layoutListener = null;

            // Any failure to unregister is swallowed so that onAnchorFound still runs.
            try {
                ViewTreeObserver viewTreeObserver = window.getDecorView().getViewTreeObserver();
                int jellyBean = android.os.Build.VERSION_CODES.JELLY_BEAN;
                viewTreeObserver.removeOnGlobalLayoutListener(this);
            } catch (Exception e) {
                // Do nothing
            }

            spotlightState.onAnchorFound();
        }
    }
}
