/*
 * Passes each change of the auto-renew agreement checkbox to the fragment's recurring selection,
 * then logs whether the user agreed or disagreed.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

import com.evernote.client.tracker.Tracker2;

class AutoRenewCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PaymentFragment fragment;
    AutoRenewCheckListener(PaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unlike the payment-method listeners, this runs for both checking and unchecking.
        fragment.updateRecurringSelection(isChecked);
        if (isChecked) {
            Tracker2.trackEvent("payment", "agree_autorenew_agreement", "android", null);
        } else {
            Tracker2.trackEvent("payment", "disagree_autorenew_agreement", "android", null);
        }
    }
}
