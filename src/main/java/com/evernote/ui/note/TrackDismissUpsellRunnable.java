/*
 * Records the template upsell dismissal event when run; the fragment passed to the constructor is
 * not kept.
 */
package com.evernote.ui.note;

import com.evernote.client.tracker.Tracker2;

class TrackDismissUpsellRunnable implements Runnable {

    TrackDismissUpsellRunnable(final CeNoteFragment fragment) {
    }

    @Override
    public void run() {
        Tracker2.trackEventWithExtra("templates", "click_dismiss_upsell", "create_custom_template", null);
    }
}
