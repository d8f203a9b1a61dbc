/*
 * Forwards autofill results from the landing fragment's widgets to the fragment's activity. That
 * activity must implement AutofillCallback, or the cast throws ClassCastException.
 */
package com.evernote.ui.landing;

import android.util.SparseArray;
import android.view.autofill.AutofillValue;

import com.evernote.ui.widget.AutofillCallback;

class AutofillDelegate implements AutofillCallback {

    final BobLandingFragment fragment;

    AutofillDelegate(BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAutofill(SparseArray<AutofillValue> values) {
        // Removing the pending typing runnable first keeps this autofill change from being
        // reported later as typed input.
        fragment.emailInput.removeCallbacks(fragment.trackEmailTypeRunnable);
        ((AutofillCallback) fragment.activity).onAutofill(values);
    }

    @Override
    public boolean hasAutofilledEmail() {
        // Always false here; AutofillTextWatcher asks the activity's own hasAutofilledEmail, not
        // this delegate.
        return false;
    }
}
