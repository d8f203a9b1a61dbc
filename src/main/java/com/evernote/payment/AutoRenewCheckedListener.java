/*
 * Whenever the button it listens to changes state, refreshes the fragment's prices and SKU period
 * texts, then logs agree_autorenew_agreement or disagree_autorenew_agreement to record whether
 * auto-renew was accepted.
 */
package com.evernote.payment;

import android.widget.CompoundButton;

class AutoRenewCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final NewPaymentFragment fragment;

    AutoRenewCheckedListener(NewPaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.refreshPrices();
        NewPaymentFragment.updateSkuPeriodTexts(fragment);
        if (isChecked) {
            com.evernote.client.tracker.Tracker2.trackEvent("payment", "agree_autorenew_agreement", "android", null);
        } else {
            com.evernote.client.tracker.Tracker2.trackEvent("payment", "disagree_autorenew_agreement", "android", null);
        }
    }
}
