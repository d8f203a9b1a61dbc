/*
 * Forwards a back tap to the landing activity's back handling, ignoring taps that ClickDebouncer
 * reports as a double click.
 */
package com.evernote.ui.landing;

import android.view.View;

import app.auth.ClickDebouncer;

class LandingBackClickListener implements View.OnClickListener {

    final LandingActivityV7 activity;

    LandingBackClickListener(LandingActivityV7 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A second rapid tap returns early, so back is not applied twice.
        if (ClickDebouncer.isDoubleClick()) {
            return;
        }

        activity.onBackPressed();
    }
}
