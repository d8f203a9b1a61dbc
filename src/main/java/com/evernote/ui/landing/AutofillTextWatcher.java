/*
 * Watches edits to the landing fragment's email field for the autofill split test. Edits made
 * while the test is off, or while the field is detached from a window, are ignored. If the
 * activity reports an autofilled email, a one-time edit event is sent. Otherwise the fragment's
 * typing-tracking runnable is debounced by one second. The fragment's mTrackedEmailEdit and
 * mTrackedEmailType flags are shared state; this watcher sets only the first and only reads the
 * second.
 */
package com.evernote.ui.landing;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.view.ViewCompat;

import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.widget.AutofillCallback;

class AutofillTextWatcher implements TextWatcher {

    final BobLandingFragment fragment;

    AutofillTextWatcher(BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        if (AutofillTest.Companion.isAutofillEnabled() && ViewCompat.isAttachedToWindow(fragment.emailInput)) {
            if (((AutofillCallback) fragment.activity).hasAutofilledEmail()) {
                // The flag is set right after the event, so later edits in the same fragment send
                // nothing more.
                if (!fragment.mTrackedEmailEdit) {
                    Tracker2.trackSimpleEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_edit_email");
                    fragment.mTrackedEmailEdit = true;
                }
            } else if (!fragment.mTrackedEmailType) {
                BobLandingFragment.LOG.info("afterTextChanged(): action = DRDNOTE_28241_Autofill, POST runnable", null);
                // Removing before posting restarts the delay. For example, five keystrokes within
                // 400 ms give one run, one second after the last keystroke.
                fragment.emailInput.removeCallbacks(fragment.trackEmailTypeRunnable);
                fragment.emailInput.postDelayed(fragment.trackEmailTypeRunnable, 1000L);
            }
        }
    }
}
